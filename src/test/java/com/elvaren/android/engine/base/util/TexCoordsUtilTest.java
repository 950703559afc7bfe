/*
 * Pins the texture coordinate tables TexCoordsUtil.getRotation builds for each rotation and flip
 * pair. Each table lists the texture (x, y) for the quad's four corners in the order the test's
 * doc comment gives, and the asserts show that both flips together equal a half turn and that each
 * call returns a fresh array.
 */
package com.elvaren.android.engine.base.util;

import static org.junit.Assert.assertArrayEquals;

import com.cysavan.android.gpulumera.Host;
import com.elvaren.android.engine.base.transform.Rotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TexCoordsUtilTest {

    /** Quad corners bottom-left, bottom-right, top-left, top-right; texture y 0 is the bitmap's top. */
    @Test
    public void rotationsTurnClockwiseAndFlipsMirrorAfterThem() {
        Host.setUpDevice();
        // With y 0 at the bitmap's top, the bottom-left corner samples (0, 1) and the top-left (0,
        // 0), so an unrotated bitmap appears upright.
        assertArrayEquals(new float[] {0, 1, 1, 1, 0, 0, 1, 0}, TexCoordsUtil.getRotation(Rotation.NORMAL, false, false), 0f);
        assertArrayEquals(new float[] {1, 1, 1, 0, 0, 1, 0, 0}, TexCoordsUtil.getRotation(Rotation.ROTATION_90, false, false), 0f);
        assertArrayEquals(new float[] {1, 0, 0, 0, 1, 1, 0, 1}, TexCoordsUtil.getRotation(Rotation.ROTATION_180, false, false), 0f);
        assertArrayEquals(new float[] {0, 0, 0, 1, 1, 0, 1, 1}, TexCoordsUtil.getRotation(Rotation.ROTATION_270, false, false), 0f);
        // A null rotation falls back to the unrotated table.
        assertArrayEquals(TexCoordsUtil.TEXTURE_NO_ROTATION, TexCoordsUtil.getRotation(null, false, false), 0f);

        // The first flag mirrors x: each x becomes 1 - x, so {0, 1, 1, 1, ...} becomes {1, 1, 0,
        // 1, ...}; the second flag does the same to y.
        assertArrayEquals(new float[] {1, 1, 0, 1, 1, 0, 0, 0}, TexCoordsUtil.getRotation(Rotation.NORMAL, true, false), 0f);
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 1, 1, 1}, TexCoordsUtil.getRotation(Rotation.NORMAL, false, true), 0f);
        // Mirroring is applied after rotating: the 90 degree table {1, 1, 1, 0, 0, 1, 0, 0} with
        // each x turned to 1 - x gives {0, 1, 0, 0, 1, 1, 1, 0}.
        assertArrayEquals(new float[] {0, 1, 0, 0, 1, 1, 1, 0}, TexCoordsUtil.getRotation(Rotation.ROTATION_90, true, false), 0f);
        // both flips are a half turn
        assertArrayEquals(TexCoordsUtil.getRotation(Rotation.ROTATION_180, false, false),
                TexCoordsUtil.getRotation(Rotation.NORMAL, true, true), 0f);
        assertArrayEquals(TexCoordsUtil.getRotation(Rotation.ROTATION_270, false, false),
                TexCoordsUtil.getRotation(Rotation.ROTATION_90, true, true), 0f);

        // Writing into a returned array changes neither later results nor TEXTURE_NO_ROTATION, so
        // callers may modify what they get.
        TexCoordsUtil.getRotation(Rotation.ROTATION_90, false, false)[0] = 5f;
        assertArrayEquals(new float[] {1, 1, 1, 0, 0, 1, 0, 0}, TexCoordsUtil.getRotation(Rotation.ROTATION_90, false, false), 0f);
        assertArrayEquals(new float[] {0, 1, 1, 1, 0, 0, 1, 0}, TexCoordsUtil.TEXTURE_NO_ROTATION, 0f);
    }
}
