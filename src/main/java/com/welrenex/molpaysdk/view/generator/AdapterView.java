/*
 * Builds one row view for an adapter-backed list: an image on the left and a single line of text
 * filling the remaining width. The call stores the new image and text views in the public fields
 * so the caller can fill them with data. The fields are null until the method runs, and each call
 * replaces them, so a caller building several rows must read them right after each call.
 */
package com.welrenex.molpaysdk.view.generator;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.component.AutoLoadImageView;
import com.welrenex.molpaysdk.view.ViewUtilities;

/**
 * Class for AdapterView UI
 */
public class AdapterView {

    public TextView textView;
    public AutoLoadImageView imageView;

    /**
     * Generate AdapterView item using the theme's preferred list item height
     *
     * @param context context of a view
     *
     * @return a view of AdapterView for ListView or other view that use Adapter
     */
    public View generateAdapterViewItem(Context context) {
        // Reads only the theme's preferred list item height. getDimension(0, 0) falls back to 0
        // when the theme lacks it, giving no minimum height, and the int cast truncates, so 48.7
        // becomes 48. recycle() must come after the read because the TypedArray cannot be used
        // once recycled.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.listPreferredItemHeight});
        int listMinHeight = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // AbsListView.LayoutParams matches the list view that hosts this row as its parent.
        AbsListView.LayoutParams llParam = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(llParam);
        ll.setMinimumHeight(listMinHeight);

        imageView = new AutoLoadImageView(context);
        LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParam.gravity = Gravity.CENTER;
        ivParam.setMargins(AndroidUtilities.dp(16.0f), 0, 0, 0);
        // The image keeps a minimum height while adjustViewBounds and FIT_CENTER scale it without
        // changing its aspect ratio.
        imageView.setMinimumHeight(AndroidUtilities.dp(36));
        imageView.setLayoutParams(ivParam);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        textView = new TextView(context, null, android.R.attr.textViewStyle);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        ViewUtilities.setNormalTextStyle(textView);
        // Zero width with weight 1 gives the text all the width left after the image and margins.
        // With one line and END ellipsizing, a long label is cut off rather than widening the row.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        tvParams.weight = 1;
        tvParams.setMargins(AndroidUtilities.dp(16.0f), 0, 0, 0);
        textView.setLayoutParams(tvParams);

        // In the horizontal layout, the order of addView puts the image left of the text.
        ll.addView(imageView);
        ll.addView(textView);

        return ll;
    }
}
