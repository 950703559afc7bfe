// Stand-in for the engine's GL image renderer: keeps the image, filter and drawing state and calls the filter back, computes no pixels; see README.
package com.elvaren.android.engine.view;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.cysavan.android.jni.ImageNativeLibrary;
import com.elvaren.android.engine.base.transform.Rotation;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.base.util.LooperHandler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of GLTextureBase, and base of GLTextureAll's: draws a still bitmap through a filter. Setters may be called from
 * any thread; the GL callbacks run on the render thread.
 */
public class BaseRenderer implements GLSurfaceView.Renderer {

	private final ImageSurface surface;
	private Filter filter;
	private boolean filterNeedsInit = true;
	Bitmap image;
	private boolean imageChanged;
	private int textureId = -1;
	private Rotation rotation = Rotation.NORMAL;
	private boolean flipHorizontal;
	private boolean flipVertical;
	private GLTextureBase.ScaleType scaleType = GLTextureBase.ScaleType.CENTER_CROP;
	private LooperHandler handler;
	int outputWidth;
	int outputHeight;
	private int finalWidth;
	private int finalHeight;

	public BaseRenderer(Filter filter, ImageSurface surface) {
		this.filter = filter;
		this.surface = surface;
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface has a new context: the old texture name is gone and the filter is set up
		// again on the next frame.
		textureId = -1;
		imageChanged = image != null;
		filterNeedsInit = true;
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		outputWidth = width;
		outputHeight = height;
		if (filter != null) {
			filter.onOutputSizeChanged(width, height);
		}
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if (filter != null && filterNeedsInit) {
			filter.init();
			filter.onOutputSizeChanged(outputWidth, outputHeight);
			filterNeedsInit = false;
		}
		if (imageChanged) {
			deleteTexture();
			if (image != null && !image.isRecycled()) {
				textureId = ImageNativeLibrary.glTexImage2D(image, -1);
			}
			imageChanged = false;
		}
		if (filter != null && textureId != -1) {
			filter.onDraw(textureId, null);
		}
	}

	private void deleteTexture() {
		if (textureId != -1) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = -1;
		}
	}

	public synchronized void setFilter(Filter filter) {
		this.filter = filter;
		filterNeedsInit = true;
	}

	public synchronized Filter getFilter() {
		return filter;
	}

	/**
	 * A null or recycled bitmap leaves the image as it is. adjustViewBounds and targetLooper are
	 * not used here.
	 */
	public synchronized void setImage(Bitmap bitmap, boolean adjustViewBounds, LooperHandler targetLooper) {
		if (bitmap != null && !bitmap.isRecycled()) {
			image = bitmap;
			imageChanged = true;
		}
	}

	/**
	 * As the 3-argument form; a null filter or rotation keeps the current one.
	 */
	public synchronized void setImage(Bitmap bitmap, boolean adjustViewBounds, LooperHandler targetLooper, Filter filter, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		if (filter != null) {
			setFilter(filter);
		}
		if (rotation != null) {
			this.rotation = rotation;
		}
		this.flipHorizontal = flipHorizontal;
		this.flipVertical = flipVertical;
		setImage(bitmap, adjustViewBounds, targetLooper);
	}

	public synchronized void clearImage() {
		image = null;
		imageChanged = true;
	}

	public synchronized void setScaleType(GLTextureBase.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public synchronized void setRotation(Rotation rotation) {
		this.rotation = rotation;
	}

	public synchronized Rotation getRotation() {
		return rotation;
	}

	public synchronized void setHandler(LooperHandler handler) {
		this.handler = handler;
	}

	/**
	 * Runs on the render thread: deletes the texture and drops the image.
	 */
	public synchronized void destroy() {
		deleteTexture();
		image = null;
		imageChanged = false;
	}

	public synchronized void setFinalWidth(int finalWidth) {
		this.finalWidth = finalWidth;
	}

	public synchronized void setFinalHeight(int finalHeight) {
		this.finalHeight = finalHeight;
	}

	public synchronized int getFinalWidth() {
		return finalWidth;
	}

	public synchronized int getFinalHeight() {
		return finalHeight;
	}
}
