/*
 * Opens the device's SQLCipher database through SQLiteOpenHelper, which creates every SCHEMA table
 * and the last-sync table the first time the file is made. The query, select and rawQuery helpers
 * all end in one rawQuery on the connection db() returns, and insert and update use that same
 * connection. That connection comes from MyApplication when the helper is built, or on first use
 * if it had none yet. getDatabaseKey derives the database password from the device's ANDROID_ID.
 */
package app.lib.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import co.brivatro.simeio.MyApplication;
import lib.common.base.tools.helpers.AppUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The device's database. Its schema is the sync server's too. Every helper works on the app's
 * one open connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The schema version given to SQLiteOpenHelper; a file with a lower version runs onUpgrade
     * when opened through this helper.
     */
    public static final int VERSION = 1;

    /**
     * Run in order by onCreate. Each INTEGER PRIMARY KEY column is the SQLite rowid, so the id
     * insert returns is the new record's key. No foreign keys or indexes are declared; links such
     * as user_id are kept only by the code that writes rows.
     */
    public static final String[] SCHEMA = {
        "CREATE TABLE tblDevices (device_id INTEGER PRIMARY KEY, device_unique_id TEXT, device_number INTEGER, imei TEXT, sim TEXT,"
            + " software_version TEXT, tz_name TEXT, os TEXT, tz_offset INTEGER, config_settings TEXT, is_forced_install INTEGER,"
            + " software_installed_date TEXT, mobile_number TEXT, phone_number TEXT, sync_frequency TEXT, is_active INTEGER,"
            + " location_id INTEGER, zone_id INTEGER, default_user_id INTEGER, admin_pin TEXT)",
        "CREATE TABLE tblCompanies (company_id INTEGER PRIMARY KEY, company_name TEXT)",
        "CREATE TABLE tblLocations (location_id INTEGER PRIMARY KEY, location_name TEXT, company_id INTEGER, is_active INTEGER)",
        "CREATE TABLE tblLocationZones (zone_id INTEGER PRIMARY KEY, zone_name TEXT, location_id INTEGER)",
        "CREATE TABLE tblWBSTypes (wbs_type_id INTEGER PRIMARY KEY, wbs_name TEXT)",
        "CREATE TABLE tblLocationWBS (wbs_id INTEGER PRIMARY KEY, wbs_type_id INTEGER, location_id INTEGER, zone_id INTEGER)",
        "CREATE TABLE tblSuppliers (supplier_id INTEGER PRIMARY KEY, supplier_name TEXT, is_active INTEGER)",
        "CREATE TABLE tblTrades (trade_id INTEGER PRIMARY KEY, trade_name TEXT)",
        "CREATE TABLE tblUserTypes (user_type_id INTEGER PRIMARY KEY, user_type_name TEXT)",
        "CREATE TABLE tblVisitTypes (visit_type_id INTEGER PRIMARY KEY, visit_type_name TEXT, is_default INTEGER, is_secondary INTEGER)",
        "CREATE TABLE tblUsers (user_id INTEGER PRIMARY KEY, user_guid TEXT, first_name TEXT, last_name TEXT, mobile TEXT,"
            + " supplier_id INTEGER, trade_id INTEGER, user_type_id INTEGER, is_active INTEGER, photo BLOB, cscs_reg_no TEXT)",
        "CREATE TABLE tblUserTokens (user_token_id INTEGER PRIMARY KEY, user_id INTEGER, token_type_id INTEGER,"
            + " token_number INTEGER, token_data BLOB, revision_no INTEGER, is_active INTEGER)",
        "CREATE TABLE tblFPSensor_Users (fp_sensor_user_id INTEGER PRIMARY KEY, user_guid TEXT, fp_guid TEXT, device_guid TEXT)",
        "CREATE TABLE tblTimeLogs (time_id INTEGER PRIMARY KEY, user_id INTEGER, supplier_id INTEGER, location_id INTEGER,"
            + " device_id INTEGER, login_date TEXT, logoff_date TEXT, is_card INTEGER)",
        "CREATE TABLE tblTimeLogsGeoLocation (time_id INTEGER PRIMARY KEY, login_zone_id INTEGER, logoff_zone_id INTEGER,"
            + " latitude TEXT, longitude TEXT)",
        "CREATE TABLE tblTimeLogsWBS (time_wbs_id INTEGER PRIMARY KEY, time_id INTEGER, wbs_id INTEGER)",
        "CREATE TABLE tblBREEAM (breeam_id INTEGER PRIMARY KEY, time_id_in INTEGER, car_reg TEXT)",
        "CREATE TABLE tblQualificationAuthorities (qualification_auth_id INTEGER PRIMARY KEY, qualification_auth_name TEXT,"
            + " is_active INTEGER)",
        "CREATE TABLE tblQualifications (qualification_list_id INTEGER PRIMARY KEY, qualification_auth_id INTEGER,"
            + " qualification_name TEXT)",
        "CREATE TABLE tblUserQualifications (user_qualification_id INTEGER PRIMARY KEY, user_id INTEGER,"
            + " qualification_list_id INTEGER, card_number TEXT, expiry_date TEXT)",
        "CREATE TABLE UserQualificationDocs (qualification_doc_id INTEGER PRIMARY KEY, general_id INTEGER,"
            + " user_qualification_id INTEGER)",
        "CREATE TABLE tblUserCSCSCards (cscs_card_id INTEGER PRIMARY KEY, user_id INTEGER, reg_no TEXT, card_type TEXT,"
            + " colour TEXT, expiry_date TEXT, cancelled_date TEXT)",
        "CREATE TABLE tblEvacuationTypes (evac_type_id INTEGER PRIMARY KEY, evac_type_name TEXT, is_active INTEGER)",
        "CREATE TABLE tblEvacuation (evac_id INTEGER PRIMARY KEY, evac_type_id INTEGER, device_id INTEGER, location_id INTEGER,"
            + " evac_date TEXT, evac_signature BLOB, user_id INTEGER)",
        "CREATE TABLE tblEvacuationUsers (evac_user_id INTEGER PRIMARY KEY, evac_id INTEGER, user_id INTEGER)",
    };

    /** Kept on the device only: when it last synced, and where. */
    public static final String LAST_SYNC_TABLE =
        "CREATE TABLE SIMEIO_LAST_SYNC_TABLE (SyncDate TEXT, SynLatitude TEXT, SyncLongitude TEXT, DeviceId TEXT)";

    public final Context context;
    /**
     * The shared connection; it stays null when MyApplication had none at construction, until db()
     * fills it.
     */
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        // Opens nothing yet: SQLiteOpenHelper opens the file, and runs onCreate, only when a
        // database is first asked of it.
        super(context, AppUtils.getDatabaseName(), null, VERSION);
        this.context = context;
        MyApplication app = MyApplication.getInstance();
        // A missing application instance leaves database null here; db() fetches it later.
        database = app == null ? null : app.database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the tables in SCHEMA order before the last-sync table; onCreate runs once, on a
        // new file.
        for (String table : SCHEMA) {
            db.execSQL(table);
        }
        db.execSQL(LAST_SYNC_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The database password, derived from this device's id.
     */
    public static String getDatabaseKey(Context context) {
        try {
            // The key stays the same while ANDROID_ID does; a different id gives a different key,
            // which cannot open a file encrypted with the old one.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // SHA-256 of a fixed prefix plus the id, always 32 bytes.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(("pelnoto:" + androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so the key is always 64 characters; byte
            // 10 gives 0a, and byte -1 gives ff.
            for (byte b : hash) key.append(String.format("%02x", b));
            return key.toString();
        } catch (Exception e) {
            // Any failure, such as a missing SHA-256 provider, becomes an unchecked
            // IllegalStateException carrying the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the cached connection, fetching it from MyApplication on first need; db() never
     * replaces it once it is set.
     */
    private SQLiteDatabase db() {
        if (database == null) {
            // Requires the application instance to exist by now; unlike the constructor, this line
            // does not check it for null.
            database = MyApplication.getInstance().getDatabase();
        }
        return database;
    }

    /**
     * Every read helper ends here; args bind to the ? placeholders in order, and the caller must
     * close the cursor it gets.
     */
    public Cursor query(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    /**
     * logQuery writes the statement to the app log first.
     */
    public Cursor query(String sql, String[] args, boolean logQuery) {
        // Only the SQL text is logged, never the bound args.
        if (logQuery) {
            AppUtils.log("query: " + sql, false);
        }
        return query(sql, args);
    }

    public Cursor select(String sql, String[] args, boolean logQuery) {
        return query(sql, args, logQuery);
    }

    /**
     * No bound arguments, so the SQL must carry any values itself.
     */
    public Cursor rawQuery(String sql) {
        return query(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return query(sql, args);
    }

    public Cursor rawQuery(String sql, String[] args, boolean logQuery) {
        return query(sql, args, logQuery);
    }

    /**
     * columns names the table's columns for the log; the row id is returned, or -1.
     */
    public long insert(String table, ContentValues values, String columns) {
        // With a null nullColumnHack, an empty ContentValues cannot form a valid INSERT and yields
        // -1 instead of a row of NULLs.
        return db().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        // Returns the number of rows changed; a null where updates every row of the table.
        return db().update(table, values, where, args);
    }
}
