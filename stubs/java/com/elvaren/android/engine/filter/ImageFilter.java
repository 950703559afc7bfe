// Stand-in for the engine's plain image program: draws nothing; see README.
package com.elvaren.android.engine.filter;

import java.nio.FloatBuffer;

/**
 * Plain program that draws a texture on a quad.
 */
public class ImageFilter {

	public void init() {
	}

	public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
	}

	public void destroy() {
	}
}
