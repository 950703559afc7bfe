/*
 * Renders either a still bitmap or the live camera preview through a GLRenderer, and serves as the
 * preview controller that CameraPreview forwards to. Render mode is when-dirty, so image and scale
 * setters push state to the renderer and then ask for a frame. Camera work goes through the
 * CameraHelper given by setCameraHelper, which is shared with the renderer. Mute-mode captures run
 * on the GL thread via queueEvent and deliver results through the handler set by setHandler;
 * destroy tears the renderer down on the GL thread, notifies that handler and then clears it.
 */
package com.elvaren.android.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.base.ogles.GlSurfaceView;
import com.elvaren.android.engine.base.transform.Rotation;
import com.elvaren.android.engine.camera.CameraHelper;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.android.engine.fps.FpsSettings;
import com.elvaren.android.engine.ogles.ConfigChooser;
import com.elvaren.android.engine.ogles.ContextFactory;
import com.elvaren.android.engine.config.EngineSettings;
import com.elvaren.android.engine.video.recording.RecordingOptions;
import com.elvaren.android.engine.video.recording.RecordingState;
import com.elvaren.android.engine.video.recording.Size;
import com.elvaren.base.util.LogUtils;
import com.elvaren.base.util.LooperHandler;

import java.util.List;

public class GLTextureAll extends GlSurfaceView implements CameraPreview.PreviewController, ImageSurface {
	protected GLRenderer renderer;
	protected LooperHandler handler;
	/**
	 * The bitmap last handed to the renderer; clearImage, setScaleType and destroy recycle it, so
	 * a caller must not reuse a bitmap after passing it in.
	 */
	protected Bitmap image;
	private CameraHelper cameraHelper;
	/**
	 * Copied from the renderer in startPreview and cleared by stopPreviewAndCancel; isPreviewing2
	 * reports it.
	 */
	private boolean previewing;

	public enum ScaleType {
		CENTER_INSIDE,
		CENTER_CROP
	}

	public GLTextureAll(Context context) {
		super(context);
		init();
	}

	public GLTextureAll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	private void init(){
		// In the layout editor nothing is set up and renderer stays null.
		if (!this.isInEditMode()) {
			setEGLConfigChooser(new ConfigChooser(false));
			setEGLContextFactory(new ContextFactory());
			setEGLContextClientVersion(2);
			initRenderer();
		}
	}

	protected void initRenderer() {
		renderer = new GLRenderer(null, this);
		setRenderer(renderer);
		// Frames are drawn only when requestRender is called, which is why each image setter below
		// ends with it.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void setPreviewMode(GLRenderer.PreviewMode previewMode){
		if(renderer != null){
			renderer.setPreviewMode(previewMode);
		}
	}

