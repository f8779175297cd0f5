package com.tornelia.icedroidplus.core.utility.listeners;

import android.app.Activity;

import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.utility.DeepLinkStack;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

/**
 * Opens a tapped main menu.
 */
public class MainMenuItemClickListener {
    private static final String TAG = "MainMenuItemClickListener";
    private final Activity activity;
    private DeepLinkStack deepLinkStack;

    public MainMenuItemClickListener(Activity activity, PhoneFragmentStackListener phoneFragmentStackListener) {
        this.activity = activity;
    }

    /**
     * The stack is handed to the next menu opened, and only to that one.
     */
    public void setDeepLinkStack(DeepLinkStack deepLinkStack) {
        this.deepLinkStack = deepLinkStack;
    }

    /**
     * A menu whose system function names a store type opens that store. Returns true when a store
     * was opened.
     */
    public boolean determineMenuAction(GenericMenu menu, boolean skipAvailabilityCheck) {
        for (StoreType storeType : StoreType.values()) {
            if (storeType.name().equals(menu.systemFunction)) {
                activity.startActivity(StoreIceActivity.newIntent(activity, storeType, menu.id, menu.name, deepLinkStack));
                deepLinkStack = null;
                return true;
            }
        }
        IceLogger.w(TAG, "No action for menu " + menu.id);
        return false;
    }
}
