package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class BaseTextView extends TextView {
    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     *  use to display String which may cause bidirectional problem
     *  using Unicode to force LTR display
     * @param text
     */
    public void setLTRText(SpannableStringBuilder text) {
        // Wraps the text in U+202D (left-to-right override) and U+202C (pop directional
        // formatting), so it runs left-to-right even in right-to-left text. Spans in text are
        // shifted by one character.
        SpannableStringBuilder showText = new SpannableStringBuilder();
        showText.append("\u202D");
        showText.append(text);
        showText.append("\u202C");
        super.setText(showText);
    }
}
