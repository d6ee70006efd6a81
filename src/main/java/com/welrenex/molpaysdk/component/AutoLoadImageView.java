/*
 * An ImageView whose setImageUrl hands the URL to Picasso.
 */
package com.welrenex.molpaysdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * ImageView that loads its picture from a URL.
 */
public class AutoLoadImageView extends ImageView {

    public AutoLoadImageView(Context context) {
        super(context);
    }

    public AutoLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        // The load runs in the background and the picture appears when it finishes. A later call
        // for this view replaces the pending request.
        Picasso.with(getContext()).load(url).into(this);
    }
}
