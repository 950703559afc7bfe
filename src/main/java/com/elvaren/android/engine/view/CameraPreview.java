/*
 * Binds a camera to a GL preview view: the view passed in is both the preview controller and the
 * owner of the surface, and this class registers itself for that surface's lifecycle. Surface
 * creation may open the camera and surface destruction may release it, with the recording-preview
 * flag and the view's captured-image state deciding which happens. Preview control and every
 * capture call are forwarded to the controller, and become no-ops once removePreview has cleared
 * it.
 */
package com.elvaren.android.engine.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvaren.android.engine.camera.CameraHelper;
import com.elvaren.base.util.LogUtils;
import com.elvaren.base.util.LooperHandler;

public class CameraPreview extends CameraPreviewBase implements SurfaceHolder.Callback {

	/**
	 * Set by setActNHandler and not read anywhere in this class.
	 */
	protected Activity mActivity;

	private PreviewController mPreview;
	private GLTextureAll mGPUImage;
	/**
	 * Mirrors the value last given to setRecordingPreviewMode; while true, surfaceDestroyed keeps
	 * the camera open and surfaceCreated does not reopen it when the view holds a captured image.
	 */
	private boolean mIsRecordingPreviewMode;

	public interface PreviewController {

		void startPreview();
		void restartPreview2();
		void stopPreview2();
		void stopPreviewAndCancel(boolean cancel);

		void setCameraHelper(CameraHelper cameraHelper);

		void takePicture(CaptureCallback pc,  boolean showMuteModeButton, Camera.PictureCallback pictureCallback );

		void takePictureWithShutter(Camera.ShutterCallback shutterCallback, CaptureCallback pc, boolean showMuteModeButton, Camera.PictureCallback pictureCallback );

		void captureMuteMode2( CaptureCallback captureCallback, boolean muteMode, int rotation, boolean hasAddMark, boolean previewMode);

		void captureMuteModeColl2(CaptureCallback captureCallback, int coll, boolean hasAddMark, boolean previewMode);
	}

	public interface CaptureCallback {

		boolean onCaptureSuccess(Bitmap origin, Bitmap mirror );

		boolean onCaptureCollection(Bitmap origin, Bitmap mirror );
	}

