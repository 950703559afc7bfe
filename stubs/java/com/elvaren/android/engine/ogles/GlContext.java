// Stand-in for the engine's offscreen GL target: keeps its size and a texture name, renders nothing; see README.
package com.elvaren.android.engine.ogles;

import android.opengl.GLES20;

/**
 * Offscreen render target (a framebuffer and its texture) of a given size.
 */
public class GlContext {

	private int width;
	private int height;
	private int textureId = -1;

	/**
	 * Sets the size; the texture name is generated on the first call.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		if (textureId == -1) {
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			textureId = ids[0];
		}
	}

	public void bind() {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTextureId() {
		return textureId;
	}

	public void release() {
		if (textureId != -1) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = -1;
		}
	}
}
