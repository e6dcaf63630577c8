/*
 * Shows a signature area that collects either a drawn signature or a camera photo, with the mode
 * chosen in onCreateView from the host listener, the current card session's auto-capture option
 * and stored preferences. In camera modes it creates a CameraHelper preview on the UI thread after
 * a short delay and schedules a CaptureTask. Photos come back through onPhotoTaken, which can show
 * a mirrored copy and run FaceDetectTask in the background. A 30-second timer calls stopCapture,
 * which either finishes through the listener or takes a picture. saveSignature turns the strokes
 * or the photo file into signatureBytes, and the host Context must implement SignatureListener
 * between onAttach and onDetach.
 */
package co.brivatro.simeio;

import android.support.v4.app.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.client.core.CaptureTask;

import app.base.core.state.session.CardSession;

import app.client.core.settings.CameraEnabledKey;
import app.client.core.settings.CameraIdKey;
import app.client.core.settings.CameraModeKey;
import app.client.core.settings.SignatureEnabledKey;
import app.client.core.settings.SignatureModeKey;

import main.app.core.database.prefs.PreferenceReader;

import app.client.core.helpers.CameraBase;
import app.client.core.helpers.CameraHelper;
import app.client.core.helpers.SignatureView;

import co.brivatro.pelnoto.R;

import lib.common.base.tools.helpers.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Signature capture widget
 */
public class SignatureBox extends Fragment implements CameraBase.Listener, SignatureView.Listener
{

    /**
     * Shared by FaceDetectTask and onDestroy(); only the dialog from the latest face scan is held here.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Created only by setupSignatureView when signatureMode is 1; it stays null otherwise, which
     * saveSignature and clearSignature check before use.
     */
    public SignatureView signatureView;
    /**
     * Filled by saveSignature with PNG bytes of the drawn strokes, or with the raw photo file, or
     * with an empty array when reading the photo fails.
     */
    public byte[] signatureBytes = null;
    /**
     * Set by onPhotoTaken and cleared by startCamera and by FaceDetectTask when no face is found;
     * while true, stopCapture finishes instead of taking another picture.
     */
    public boolean imageTaken = false;
    /**
     * 1 is the drawn-signature mode. Any other value disables the layout. onCreateView sets it from the
     * listener or from preferences.
     */
    public int signatureMode = -1;
    /**
     * When false, stopCapture finishes at once and onCreateView starts no camera.
     */
    public boolean signatureRequired = false; // By default set signatureRequired to false
    public View drawView;
    /**
     * Created on the UI thread by startPreview or startCamera; it stays null before that, so the
     * lifecycle methods test it first.
     */
    public CameraHelper cameraHelper;
    /**
     * Added to signatureLayout only when the camera mode is 1 or more; hidden once a photo is
     * shown.
     */
    public SurfaceView surfaceView;
    public ImageView imageView;
    /**
     * True completely automatic capture
     */
    public boolean autoCaptured = false;
    /**
     * Read from preferences, or forced to 3 for auto-capture sessions. Values above 2 make the
     * camera visible and stop scheduleTimeout from arming the timeout.
     */
    public int cameraMode = 0;
    /**
     * Container for the drawing view, the preview surface and the photo; its enabled state also
     * reflects whether drawing is allowed.
     */
    public LinearLayout signatureLayout;
    /**
     * Holds only the timeout timer from scheduleTimeout; stopCapture cancels it. The preview and
     * capture timers are not kept.
     */
    public Timer timer;
    public SignatureListener listener;

    /**
     * The hosting Context must implement this. onAttach(Context) throws otherwise.
     */
    public interface SignatureListener {

        /**
         * Checked by the timeout before it calls stopCapture(false).
         */
        boolean isReady();

        boolean isSigningEnabled();

        boolean isSignatureAllowed();

        /**
         * Receives true only when cameraMode is above 2.
         */
        void setCameraVisible(boolean visible);

        void setFaceFound(boolean foundFace);