	public CameraPreview( Context context, GLTextureAll glTextureAll, int defaultCameraID ){
		super( context, defaultCameraID );

		mGPUImage = glTextureAll;
		// The view becomes the controller and the holder-callback source, so surface events reach
		// this object from construction on.
		setPreview(mGPUImage);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {

		try{
			// With no captured image the camera is always opened with the helper's current id;
			// with one, it is reopened only outside recording preview mode. Any failure while
			// opening is logged and swallowed.
			if( mGPUImage != null ){

				if( !mGPUImage.isCapturedImage() ){
					LogUtils.Logger.error( "open camera " + mCameraHelper.getCameraId());
					openCamera( mCameraHelper.getCameraId() );
				}else{
					// recording preview mode 진입 시에는 재오픈 해주지 않는다.
					if ( !mIsRecordingPreviewMode ) {
						LogUtils.Logger.error( "open camera" );
						openCamera( mCameraHelper.getCameraId() );
					}
				}
			}
		}catch(Exception e){

			LogUtils.Logger.error( "error " + e.getLocalizedMessage() );
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {

		LogUtils.Logger.error( "width :  " + w + " height : "+h + " isCapturedImage ? " + mGPUImage.isCapturedImage() );
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

		if( mGPUImage != null ){

			// Example: a captured image shown with recording preview off gives no release, while
			// no captured image with recording preview off releases. The handler message below is
			// sent whether or not the camera was released.
			if( !mGPUImage.isCapturedImage() && !mIsRecordingPreviewMode ){
				releaseCamera();
				LogUtils.Logger.error( "is not capture mode - release camera" );
			}

			if( mGPUImage.getHandler() != null){
				mGPUImage.getHandler().sendEmptyMessage( 5860 );
			}
		}	
	}

	private void setPreview( PreviewController preview ) {

		// Detaches any earlier controller first, so the old one stops holding the camera helper.
		removePreview();

		mPreview = preview;
		mPreview.setCameraHelper( mCameraHelper );

		if( mGPUImage != null ) {
			mGPUImage.getHolder().addCallback( this );
		}
	}

	@Override
	protected void removePreview() {

		// The holder callback is removed only when the view is a SurfaceView; the controller's
		// helper is cleared before the reference is dropped.
		if( mGPUImage != null && mGPUImage instanceof SurfaceView) {
			mGPUImage.getHolder().removeCallback( this );
		}

		if( mPreview != null ) {
			mPreview.setCameraHelper( null );
			mPreview = null;
		}
	}

	@Override
	protected void startPreviewTry() {

		if( mPreview != null ){
			mPreview.startPreview();
		}
	}

	@Override
	public void restartPreview() {
		if( mPreview != null){
			mPreview.restartPreview2();
		}
	}

	@Override
	public void stopPreview() {

		// The base stop runs before the controller's; through stopPreview2 this overload also sets
		// an active recording to CANCEL.
		super.stopPreview();

		if( mPreview != null ) {
			mPreview.stopPreview2();
		}
	}

	/**
	 * Same order as stopPreview(), but the caller decides whether the recording state is set to
	 * CANCEL.
	 */
	public void stopPreview(boolean cancel) {

		super.stopPreview();

		if( mPreview != null ) {
			mPreview.stopPreviewAndCancel(cancel);
		}
	}

	@Override
	public boolean isPreviewing(){

		if( mGPUImage != null){
			// Reports the view's own flag, which startPreview copies from the renderer and
			// stopPreviewAndCancel clears.
			return mGPUImage.isPreviewing2();
		}

		return false;
	}

	@Override
	public void setActNHandler(Activity activity, LooperHandler handler) {
		mActivity = activity;
		if( mGPUImage != null){
			mGPUImage.setHandler(handler);
		}
	}

	public void capture( final CaptureCallback pc, Camera.PictureCallback pictureCallback) {
		capture(pc, false,  pictureCallback);
	}

	public void capture( final CaptureCallback pc, final boolean showMuteModeButton, Camera.PictureCallback pictureCallback) {

		if( mPreview != null){
			mPreview.takePicture( pc, showMuteModeButton, pictureCallback);
		}
	}

	public void capture( Camera.ShutterCallback shutterCallback, final CaptureCallback pc, Camera.PictureCallback pictureCallback) {
		capture(shutterCallback, pc, false,  pictureCallback);
	}

	public void capture( Camera.ShutterCallback shutterCallback, final CaptureCallback pc, final boolean showMuteModeButton, Camera.PictureCallback pictureCallback) {

		if( mPreview != null){
			mPreview.takePictureWithShutter(shutterCallback, pc, showMuteModeButton,  pictureCallback);
		}
	}

	public void captureMuteMode(final CaptureCallback captureCallback, boolean muteMode, int rotation, boolean hasAddMark, boolean previewMode) {

		if( mPreview != null ) {
			mPreview.captureMuteMode2(captureCallback, muteMode, rotation, hasAddMark, previewMode);
		}
	}

	public void captureMuteModeColl(final CaptureCallback captureCallback, int coll, boolean hasAddMark, boolean previewMode) {

		if( mPreview != null ) {
			mPreview.captureMuteModeColl2(captureCallback, coll, hasAddMark, previewMode);
		}
	}

	/**
	 * Updates both the local flag read by the surface callbacks and the renderer's mode, keeping
	 * the two in step.
	 */
	public void setRecordingPreviewMode (boolean previewMode) {
		mIsRecordingPreviewMode = previewMode;
		if ( mGPUImage != null ) {
			mGPUImage.setRecordingPreviewMode(previewMode);
		}
	}
}
