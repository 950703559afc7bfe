package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose letter spacing is set in code.
 */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Spacing in ems, as TextView.setLetterSpacing takes it.
     */
    public void setCustomLetterSpacing(float spacing) {
        // Needs API 21. 0 is the default. For example, 0.1 adds a tenth of the text size between
        // letters.
        setLetterSpacing(spacing);
    }
}
