/*
 * Runs the camera screen: a GL preview fed by a CameraPreview, filter changes from the
 * FilterManager, flings that step through filters, a shutter that toggles between a filtered still
 * and the live preview, and a series panel that is loaded once and then shown as a fragment. The
 * filter listener links the list to the preview: each change swaps the preview's shader, keeps the
 * filter for captures and stores the pick in the manager's preferences. Lifecycle calls come in
 * pairs: the orientation detector and the preview start in onResume and stop in onPause, and
 * onDestroy detaches the listener and frees the camera and the GL view.
 */
package com.cysavan.android.gpulumera.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.common.DisplayInfo;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.android.engine.view.CameraPreview;
import com.elvaren.android.engine.view.GLTextureAll;
import com.elvaren.android.filter.fragment.FilterListFragment;
import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.android.filter.model.FilterVo;
import com.elvaren.base.util.LooperHandler;

/**
 * The camera screen and the app's start: the filtered preview, the filter list, the shutter and
 * the series screen.
 */
public class ActivityCameraInternal extends Activity {

    public enum CaptureSource {
        VIDEO_FROM_CAMERA
    }

    // the names under which FilterManager.initFilters reads the last pick of categories -1, 0, 1, 2
    private static final String[] CATEGORY_NAMES = {"Server", "Classic", "Selfie", "Unique"};

    private GLTextureAll preview;
    private CameraPreview cameraPreview;
    private FilterManager filterManager;
    private OrientationDetector orientationDetector;
    private GestureDetector gestureDetector;
    private SeriesFragment seriesFragment;
    /**
     * The filter last handed to the preview; takePhoto draws the captured frame with it, and it is
     * null until the first filter change arrives.
     */
    private Filter currentFilter;

    private FilterManager.FilterChangeListener filterChangeListener = new FilterManager.FilterChangeListener() {
        @Override
        public void onReset() {
            // A reset brings no new filter, so only a redraw is requested.
            preview.requestRender();
        }

        @Override
        public void onFilterChanged(Filter filter, FilterVo filterItem, boolean shouldReplace) {
            // Kept so a later capture is drawn with the same filter the live preview shows.
            currentFilter = filter;
            preview.setShader(filter);

            SharedPreferences.Editor editor = filterManager.getPreferences().edit();
            // Category -2 holds liked filters; their pick is stored under one key with mode 5,
            // apart from the per-category keys.
            if (filterManager.isCurrentCategory(-2)) {
                editor.putString("lastBeautyFilterNameLike", filterItem.getId());
                editor.putInt("BEAUTY_FILTER_CATE_MODE", 5);
            } else {
                // Adding 1 turns positions -1 to 2 into indexes 0 to 3, so a pick at position 1 is
                // stored as lastBeautyFilterNameSelfie with mode 1; a position outside -1 to 2 has
                // no name and throws.
                editor.putString("lastBeautyFilterName" + CATEGORY_NAMES[filterItem.getPosition() + 1], filterItem.getId());
                editor.putInt("BEAUTY_FILTER_CATE_MODE", filterItem.getPosition());
            }
            // apply writes to disk in the background, so the UI thread does not wait on storage
            // for each filter change.
            editor.apply();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Fills the shared Point before anything reads DisplayInfo.screenSize.
        getWindowManager().getDefaultDisplay().getSize(DisplayInfo.screenSize);

        preview = (GLTextureAll) findViewById(R.id.preview);
        cameraPreview = new CameraPreview(this, preview, 0);
        cameraPreview.setActNHandler(this, new LooperHandler());

        filterManager = FilterManager.getInstance(this);
        // Paired with removeListener in onDestroy.
        filterManager.addListener(filterChangeListener);

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector reports a fling only if the down event was taken, so true is needed
                // here.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A leftward fling (negative velocityX) moves to the next filter; any other,
                // including a velocity of exactly 0, moves to the previous one.
                if (velocityX < 0) {
                    filterManager.moveToNextFilter(true);
                } else {
                    filterManager.moveToPreviousFilter(true);
                }
                return true;
            }
        });
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        orientationDetector = new OrientationDetector((SensorManager) getSystemService(SENSOR_SERVICE));
        orientationDetector.setListener(new OrientationDetector.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged() {
                // Each orientation change resets the preview's focus mode.
                preview.initFocusMode();
            }
        });

        findViewById(R.id.btn_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        findViewById(R.id.btn_series).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSeries();
            }
        });

        // After a recreation the restored fragment manager already holds the filter list, so
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.filter_container, new FilterListFragment()).commit();
        }
    }

    /**
     * The first press shows the captured frame with the current filter, the next goes back to the
     * live preview.
     */
    private void takePhoto() {
        // The preview's state decides what the press does: if a capture is shown, it is cleared
        // and the live camera restarts.
        if (preview.isCapturedImage()) {
            preview.clearImage();
            cameraPreview.startPreview();
            return;
        }
        cameraPreview.captureMuteMode(new CameraPreview.CaptureCallback() {
            @Override
            public boolean onCaptureSuccess(Bitmap origin, Bitmap mirror) {
                // The preview is stopped so the filtered still stays on screen until the next
                // press.
                cameraPreview.stopPreview(false);
                preview.setImageWithFilter(origin, currentFilter);
                return true;
            }

            @Override
            public boolean onCaptureCollection(Bitmap origin, Bitmap mirror) {
                return false;
            }
        }, true, 0, false, false);
    }

    private void openSeries() {
        // sLoaded is static, so series data loaded once serves every later opening, even from a
        // new activity instance.
        if (SeriesFragment.sLoaded) {
            showSeries();
            return;
        }
        SeriesFragment.init(this, new SeriesFragment.InitCallback() {
            @Override
            public void onLoaded(boolean fresh) {
                // The flag is set only on success, so after onFailed the next press runs init
                // again.
                SeriesFragment.sLoaded = true;
                showSeries();
            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(ActivityCameraInternal.this, R.string.series_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSeries() {
        // The load callback can arrive after the activity has started finishing, and a repeated
        // press must not add a second fragment.
        if (seriesFragment == null && !isFinishing()) {
            seriesFragment = new SeriesFragment();
            getFragmentManager().beginTransaction().add(R.id.series_container, seriesFragment).commit();
        }
    }

    public void closeSeries() {
        if (seriesFragment != null) {
            seriesFragment.fadeOutAndDismiss();
            // The reference is cleared at once, so the next showSeries adds a fresh fragment while
            // the old one fades out.
            seriesFragment = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detector is registered before it is enabled; onPause undoes the two steps in reverse
        // order.
        orientationDetector.register();
        orientationDetector.enable();
        cameraPreview.startPreview();
    }

    @Override
    protected void onPause() {
        orientationDetector.disable();
        orientationDetector.unregister();
        // Only the handler is released here; the camera itself is released in onDestroy.
        cameraPreview.releaseHandler();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first, so no filter change reaches the preview while it is being
        // destroyed.
        filterManager.removeListener(filterChangeListener);
        cameraPreview.releaseCamera();
        cameraPreview.release();
        preview.destroy();
        super.onDestroy();
    }
}
