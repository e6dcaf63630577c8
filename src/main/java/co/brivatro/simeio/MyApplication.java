package co.brivatro.simeio;

import a.a.b.n;
import a.c.b.d.h.h;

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

import app.shared.common.config.ApiConfig;
import app.shared.common.data.DatabaseHelper;
import app.shared.common.data.device.DeviceInfo;
import app.shared.common.data.network.NetworkChecker;
import app.shared.common.session.state.AppState;
import app.shared.common.session.state.CardSession;

import c.a.b.j;
import c.a.b.o;
import c.a.b.p;
import c.a.b.w.b_2;
import c.a.b.w.d_2;
import c.a.b.w.g_2;
import c.b.a.a_2;
import c.b.a.e.b0;

import co.brivatro.simeio.Screens.SignInOut.KMActivity;

import com.morpho.android.usb.USBManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sqlcipher.database.SQLiteDatabase;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MyApplication extends Application {

    public static SharedPreferences defaultPrefs;
    public static SharedPreferences appPrefs;

    public void startSignActivity(Boolean signIn){
        CardSession.current.attempts = 0;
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
        File databaseFile = context.getDatabasePath(oldDatabaseName);
        if (databaseFile.exists()) {
            File newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), "",null, SQLiteDatabase.OPEN_READWRITE);
                /* Migrating of Un-encrypted database*/
            db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",newFile.getAbsolutePath(), databaseKey));
            db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            db.rawExecSQL("DETACH DATABASE encrypted;");
            int version = db.getVersion();
            db.close();
            db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), databaseKey,null, SQLiteDatabase.OPEN_READWRITE);
            db.setVersion(version);
            db.close();
            databaseFile.delete();
            newFile.renameTo(databaseFile);
        }
    }

    public MyApplication() {
        d.a.a.e.a_2.j();
        databaseOpened = false; //initialise of boolean that tells whether database connection is open
    }

    public static void setSensorState(Integer sensorPingStateI) {
        sensorState = sensorPingStateI;
    }

    public static void setBooleanPref(String key, Boolean flag) {
        defaultPrefs.edit().putBoolean(key, flag).commit();
    }

    public static void setStringPref(String key, String value) {
        appPrefs.edit().putString(key, value).apply();
    }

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

        defaultPrefs = getApplicationContext().getSharedPreferences("PELNOTO_PREFERENCE", MODE_PRIVATE);
        final String PREFS_NAME = "Pelnoto";

        String packageName = getApplicationContext().getPackageName();
        loadWebServiceConfig();

        appPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        h.a("************* App Created *************\n", false);
        MyApplication.appContext = getApplicationContext();
        if (isExternalStorageWritable()) {
            String fileName = "logcat" + System.currentTimeMillis() + ".txt";
            File folder = new File(Environment.getExternalStorageDirectory()
                    + "/MyPersonalAppFolder");

            File folder2 = new File(folder + "/log");

            File exportedFileLocation = new File(folder2, fileName);

            if (!folder.exists()) {

                folder.mkdir();
            }
            if (!folder2.exists()) {
                folder2.mkdir();
            }
            try {
                Runtime.getRuntime().exec(
                        "logcat -c");
                Runtime.getRuntime().exec(
                        "logcat -f " + exportedFileLocation);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            isExternalStorageReadable();
        instance = this;
        USBManager usbManager = USBManager.getInstance();
        usbManager.initialize(this, "pelnoto.com.pelnoto_shared.USB_ACTION", true);

        h.a("Checking for sensor at start up and acquiring wakelock to power up the sensor", false);
        // Hold a wake lock to power up the sensor while checking for it
        PowerManager.WakeLock wakeLock = null;
        try {

            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "simeiowakelock");

            h.a("Wakelock Acquired", false);

            wakeLock.acquire();

            Boolean isSensor = h.a(getContext(), 3);
            MyApplication.setBooleanPref("isSensor", isSensor);
            if (isSensor) {

            }
        } catch (Exception e) {
            h.a("Error checkForSensor : " + e.getMessage(), false);
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
                h.a("Wakelock Released", false);
            }
        }



        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!preferences.contains("Encrypted")) {
            if (this.getDatabasePath(h.a()).exists()) {
                try {
                    migrateToEncrypted(this, h.a(), DatabaseHelper.getDatabaseKey(appContext));
                } catch (IOException e) {
                    //ignore exception
                }
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Encrypted", 0);
            editor.apply();
        }

        Fabric.a(this, new a_2());
        openDatabase(0);

        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        a_2.q();
        b0 core = a_2.r().h;
        if (!core.r && b0.a("prior to setting user data.")) {
            core.n = b0.b(android_id);
            core.m.a(core.n, core.p, core.o);
        }

        if(new NetworkChecker(this).isNetworkAvailable()) {
            String physicalIP = AppState.instance.connection.getIpAddress();
            a_2.q();
            b0 ipCore = a_2.r().h;
            if (!ipCore.r && b0.a("prior to setting user data.")) {
                ipCore.o = b0.b(physicalIP);
                ipCore.m.a(ipCore.n, ipCore.p, ipCore.o);
            }
        }

        String deviceModel = new DeviceInfo(this).getDeviceModel();

        if(deviceModel!=null) {
            a_2.q();
            b0 modelCore = a_2.r().h;
            if (!modelCore.r && b0.a("prior to setting user data.")) {
                modelCore.p = b0.b(deviceModel);
                modelCore.m.a(modelCore.n, modelCore.p, modelCore.o);
            }
        }

        // Register the listener with the process lifecycle
        LifeCycleListner listener = new LifeCycleListner();
        a.a.b.h registry = n.j.g;
        a.a.b.d_2.b_2 currentState = registry.b;
        a.a.b.d_2.b_2 destroyed = a.a.b.d_2.b_2.DESTROYED;
        a.a.b.d_2.b_2 initialState = currentState != destroyed ? a.a.b.d_2.b_2.INITIALIZED : destroyed;
        a.a.b.h.a_2 observerWithState = new a.a.b.h.a_2(listener, initialState);
        a.a.a.a.a_2 observerMap = registry.a_5;
        a.a.a.a.b_2.d_2 existing = (a.a.a.a.b_2.d_2) observerMap.f.get(listener);
        Object previous = null;
        if (existing != null) {
            previous = existing.c;
        } else {
            HashMap entries = observerMap.f;
            a.a.a.a.b_2.d_2 entry = new a.a.a.a.b_2.d_2<>(listener, observerWithState);
            observerMap.e++;
            a.a.a.a.b_2.d_2 last = observerMap.c_4;
            if (last == null) {
                observerMap.b = entry;
                observerMap.c_4 = observerMap.b;
            } else {
                last.d = entry;
                entry.e = last;
                observerMap.c_4 = entry;
            }
            entries.put(listener, entry);
        }
        if (previous == null) {
            a.a.b.g_2 owner = registry.c.get();
            if (owner != null) {
                boolean reentrant = registry.d != 0 || registry.e;
                a.a.b.d_2.b_2 targetState = registry.a(listener);
                registry.d++;
                while (observerWithState.a_5.compareTo(targetState) < 0 && registry.a_5.f.containsKey(listener)) {
                    registry.g.add(observerWithState.a_5);
                    observerWithState.a(owner, a.a.b.h.b(observerWithState.a_5));
                    registry.a();
                    targetState = registry.a(listener);
                }
                if (!reentrant) {
                    registry.b();
                }
                registry.d--;
            }
        }

    }


    public void loadWebServiceConfig()
    {
        File fXmlFile = new File(Environment.getExternalStorageDirectory(), "Pelnoto/app.xml");
        if(fXmlFile.exists()) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Refuse DOCTYPE declarations so that external entities are never resolved
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the parser does not support this feature
            }
            DocumentBuilder dBuilder = null;
            try {
                dBuilder = dbFactory.newDocumentBuilder();

                Document doc = dBuilder.parse(fXmlFile);

                doc.getDocumentElement().normalize();

                System.out.println("Root element :" + doc.getDocumentElement().getNodeName());

                NodeList nUrl = doc.getElementsByTagName("WebServiceURL");
                NodeList nType = doc.getElementsByTagName("WebServiceType");


                Node url = nUrl.item(0);
                String webServiceUrl = url.getTextContent();


                Node type = nType.item(0);
                type.getTextContent();

                ApiConfig.webServiceUrl = webServiceUrl;

            } catch (SAXException | ParserConfigurationException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public p requestQueue;

    public p getRequestQueue() {

        if (requestQueue == null) {
            Context applicationContext = getApplicationContext();
            int networkUsed = Build.VERSION.SDK_INT;
            b_2 network = new b_2(new g_2());

            File rootCache = new File(applicationContext.getCacheDir(), "volley");
            d_2 cache = new d_2(rootCache);
            p newQueue = new p(cache, network);
            c.a.b.d_2 localCacheDispatcher1 = newQueue.i;
            if (localCacheDispatcher1 != null) {
                localCacheDispatcher1.b();
            }
            j[] arrayOfNetworkDispatcher = newQueue.h;
            int n = 0;
            int m = arrayOfNetworkDispatcher.length;
            while (n < m) {
                j localNetworkDispatcher1 = arrayOfNetworkDispatcher[n];
                if (localNetworkDispatcher1 != null) {
                    localNetworkDispatcher1.f = true;
                    localNetworkDispatcher1.interrupt();
                }
                n++;
            }
            c.a.b.d_2 localCacheDispatcher2 = new c.a.b.d_2(newQueue.c, newQueue.d, newQueue.e, newQueue.g);
            newQueue.i = localCacheDispatcher2;
            localCacheDispatcher2.start();
            n = 0;
            for (int k = newQueue.h.length; n < k; n++) {
                j localNetworkDispatcher2 = new j(newQueue.d, newQueue.f, newQueue.e, newQueue.g);
                newQueue.h[n] = localNetworkDispatcher2;
                localNetworkDispatcher2.start();
            }
            requestQueue = newQueue;
        }

        return requestQueue;
    }

    /*
    Add the request to the request queue
     */
    public <T> void addToRequestQueue(o<T> req) {
        req.b((Object) "VolleyPatterns");
        getRequestQueue().a(req);
    }

    public final boolean openDatabase(int attempt)
    {
        SQLiteDatabase.loadLibs(appContext);
        try {

            if(!databaseOpened) {
                DatabaseHelper databaseHelper = new DatabaseHelper(appContext);
                database = databaseHelper.getReadableDatabase(DatabaseHelper.getDatabaseKey(appContext));
                databaseOpened = true;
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
            a_2.a(e);
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            a_2.a(e);
            return false;
        }
    }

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
        if(openDatabase(0)) return database;
        else return null;
    }

        /* Checks if external storage is available for read and write */

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;
        else
            return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;
        else
            return false;
    }
}
