package com.elvaren.android.engine.camera;

import android.hardware.Camera;

/**
 * Holds the one android.hardware.Camera in use and its id. Every method is synchronized, since
 * the camera is opened on a camera thread and used from the UI and GL threads.
 */
public class CameraHelper {

	private int cameraId;
	private Camera camera;
	private boolean faceDetectionRunning;

	public synchronized void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public synchronized int getCameraId() {
		return cameraId;
	}

	public synchronized void setCamera(Camera camera) {
		this.camera = camera;
	}

	public synchronized Camera getCamera() {
		return camera;
	}

	public synchronized boolean isOpened() {
		return camera != null;
	}

	/**
	 * Releases the camera held, then opens the given id. The id is kept even when the open fails,
	 * so a later retry opens the same camera; the RuntimeException of Camera.open is passed on.
	 */
	public synchronized void openCamera(int id) {
		// The held camera is released first, since Camera.open throws while this process still
		// holds that camera.
		releaseCamera();
		cameraId = id;
		camera = Camera.open(id);
	}

	public synchronized void releaseCamera() {
		if (camera != null) {
			// Releasing the camera also ends face detection, so the flag is cleared with it.
			faceDetectionRunning = false;
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public synchronized void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public synchronized boolean isFaceDetectionRunning() {
		return faceDetectionRunning;
	}

	public synchronized void stopFaceDetection() {
		if (faceDetectionRunning) {
			faceDetectionRunning = false;
			// The flag drops even when no camera is held, so the state always reads stopped
			// afterwards.
			if (camera != null) {
				camera.stopFaceDetection();
			}
		}
	}

	/**
	 * showMuteModeButton is the caller's UI state; it does not change the capture.
	 */
	public synchronized void takePicture(Camera.PictureCallback jpeg, boolean showMuteModeButton) {
		takePicture(null, jpeg, showMuteModeButton);
	}

	public synchronized void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg, boolean showMuteModeButton) {
		if (camera != null) {
			// The raw callback is always null, so only the shutter and JPEG callbacks run; with no
			// camera open the request is dropped and neither fires.
			camera.takePicture(shutter, null, jpeg);
		}
	}
}
