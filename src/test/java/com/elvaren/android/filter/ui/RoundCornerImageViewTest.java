/*
 * Draws a RoundCornerImageView filled with solid blue into a 100 by 80 bitmap using Robolectric's
 * native graphics. The test checks that the corner pixels stay transparent while the edge
 * midpoints and the centre are blue, so only the corners are clipped.
 */
package com.elvaren.android.filter.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cysavan.android.gpulumera.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundCornerImageViewTest {

    @Test
    public void imageIsClippedToRoundedCorners() {
        Host.setUpDevice();
        RoundCornerImageView view = new RoundCornerImageView(RuntimeEnvironment.getApplication());
        // FIT_XY stretches the drawable over the whole view, so any transparent pixel comes from
        // the clip.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 80);

        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // The corner pixels, and one just inside the bottom-left corner, lie outside the rounded
        // shape.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(99, 79));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 78));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 40));
        // The edge midpoints are blue, so the clip trims only the corners.
        assertEquals(Color.BLUE, bitmap.getPixel(0, 40));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 0));
    }
}
