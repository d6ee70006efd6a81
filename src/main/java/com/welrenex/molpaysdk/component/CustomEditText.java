package com.welrenex.molpaysdk.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose compound drawables (e.g. the clear icon of a search box) report taps to a
 * DrawableClickListener.
 */
public class CustomEditText extends EditText {

    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition target = drawableAt((int) event.getX(), (int) event.getY());
            if (target != null) {
                clickListener.onClick(target);
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    // compound drawables are ordered left, top, right, bottom
    private DrawableClickListener.DrawablePosition drawableAt(int x, int y) {
        Drawable[] drawables = getCompoundDrawables();
        Rect bounds;
        if (drawables[2] != null) {
            bounds = drawables[2].getBounds();
            if (x >= getWidth() - getPaddingRight() - bounds.width()) {
                return DrawableClickListener.DrawablePosition.RIGHT;
            }
        }
        if (drawables[0] != null) {
            bounds = drawables[0].getBounds();
            if (x <= getPaddingLeft() + bounds.width()) {
                return DrawableClickListener.DrawablePosition.LEFT;
            }
        }
        if (drawables[1] != null) {
            bounds = drawables[1].getBounds();
            if (y <= getPaddingTop() + bounds.height()) {
                return DrawableClickListener.DrawablePosition.TOP;
            }
        }
        if (drawables[3] != null) {
            bounds = drawables[3].getBounds();
            if (y >= getHeight() - getPaddingBottom() - bounds.height()) {
                return DrawableClickListener.DrawablePosition.BOTTOM;
            }
        }
        return null;
    }

    public interface DrawableClickListener {

        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        void onClick(DrawablePosition target);
    }
}
