package com.elvaren.android.engine.video.recording;

/**
 * State of the renderer's video recording.
 */
public enum RecordingState {
	/**
	 * Declared first, so its ordinal is 0.
	 */
	IDLE,
	RECORDING,
	STOP,
	CANCEL
}