        /**
         * Called by stopCapture, by finish and by onPhotoTaken after an automatic capture.
         */
        void onDone();

        /**
         * Tell the terminal what signature mode it's in.
         */
        void setSignatureMode(int newMode);

        void onNoFaceDetected(); // An interface for having a listener that triggers when there isn't a face in an image
    }

    // FaceDetect Method
    public class FaceDetectTask extends AsyncTask
    {

        /**
         * Runs off the UI thread and returns the face count as an Integer, which stays 0 when no
         * bitmap is passed.
         */
        @Override
        public Object doInBackground(Object[] objects)
        {
            Integer numberOfFacesDetected = 0;
            Bitmap[] params = (Bitmap[]) objects;

            if (params.length == 0) {
                // No Param(s) to check for face(s)
            } else {
                Bitmap myBitmap = params[0];

                // FaceDetector accepts only RGB_565 bitmaps, so the photo is drawn into a new
                // bitmap of the same size in that format.
                Bitmap myBitmap565 = Bitmap.createBitmap(
                        myBitmap.getWidth(), myBitmap.getHeight(), Bitmap.Config.RGB_565);

                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                new Canvas(myBitmap565).drawBitmap(myBitmap, 0, 0, paint);
                // Up to 5 faces are searched; only the count is used.
                FaceDetector faceDetector = new FaceDetector(myBitmap565.getWidth(), myBitmap565.getHeight(),
                        5);

                FaceDetector.Face[] facesInPhoto = new FaceDetector.Face[5];
                numberOfFacesDetected = faceDetector.findFaces(myBitmap565,
                        facesInPhoto);

                // If no face is found, one retry is made on a copy rotated 90 degrees, so a
                // 640x480 photo is searched again as 480x640.
                if (numberOfFacesDetected == 0) {

                    // Check if it is rotated?
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90f);
                    Bitmap rotated = Bitmap.createBitmap(myBitmap565, 0, 0,
                            myBitmap565.getWidth(), myBitmap565.getHeight(), matrix, true);

                    faceDetector = new FaceDetector(rotated.getWidth(), rotated.getHeight(), 5);
                    numberOfFacesDetected = faceDetector.findFaces(rotated,
                            new FaceDetector.Face[5]);
                }
            }
            return numberOfFacesDetected;
        }

