package com.elvaren.base.style;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.DimenRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.elvaren.base.font.FontManager;

/**
 * Resource and text helpers shared by the whole process; holds the application context only.
 */
public class TextStyler {

    /**
     * Created once per process by getInstance, which is synchronized.
     */
    private static TextStyler instance = null;

    private final Context context;

    private TextStyler(Context context) {
        this.context = context;
    }

    public static synchronized TextStyler getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is used and later ones are ignored. Only the application
            // context is kept, so no activity is held.
            instance = new TextStyler(context.getApplicationContext());
        }
        return instance;
    }

    public float getDimension(@DimenRes int id) {
        return context.getResources().getDimension(id);
    }

    public int dpToPx(int dp) {
        // Rounds half up. For example, 15 dp at density 1.5 is 22.5, which becomes 23 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True when the display is less than 640dp high.
     */
    public boolean isSmallScreen() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Float division. For example, 1920 px at density 3 is exactly 640 dp, which is not small.
        // The height is for the current orientation.
        return metrics.heightPixels / metrics.density < 640;
    }

    /**
     * Applies the main typeface with the given Typeface style and the dimen's size to every
     * non-null view.
     */
    public void applyFont(int style, @DimenRes int size, TextView[] views) {
        // The array itself must not be null. Null entries are skipped.
        for (TextView view : views) {
            if (view != null) {
                applyTypeface(FontManager.mainTypeface, style, size, view);
            }
        }
    }

    public void applyTypeface(Typeface typeface, int style, @DimenRes int size, TextView view) {
        view.setTypeface(typeface, style);
        // getDimension already returns pixels scaled for the display, so PX keeps the size from
        // being scaled again.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(size));
    }
}
