package co.brivatro.simeio.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowNfcAdapter;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.Screens.SignInOut.aIdentifyFingerprint;
import co.brivatro.simeio.Screens.SigninSignoutActivity;
import standin.CscsCard;
import standin.StandInServer;

/**
 * Plays the device the app runs on: grants what the user grants, gives it NFC and a location,
 * points it at the stand-in servers, starts screens as Android does and waits for its work.
 */
public class AppHost {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /** This device's Android id (TestMyApplication sets it). */
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    /** The stand-in servers of this run (TestMyApplication starts them). */
    public static StandInServer server;

    /**
     * The device as the app finds it: permissions granted, NFC on, a GPS fix, and the tablet
     * firmware's power settings for its peripherals, all powered.
     */
    public static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // View animations run as a device runs them: only while the view is drawn.
        ShadowView.setUseRealViewAnimations(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.507351);
        fix.setLongitude(-0.127758);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        for (String peripheral : new String[]{"smart_card", "sam_card", "typea", "cbm", "cradle", "otg"}) {
            android.provider.Settings.System.putInt(app.getContentResolver(), "device_more_" + peripheral + "_enabled", 1);
        }
    }

    /** Pelnoto/app.xml on external storage, as a site installer leaves it. */
    public static void writeAppXml(String webServiceUrl) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pelnoto");
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, "app.xml"))) {
            out.write("<Config><WebServiceURL>" + webServiceUrl + "</WebServiceURL><WebServiceType>Test</WebServiceType></Config>");
        }
    }

    /** Runs the main looper until condition holds, letting background work go on; false on timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves as real time does, so that delayed work comes due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Starts the services the app has asked for, as Android does. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A finger draws a stroke on the innermost last view inside view, as a signature is drawn. */
    public static void stroke(View view) {
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        long now = SystemClock.uptimeMillis();
        float[][] points = {{20, 30}, {60, 80}, {110, 40}, {160, 90}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The time of the next alarm the app has set comes: it goes off. False when none is set. */
    public static boolean fireAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        if (alarm == null) {
            return false;
        }
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The screens started in this run, oldest first. */
    public static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new LinkedHashMap<>();

    /** The screen the user sees once this one has closed: the last one started that is still open. */
    public static Activity screenBeneath() {
        Activity beneath = null;
        for (Activity screen : CONTROLLERS.keySet()) {
            if (!screen.isFinishing()) {
                beneath = screen;
            }
        }
        return beneath;
    }

    /** The stand-in CSCS cards on site in this run, by registration number; each keeps what is written to it. */
    public static final Map<String, CscsCard> CARDS = new HashMap<>();

    /** The card with this registration number, issued from its file when first seen; null if there is none. */
    public static CscsCard card(String regNo) {
        if (!CARDS.containsKey(regNo)) {
            CARDS.put(regNo, CscsCard.issue(regNo));
        }
        return CARDS.get(regNo);
    }

    /**
     * Holds the stand-in CSCS card with this registration number to the device's NFC reader: the
     * screen in reader mode, or the one that asked for tags, gets its tag. False when no screen
     * is listening or there is no such card.
     */
    public static boolean presentCard(String regNo) {
        CscsCard card = card(regNo);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        if (card == null) {
            return false;
        }
        Tag tag = CardIsoDep.tagOf(card);
        if (shadowOf(nfc).isInReaderMode()) {
            shadowOf(nfc).dispatchTagDiscovered(tag);
            return true;
        }
        Activity listening = shadowOf(nfc).getEnabledActivity();
        if (listening == null || !CONTROLLERS.containsKey(listening)) {
            return false;
        }
        CONTROLLERS.get(listening).newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        return true;
    }

    /** The device is readied and the app started from its launcher; gives the screen its start leads to. */
    public static Activity startApp() {
        prepareDevice();
        return follow(launch(), 60000);
    }

    /** Lays the finger on the sensor after pressing the home screen's fingerprint button; gives the screen that follows identification. */
    public static Activity presentFinger(Activity home, String finger) {
        System.setProperty("morpho.finger", finger);
        home.findViewById(R.id.button_SigninSignout_fingerprint_signin_signout).performClick();
        Activity identify = follow(home, 5000);
        org.junit.Assert.assertEquals(aIdentifyFingerprint.class, identify.getClass());
        return follow(identify, 10000);
    }

    /** Admin, then Sync now, on the home screen. */
    public static void syncNow(Activity home) {
        home.findViewById(R.id.button_SigninSignout_admin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sync).performClick();
    }

    /** Waits for the home screen to hear how the sync ended, and gives that. */
    public static String syncEnd(Activity home) {
        SigninSignoutActivity screen = (SigninSignoutActivity) home;
        screen.syncStatus = "";
        waitFor(() -> !screen.syncStatus.isEmpty() && !screen.syncStatus.equals("Sync in progress"), 30000);
        return screen.syncStatus;
    }

    /** The message of the latest alert dialog, or "" when none has shown. */
    public static String dialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for an alert dialog other than a progress one and gives its message. */
    public static String awaitDialog(long timeoutMs) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), timeoutMs);
        return dialogMessage();
    }

    /** Holds the card to the reader and gives the message the screen then shows ("" when it shows none). */
    public static String dialogAfterCard(String regNo) {
        ShadowAlertDialog.reset();
        return presentCard(regNo) ? awaitDialog(15000) : "";
    }

    /** Starts the launcher activity, as tapping the app's icon does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Creates and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for from to start another screen and starts it; null when none comes. */
    public static Activity follow(Activity from, long timeoutMs) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return next[0] == null ? null : start(next[0]);
    }

    /** The texts a screen shows, one per line. */
    public static String describe(Activity activity) {
        layOut(activity.getWindow().getDecorView());
        return activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + '\n'
                + describe(activity.getWindow().getDecorView());
    }

    /** The texts a view and those inside it show, one per line. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            out.append("  ").append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
                    .append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view instanceof Button ? "[" : "")
                    .append(((TextView) view).getText()).append(view instanceof Button ? "]" : "")
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static final int width = 800, height = 1280;

    /** Lays the screen out on a 800 x 1280 display, so that lists make their rows. */
    public static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** Draws the screen into target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        layOut(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
