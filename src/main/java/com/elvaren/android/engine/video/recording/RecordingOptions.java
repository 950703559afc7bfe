package com.elvaren.android.engine.video.recording;

/**
 * Options for a recording, handed to the renderer when it starts.
 */
public class RecordingOptions {
}
