package com.welrenex.molpaysdk.component;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Digits-only field for a card number; getCreditCardNumber gives the number without the spaces or
 * dashes a user may type between digit groups.
 */
public class CreditCardEditText extends EditText {

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLines(1);
    }

    public String getCreditCardNumber() {
        return getText().toString().replaceAll("[\\s-]", "");
    }
}
