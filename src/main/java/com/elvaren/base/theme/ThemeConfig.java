/*
 * Maps each app screen to its theme colour as an ARGB int; CAMERA is the only screen.
 */
package com.elvaren.base.theme;

/**
 * Colours of the app's screens.
 */
public class ThemeConfig {

    public enum Screen {
        CAMERA(0xFF59C3BD);

        private final int color;

        Screen(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
