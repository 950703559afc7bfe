package com.elvaren.android.engine.config;

/**
 * Engine settings: the preferences file name and the blur and face detection switches.
 */
public class EngineSettings {

	/**
	 * Name of the SharedPreferences file that holds the engine settings.
	 */
	public static final String PREFERENCES_NAME = "engine_settings";

	public static boolean USE_BLUR = true;

	public static boolean BLUR_ENABLED = false;

	public static boolean BLUR_SUPPORTED = false;

	public static boolean faceDetection = false;
}
