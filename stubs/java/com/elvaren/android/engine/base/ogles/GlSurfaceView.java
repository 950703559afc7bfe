// Stand-in for the engine's GL surface view: no EGL runs here, so the renderer's callbacks run on a plain render thread when the SurfaceHolder reports a surface, and no pixels are drawn; see README.
package com.elvaren.android.engine.base.ogles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvaren.android.engine.ogles.ConfigChooser;
import com.elvaren.android.engine.ogles.ContextFactory;
import com.elvaren.android.engine.ogles.RenderThread;

/**
 * SurfaceView that runs a GLSurfaceView.Renderer and queued events on its own render thread.
 */
public class GlSurfaceView extends SurfaceView {

	private RenderThread renderThread;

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
				renderThread.surfaceCreated();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				renderThread.surfaceChanged(width, height);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				renderThread.surfaceDestroyed();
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
