/*
 * Stand-in for the web portal's and the sync server's database, which cannot be had here: a
 * SQLite database of the device schema (plus the portal's srvDevices registrations) in a folder
 * of the stand-in's own, seeded from seed.sql when it is first made, then with the SQL file the
 * setting standin.sql names, if any (rows a tester puts into the portal).
 */
package standin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.lib.core.database.DatabaseHelper;

public class ServerDatabase {
    public final SQLiteDatabase db;
    public final File folder;

    public ServerDatabase(File folder) throws Exception {
        this.folder = folder;
        folder.mkdirs();
        File file = new File(folder, "server.db");
        boolean fresh = !file.exists();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (fresh) {
            for (String table : DatabaseHelper.SCHEMA) {
                db.execSQL(table);
            }
            db.execSQL("CREATE TABLE srvDevices (device_unique_id TEXT PRIMARY KEY, full_name TEXT, company_name TEXT,"
                    + " mobile_number TEXT, serial_id TEXT, device_model TEXT, approved INTEGER, sync_user TEXT, sync_password TEXT)");
            db.execSQL("CREATE TABLE srvSentConfig (device_unique_id TEXT PRIMARY KEY, config_settings TEXT)");
            db.execSQL("CREATE TABLE srvCardUpdates (card_serial TEXT PRIMARY KEY, xml TEXT)");
            db.execSQL("CREATE TABLE srvRenderChanges (changed INTEGER, kind TEXT, change TEXT)");
            try (InputStream seed = ServerDatabase.class.getResourceAsStream("/standin/seed.sql")) {
                runScript(new String(seed.readAllBytes(), StandardCharsets.UTF_8));
            }
            if (System.getProperty("standin.sql") != null) {
                runScript(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.sql"))), StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs SQL statements, each ending with ; at the end of a line; -- lines are comments. */
    public void runScript(String sql) {
        for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    /** The portal forgets the device: it has neither asked to register nor been approved. */
    public void forgetDevice(String deviceUniqueId) {
        db.delete("srvDevices", "device_unique_id = ?", new String[]{deviceUniqueId});
    }

    /** Whether the portal has approved the device. */
    public boolean approved(String deviceUniqueId) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM srvDevices WHERE device_unique_id = ? AND approved = 1",
                new String[]{String.valueOf(deviceUniqueId)})) {
            return c.moveToFirst();
        }
    }

    /** An administrator approves the device in the portal. */
    public void approveDevice(String deviceUniqueId) {
        db.execSQL("UPDATE srvDevices SET approved = 1 WHERE device_unique_id = ?", new Object[]{deviceUniqueId});
    }
}
