/*
 * Wraps android.hardware.Camera for one camera id. start opens the camera once and runs the
 * preview; takePicture saves the JPEG and reports it through the Listener; release frees the
 * camera for the next start. The listener gets status 1 and 2, and the photo file, or null on
 * failure.
 */
package app.client.core.helpers;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;

import lib.common.base.tools.helpers.AppUtils;

/**
 * The device camera in one capture mode: it previews on the holder given and writes each photo
 * to the cache folder.
 */
public class CameraHelper extends CameraBase {
    public boolean photoReady;
    public File photoFile;
    /** The capture mode: from 3 up the camera is shown and its photo is checked for a face. */
    public final int captureStep;
    private final Context context;
    private final int cameraId;
    private Camera camera;
    private SurfaceHolder previewHolder;

    public CameraHelper(Context context, Listener listener, int mode, int cameraId) {
        super(listener);
        this.context = context;
        this.captureStep = mode;
        this.cameraId = cameraId;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        previewHolder = holder;
    }

    public void start() {
        try {
            // Opened lazily and kept, so repeated start calls reuse the open camera.
            if (camera == null) {
                camera = Camera.open(cameraId);
            }
            if (previewHolder != null) {
                camera.setPreviewDisplay(previewHolder);
            }
            camera.startPreview();
            listener.onStatusChanged(1);
        } catch (Exception e) {
            AppUtils.log("CameraHelper.start: " + e.getMessage(), false);
            // A failure to open the camera or start the preview is reported as a missing photo.
            listener.onPhotoTaken(null);
        }
    }

    public void takePicture() {
        if (camera == null) {
            start();
        }
        // Still null means start failed and has already sent onPhotoTaken(null).
        if (camera == null) {
            return;
        }
        listener.onStatusChanged(2);
        // The third callback receives the JPEG bytes.
        camera.takePicture(null, null, (data, cam) -> {
            try {
                // The file name is the same every time, so each photo overwrites the last one.
                photoFile = new File(context.getCacheDir(), "signature_photo.jpg");
                try (FileOutputStream out = new FileOutputStream(photoFile)) {
                    out.write(data);
                }
                photoReady = true;
                listener.onPhotoTaken(photoFile);
            } catch (Exception e) {
                AppUtils.log("CameraHelper.takePicture: " + e.getMessage(), false);
                listener.onPhotoTaken(null);
            }
        });
    }

    public void release() {
        if (camera != null) {
            camera.release();
            // Cleared so that a later start opens the camera again.
            camera = null;
        }
    }
}
