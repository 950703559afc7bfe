// Stand-in for the engine's GL surface view: no EGL runs here, so the renderer's callbacks run on a plain render thread when the SurfaceHolder reports a surface, and no pixels are drawn; see README.
package com.elvaren.android.engine.base.ogles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvaren.android.engine.ogles.ConfigChooser;
import com.elvaren.android.engine.ogles.ContextFactory;

/**
 * SurfaceView that runs a GLSurfaceView.Renderer and queued events on its own render thread.
 */
public class GlSurfaceView extends SurfaceView {

	private GLSurfaceView.Renderer renderer;
	private Handler renderHandler;
	/** Read and written on the render thread only. */
	private boolean hasSurface;

	public GlSurfaceView(Context context) {
		super(context);
		init();
	}

	public GlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						createSurface();
					}
				});
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						createSurface();
						renderer.onSurfaceChanged(null, width, height);
					}
				});
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						hasSurface = false;
					}
				});
			}
		});
	}

	private void createSurface() {
		if (!hasSurface) {
			hasSurface = true;
			renderer.onSurfaceCreated(null, null);
		}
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
		this.renderer = renderer;
		HandlerThread thread = new HandlerThread("GLThread");
		thread.start();
		renderHandler = new Handler(thread.getLooper());
	}

	/**
	 * Every mode draws on requestRender only.
	 */
	public void setRenderMode(int renderMode) {
	}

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

	/**
	 * Runs the event on the render thread; ignored before setRenderer.
	 */
	public void queueEvent(Runnable r) {
		if (renderHandler != null) {
			renderHandler.post(r);
		}
	}
}
