// Stand-in for the engine's GL camera renderer: keeps the image, filter, camera and recording state, keeps the last camera preview frame and builds captures from it; computes no GL pixels; see README.
package com.elvaren.android.engine.view;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.elvaren.android.engine.camera.CameraHelper;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.android.engine.fps.FpsSettings;
import com.elvaren.android.engine.video.recording.RecordingOptions;
import com.elvaren.android.engine.video.recording.RecordingState;
import com.elvaren.android.engine.video.recording.Size;
import com.elvaren.base.util.LogUtils;

/**
 * Renderer of GLTextureAll: draws the camera preview or a captured bitmap through a filter,
 * captures frames and tracks recording. Setters may be called from any thread; the GL callbacks
 * and captures run on the render thread.
 */
public class GLRenderer extends BaseRenderer {

	public enum PreviewMode {
		CAMERA,
		IMAGE
	}

	public interface FaceDetectionListener {
		void onFaceDetected(Camera.Face[] faces);
	}

	public interface CaptureResultCallback {
		void onCaptureFinished(Bitmap image, Bitmap ratioImage);
	}

	private GLTextureAll.ScaleType scaleType = GLTextureAll.ScaleType.CENTER_CROP;
	private FpsSettings fps;
	private float screenShaderScaleRatio = 1f;
	private float maxScreenSizeRatio = 1f;

	private CameraHelper cameraHelper;
	private Camera hookedCamera;
	private byte[] previewFrame;
	private int previewWidth;
	private int previewHeight;
	private PreviewMode previewMode = PreviewMode.CAMERA;
	private FaceDetectionListener faceDetectionListener;

	private RecordingState recordingState = RecordingState.IDLE;
	private RecordingOptions recordingOptions;
	private boolean recordingPreviewMode;

	/**
	 * Keeps the last NV21 preview frame and the preview size it came at.
	 */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size;
			try {
				size = camera.getParameters().getPreviewSize();
			} catch (RuntimeException e) {
				return;
			}
			synchronized (GLRenderer.this) {
				previewFrame = data;
				previewWidth = size.width;
				previewHeight = size.height;
			}
		}
	};

	public GLRenderer(Filter filter, ImageSurface surface) {
		super(filter, surface);
	}

	/**
	 * Registers the preview callback on the helper's camera when that camera is not hooked yet.
	 * The camera is read outside this renderer's lock, so the two locks are never nested.
	 */
	private void hookCamera() {
		CameraHelper helper;
		synchronized (this) {
			helper = cameraHelper;
		}
		Camera camera = helper != null ? helper.getCamera() : null;
		synchronized (this) {
			if (camera != null && camera != hookedCamera) {
				try {
					camera.setPreviewCallback(previewCallback);
					hookedCamera = camera;
					previewFrame = null;
				} catch (RuntimeException e) {
					LogUtils.Logger.error("setPreviewCallback error : " + e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * True while a captured image is shown instead of the live preview.
	 */
	public synchronized boolean isCapturedImage() {
		return image != null;
	}

	public synchronized void setScaleType(GLTextureAll.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public synchronized void setFps(FpsSettings fps) {
		this.fps = fps;
	}

	public synchronized void setPreviewMode(PreviewMode previewMode) {
		this.previewMode = previewMode;
	}

	/**
	 * True while there is a camera helper and no captured image is shown. The view asks this just
	 * before it starts the camera preview, so the camera's preview callback is registered here.
	 */
	public boolean isPreviewing() {
		hookCamera();
		synchronized (this) {
			return cameraHelper != null && image == null;
		}
	}

	public void restartPreview() {
		hookCamera();
	}

	public synchronized void setOnFaceDetectionListener(FaceDetectionListener listener) {
		this.faceDetectionListener = listener;
	}

	public void setCameraHelper(CameraHelper cameraHelper) {
		synchronized (this) {
			this.cameraHelper = cameraHelper;
		}
		hookCamera();
	}

	/**
	 * Builds the capture and hands it to the callback on this thread. muteMode, rotation, hasAddMark
	 * and previewMode are not used here.
	 */
	public void captureMuteMode(boolean muteMode, int rotation, boolean hasAddMark, boolean previewMode, CaptureResultCallback callback) {
		Bitmap result = capture();
		callback.onCaptureFinished(result, result.copy(Bitmap.Config.ARGB_8888, false));
	}

	/**
	 * As captureMuteMode; coll, hasAddMark and previewMode are not used here.
	 */
	public void captureMuteModeColl(int coll, boolean hasAddMark, boolean previewMode, CaptureResultCallback callback) {
		Bitmap result = capture();
		callback.onCaptureFinished(result, result.copy(Bitmap.Config.ARGB_8888, false));
	}

	/**
	 * The last preview frame's Y plane as grey pixels at the preview size; with no frame, a copy
	 * of the image shown; with neither, a blank bitmap of the surface size.
	 */
	private synchronized Bitmap capture() {
		int count = previewWidth * previewHeight;
		if (previewFrame != null && count > 0 && previewFrame.length >= count) {
			int[] pixels = new int[count];
			for (int i = 0; i < count; i++) {
				int y = previewFrame[i] & 0xff;
				pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
			}
			return Bitmap.createBitmap(pixels, previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		}
		if (image != null && !image.isRecycled()) {
			return image.copy(Bitmap.Config.ARGB_8888, false);
		}
		return Bitmap.createBitmap(Math.max(1, outputWidth), Math.max(1, outputHeight), Bitmap.Config.ARGB_8888);
	}

	public synchronized boolean isRecordingPreviewMode() {
		return recordingPreviewMode;
	}

	public synchronized void setRecordingPreviewMode(boolean recordingPreviewMode) {
		this.recordingPreviewMode = recordingPreviewMode;
	}

	/**
	 * True in recording preview mode once a recording has stopped.
	 */
	public synchronized boolean isRecordingPreviewReady() {
		return recordingPreviewMode && recordingState == RecordingState.STOP;
	}

	/**
	 * Starts recording, with prevMode as the recording preview mode.
	 */
	public synchronized boolean startRecording(RecordingOptions options, boolean prevMode) {
		recordingOptions = options;
		recordingPreviewMode = prevMode;
		recordingState = RecordingState.RECORDING;
		return true;
	}

	public synchronized void stopRecording() {
		if (recordingState == RecordingState.RECORDING) {
			recordingState = RecordingState.STOP;
		}
	}

	public synchronized void setRecordingState(RecordingState state) {
		recordingState = state;
	}

	public synchronized boolean isRecordingActive() {
		return recordingState == RecordingState.RECORDING;
	}

	/**
	 * The size of the last preview frame; 0 x 0 before the first.
	 */
	public synchronized Size getPreviewSize() {
		return new Size(previewWidth, previewHeight);
	}

	/**
	 * The surface size.
	 */
	public synchronized Size getOutputSize() {
		return new Size(outputWidth, outputHeight);
	}

	public synchronized void setScreenShaderScaleRatio(float screenShaderScaleRatio) {
		this.screenShaderScaleRatio = screenShaderScaleRatio;
	}

	public synchronized void setMaxScreenSizeRatio(float maxScreenSizeRatio) {
		this.maxScreenSizeRatio = maxScreenSizeRatio;
	}

	/**
	 * Unregisters the preview callback and drops the last frame.
	 */
	public synchronized void release() {
		if (hookedCamera != null) {
			try {
				hookedCamera.setPreviewCallback(null);
			} catch (RuntimeException e) {
				LogUtils.Logger.error("setPreviewCallback error : " + e.getLocalizedMessage());
			}
			hookedCamera = null;
		}
		previewFrame = null;
	}
}
