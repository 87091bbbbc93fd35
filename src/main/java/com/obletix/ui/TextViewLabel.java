/*
 * A text view whose layout-given text is padded with two spaces on each side when inflated.
 */
package com.obletix.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewLabel extends AppCompatTextView {
    public TextViewLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPadding();
    }

    private void addPadding() {
        String text = getText().toString();
        // Text already starting with two spaces is left as is, so "Hi" becomes "  Hi  " only once.
        if (!text.startsWith("  ")) {
            StringBuilder builder = new StringBuilder();
            builder.append("  ").append(text).append("  ");
            setText(builder.toString());
        }
    }
}
