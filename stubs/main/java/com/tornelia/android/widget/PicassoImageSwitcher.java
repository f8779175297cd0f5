// Stand-in for the maker's widget library PicassoImageSwitcher, which can't be had: an
// ImageSwitcher that is a Picasso Target and switches to each bitmap loaded into it.
package com.tornelia.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoImageSwitcher extends ImageSwitcher implements Target {

    public PicassoImageSwitcher(Context context) {
        this(context, null);
    }

    public PicassoImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(() -> new ImageView(context));
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null) {
            setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
