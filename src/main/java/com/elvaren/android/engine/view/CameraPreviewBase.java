package com.elvaren.android.engine.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.HandlerThread;

import com.elvaren.android.engine.camera.CameraHelper;
import com.elvaren.android.engine.camera.CameraHelperFactory;
import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.base.util.LogUtils;
import com.elvaren.base.util.LooperHandler;

/**
 * Camera Preview의 공통 abstract
 */
public abstract class CameraPreviewBase {

	protected CameraHelper mCameraHelper;
	private boolean mIsCameraReopening = false;
	private boolean mIsRequestCameraStart = false;
	private boolean mIsRelease;
	private CameraReopenedListener mCameraReOpenedListener;
	private LooperHandler mHandler;

	private CameraThread mThread = null;
	private boolean mRetrySetting = false;

	/**
	 * Retried from the handler when a preview start found the camera not yet opened; it reuses the
	 * bSetting value saved in mRetrySetting.
	 */
	private Runnable mStartPreviewRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				LogUtils.Logger.e("comm check retry startpreview");
				startPreview(mRetrySetting);
			} catch (Exception e) {
				// A failed retry is logged and not posted again.
				e.printStackTrace();
			}

		}
	};

	public CameraPreviewBase(Context context, int nCameraId) {
		initialize(context, nCameraId);
	}

	/**
	 * A LooperHandler built with no looper argument; the retry runnable is posted through it.
	 */
	private void initialize(Context context, int nCameraId) {
		mCameraHelper = CameraHelperFactory.create(context);
		mCameraHelper.setCameraId(nCameraId);

		mHandler = new LooperHandler();
	}

	/**
	 * {@link CameraHelper} 객체를 리턴한다.
	 * 
	 * @return {@link CameraHelper} 객체.
	 */
	public CameraHelper getCameraHelper() {
		return mCameraHelper;
	}

	/**
	 * Camera ID(Front/Back)를 지정한다.
	 * 
	 * @param nCameraId
	 *            Camera ID
	 */
	public void setCameraId(int nCameraId) {
		if (null != mCameraHelper) {
			mCameraHelper.setCameraId(nCameraId);
		}
	}

	/**
	 * 사용할 카메라를 지정한다.
	 * 
	 * @param camera
	 *            Camera
	 */
	public void setCamera(Camera camera) {
		if (null != mCameraHelper) {
			mCameraHelper.setCamera(camera);
		}
	}

	/**
	 * 카메라 ID 를 지정하여 전환한다.
	 * 
	 * @param nCameraId
	 *            Camera ID
	 */
	public void switchCamera(int nCameraId) {
		// Switching to the id already in use does nothing; otherwise the old camera is released
		// before the new id is opened.
		if (null != mCameraHelper 
				&& mCameraHelper.getCameraId() != nCameraId) {
			releaseCamera();
			openCamera(nCameraId);
			startPreview();
		}
	}

	/**
	 * 카메라 비율 변경시 기존의 카메라를 해제한 후 다시 시작한다.
	 */
	public void changeCameraRatio(CameraReopenedListener listener) {
		
		if (null != mCameraHelper) {
			releaseCamera();
			startPreviewOnly(true, listener);
		}
	}

	/**
	 * 카메라 비율 변경시 기존의 카메라를 해제한 후 다시 시작한다.
	 */
	public void changeCameraRatio(int nCameraId, CameraReopenedListener listener) {
		
		if (null != mCameraHelper) {
			releaseCamera();
			startPreviewOnly(true, nCameraId, listener);
		}
	}
	
	/**
	 * Camera ID를 지정해서 Camera를 Open한다.
	 * 
	 * @param cameraId
	 *            Camera ID
	 */
	public void openCamera(final int cameraId) {
		// The open thread is created lazily once and reused, so every open runs in order on the
		// same looper.
		if (mThread == null) {
			mThread = new CameraThread("");
		}

		synchronized (mThread) {
			// This only posts the open, so the camera may not be opened yet when this method
			// returns.
			mThread.open(cameraId);
		}
	}
	
	/**
	 * Camera가 열려 있지 않으면 open한다.
	 */
	public void openCameraFromPerm() {
		if (null != mCameraHelper && !mCameraHelper.isOpened()) {
			openCamera(mCameraHelper.getCameraId());
		}
	}

	/**
	 * 백그라운드 스레드에서 카메라를 다시 연다.
	 */
	public void reopenCameraOnBackground() {
		// The flag blocks a second reopen while one is running, and nothing reopens after
		// release().
		if (!mIsCameraReopening && !mIsRelease) {
			mIsCameraReopening = true;
			new Thread(new Runnable() {
				public void run() {
					if (!mIsRelease) {
						try {
							// This locks the preview object, so it serializes with the
							// synchronized (this) blocks in the outer class.
							synchronized (CameraPreviewBase.this) {
								long nTime = System.currentTimeMillis();
								releaseCamera();
								mCameraHelper.openCamera(mCameraHelper.getCameraId());
								LogUtils.Logger.e("relase camera " + (System.currentTimeMillis() - nTime));

								// The flag is cleared before the pending request is checked; a
								// start that arrived during the reopen only set
								// mIsRequestCameraStart and is replayed here.
								mIsCameraReopening = false;
								if (!mIsRelease && mIsRequestCameraStart) {
									LogUtils.Logger.e("relase camera end - request start ");
									startPreviewOnly(true, mCameraReOpenedListener);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failed release or open ends the reopen, so later starts run again.
							mIsCameraReopening = false;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Camera preview를 종료시킨 후 Camera를 해제한다.
	 */
	public void releaseCamera() {
		stopPreview();
		synchronized (this) {
			mCameraHelper.releaseCamera();
		}
	}

	/**
	 * 카메라 미리보기를 실행한다
	 * 
	 * @return 카메라 미리보기 실행 결과(true - 미리보기 실행, false - 미리보기 없음)
	 */
	public boolean startPreview() {
		return startPreview(true);
	}

	public boolean startPreview(boolean bSetting) {
		// A state of 0 turns every preview start into a no-op that returns false.
		if (EngineConfig.state == 0) {
			return false;
		}

		if (null != mHandler) {
			mHandler.removeCallbacks(mStartPreviewRunnable);
		}

		// Cleared on each call so only a start made while a reopen is running leaves a pending
		// request.
		mIsRequestCameraStart = false;
		synchronized (this) {
			if (mIsCameraReopening) {
				mIsRequestCameraStart = true;
			} else {
				LogUtils.Logger.e("comm check opend camera : " + mCameraHelper.isOpened() + " " + mCameraHelper.getCameraId());
				if (mCameraHelper.isOpened()) {
					if (bSetting) {
						onActivitySetting();
					}
					startPreviewTry();
				} else {
					// The camera may still be opening on the camera thread, so the start is
					// retried after 100 ms, with any earlier retry dropped first.
					mRetrySetting = bSetting;
					if (null != mHandler) {
						mHandler.removeCallbacks(mStartPreviewRunnable);
						mHandler.postDelayed(mStartPreviewRunnable, 100);
					}
				}
			}
		}

		return true;
	}

	/**
	 * 카메라를 다시 켜서 startPreview
	 * 
	 */
	public boolean startPreviewOnly(boolean bSetting) {
		return startPreviewOnly(bSetting, null);
	}

	public boolean startPreviewOnly(boolean bSetting, CameraReopenedListener listener) {
		if (EngineConfig.state == 0) {
			return false;
		}

		mIsRequestCameraStart = false;
		synchronized (this) {
			if (mIsCameraReopening) {
				mCameraReOpenedListener = listener;
				mIsRequestCameraStart = true;
			} else {
				LogUtils.Logger.e("check opend camera : " + mCameraHelper.isOpened() + " " + mCameraHelper.getCameraId());
				// The open is asynchronous, so the isOpened check just after it can still be
				// false, in which case the start is retried through startPreview.
				if (!mCameraHelper.isOpened()) {
					openCamera(mCameraHelper.getCameraId());
				}

				if (mCameraHelper.isOpened()) {
					if (bSetting) {
						onActivitySetting();
					}
					startPreviewTry();
				} else {
					startPreview(bSetting);
				}
				// The listener is notified even if the preview has not started yet.
				if (listener != null) {
					listener.onReopened();
				}
			}
		}
		return true;
	}

	/**
	 * 카메라를 다시 켜서 startPreview
	 * 
	 */
	public boolean startPreviewOnly(boolean bSetting, int nCameraId, CameraReopenedListener listener) {
		if (EngineConfig.state == 0) {
			return false;
		}

		mIsRequestCameraStart = false;
		synchronized (this) {
			if (mIsCameraReopening) {
				mCameraReOpenedListener = listener;
				mIsRequestCameraStart = true;
			} else {
				LogUtils.Logger.e("check opend camera : " + mCameraHelper.isOpened() + " " + mCameraHelper.getCameraId());
				// The id passed in is used only when no camera is open; an already open camera
				// keeps its own id.
				if (!mCameraHelper.isOpened()) {
					openCamera(nCameraId);
				}

				if (mCameraHelper.isOpened()) {
					if (bSetting) {
						onActivitySetting();
					}
					startPreviewTry();
				} else {
					startPreview(bSetting);
				}
				if (listener != null) {
					listener.onReopened();
				}
			}
		}
		return true;
	}
	
	/**
	 * 카메라 미리보기 실행
	 * 
	 * @return 카메라 미리보기 실행 결과(true - 미리보기 실행, false - 미리보기 없음)
	 */
	
	public boolean startPreviewOnly() {

		synchronized (this) {
			if (EngineConfig.state != 0) {
				if (mCameraHelper.isOpened()) {
					LogUtils.Logger.e("check opend camera : " + mCameraHelper.isOpened() + " " + mCameraHelper.getCameraId());
					startPreviewTry();
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 미리보기 상태를 리턴한다.
	 * 
	 * @return
	 */
	public abstract boolean isPreviewing();

	/**
	 * 설정한다.
	 */
	public void onActivitySetting() {

	};

	protected abstract void startPreviewTry();

	public void onFailedOpenCamera(String msg) {

	}

	protected abstract void removePreview();

	/**
	 * 카메라 미리보기를 종료한다.
	 */
	public void stopPreview() {
		synchronized (this) {
			mCameraHelper.stopPreview();
			LogUtils.Logger.e("stopPreview ");
		}
	}

	/**
	 * 카메라 미리보기를 재실행한다.
	 */
	public abstract void restartPreview();

	/**
	 * 사용 중지 시. 카메라를 임시로 마무리한다.
	 */
	public void release() {
		if (null != mHandler) {
			mHandler.removeCallbacks(mStartPreviewRunnable);
		}

		// Blocks later opens, reopens and queued opens, and ends the camera thread; it does not
		// close the camera.
		mIsRelease = true;
		if (mThread != null) {
			mThread.quit();
		}
	}

	public void releaseHandler() {
		if (null != mHandler) {
			mHandler.removeCallbacks(mStartPreviewRunnable);
		}

	}

	/**
	 * Sets the activity and the handler to send the message.
	 * 
	 * @param activity
	 * @param handler
	 */
	public abstract void setActNHandler(Activity activity, LooperHandler handler);

	public interface CameraReopenedListener {
		public void onReopened();
	}

	private class CameraThread extends HandlerThread {
		private LooperHandler handler = null;

		public CameraThread(String name) {
			super(name);
			start();
			handler = new LooperHandler(getLooper());
		}
		
		public void open(final int cameraId) {
			if (!mIsRelease) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!mIsRelease) {
							try {
								LogUtils.Logger.e("thread open start " + cameraId);
								mCameraHelper.openCamera(cameraId);
								LogUtils.Logger.e("thread open end " + cameraId);
							} catch (Exception e) {
								LogUtils.Logger.e("thread open error : " + e.toString());
								// This interrupts the camera thread itself, which is not quit, and
								// the failure is then reported to subclasses.
								interrupt();
								onFailedOpenCamera(e.toString());
							}

							wakeUp();
						}
					}
				});
			}
		}

		synchronized void wakeUp() {
			notify();
		}
	}
}
