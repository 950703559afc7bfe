/*
 * Watches the device orientation sensor and tells a listener when the reading has moved far enough
 * from the last reported one. The sensor manager delivers events to sensorListener only after
 * register(), and the events count only while enable() is in effect. The first reading after
 * construction or resetFilter() becomes the baseline. Each later reading is compared per axis
 * against that baseline, and the baseline moves only when a change is reported.
 */
package com.cysavan.android.gpulumera.camera;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elvaren.base.util.LogUtils;

public class OrientationDetector {

    public interface OnOrientationChangedListener {
        void onOrientationChanged();
    }

    public enum OrientationMode {
        NORMAL,
        FACE
    }


    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Turned on by enable() and off by disable(); events that arrive while it is false are dropped
     * even though the sensor stays registered.
     */
    private boolean listening;
    /**
     * Set only when registration actually happened, so register() does nothing while it is true
     * and unregister() clears it.
     */
    private boolean registered;
    private OnOrientationChangedListener listener;
    private OrientationFilter filter;

    /**
     * Picks the change threshold in the filter: FACE uses 20 degrees, anything else uses 25.
     */
    private OrientationMode mode = OrientationMode.NORMAL;

    /**
     * The manager must be non-null here. The sensor may come back null on devices without an
     * orientation sensor, and then register() does nothing.
     */
    public OrientationDetector(SensorManager manager) {
        filter = new OrientationFilter();
        listening = false;
        registered = false;
        this.sensorManager = manager;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Clears the baseline flag, so the next accepted event becomes the new reference instead of
     * being compared.
     */
    public void resetFilter() {
        if (filter != null) {
            filter.reset();
        }
    }

    public boolean isRegistered() {
        return this.registered;
    }

    public void enable() {
        // Enabling always returns to NORMAL mode, and with it the 25 degree threshold.
        mode = OrientationMode.NORMAL;
        listening = true;
    }

    public void disable() {
        listening = false;
    }

    public void register() {
        if (!registered) {
            try {
                if (sensorManager != null && sensor != null) {
                    // Events are delivered at the UI rate.
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                    registered = true;
                }
            } catch (Exception e) {
                LogUtils.Logger.print("Morgan", "Exception : " + e.toString());
                e.printStackTrace();
                registered = false;
            }
        }
    }

    public void unregister() {
        registered = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public void setListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Each event either sets the baseline, or is checked against it and may notify the listener.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // acceptFirstReading returns true only for the first event since construction or
                // reset, and that event only stores the baseline.
                if (listening && filter != null && !filter.acceptFirstReading(event.values)) {
                    if (filter.shouldCheck(event.values)) {


                        // The baseline is replaced only after a reported change. Slow drift
                        // therefore builds up against the last reported reading until it crosses
                        // the threshold.
                        filter.storeValues(event.values);

                        if (listener != null) {
                            listener.onOrientationChanged();
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.Logger.print("Morgan", "Exception : " + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Holds the last reported reading and decides whether a new reading differs enough from it.
     */
    private class OrientationFilter {

        private float[] lastValues;
        private final float normalThreshold = 25.0f;
        private final float faceThreshold = 20.0f;
        private boolean initialized;

        public OrientationFilter() {
            initialized = false;
        }

        public void storeValues(float[] values) {
            if (values.length > 2) {
                // A copy is kept so the stored baseline does not follow later changes to the
                // event's array.
                lastValues = values.clone();
            }
        }

        public void reset() {
            initialized = false;
        }

        /**
         * Returns true and stores the values only the first time after a reset; after that it
         * returns false without storing anything.
         */
        public boolean acceptFirstReading(float[] values) {
            boolean result = true;
            if (!initialized) {
                initialized = true;
                storeValues(values);
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Readings with fewer than three values never count as a change.
         */
        public boolean shouldCheck(float[] values) {

            boolean result = true;
            if (!initialized) {
                initialized = true;
            } else {
                if (values.length > 2) {
                    result = exceedsThreshold(values);
                } else {
                    result = false;
                }
            }
            return result;
        }

        /**
         * Any one of the first three axes differing by more than the threshold is enough, and the
         * loop stops at the first such axis.
         */
        private boolean exceedsThreshold(float[] values) {
            boolean result = false;
            float larger = 0;
            float smaller = 0;
            float diff = 0;
            float wrapped = 0;
            float threshold = 0;

            if (mode == null) {
                result = false;
            } else {
                if (mode == OrientationMode.FACE) {
                    threshold = faceThreshold;
                } else {
                    threshold = normalThreshold;
                }
                for (int i = 0; i < 3; i++) {
                    larger = Math.max(lastValues[i], values[i]);
                    smaller = Math.min(lastValues[i], values[i]);
                    diff = larger - smaller;

                    // angles wrap at 360, so measure the shorter way around
                    if (360 - threshold < diff) {
                        // For example, with threshold 25, last 350 and new 10 give diff 340 > 335,
                        // so wrapped = 360 - 350 + 10 = 20, which is no change. Last 10 and new 40
                        // give diff 30 > 25, which is a change.
                        wrapped = 360 - larger + smaller;
                        if (wrapped > threshold) {
                            result = true;
                            break;
                        }
                    } else {
                        if (diff > threshold) {
                            result = true;
                            break;
                        }
                    }
                }
            }

            return result;
        }
    }
}
