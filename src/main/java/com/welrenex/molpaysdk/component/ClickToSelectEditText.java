/*
 * The field takes no focus, so no keyboard opens. Each tap builds labels from the items'
 * toString() at that moment and shows a dialog titled with the hint. Picking one puts that label
 * in the field; only the text is kept, not the chosen item.
 */
package com.welrenex.molpaysdk.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A field that is not typed into: a tap opens the list of items and the chosen item's text is put
 * in the field.
 */
public class ClickToSelectEditText<T> extends EditText {

    /**
     * Starts empty, so a tap before setItems shows an empty dialog instead of failing.
     */
    private List<T> items = new ArrayList<>();

    public ClickToSelectEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(false);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showItems();
            }
        });
    }

    public void setItems(List<T> items) {
        // Kept by reference, so changes the caller makes to the list show at the next tap.
        this.items = items;
    }

    private void showItems() {
        // Final, so the dialog callback can index it with which; for example, picking the second
        // row sets labels[1].
        final CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).toString();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getHint())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setText(labels[which]);
                    }
                })
                .show();
    }
}
