// Stand-in for the engine's GL texture view: no EGL runs here, so the renderer's callbacks run on a plain render thread when the SurfaceTextureListener reports a surface, and no pixels are drawn; see README.
package com.elvaren.android.engine.ogles;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that runs a GLSurfaceView.Renderer and queued events on its own render thread.
 */
public class GLTextureView extends TextureView {

	private RenderThread renderThread;

	public GLTextureView(Context context) {
		super(context);
		init();
	}

	public GLTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				renderThread.surfaceChanged(width, height);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				renderThread.surfaceChanged(width, height);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				renderThread.surfaceDestroyed();
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
	}

	public void setEGLConfigChooser(ConfigChooser configChooser) {
	}

	public void setEGLContextFactory(ContextFactory contextFactory) {
	}

	public void setEGLContextClientVersion(int version) {
	}

	/**
	 * Starts the render thread; call once.
	 */
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		renderThread = new RenderThread(renderer);
	}

	/**
	 * Every mode draws on requestRender only.
	 */
	public void setRenderMode(int renderMode) {
	}

	public void requestRender() {
		if (renderThread != null) {
			renderThread.requestRender();
		}
	}

	/**
	 * Runs the event on the render thread; ignored before setRenderer.
	 */
	public void queueEvent(Runnable r) {
		if (renderThread != null) {
			renderThread.queueEvent(r);
		}
	}
}