	@Override
	public void setShader(final Filter filter) {

		if( filter == null){
			LogUtils.Logger.error( "setShader error : shader is null" );
		}else{

			// The filter is handed to the renderer directly on the calling thread, and no frame is
			// requested here.
			renderer.setFilter(filter);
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

	public void refreshImage(){

		// Re-sends the held bitmap only while it is still usable; after clearImage or a recycle
		// nothing happens.
		if ( (image != null) && (!image.isRecycled()) ) {

			renderer.setImage(image , false , null);
			requestRender();
		}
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

	public void setImageWithRotation(final Bitmap bitmap, final LooperHandler targetLooper, final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {

		this.image = bitmap;
		renderer.setImage(bitmap, false, targetLooper, null, rotation, flipHorizontal, flipVertical);
		requestRender();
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

	public boolean isCapturedImage(){
		return renderer.isCapturedImage();
	}

	public Bitmap getImage() {
		return image;
	}

	/**
	 * Unlike setScaleTypeOnly, this also empties the renderer and recycles the held bitmap, so a
	 * new image must be set before anything shows again.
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
	 * The field is nulled only when this call recycles the bitmap; one already recycled elsewhere
	 * stays referenced.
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
	public void requestRender(){
		super.requestRender();
	}

	@Override
	public void destroy(){

		// The renderer is destroyed on the GL thread, where its GL resources live, and the bitmap
		// is freed there once the renderer has dropped it.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				if( renderer != null ){
					renderer.destroy();
				}
				recycleImage();
			}
		});

		// The message and the handler reset happen at once on the calling thread, without waiting
		// for the queued teardown; once the handler is null, onCaptureResult drops any late
		// capture result.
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

	public void setFps(FpsSettings s) {
		if( renderer != null ) {
			renderer.setFps(s);
		}
	}

	@Override
	public void startPreview() {

		// The flag is copied from the renderer before the camera is touched, so it reflects the
		// renderer's state at the moment of the call.
		previewing = renderer.isPreviewing();
		initFocusMode();
		if( cameraHelper != null){
			try{
				// getPreviewFpsRange fills min and max scaled by 1000, and integer division makes
				// whole fps. The field ends as either 30 or 9999: 55000 to 60000 has a gap of 5,
				// under 10, and a top of 60, so 30; 15000 to 30000 has a gap of 15, so 9999; 30000
				// to 30000 is narrow but not above 30, so also 9999.
				int[] loFps = new int[2];
				cameraHelper.getCamera().getParameters().getPreviewFpsRange(loFps);
				LogUtils.Logger.debug("startPreviewTry:camFPS:" + loFps[0] + "~" + loFps[1]);
				EngineConfig.fps = loFps[1]/1000;

				boolean isSmall = (loFps[1]-loFps[0])/1000 < 10;
				if(isSmall&&EngineConfig.fps>30){
					EngineConfig.fps = 30;
				}else{
					EngineConfig.fps = 9999;
				}
			}catch (RuntimeException runtimeException){
				runtimeException.printStackTrace();
			}

			cameraHelper.startPreview();
		}
		LogUtils.Logger.error("onStartPreviewFinished");
	}

	public void initFocusMode(){
		// camera 초기 설정값 loading
		if( cameraHelper != null && cameraHelper.getCamera() != null){

			try{
				List<String> loModes = cameraHelper.getCamera().getParameters().getSupportedFocusModes();

				if( loModes != null && loModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

					Camera.Parameters parameter = cameraHelper.getCamera().getParameters();
					parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					LogUtils.Logger.log("Rin", "initializeFocusMode FOCUS_MODE_CONTINUOUS_PICTURE");
					cameraHelper.getCamera().setParameters(parameter);
				}
			}catch(RuntimeException runtimeException){

			}
		}
	}

	@Override
	public void restartPreview2() {

		// Locks on the view, the same monitor stopPreviewAndCancel holds, so a restart and a stop
		// never interleave.
		synchronized(this){
			if( renderer != null ){
				renderer.restartPreview();
			}

			initFocusMode();

			if( cameraHelper != null){
				cameraHelper.startPreview();
			}
		}
	}

	public void setOnFaceDetectionListener(GLRenderer.FaceDetectionListener listener) {

		if( renderer != null ){
			renderer.setOnFaceDetectionListener(listener);
		}
	}

	@Override
	public void stopPreview2() {
		this.stopPreviewAndCancel(true);
	}

	@Override
	public void stopPreviewAndCancel(boolean cancel) {

		synchronized(this){

			// Cleared first, so isPreviewing2 reads false even if face detection fails to stop.
			previewing = false;

			// 얼굴인식 중지
			if( EngineSettings.faceDetection ){
				// Face detection is stopped only when it is enabled, running and supported,
				// meaning a maximum face count above zero; the listener is detached before
				// stopping. Any exception, including a missing helper or camera, is logged and the
				// stop carries on.
				try{
					if( cameraHelper.isFaceDetectionRunning() ){

						Camera currentCamera = cameraHelper.getCamera();

						if( currentCamera.getParameters().getMaxNumDetectedFaces() > 0 ){
							currentCamera.setFaceDetectionListener(null);
							currentCamera.stopFaceDetection();
						}
					}
				}catch( Exception e){
					LogUtils.Logger.error( "onStopPreview() facedetection stop error : "+e.getLocalizedMessage() );
				}
			}

			// With cancel false a running recording keeps its state; stopPreview2 passes true.
			if( cancel && renderer != null  ){
				renderer.setRecordingState(RecordingState.CANCEL);
			}
		}
	}

	public boolean isPreviewing2() {
		return previewing;
	}

	@Override
	public void setCameraHelper(CameraHelper cameraHelper) {
		this.cameraHelper = cameraHelper;
		// CameraPreview passes null here when it detaches, which clears the renderer's helper too.
		renderer.setCameraHelper(this.cameraHelper);
	}

	@Override
	public void takePicture(final CameraPreview.CaptureCallback captureCallback, final boolean showMuteModeButton, final Camera.PictureCallback pc) {
		// These camera capture paths do not use the callback; only the mute-mode paths report
		// through theirs.
		LogUtils.Logger.log("Rin", "takePicture " + captureCallback + showMuteModeButton);

		try {
			// Any failure to stop face detection is ignored, so the capture still goes ahead.
			cameraHelper.stopFaceDetection();
		}catch(Exception e){
		}

		cameraHelper.takePicture(pc, showMuteModeButton);
	}

	@Override
	public void takePictureWithShutter(Camera.ShutterCallback shutterCallback, final CameraPreview.CaptureCallback captureCallback, final boolean showMuteModeButton, final Camera.PictureCallback pc) {
		LogUtils.Logger.log("Rin", "takePicture " + captureCallback + showMuteModeButton);

		try {
			cameraHelper.stopFaceDetection();
		}catch(Exception e){
		}

		cameraHelper.takePicture(shutterCallback, pc, showMuteModeButton);
	}

	@Override
	public void captureMuteMode2(final CameraPreview.CaptureCallback captureCallback, final boolean muteMode, final int rotation, final boolean hasAddMark, final boolean previewMode) {
		doCaptureMuteMode(captureCallback, muteMode, rotation, hasAddMark, previewMode);
	}

	@Override
	public void captureMuteModeColl2(final CameraPreview.CaptureCallback captureCallback, final int coll, final boolean hasAddMark, final boolean previewMode) {
		doCaptureMuteModeColl(captureCallback, coll, hasAddMark, previewMode);
	}

	public void doCaptureMuteMode(final CameraPreview.CaptureCallback captureCallback, final boolean muteMode, final int rotation, final boolean hasAddMark, final boolean previewMode) {

		// The renderer capture runs on the GL thread; its finished callback passes both bitmaps to
		// onCaptureResult, which moves delivery to the handler's thread.
		this.queueEvent(new Runnable() {

			@Override
			public void run() {

				renderer.captureMuteMode(muteMode, rotation, hasAddMark, previewMode, new GLRenderer.CaptureResultCallback() {

					@Override
					public void onCaptureFinished(Bitmap image, Bitmap ratioImage) {
						onCaptureResult(captureCallback, image, ratioImage);
					}
				});
			}
		});
	}

	void onCaptureResult(final CameraPreview.CaptureCallback captureCallback, final Bitmap image, final Bitmap ratioImage ){
		// After destroy there is no handler, and the result is dropped.
		final LooperHandler handler = this.handler;
		if( handler == null){
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {

				// The callback of the request this result answers, even if a newer one was made.
				captureCallback.onCaptureSuccess(image, ratioImage );
			}
		});
	}

	public void doCaptureMuteModeColl(final CameraPreview.CaptureCallback captureCallback, final int coll, final boolean hasAddMark, final boolean previewMode) {

		// Same flow as doCaptureMuteMode, but results go through onCaptureResultColl to
		// onCaptureCollection.
		this.queueEvent(new Runnable() {

			@Override
			public void run() {

				renderer.captureMuteModeColl(coll, hasAddMark, previewMode, new GLRenderer.CaptureResultCallback() {

					@Override
					public void onCaptureFinished(Bitmap image, Bitmap ratioImage) {
						onCaptureResultColl(captureCallback, image, ratioImage);
					}
				});
			}
		});
	}

	void onCaptureResultColl(final CameraPreview.CaptureCallback captureCallback, final Bitmap image, final Bitmap ratioImage ){
		// Same single read of the handler as onCaptureResult; without one, the collection result
		// is dropped.
		final LooperHandler handler = this.handler;
		if( handler == null){
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {

				captureCallback.onCaptureCollection(image, ratioImage );
			}
		});
	}

	public boolean isRecordingPreviewMode() {
		return renderer.isRecordingPreviewMode();
	}

	public boolean isRecordingPreviewReady() {
		return renderer.isRecordingPreviewReady();
	}

	public boolean startRecording(final RecordingOptions op, final boolean prevMode) {
		return renderer.startRecording(op, prevMode);
	}

	public void stopRecording() {
		renderer.stopRecording();
	}

	public Size getPreviewSize() {
		return renderer.getPreviewSize();
	}

	public Size  getOutputSize() {
		return renderer.getOutputSize();
	}

	public boolean isRecordingActive() {
		// Reports false when there is no renderer, as in the layout editor.
		return renderer != null ? renderer.isRecordingActive() : false;
	}

	public void setRecordingState(RecordingState state) {
		if( renderer != null ) {
			renderer.setRecordingState(state);
		}
	}

	public void setRecordingPreviewMode(boolean recordingPreviewMode){
		if( renderer != null ) {
			renderer.setRecordingPreviewMode( recordingPreviewMode );
		}
	}

	public void setScreenShaderScaleRatio(float screenShaderScaleRatio) {
		if( renderer != null ) {
			renderer.setScreenShaderScaleRatio(screenShaderScaleRatio);
		}
	}

	public void setMaxScreenSizeRatio(float maxScreenSizeRatio) {
		if( renderer != null ) {
			renderer.setMaxScreenSizeRatio(maxScreenSizeRatio);
		}
	}

	public void releaseRenderer() {
		if( renderer != null ) {
			renderer.release();
		}
	}
}
