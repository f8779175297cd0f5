package com.tornelia.icedroidplus.core.global.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu ids of a deep link, one per menu level, with the level currently matched.
 */
public class DeepLinkStack implements Parcelable {
    private final ArrayList<String> ids;
    private final int index;
    private boolean consumed;

    public DeepLinkStack(List<String> ids) {
        this(new ArrayList<>(ids), 0, false);
    }

    private DeepLinkStack(ArrayList<String> ids, int index, boolean consumed) {
        this.ids = ids;
        this.index = index;
        this.consumed = consumed;
    }

    public boolean isCurrentEntryConsumed() {
        return consumed;
    }

    /**
     * Returns the current id and marks it used; past the last id it returns "", which matches no
     * menu.
     */
    public String consume() {
        consumed = true;
        return index < ids.size() ? ids.get(index) : "";
    }

    /**
     * Returns the stack advanced to the next id.
     */
    public DeepLinkStack incIndex() {
        return new DeepLinkStack(ids, index + 1, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(ids);
        dest.writeInt(index);
        dest.writeInt(consumed ? 1 : 0);
    }

    public static final Creator<DeepLinkStack> CREATOR = new Creator<DeepLinkStack>() {
        @Override
        public DeepLinkStack createFromParcel(Parcel in) {
            return new DeepLinkStack(in.createStringArrayList(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public DeepLinkStack[] newArray(int size) {
            return new DeepLinkStack[size];
        }
    };
}
