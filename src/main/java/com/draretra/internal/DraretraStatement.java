package com.draretra.internal;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DraretraStatement
{
    /**
     * Owning database; its _db member is the Android database used for compileStatement and
     * rawQuery, and it is passed to HandleException on every caught error.
     */
    public DraretraDatabase _db = null;
    public String _sql = null;
    /**
     * Non-null only for non-query text; every bind function checks it to choose between binding
     * directly and storing a string in _argsArray.
     */
    public SQLiteStatement _stmt = null;
    /**
     * Stays null until the first step of a query; reset and finalize close it and set it back to
     * null, so the next step reruns the query.
     */
    public Cursor _cursor = null;
    public boolean _haveAlreadyStepped = false;
    /**
     * Positional query arguments: entry i-1 holds 1-based parameter i, and a null entry stands for
     * a null or not-yet-bound value.
     */
    public ArrayList<String> _argsArray = new ArrayList<String>();

    /**
     * Copies every byte from index 0 up to the limit, whatever the current position is. For
     * example, a buffer with limit 5 and position 3 still yields 5 bytes. In query mode it returns
     * 1, because rawQuery arguments are strings only.
     */
    public static int bind_blob(DraretraStatement s, int i, ByteBuffer buf) {
        try {
            byte[] dst = new byte[buf.limit()];
            // The rewind must come before get; otherwise get would start at the current position
            // and could run past the remaining bytes into an exception.
            buf.rewind();
            buf.get(dst);
            if (null != s._stmt) {
                s._stmt.bindBlob(i, dst);
                return 0;
            }
            else {
                // blobs can't be passed as query args, so report an error
                return 1;
            }
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    public static int bind_blob(DraretraStatement s, int i, byte[] arg) {
        try {
            if (null != s._stmt) {
                // A null array binds SQL NULL instead of reaching bindBlob.
                if (arg == null) {
                    s._stmt.bindNull(i);
                } else {
                    s._stmt.bindBlob(i, arg);
                }
                return 0;
            }
            else {
                // blobs can't be passed as query args, so report an error
                return 1;
            }
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    /**
     * In query mode the value travels as its Double.toString text, e.g. 2.5 becomes "2.5", and
     * SQLite receives it as a text parameter.
     */
    public static int bind_double(DraretraStatement s, int i, double arg) {
        try {
            if (null != s._stmt) {
                s._stmt.bindDouble(i, arg);
            }
            else {
                // ArrayList.set throws beyond the current size, so the list is padded first;
                // binding i=3 on an empty list pads it to three nulls and then sets index 2.
                growArgsArray(s, i);
                s._argsArray.set(i - 1, Double.toString(arg));
            }
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    /**
     * The int is widened to long because the compiled statement only binds 64-bit integers.
     */
    public static int bind_int(DraretraStatement s, int i, int arg) {
        try {
            if (null != s._stmt) {
                s._stmt.bindLong(i, (long)arg);
            }
            else {
                growArgsArray(s, i);
                s._argsArray.set(i - 1, Long.toString(arg));
            }
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    public static int bind_int64(DraretraStatement s, int i, long arg) {
        try {
            if (null != s._stmt) {
                s._stmt.bindLong(i, arg);
            }
            else {
                growArgsArray(s, i);
                s._argsArray.set(i - 1, Long.toString(arg));
            }
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    public static int bind_null(DraretraStatement s, int i) {
        try {
            if (null != s._stmt) {
                s._stmt.bindNull(i);
            }
            else {
                growArgsArray(s, i);
                // Query mode records NULL as a null entry, the same value that padding inserts.
                s._argsArray.set(i - 1, null);
            }
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    public static int bind_text(DraretraStatement s, int i, String arg) {
        try {
            if (null != s._stmt) {
                // A null string becomes SQL NULL in compiled mode; query mode stores the null
                // entry as is.
                if (arg == null) {
                    s._stmt.bindNull(i);
                } else {
                    s._stmt.bindString(i, arg);
                }
            }
            else {
                growArgsArray(s, i);
                s._argsArray.set(i - 1, arg);
            }
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    public static int bind_zeroblob(DraretraStatement s, int i, int cb) {
        // Allocates cb zero bytes before the try, so a negative cb throws
        // NegativeArraySizeException straight to the caller instead of going to HandleException.
        byte[] b = new byte[cb];
        try {
            if (null != s._stmt) {
                s._stmt.bindBlob(i, b);
                return 0;
            }
            else {
                // blobs can't be passed as query args, so report an error
                return 1;
            }
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    public static int clear_bindings(DraretraStatement s) {
        try {
            if (null != s._stmt) {
                s._stmt.clearBindings();
            }
            // The list is emptied in both modes, so later binds regrow it from scratch.
            s._argsArray.clear();
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }
    /**
     * Returns a direct buffer holding a copy of the blob, rewound to position 0 so the reader sees
     * it whole; SQL NULL, a missing cursor or an error all give null.
     */
    public static ByteBuffer column_blob(DraretraStatement s, int i) {
        try {
            if (null != s._cursor) {
                byte[] b = s._cursor.getBlob(i);
                if (null != b) {
                    ByteBuffer buf = ByteBuffer.allocateDirect(b.length);
                    buf.put(b);
                    buf.rewind();
                    return buf;
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return null;
        }
    }
    /**
     * Calls column_type, which gives -1 without a cursor, so that case falls through to 0. For
     * text the result is String.length(), a UTF-16 char count: "é" gives 1, not its two UTF-8
     * bytes.
     */
    public static int column_bytes(DraretraStatement s, int i) {
        try {
            if (column_type(s, i) == DraretraDatabase.SQLITE_BLOB) {
                byte[] b = s._cursor.getBlob(i);
                return b.length;
            }
            else if (column_type(s, i) == DraretraDatabase.SQLITE_TEXT) {
                String b = s._cursor.getString(i);
                return b.length();
            }
            else {
                return 0; // undefined behavior
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return 0;
        }
    }
    /**
     * Gives -1 for compiled statements and for queries not yet stepped, since neither has a
     * cursor.
     */
    public static int column_count(DraretraStatement s) {
        try {
            if (null != s._cursor) {
                return s._cursor.getColumnCount();
            }
            else {
                return -1;
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return -1;
        }
    }
    /**
     * The conversion of non-float values is left to Cursor.getDouble; 0 means either no cursor, an
     * error, or a real zero.
     */
    public static double column_double(DraretraStatement s, int i) {
        try {
            if (null != s._cursor) {
                return s._cursor.getDouble(i);
            }
            else {
                return 0;
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return 0;
        }
    }
    /**
     * The value is read as int by the cursor, so callers wanting the full 64-bit value use
     * column_int64.
     */
    public static int column_int(DraretraStatement s, int i) {
        try {
            if (null != s._cursor) {
                return s._cursor.getInt(i);
            }
            else {
                return 0;
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return 0;
        }
    }
    public static long column_int64(DraretraStatement s, int i) {
        try {
            if (null != s._cursor) {
                return s._cursor.getLong(i);
            }
            else {
                return 0;
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return 0;
        }
    }
    /**
     * Column names come from the cursor, so they are only available after the first step of a
     * query.
     */
    public static String column_name(DraretraStatement s, int i) {
        try {
            if (null != s._cursor) {
                return s._cursor.getColumnName(i);
            }
            else {
                return null;
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return null;
        }
    }
    /**
     * SQL NULL, a missing cursor and an error all return null, so null alone does not say which
     * happened.
     */
    public static String column_text(DraretraStatement s, int i) {
        try {
            if (null != s._cursor) {
                return s._cursor.getString(i);
            }
            else {
                return null;
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return null;
        }
    }
    /**
     * Maps Android cursor field types onto the SQLite type codes in DraretraDatabase. An unknown
     * type or a missing cursor gives -1.
     */
    public static int column_type(DraretraStatement s, int i) {
        try {
            if (null != s._cursor) {
                int type = s._cursor.getType(i);
                int cols = s._cursor.getColumnCount();
                switch (type) {
                    case Cursor.FIELD_TYPE_BLOB:    return DraretraDatabase.SQLITE_BLOB;
                    case Cursor.FIELD_TYPE_FLOAT:   return DraretraDatabase.SQLITE_FLOAT;
                    case Cursor.FIELD_TYPE_INTEGER: return DraretraDatabase.SQLITE_INTEGER;
                    case Cursor.FIELD_TYPE_STRING:  return DraretraDatabase.SQLITE_TEXT;
                    case Cursor.FIELD_TYPE_NULL:    return DraretraDatabase.SQLITE_NULL;
                    default:return -1;
                }
            }
            else {
                return -1;
            }
        } catch(Exception e) {
            DraretraDatabase.HandleException(s._db, e);
            return -1;
        }
    }

    /**
     * Appends nulls until size reaches idx, making index idx-1 valid; an idx at or below the size
     * leaves the list unchanged.
     */
    public static void growArgsArray(DraretraStatement s, int idx) {
        while (idx > s._argsArray.size()) {
            s._argsArray.add(null);
        }
    }

    public static void print_value(DraretraStatement s, int i) {
        s._cursor.getType(i);
    }

    /**
     * The keyword test is on the lowercased text with no trimming. For example, "Select * from t"
     * goes to cursor mode and "insert ..." is compiled. compileStatement runs outside any try, so
     * its exception reaches the caller.
     */
    public DraretraStatement(DraretraDatabase db, String sql)
    {
        _db = db;
        _sql = sql;
        // queries run through a cursor; everything else is compiled
        if (!_sql.toLowerCase().startsWith("select") && !_sql.toLowerCase().startsWith("pragma")) {
            _stmt = _db._db.compileStatement(_sql);
        }
    }

    /**
     * A static overload that takes the statement, not an override of Object.finalize. The null
     * checks let it run twice without error, since the second call finds both fields null.
     */
    public static int finalize(DraretraStatement s) {
        try {
            if (null != s._cursor) {
                s._cursor.close();
                s._cursor = null;
            }
            if (null != s._stmt) {
                s._stmt.clearBindings();
                s._stmt.close();
                s._stmt = null;
            }
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }

    /**
     * Closing the cursor makes the next step rerun rawQuery. Clearing _argsArray means query-mode
     * values must be bound again, while the compiled _stmt is kept for reuse.
     */
    public static int reset(DraretraStatement s) {
        try {
            if (null != s._cursor) {
                s._cursor.close();
                s._cursor = null;
            }
            if (null != s._stmt) {
                // reset the bind args only if we're statement based (and not cursor-based)
                s._stmt.clearBindings();
            }
            s._argsArray.clear();
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }

    /**
     * Reads the first column of the first row through the compiled statement only. In query mode
     * _stmt is null, so the NullPointerException goes to HandleException.
     */
    public static int step_for_long(DraretraStatement s, DraretraLongHolder val) {
        try {
            val.val = s._stmt.simpleQueryForLong();
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }

    public static int step_for_text(DraretraStatement s, DraretraStringHolder val) {
        try {
            val.val  = s._stmt.simpleQueryForString();
            return 0;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }

    /**
     * Compiled statements execute once and always report SQLITE_DONE. Queries open the cursor on
     * the first call and advance it on later calls; a two-row result gives ROW, ROW, DONE.
     */
    public static int step(DraretraStatement s) {
        try {
            if (null != s._stmt) {
                s._stmt.execute();
            }
            else {
                if (s._cursor == null) {
                    // The argument array is built from _argsArray only at this first step, so
                    // binds made after the cursor opens have no effect until reset.
                    String[] params = s._argsArray.toArray(new String[s._argsArray.size()]);
                    s._cursor = s._db._db.rawQuery(s._sql, params);
                    if (s._cursor.moveToFirst()) {
                        return DraretraDatabase.SQLITE_ROW;
                    }
                    else {
                        return DraretraDatabase.SQLITE_DONE;
                    }
                }
                else {
                    if (s._cursor.moveToNext()) {
                        return DraretraDatabase.SQLITE_ROW;
                    }
                    else {
                        return DraretraDatabase.SQLITE_DONE;
                    }
                }
            }
            return DraretraDatabase.SQLITE_DONE;
        } catch(Exception e) {
            return DraretraDatabase.HandleException(s._db, e);
        }
    }

    /**
     * Walks sqlite_master and then sqlite_temp_master, reading every column of every row of each
     * table or view they list. Values are read into locals only, so nothing is returned or stored.
     */
    public static void dumpDatabase(String prefix, DraretraStatement stmt)
    {
        String sql = stmt._sql;

        // Main DB schema
        {
            Cursor cursor = stmt._db._db.rawQuery("SELECT name, type, sql FROM sqlite_master", new String[]{}); 
            while (cursor.moveToNext()) 
            {
                String type = cursor.getString(1);

                // The contains test keeps table and view entries, so index and trigger rows are
                // passed over.
                if (type.contains("table") || type.contains("view")) {
                    String schema_name = cursor.getString(0);
                    // The name is wrapped in square brackets so SQLite parses it as a quoted
                    // identifier.
                    Cursor cursor2 = stmt._db._db.rawQuery("SELECT * FROM [" + schema_name + "]", new String[]{}); 
                    while (cursor2.moveToNext()) 
                    {
                        int cols = cursor2.getColumnCount();
                        for (int ix = 0; ix < cols; ix++) {
                            String colname = cursor2.getColumnName(ix);
                            int type2 = cursor2.getType(ix);
                            // Blob columns are skipped here, so getString is only called on
                            // non-blob values.
                            if (type2 != Cursor.FIELD_TYPE_BLOB) {
                                String val = cursor2.getString(ix);
                            }
                        }
                    }
                    // Each table's cursor is closed before moving to the next schema row, so only
                    // two cursors are open at a time.
                    cursor2.close();
                }
            }
            cursor.close();
        }

        // Temp DB schema
        {
            String tempSchema = "sqlite_temp_master";

            Cursor cursor = stmt._db._db.rawQuery("SELECT name, type, sql FROM " + tempSchema, new String[]{}); 
            while (cursor.moveToNext()) {
                String type = cursor.getString(1);

                if (type.contains("table") || type.contains("view")) {
                    String schema_name = cursor.getString(0);

                    Cursor cursor2 = stmt._db._db.rawQuery("SELECT * FROM [" + schema_name + "]", new String[]{}); 
                    while (cursor2.moveToNext()) {
                        int cols = cursor2.getColumnCount();
                        for (int ix = 0; ix < cols; ix++) {
                            String colname = cursor2.getColumnName(ix);
                            String val = "UNKNOWN";
                            // The temp pass checks for NULL first, so null cells get a marker
                            // string and blobs get "blob" instead of their contents.
                            if (cursor2.isNull(ix)) {
                                val = "FOR REALLY REAL, IT'S NULL";
                            }
                            else {
                                int type2 = cursor2.getType(ix);
                                if (type2 == Cursor.FIELD_TYPE_BLOB) {
                                    val = "blob";
                                }
                                else {
                                    val = cursor2.getString(ix);
                                }
                            }
                        }
                    }
                    cursor2.close();
                }
            }
            cursor.close();
        }
    }
}
