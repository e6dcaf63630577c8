package app.client.core.helpers;

import java.io.File;

/**
 * A camera that takes the photo a signature can be replaced by.
 */
public abstract class CameraBase {
    public interface Listener {
        /** 1 when the preview runs, 2 when a photo is being taken. */
        void onStatusChanged(int status);

        /** The photo taken, or null when none could be taken. */
        void onPhotoTaken(File photoFile);
    }

    protected final Listener listener;

    protected CameraBase(Listener listener) {
        this.listener = listener;
    }
}
