// Stand-in for the EGL render thread of the engine's GL views (GlSurfaceView, GLTextureView): runs the renderer's callbacks and queued events on a plain thread, draws no pixels; see README.
package com.elvaren.android.engine.ogles;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs a GLSurfaceView.Renderer and queued events on its own thread, once its view reports a
 * surface.
 */
public class RenderThread {

	private final GLSurfaceView.Renderer renderer;
	private final Handler handler;
	/** Read and written on the render thread only. */
	private boolean hasSurface;

	public RenderThread(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		HandlerThread thread = new HandlerThread("GLThread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public void queueEvent(Runnable r) {
		handler.post(r);
	}

	public void surfaceCreated() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				createSurface();
			}
		});
	}

	/**
	 * Creates the surface first when it does not exist yet, then reports the size.
	 */
	public void surfaceChanged(final int width, final int height) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				createSurface();
				renderer.onSurfaceChanged(null, width, height);
			}
		});
	}

	private void createSurface() {
		if (!hasSurface) {
			hasSurface = true;
			renderer.onSurfaceCreated(null, null);
		}
	}

	public void surfaceDestroyed() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				hasSurface = false;
			}
		});
	}

	/**
	 * Draws one frame once a surface exists.
	 */
	public void requestRender() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (hasSurface) {
					renderer.onDrawFrame(null);
				}
			}
		});
	}
}
