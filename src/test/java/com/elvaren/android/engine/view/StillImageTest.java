/*
 * Checks how the GL texture views and ImageRenderer show a still bitmap. Native graphics mode
 * gives real bitmap pixels, and ShadowUpload records every bitmap handed to GLUtils.texImage2D
 * plus a copy taken before it can be recycled. CountingFilter counts onDraw calls so drawn can
 * wait for a frame rendered with a given filter. The first test covers which filter, rotation and
 * bitmap a view keeps and when it recycles the bitmap; the second covers the padding of odd-width
 * bitmaps and the quad vertices and texture coordinates the renderer derives from bitmap size,
 * view size and rotation.
 */
package com.elvaren.android.engine.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;

import com.cysavan.android.gpulumera.Host;
import com.elvaren.android.engine.base.transform.Rotation;
import com.elvaren.android.engine.base.util.TexCoordsUtil;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.android.engine.filter.FilterFactory;

import java.nio.FloatBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StillImageTest.ShadowUpload.class)
public class StillImageTest {

    /** Keeps a copy of the bitmap the renderer uploads, and the uploaded bitmap itself. */
    @Implements(GLUtils.class)
    public static class ShadowUpload {
        /**
         * The bitmap the renderer passed to the upload; the renderer may recycle it afterwards.
         */
        static Bitmap uploaded;
        /**
         * Copied inside the upload, so the pixels stay readable after the renderer recycles the
         * original.
         */
        static Bitmap copy;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            uploaded = bitmap;
            copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    static class CountingFilter extends Filter {
        /**
         * Atomic because draws happen on the GL thread while the test thread polls the count.
         */
        final AtomicInteger draws = new AtomicInteger();

        @Override
        public void onDraw(int textureId, FloatBuffer texCoords) {
            draws.incrementAndGet();
        }
    }

    private static boolean drawn(final CountingFilter filter) throws Exception {
        return Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return filter.draws.get() > 0;
            }
        });
    }

    @Test
    public void stillImageTakesItsFilterRotationAndScaleType() throws Exception {
        Host.setUpDevice();
        Application app = RuntimeEnvironment.getApplication();
        GLTextureBase view = new GLTextureBase(app);
        // Reports a 100 x 200 surface so the view has a size to render into before an image is
        // set.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 200);
        Bitmap image = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        CountingFilter first = new CountingFilter();
        view.setImageWithFilter(image, first);
        assertTrue(drawn(first));

        CountingFilter second = new CountingFilter();
        view.setShader(second);
        assertTrue(drawn(second));
        assertSame(second, view.getShader());
        // A null shader keeps the current one, and setImageWithFilter with a null filter does too.
        view.setShader(null);
        view.setImageWithFilter(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
        assertSame(second, view.getShader());
        // Right after that call getImage still returns the first bitmap, not the 4 x 4 one.
        assertSame(image, view.getImage());

        // Changing the scale type recycles the current bitmap and clears it.
        view.setScaleType(GLTextureBase.ScaleType.CENTER_INSIDE);
        assertTrue(image.isRecycled());
        assertNull(view.getImage());

        GLTextureAll all = new GLTextureAll(app);
        Bitmap shot = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        // A captured image carries its rotation and filter; clearImage then recycles the bitmap
        // and drops the captured state.
        all.setImageWithFilterAndRotation(shot, null, first, Rotation.ROTATION_90, true, false);
        assertTrue(all.isCapturedImage());
        assertSame(Rotation.ROTATION_90, all.getIRotation());
        assertSame(first, all.getShader());
        all.clearImage();
        assertFalse(all.isCapturedImage());
        assertTrue(shot.isRecycled());
        assertNull(all.getImage());
    }

    private static float[] read(ImageRenderer renderer, String buffer) {
        // Reads the renderer's private buffer by field name; absolute get(i) leaves the buffer's
        // position unchanged.
        FloatBuffer floats = ReflectionHelpers.getField(renderer, buffer);
        float[] values = new float[8];
        for (int i = 0; i < 8; i++) {
            values[i] = floats.get(i);
        }
        return values;
    }

    private static float[] quad(float x, float y) {
        // Vertices in the same corner order as the texture tables, for a centred quad reaching x
        // and y in clip space.
        return new float[] {-x, -y, x, -y, -x, y, x, y};
    }

    @Test
    public void oddWidthsArePaddedForTheUploadAndTheQuadFitsTheRotatedView() throws Exception {
        Host.setUpDevice();
        ImageRenderer renderer = new ImageRenderer(FilterFactory.getInstance().getBaseShader());
        // Null GL arguments are enough here; the surface is set to 100 x 200, a portrait view with
        // width over height 0.5.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 100, 200);

        Bitmap odd = Bitmap.createBitmap(201, 100, Bitmap.Config.ARGB_8888);
        odd.eraseColor(Color.RED);
        renderer.setImageBitmap(odd, false);
        // The 201-pixel width is padded to 202, with the original pixels kept in column 200 and
        // the added column 201 transparent.
        assertEquals(202, ShadowUpload.copy.getWidth());
        assertEquals(100, ShadowUpload.copy.getHeight());
        assertEquals(Color.RED, ShadowUpload.copy.getPixel(200, 50));
        assertEquals(0, Color.alpha(ShadowUpload.copy.getPixel(201, 50)));
        // The padded bitmap is recycled after upload, while the caller's bitmap stays intact at
        // width 201.
        assertTrue(ShadowUpload.uploaded.isRecycled());
        assertFalse(odd.isRecycled());
        assertEquals(201, odd.getWidth());
        // a landscape image fits the portrait view's width; the padding column does not count
        assertArrayEquals(quad(1f, (100f / 201f) * (100f / 200f)), read(renderer, "vertexBuffer"), 1e-5f);
        assertArrayEquals(TexCoordsUtil.TEXTURE_NO_ROTATION, read(renderer, "textureBuffer"), 0f);

        Bitmap even = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        renderer.setImageBitmap(even, false);
        assertSame(even, ShadowUpload.uploaded);
        assertFalse(even.isRecycled());
        // a tall portrait image fits the view's height
        assertArrayEquals(quad(0.5f, 1f), read(renderer, "vertexBuffer"), 1e-5f);

        // turned by 90 degrees, a landscape image fills the portrait view and a square one keeps its shape
        renderer.setRotationAndFlip(Rotation.ROTATION_90, true, false);
        renderer.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), false);
        // Turned 90 degrees, 200 x 100 shows as 100 x 200, the view's own shape, so the quad fills
        // it.
        assertArrayEquals(quad(1f, 1f), read(renderer, "vertexBuffer"), 1e-5f);
        renderer.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), false);
        // A square stays square when turned and fits the width, so y = 100 / 200 = 0.5.
        assertArrayEquals(quad(1f, 0.5f), read(renderer, "vertexBuffer"), 1e-5f);
        assertArrayEquals(TexCoordsUtil.getRotation(Rotation.ROTATION_90, true, false), read(renderer, "textureBuffer"), 0f);
    }
}