        /**
         * Runs on the UI thread with the count. A positive count reports a face. Zero shows a
         * toast, reports no face, calls onNoFaceDetected and clears imageTaken, so stopCapture no
         * longer treats the photo as taken.
         */
        @Override
        public void onPostExecute(Object o)
        {
            // onDetach() sets listener to null, and any exception in this block is caught and dropped.
            final Integer result = (Integer) o;
            try {
                // The dialog is closed first, so it closes in both branches.
                dismissProgressDialog(SignatureBox.this);
                if (result > 0) {
                    listener.setFaceFound(true);
                } else {
                    Toast.makeText(getContext(), "No Face Detected", Toast.LENGTH_LONG)
                            .show();
                    listener.setFaceFound(false);
                    listener.onNoFaceDetected();
                    imageTaken = false;
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
         * scan.
         */
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Kept in the field so that dismissProgressDialog and onDestroy() can close it later.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Scanning for face... Please Wait.");
            progressDialog.show();
        }

    }

    /**
     * If the current progress dialog is shown, now's the time to get rid of it
     */

    public static void dismissProgressDialog(SignatureBox signatureBox)
    {
        // Does nothing when no scan has run or the dialog is already closed.
        if (signatureBox.progressDialog != null) {
            if (signatureBox.progressDialog.isShowing()) {
                signatureBox.progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (cameraHelper != null) {
            // Free the camera for other apps
            cameraHelper.release();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The camera is released on every pause; onResume restarts it only when no photo is ready yet,
     * so a taken photo is kept.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (cameraHelper != null) {
            cameraHelper.release();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (cameraHelper != null && !cameraHelper.photoReady) {
            cameraHelper.start();
        }
    }

    /**
     * Decides signatureMode, signatureRequired and cameraMode in that order, then may start the
     * camera and the timeout. The decision has to come before setupSignatureView, because that
     * method reads signatureMode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_signature_box, container,
                false);
        signatureLayout = rootView.findViewById(R.id.signout_signature_layout);

        // If listener is signing enabled, then take on signature mode signing
        if (listener.isSigningEnabled()) {
            signatureMode = 1;
        } else {
            // An auto-capture session forces camera capture: mode 0 with signatureRequired set,
            // and later cameraMode 3.
            CardSession cardSession = CardSession.current;
            if (cardSession != null && cardSession.options.autoCapture) {
                signatureMode = 0;
                signatureRequired = true;
            } else {
                PreferenceReader p = new PreferenceReader(getContext());

                signatureMode = p.readInt(new SignatureModeKey());

                boolean cameraEnabled = p.readBoolean(new CameraEnabledKey());
                boolean signatureEnabled = p.readBoolean(new SignatureEnabledKey());
                //If either camera or signature mode is enabled, set signature required to true
                if (signatureEnabled || cameraEnabled) {
                    // An enabled camera always requires capture. With only signatures enabled,
                    // capture is required only when the listener allows signing.
                    if (cameraEnabled) {
                        signatureRequired = true;
                    } else if (signatureEnabled) {
                        if (listener.isSignatureAllowed()) {
                            signatureRequired = true;
                        } else {
                            signatureRequired = false;
                        }
                    }
                } else {
                    signatureRequired = false;
                }
            }

            // The camera is started only when drawing is not the mode and capture is required.
            if (signatureMode != 1 && signatureRequired) {
                PreferenceReader p = new PreferenceReader(getContext());
                if (cardSession == null || !cardSession.options.autoCapture) {
                    cameraMode = p.readInt(new CameraModeKey());
                } else {
                    cameraMode = 3;
                }

                final int cameraId = p.readInt(new CameraIdKey());
                // startPreview runs 40 ms later on a timer thread. It switches to the UI thread
                // itself and does nothing if the fragment is not added by then.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        startPreview(cameraMode, cameraId);
                    }
                }, 40);
            }
            // Only this branch arms the timeout; the drawing mode chosen through isSigningEnabled
            // has none.
            scheduleTimeout();
        }
        // cameraMode stays 0 in the drawing branch, so the camera is reported hidden there.
        boolean cameraVisible = cameraMode > 2;
        listener.setCameraVisible(cameraVisible);
        setupSignatureView();
        return rootView;
    }

    /**
     * Setup timeout.<br>
     * Pages are auto closing themselves if user do not do anything.
     */
    public void scheduleTimeout()
    {
        // Modes 3 and above get no timeout and rely on onPhotoTaken calling onDone after the
        // automatic capture.
        if (cameraMode < 3)
        {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    // Runs on the timer thread 30000 ms later. The listener is null after
                    // onDetach, and stopCapture(false) may take a picture instead of finishing.
                    if (listener != null && listener.isReady() && !getActivity().isFinishing()) {
                        stopCapture(false);
                    }
                }
            }, 30000);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStatusChanged(int status)
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof SignatureListener) {
            listener = (SignatureListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Called with the photo taken by the camera, or null when no photo could be taken.
     *
     * @param photoFile File were the photo is.
     */
    @Override
    public void onPhotoTaken(File photoFile)
    {
        // A null photo returns without setting imageTaken, so a later capture can still deliver
        // one.
        if (photoFile == null) {
            AppUtils.log("imageTaken: Unable to get the photo, waiting for next picture", false);
            return;
        }
        // Automatic captures skip the on-screen display and face checks and go straight to onDone.
        if (!autoCaptured) {
            // Display the photo taken on the screen
            if (surfaceView != null) {
                surfaceView.setVisibility(View.GONE);
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getCanonicalPath());
                    Matrix matrix = new Matrix();
                    // Flips the image left to right.
                    matrix.preScale(-1, 1);
                    Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, false);
                    imageView = new ImageView(getContext());
                    imageView.setImageBitmap(mirrored);
                    // -1 is MATCH_PARENT for both width and height.
                    signatureLayout.addView(imageView, -1, -1);

                    // From capture step 3 upward, the unmirrored bitmap is scanned for faces, and
                    // the face flag is cleared until the result arrives.
                    if (cameraHelper.captureStep > 2) {
                        listener.setFaceFound(false);

                        new FaceDetectTask().execute(new Bitmap[]{bitmap});
                    }
                } catch (IOException ex) {
                    AppUtils.log("imageTaken: Runtime Exception " + ex.toString(), false);
                    ex.printStackTrace();
                }
            }
            // Steps 2 and 4 or higher report a face at once. Step 3 depends only on the
            // FaceDetectTask result.
            if (cameraHelper.captureStep > 1 && cameraHelper.captureStep != 3) {
                listener.setFaceFound(true);
            }
        }
        imageTaken = true;
        if (autoCaptured) {
            // Finished, let's return from this page and not wait the timeout
            listener.onDone();
        }
    }

    @Override
    public void onReady()
    {
        // The camera reporting ready also marks a face as found.
        listener.setFaceFound(true);

    }

    /**
     * Starts CameraHelper and Timer to fire a capture task.
     *
     * @param cameraMode camera mode to start with
     * @param side       camera to access
     */
    public final void startPreview(final int cameraMode, final int side)
    {
        // Does nothing unless isAdded() returns true.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    // Built on the UI thread because the preview surface is added to the view
                    // hierarchy.
                    cameraHelper = new CameraHelper(getContext(), SignatureBox.this, cameraMode, side);
                    // Use surface window as preview
                    if (cameraMode >= 1) {
                        surfaceView = new SurfaceView(getActivity());
                        // Full width (MATCH_PARENT) and wrap-content height (-2).
                        signatureLayout.addView(surfaceView, -1, -2);
                        cameraHelper.setPreviewDisplay(surfaceView.getHolder());
                    }
                    // The capture task starts 20 ms after the helper is created.
                    new Timer().schedule(new CaptureTask(SignatureBox.this), 20);
                }
            });
        }
    }

    /**
     * Checks run in a fixed order. A timeout message, drawing mode, no required capture, or a
     * photo already taken all cancel the timer and call onDone. Otherwise a picture is taken. For
     * example, mode 0 with capture required, no photo and captureStep 1 sets autoCaptured, calls
     * takePicture and sleeps 350 ms; onPhotoTaken then calls onDone.
     */
    public void stopCapture(boolean isTimeoutMessage)
    {
        try {
            if (isTimeoutMessage) {
                if (timer != null) {
                    timer.cancel();
                }
                listener.onDone();
                return;
            }
            if (signatureMode == 1 || !signatureRequired) {
                if (timer != null) {
                    timer.cancel();
                }
                listener.onDone();
                return;
            }
            if (imageTaken || autoCaptured) {
                if (timer != null) {
                    timer.cancel();
                }
                listener.onDone();
                return;
            }
            // At step 3 the photo is shown and checked for a face instead of finishing
            // automatically.
            if (cameraHelper.captureStep != 3) {
                autoCaptured = true;
            }
            cameraHelper.takePicture();
            // Give the camera time to take the photo
            Thread.sleep(350);
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
            }
            listener.onDone();
        } finally {
            // The timeout timer is cancelled on every path, including after a picture is taken.
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    public void finish()
    {
        listener.onDone();
    }

    public byte[] getSignatureBytes()
    {
        return signatureBytes;
    }

    /**
     * Drawing mode adds a white SignatureView filling the layout; every other mode disables the
     * layout. The listener is told the mode in both cases.
     */
    public void setupSignatureView()
    {
        if (signatureMode == 1) {
            signatureView = new SignatureView(getContext(), signatureLayout, this);
            signatureView.setBackgroundColor(Color.WHITE);
            signatureLayout.addView(signatureView, -1, -1);
            drawView = signatureLayout;
            drawView.setEnabled(true);
        } else {
            signatureLayout.setEnabled(false);
        }

        listener.setSignatureMode(signatureMode);
    }

    /**
     * Stores the drawn signature or, failing that, the photo taken as bytes
     */
    public void saveSignature()
    {
        // Try to save a signature
        if (signatureView != null && signatureView.hasStrokes) {
            // drawView is the whole layout, which is rendered into the signature view's bitmap.
            drawView.setDrawingCacheEnabled(true);
            // The bitmap is created lazily at the parent view's current size and reused on later
            // saves.
            if (signatureView.bitmapCache == null) {
                signatureView.bitmapCache = Bitmap.createBitmap(signatureView.parentView.getWidth(),
                        signatureView.parentView.getHeight(), Bitmap.Config.RGB_565);
            }
            drawView.draw(new Canvas(signatureView.bitmapCache));

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 has no effect on the output.
            signatureView.bitmapCache.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
            signatureBytes = byteArrayOutputStream.toByteArray();
            // Clearing the flag means a second save without new strokes keeps the earlier bytes
            // and falls through to the photo check only if they are empty.
            signatureView.hasStrokes = false;
        }

        if (signatureBytes == null || signatureBytes.length == 0) {
            // The photo is used only when no drawn signature was stored and the camera reports a
            // ready photo.
            if (cameraHelper != null && cameraHelper.photoReady) {
                try {
                    File photoFile = cameraHelper.photoFile;
                    RandomAccessFile f = new RandomAccessFile(photoFile, "r");
                    try {
                        // Get and check length
                        long longLength = f.length();
                        // The cast changes any length above Integer.MAX_VALUE, which the
                        // comparison below catches.
                        int length = (int) longLength;
                        if (length != longLength)
                            throw new IOException("File size >= 2 GB");
                        // Read file and return data
                        byte[] data = new byte[length];
                        f.readFully(data);
                        signatureBytes = data;
                    } finally {
                        f.close();
                    }
                } catch (IOException ex) {
                    AppUtils.log("sortSignature: Runtime Exception " + ex.toString(), false);
                    // An empty array signals a failed read, unlike null, which means nothing was
                    // captured.
                    signatureBytes = new byte[0];
                }
            }
        }
    }

    /**
     * Clears the drawn signature
     */
    public void clearSignature()
    {
        if (signatureView != null) {
            // The flag is reset so saveSignature ignores the cleared drawing.
            signatureView.hasStrokes = false;
            signatureView.path.reset();
            signatureView.invalidate();
        }
    }

    /**
     * Restarts the camera preview for a new photo
     */
    public void startCamera()
    {
        // Expects an existing cameraHelper; the old camera is released before a new helper is
        // built.
        cameraHelper.release();
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        PreferenceReader p = new PreferenceReader(getContext());
        // The camera id is read again from preferences. The mode stays the one chosen in onCreateView.
        int cameraId = p.readInt(new CameraIdKey());
        // Cleared so stopCapture takes a new picture instead of finishing on the old one.
        imageTaken = false;
        // Copied into a final local so the UI-thread runnable uses the mode chosen in
        // onCreateView.
        final int mode = cameraMode;

        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    cameraHelper = new CameraHelper(getContext(), SignatureBox.this, mode, cameraId);
                    // Use surface window as preview
                    if (mode >= 1) {
                        surfaceView = new SurfaceView(getActivity());
                        signatureLayout.addView(surfaceView, -1, -2);
                        cameraHelper.setPreviewDisplay(surfaceView.getHolder());
                    }
                    new Timer().schedule(new CaptureTask(SignatureBox.this), 20);
                }
            });
        }
    }

}
