// Stand-in for the engine's EGL context factory: no EGL runs here, so it makes no context; see README.
package com.elvaren.android.engine.ogles;

/**
 * Creates and destroys the EGL context of a GL view.
 */
public class ContextFactory {
}
