/*
 * Sets up process-wide state when the app starts and shares it through static fields and getters.
 * onCreate loads two preference files and lets an app.xml file on external storage override the
 * web service URL. It then starts writing logcat to external storage, initializes the USB manager
 * and stores AppUtils.isSensorAvailable as isSensor while holding a wake lock. After that it
 * converts an unencrypted database to SQLCipher until that is marked done, opens the encrypted
 * database, tags crash reports with device details and registers LifeCycleListner. openDatabase,
 * getDatabase and closeDatabase share the database field and the databaseOpened flag, while
 * getRequestQueue builds one Volley queue lazily.
 */
package co.brivatro.simeio;

import android.arch.lifecycle.ProcessLifecycleOwner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import app.base.core.data.local.NetworkChecker;
import app.base.core.util.ApiConfig;
import app.lib.core.database.DatabaseHelper;
import lib.app.core.state.model.AppState;
import lib.common.base.tools.helpers.AppUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.crashlytics.android.Crashlytics;

import co.brivatro.simeio.Screens.SignInOut.KMActivity;

import com.morpho.android.usb.USBManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sqlcipher.database.SQLiteDatabase;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class MyApplication extends Application {

    /**
     * Backed by the PELNOTO_PREFERENCE file and used by the int and boolean helpers. It is null
     * until onCreate runs, so helper calls before then throw NullPointerException.
     */
    public static SharedPreferences defaultPrefs;
    /**
     * Backed by the Pelnoto file, the same file onCreate checks for the Encrypted marker; only
     * setStringPref writes here.
     */
    public static SharedPreferences appPrefs;

    /**
     * Resets the attempt counter and opens KMActivity with extra key set to signin or signout.
     * NEW_TASK is required because the start goes through the application context rather than an
     * activity. A null signIn fails on unboxing.
     */
    public void startSignActivity(Boolean signIn){
        AppState.instance.attempts = 0;
        Intent signInActivity = new Intent(MyApplication.this, KMActivity.class);
        if (signIn)
            signInActivity.putExtra("key", "signin");
        else
            signInActivity.putExtra("key", "signout");
        signInActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(signInActivity);
    }

    public static MyApplication instance;

    public static Context appContext;
    public static int sensorState;
    public static Activity currentActivity;

    public SQLiteDatabase database;
    public boolean databaseOpened;

    public static int getIntPref(String key, int defaultValue) {
        return defaultPrefs.getInt(key, defaultValue);
    }

    public static void setIntPref(String key, int value) {
        // commit() writes synchronously, so the value is stored when this returns.
        defaultPrefs.edit().putInt(key, value).commit();
    }

    /**
     * Do migration to encrypt the database if required
     * @param context for getting various folders
     * @param oldDatabaseName actual name of the database
     * @param databaseKey password for encrypting
     * @throws IOException if the temporary database file cannot be created
     */
    public static void migrateToEncrypted(Context context, final String oldDatabaseName, String databaseKey) throws IOException {
        // Does nothing when no database file exists under that name.
        File databaseFile = context.getDatabasePath(oldDatabaseName);
        if (databaseFile.exists()) {
            // The encrypted copy is built in a temp file in the cache dir and later moved over the
            // original.
            File newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), "",null, SQLiteDatabase.OPEN_READWRITE);
                /* Migrating of Un-encrypted database*/
            db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",newFile.getAbsolutePath(), databaseKey));
            // sqlcipher_export copies the open database's contents into the attached keyed
            // database.
            db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            db.rawExecSQL("DETACH DATABASE encrypted;");
            // The schema version is read before closing and written into the new file, so version
            // checks see the same value after the swap.
            int version = db.getVersion();
            db.close();
            db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), databaseKey,null, SQLiteDatabase.OPEN_READWRITE);
            db.setVersion(version);
            db.close();
            // The original is removed first so the copy can take its name.
            databaseFile.delete();
            newFile.renameTo(databaseFile);
        }
    }

    public MyApplication() {
        databaseOpened = false; //initialise of boolean that tells whether database connection is open
    }

    /**
     * A null state throws NullPointerException when unboxed.
     */
    public static void setSensorState(Integer state) {
        sensorState = state;
    }

    /** The terminal's mode: 1, or 0 for every other mode. */
    public static int applicationMode;

    public static void setApplicationMode(int mode) {
        applicationMode = mode;
    }

    public static void setBooleanPref(String key, Boolean flag) {
        defaultPrefs.edit().putBoolean(key, flag).commit();
    }

    public static void setStringPref(String key, String value) {
        // apply() writes in the background, unlike the commit() used by the other setters.
        appPrefs.edit().putString(key, value).apply();
    }

    /**
     * Absent keys read as false.
     */
    public static boolean getBooleanPref(String key) {
        return defaultPrefs.getBoolean(key, false);
    }

    public static synchronized Context getContext() {
        return appContext;
    }

    public static Integer getSensorState() {
        return sensorState;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Loaded first because pref helpers used later in onCreate, such as setBooleanPref, need
        // it.
        defaultPrefs = getApplicationContext().getSharedPreferences("PELNOTO_PREFERENCE", MODE_PRIVATE);
        final String PREFS_NAME = "Pelnoto";

        // Runs before appContext is set; it uses only Environment and ApiConfig.
        loadWebServiceConfig();

        appPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        AppUtils.log("************* App Created *************\n", false);
        // Must be set before the wake-lock check and openDatabase, which both use appContext.
        MyApplication.appContext = getApplicationContext();
        if (isExternalStorageWritable()) {
            // Each start gets its own file, named by the current time in milliseconds.
            String fileName = "logcat" + System.currentTimeMillis() + ".txt";
            File folder = new File(Environment.getExternalStorageDirectory()
                    + "/MyPersonalAppFolder");

            File logFolder = new File(folder + "/log");

            File exportedFileLocation = new File(logFolder, fileName);

            if (!folder.exists()) {

                folder.mkdir();
            }
            if (!logFolder.exists()) {
                logFolder.mkdir();
            }
            try {
                // The buffer is cleared first, then a separate logcat process keeps writing to
                // that file.
                Runtime.getRuntime().exec(
                        "logcat -c");
                Runtime.getRuntime().exec(
                        "logcat -f " + exportedFileLocation);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            isExternalStorageReadable();
        // getInstance returns null until this point.
        instance = this;
        USBManager usbManager = USBManager.getInstance();
        usbManager.initialize(this, "pelnoto.com.pelnoto_shared.USB_ACTION", true);

        AppUtils.log("Checking for sensor at start up and acquiring wakelock to power up the sensor", false);
        // Hold a wake lock to power up the sensor while checking for it
        PowerManager.WakeLock wakeLock = null;
        try {

            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps screen and CPU on, ACQUIRE_CAUSES_WAKEUP turns the screen on
            // when acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
            wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "simeiowakelock");

            AppUtils.log("Wakelock Acquired", false);

            wakeLock.acquire();

            boolean isSensor = AppUtils.isSensorAvailable(getContext(), 3);
            // If the check throws, the pref is not written and keeps its earlier value, which
            // reads as false when never set.
            MyApplication.setBooleanPref("isSensor", isSensor);
        } catch (Exception e) {
            AppUtils.log("Error checkForSensor : " + e.getMessage(), false);
        } finally {
            // Released in finally so the lock is dropped even when the check fails; it is null
            // only if creating it threw.
            if (wakeLock != null) {
                wakeLock.release();
                AppUtils.log("Wakelock Released", false);
            }
        }



        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The presence of Encrypted marks the migration as handled; its value is never read.
        if (!preferences.contains("Encrypted")) {
            boolean migrated = true;
            // With no database file there is nothing to convert, so the marker is written straight
            // away.
            if (this.getDatabasePath(AppUtils.getDatabaseName()).exists()) {
                try {
                    migrateToEncrypted(this, AppUtils.getDatabaseName(), DatabaseHelper.getDatabaseKey(appContext));
                } catch (IOException e) {
                    // Left unmarked, so the migration is tried again at the next start
                    migrated = false;
                }
            }
            if (migrated) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Encrypted", 0);
                editor.apply();
            }
        }

        // Crashlytics is set up before openDatabase, which reports open failures through it.
        Fabric.with(this, new Crashlytics());
        openDatabase(0);

        String androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Crashlytics.setUserIdentifier(androidId);

        if(new NetworkChecker(this).isConnected()) {
            // The device IP goes into the email field, and only when a network is connected.
            String physicalIP = AppState.instance.connection.getIpAddress();
            Crashlytics.setUserEmail(physicalIP);
        }

        String deviceModel = AppUtils.getDeviceModelInfo(this);

        if(deviceModel!=null) {
            Crashlytics.setUserName(deviceModel);
        }

        // Register the listener with the process lifecycle
        LifeCycleListner listener = new LifeCycleListner();
        // ProcessLifecycleOwner reports ON_START and ON_STOP for the app as a whole rather than
        // for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(listener);

    }


    /**
     * Replaces ApiConfig.baseUrl with the text of the first WebServiceURL element in
     * Pelnoto/app.xml on external storage. A missing file or a parse failure leaves it unchanged.
     */
    public void loadWebServiceConfig()
    {
        File settingsFile = new File(Environment.getExternalStorageDirectory(), "Pelnoto/app.xml");
        if(settingsFile.exists()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Refuse DOCTYPE declarations so that external entities are never resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the parser does not support this feature
            }
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();

                Document doc = builder.parse(settingsFile);

                doc.getDocumentElement().normalize();

                System.out.println("Root element :" + doc.getDocumentElement().getNodeName());

                Node url = doc.getElementsByTagName("WebServiceURL").item(0);
                // A file without a WebServiceURL element keeps the default server
                String webServiceUrl = url != null ? url.getTextContent() : ApiConfig.baseUrl;

                // The text is used untrimmed, so whitespace around the URL inside the element
                // stays in it.
                ApiConfig.baseUrl = webServiceUrl;

            } catch (SAXException | ParserConfigurationException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public RequestQueue requestQueue;

    /**
     * Built once on the first call, with a disk cache under cacheDir/volley and a HurlStack
     * network, and started before being stored.
     */
    public RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            Context applicationContext = getApplicationContext();
            BasicNetwork network = new BasicNetwork(new HurlStack());

            File rootCache = new File(applicationContext.getCacheDir(), "volley");
            DiskBasedCache cache = new DiskBasedCache(rootCache);
            RequestQueue newQueue = new RequestQueue(cache, network);
            newQueue.start();
            requestQueue = newQueue;
        }

        return requestQueue;
    }

    /*
    Add the request to the request queue
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // The shared tag lets a cancelAll with VolleyPatterns cancel every request added here.
        req.setTag("VolleyPatterns");
        getRequestQueue().add(req);
    }

    /**
     * Returns true when the database is open, opening it with the key from DatabaseHelper if
     * needed. A locked database gets one retry after 250 ms: openDatabase(0) sleeps and calls
     * openDatabase(1), whose second lock failure returns false. Other errors return false without
     * a retry. databaseOpened stays false after a failure, so the next call tries again.
     */
    public final boolean openDatabase(int attempt)
    {
        // Native libraries are loaded on every call, before the open check.
        SQLiteDatabase.loadLibs(appContext);
        try {

            if(!databaseOpened) {
                DatabaseHelper databaseHelper = new DatabaseHelper(appContext);
                database = databaseHelper.getReadableDatabase(DatabaseHelper.getDatabaseKey(appContext));
                databaseOpened = true;
                // The flag is set before the reload, so a getDatabase call made during the reload
                // returns the open database instead of opening again.
                AppState.instance.reload();
            }
            return true;
        }
        catch(SQLiteDatabaseLockedException e) {
            if(attempt < 1){
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                return openDatabase(1);
            }
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Clears the flag first so the next getDatabase reopens; the database field still refers to
     * the closed object.
     */
    public void closeDatabase()
    {
        try {
            databaseOpened = false;
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public SQLiteDatabase getDatabase()
    {
        // Opens on demand; null means the open failed.
        if(openDatabase(0)) return database;
        else return null;
    }

        /* Checks if external storage is available for read and write */

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
