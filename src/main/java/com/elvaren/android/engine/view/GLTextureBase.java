/*
 * Shows a still bitmap through a BaseRenderer on a texture-backed GL view, with filter, rotation,
 * scale and output-size settings and no camera. Setters push state to the renderer and request a
 * frame, since frames are drawn only on request. The view owns the bitmap it is given: clearing or
 * rescaling recycles it, and destroy tears the renderer down on the GL thread, sends a message to
 * the handler and then clears it.
 */
package com.elvaren.android.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.elvaren.android.engine.base.transform.Rotation;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.android.engine.ogles.ConfigChooser;
import com.elvaren.android.engine.ogles.ContextFactory;
import com.elvaren.android.engine.ogles.GLTextureView;
import com.elvaren.base.util.LogUtils;
import com.elvaren.base.util.LooperHandler;

public class GLTextureBase extends GLTextureView implements ImageSurface {

	/**
	 * Set by the image setters and recycled by clearImage, setScaleType and the destroy teardown.
	 */
	protected Bitmap image;
	protected BaseRenderer renderer;
	protected LooperHandler handler;

	public enum ScaleType {
		CENTER_INSIDE,
		CENTER_CROP
	}

	public GLTextureBase(Context context) {
		super(context);
		init();
	}

	public GLTextureBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	private void init(){
		// Unlike GLTextureAll, setup also runs in the layout editor, so the renderer is always
		// created here.
		setEGLConfigChooser(new ConfigChooser(false));
		setEGLContextFactory(new ContextFactory());
		setEGLContextClientVersion(2);
		initRenderer();
	}

	protected void initRenderer() {
		renderer = new BaseRenderer(null, this);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void setShader(final Filter filter) {

		if( filter == null){
			LogUtils.Logger.error( "setShader error : shader is null" );
		}else{
			// The filter change is queued onto the GL thread, and the frame is requested from
			// there only after the renderer has the new filter.
			this.queueEvent(new Runnable() {

				@Override
				public void run() {

					renderer.setFilter(filter);
					GLTextureBase.this.requestRender();
				}
			});
		}
	}

	@Override
	public Filter getShader(){

		if( renderer == null){
			return null;
		}else{
			return renderer.getFilter();
		}
	}

	@Override
	public void requestRender(){
		super.requestRender();
	}

	public void setImage(Bitmap image) {
		this.image = image;
		renderer.setImage(this.image, false, null);
		requestRender();
	}

	@Override
	public void setImageWithFilter(final Bitmap bitmap, final Filter filter) {

		if( filter == null){
			LogUtils.Logger.error( "setImageAllParam error : filter is null" );
		}else{

			this.image = bitmap;
			renderer.setImage(bitmap, false, null, filter, null, false, false);
			requestRender();
		}
	}


	@Override
	public void setImageWithFilterAndRotation(final Bitmap bitmap, final LooperHandler targetLooper, final Filter filter, final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {

		if( filter == null){
			LogUtils.Logger.error( "setImageAllParam error : filter is null" );
		}else{

			this.image = bitmap;
			renderer.setImage(bitmap, false, targetLooper, filter, rotation, flipHorizontal, flipVertical);
			requestRender();
		}
	}

	public Bitmap getImage() {
		return image;
	}

	/**
	 * Besides the scale type, this empties the renderer and recycles the held bitmap;
	 * setScaleTypeOnly keeps the image.
	 */
	public void setScaleType(final ScaleType scaleType) {
		renderer.setScaleType(scaleType);

		renderer.clearImage();

		// 기존 이미지 할당 모두 해제(메모리 절약)
		if ( (image != null) && (!image.isRecycled()) ) {
			image.recycle();
		}
		image = null;

		requestRender();
	}

	public void setScaleTypeOnly(final ScaleType scaleType) {
		renderer.setScaleType(scaleType);
	}

	public void setRotation(final Rotation rotation) {
		renderer.setRotation(rotation);
	}

	@Override
	public void clearImage() {

		renderer.clearImage();

		// 기존 이미지 할당 모두 해제(메모리 절약)
		if ( (image != null) && (!image.isRecycled()) ) {
			image.recycle();
		}
		image = null;

		requestRender();
	}

	/**
	 * Drops the reference without recycling, so the bitmap stays usable by whoever else holds it,
	 * unlike with clearImage.
	 */
	public void resetImage() {
		image = null;
		renderer.clearImage();
		requestRender();
	}

	@Override
	public LooperHandler getHandler(){
		return this.handler;
	}

	/**
	 * 내부에서 로직 처리 후 외부에 액션을 전달하기 위해 handler를 set 합니다.
	 */
	public void setHandler(LooperHandler handler){
		this.handler = handler;
		if( renderer != null){
			renderer.setHandler(this.handler);
		}
	}

	/**
	 * Nulls the field only when it recycles the bitmap; one already recycled stays referenced.
	 */
	public void recycleImage(){

		if ( image != null ){

			if(!image.isRecycled()){
				image.recycle();
				image = null;
			}
		}
	}

	@Override
	public void destroy(){

		// The renderer is destroyed on the GL thread, and the bitmap is freed there once the
		// renderer has dropped it.
		this.queueEvent(new Runnable() {

			@Override
			public void run() {

				if( renderer != null ){
					renderer.destroy();
				}
				recycleImage();
			}
		});

		// Notifying and clearing the handler happen at once on the calling thread, without waiting
		// for the queued teardown.
		if( handler != null){
			handler.sendEmptyMessage( 5863 );
		}
		setHandler(null);
	}

	public Rotation getIRotation() {
		return renderer.getRotation();
	}

	public void setFinalWidth(int finalWidth) {
		renderer.setFinalWidth(finalWidth);
	}

	public void setFinalHeight(int finalHeight) {
		renderer.setFinalHeight(finalHeight);
	}

	public int getFinalWidth() {
		return renderer.getFinalWidth();
	}

	public int getFinalHeight() {
		return renderer.getFinalHeight();
	}
}
