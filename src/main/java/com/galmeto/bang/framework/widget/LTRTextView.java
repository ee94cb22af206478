/*
 * Text view whose setLTRText forces its text to read left to right, whatever the direction of the
 * surrounding text.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class LTRTextView extends TextView {
    public LTRTextView(Context context) {
        super(context);
    }

    public LTRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLTRText(SpannableStringBuilder text) {
        SpannableStringBuilder showText = new SpannableStringBuilder();
        // U+202D (LEFT-TO-RIGHT OVERRIDE) and U+202C (POP DIRECTIONAL FORMATTING) enclose the
        // text. The caller's builder is appended into a new one, so the caller's builder is left
        // unchanged and its spans carry over.
        showText.append("\u202D");
        showText.append(text);
        showText.append("\u202C");
        super.setText(showText);
    }
}
