package com.welrenex.molpaysdk.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose right-hand compound drawable (the clear icon of a search box) reports taps to a
 * DrawableClickListener.
 */
public class CustomEditText extends EditText {

    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition target = drawableAt((int) event.getX());
            if (target != null) {
                clickListener.onClick(target);
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    // the SDK's search boxes put their clear icon on the right (compound drawable index 2)
    private DrawableClickListener.DrawablePosition drawableAt(int x) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        return null;
    }

    public interface DrawableClickListener {

        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        void onClick(DrawablePosition target);
    }
}
