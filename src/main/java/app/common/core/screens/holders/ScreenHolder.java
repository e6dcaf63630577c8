package app.common.core.screens.holders;

import android.app.Activity;

/**
 * A screen left open while the sync it started runs; the home screen closes it when the sync
 * ends.
 */
public class ScreenHolder {
    private final Activity screen;

    public ScreenHolder(Activity screen) {
        this.screen = screen;
    }

    public void release() {
        if (!screen.isFinishing()) {
            screen.finish();
        }
    }
}
