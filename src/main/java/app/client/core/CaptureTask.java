package app.client.core;

import java.util.TimerTask;

import co.brivatro.simeio.SignatureBox;

/**
 * Starts the signature box's camera once its preview is in place.
 */
public class CaptureTask extends TimerTask {
    private final SignatureBox box;

    public CaptureTask(SignatureBox box) {
        this.box = box;
    }

    @Override
    public void run() {
        if (box.cameraHelper != null && box.isAdded()) {
            box.getActivity().runOnUiThread(() -> box.cameraHelper.start());
        }
    }
}
