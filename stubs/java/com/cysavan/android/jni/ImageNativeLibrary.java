// Stand-in for the native image library: uploads through GLES20 and GLUtils in Java (no-ops under Robolectric); see README.
package com.cysavan.android.jni;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Native bitmap helpers of the app.
 */
public class ImageNativeLibrary {

    /**
     * Uploads the bitmap into the texture, generating a texture name when textureId is -1, and
     * returns the texture id.
     */
    public static int glTexImage2D(Bitmap bitmap, int textureId) {
        if (textureId == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textureId;
    }
}
