/*
 * Wraps an Android SQLiteDatabase behind static functions shaped like SQLite's C API, where most
 * calls return a SQLite result code. Any exception is turned into such a code by HandleException,
 * which also stores the exception text in the connection's LastErr for errmsg to return. A
 * connection is opened into a holder by open_v2, and prepare_v2 creates statements on it. The
 * row-copy helpers move each value from a source statement's column to a destination statement's
 * parameter through transfer_value, reporting failures through long holders. The import/export
 * loop copies ordinary columns per row and has ColumnStreamer fetch large text or blob columns
 * separately by rowid.
 */
package com.draretra.internal;

import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteAccessPermException;
import android.database.sqlite.SQLiteBindOrColumnIndexOutOfRangeException;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDatatypeMismatchException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteMisuseException;
import android.database.sqlite.SQLiteOutOfMemoryException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.database.sqlite.SQLiteStatement;
import android.database.sqlite.SQLiteTableLockedException;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Holds one open Android database, its path and the text of the most recent failure; every static
 * function takes an instance of it as its connection argument.
 */
public class DraretraDatabase {
    
    /**
     * Stays null until open_v2 opens the file successfully, so calls made on a wrapper whose open
     * failed throw and report an error.
     */
    public SQLiteDatabase _db = null;
    /**
     * Overwritten by each failure that has a connection; no success path clears it, so it keeps
     * the last failure's text until the next one.
     */
    public String LastErr = "";
    public String _fileName = "";
    
    /**
     * Walks an instanceof chain from the most specific Android exception types to a SQLite result
     * code, falling back to SQLITE_ERROR for anything unlisted, such as IOException.
     * SQLiteDoneException also maps to SQLITE_ERROR rather than SQLITE_DONE. A null conn is
     * allowed: the exception is then only logged and mapped.
     */
    public static int HandleException(DraretraDatabase conn, Exception e)
    {
        if (null != conn)
            conn.LastErr = e.toString();
        Log.e("DRARETRA", "exception", e);
        if (e instanceof SQLiteConstraintException)
            return SQLITE_CONSTRAINT;
        else if (e instanceof SQLiteAbortException)
            return SQLITE_ABORT;
        else if (e instanceof SQLiteAccessPermException)
            return SQLITE_PERM;
        else if (e instanceof SQLiteBindOrColumnIndexOutOfRangeException)
            return SQLITE_RANGE;
        else if (e instanceof SQLiteBlobTooBigException)
            return SQLITE_TOOBIG;
        else if (e instanceof SQLiteCantOpenDatabaseException)
            return SQLITE_CANTOPEN;
        else if (e instanceof SQLiteDatabaseCorruptException)
            return SQLITE_CORRUPT;
        else if (e instanceof SQLiteDatabaseLockedException)
            return SQLITE_BUSY;
        else if (e instanceof SQLiteDatatypeMismatchException)
            return SQLITE_MISMATCH;
        else if (e instanceof SQLiteDiskIOException)
            return SQLITE_IOERR;
        else if (e instanceof SQLiteDoneException)
            return SQLITE_ERROR;
        else if (e instanceof SQLiteFullException)
            return SQLITE_FULL;
        else if (e instanceof SQLiteMisuseException)
            return SQLITE_MISUSE;
        else if (e instanceof SQLiteOutOfMemoryException)
            return SQLITE_NOMEM;
        else if (e instanceof SQLiteReadOnlyDatabaseException)
            return SQLITE_READONLY;
        else if (e instanceof SQLiteTableLockedException)
            return SQLITE_LOCKED;
        return SQLITE_ERROR;
    }
    
    /**
     * Asks SQLite for the rows touched by the most recent statement; a failure also yields 0, so
     * callers must read errmsg to tell the two apart.
     */
    public static int changes(DraretraDatabase conn)
    {
        try
        {
            SQLiteStatement cmd = conn._db.compileStatement("SELECT changes();");
            long val = cmd.simpleQueryForLong();
            cmd.close();
            return (int)val;
        }
        catch (Exception e)
        {
            HandleException(conn, e);
            return 0;
        }
    }
    
    public static int close(DraretraDatabase conn)
    {
        try
        {
            conn._db.close();
            return SQLITE_OK;
        }
        catch (Exception e)
        {
            return HandleException(conn, e);
        }
    }
    
    /**
     * Returns only the stored text and never queries the database, so it reflects the last failure
     * caught by these wrappers.
     */
    public static String errmsg(DraretraDatabase conn)
    {
        return conn.LastErr;
    }
    
    /**
     * Writes the blob in column col of the row with the given rowid to filename, replacing any
     * earlier file content. Table and column names are spliced into the SQL inside square
     * brackets, while the rowid is bound as a string argument.
     */
    public static int fetch_blob_into_file(DraretraDatabase conn, String filename, String tbl, String col, int rowid)
    {
        try
        {
            Cursor cur = conn._db.rawQuery("SELECT [" + col + "] FROM [" + tbl + "] where _rowid_ = ?", new String[] {Integer.toString(rowid)});
            // When no row has that rowid, nothing is written and the call still returns SQLITE_OK.
            if (cur.moveToFirst())
            {
                byte[] data = cur.getBlob(0);
                File destFile = new File(filename);
                // createNewFile does nothing for an existing file; the FileOutputStream that
                // follows truncates it before writing.
                destFile.createNewFile();
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
                os.write(data, 0, data.length);
                os.flush();
                os.close();
            }
            return SQLITE_OK;
        }
        catch (Exception e)
        {
            return HandleException(conn, e);
        }
    }

    /**
     * Reads the whole file into memory, sized from File.length cast to int, and stores it as a
     * blob in column col of the row with the given rowid.
     */
    public static int insert_blob_from_file(DraretraDatabase conn, String filename, String tbl, String col, int rowid)
    {
        try
        {
            File file = new File(filename);
            byte[] bytes = new byte[(int)file.length()];
    		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
    		in.read(bytes, 0, bytes.length);
    		in.close();
    		// If no row has the rowid, the UPDATE changes nothing and SQLITE_OK is still returned.
    		SQLiteStatement cmd = conn._db.compileStatement("UPDATE [" + tbl + "] SET [" + col + "] = ? WHERE _rowid_ = ?");
    		cmd.bindBlob(1, bytes);
    		cmd.bindLong(2, rowid);
    		cmd.execute();
            cmd.close();
            return SQLITE_OK;
        }
        catch (Exception e)
        {
            return HandleException(conn, e);
        }
    }
    
    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    public static boolean int_array_contains_int(int[] arr, int val)
    {
        boolean found = false;
        for (int i=0; i<arr.length; i++)
        {
            if (arr[i] == val)
            {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Returns 0 both when nothing has been inserted on this connection and when the query fails.
     */
    public static long last_insert_rowid(DraretraDatabase conn)
    {
        try
        {
        SQLiteStatement st = conn._db.compileStatement("SELECT last_insert_rowid();");
        long rowid = st.simpleQueryForLong();
        st.close();
        return rowid;
        }
        catch (Exception e)
        {
            HandleException(conn, e);
            return 0;
        }
    }
    
    /**
     * Copies every row produced by src into dst by binding the row's columns to dst's parameters
     * and running dst once per row. Neither statement is finalized here, so the caller keeps
     * ownership. The holders are written only on failure, so the caller must preset them (for
     * example to 0) and read them afterwards.
     */
    public static void loop_stmt_to_stmt(DraretraStatement src, DraretraStatement dst, DraretraLongHolder out_src_result, DraretraLongHolder out_dst_result)
    {
        int numCols = -1;
        int srcResult = DraretraStatement.step(src);
        while (srcResult == SQLITE_ROW)
        {
            // The column count is read once, on the first row; a source with no rows never asks
            // for it.
            if (numCols < 0)
                numCols = DraretraStatement.column_count(src);
            // Clearing first keeps a parameter from holding a value left over from the previous
            // row.
            int dstResult = DraretraStatement.clear_bindings(dst);
            if (dstResult != 0)
            {
                out_dst_result.val = dstResult;
                return;
            }
            // Source columns are zero-based while bind parameters are one-based, so column 0 goes
            // to parameter 1, column 1 to parameter 2, and so on.
            for (int i=0; i<numCols; i++)
            {
                dstResult = transfer_value(src, dst, i, i+1);
                if (dstResult != 0)
                {
                    out_dst_result.val = dstResult;
                    return;
                }
            }
            // An insert-style destination must finish in one step; SQLITE_ROW or any error stops
            // the copy and is reported as the destination result.
            dstResult = DraretraStatement.step(dst);
            if (dstResult != SQLITE_DONE)
            {
                out_dst_result.val = dstResult;
                return;
            }
            // Reset makes dst runnable again for the next source row, while the bindings just used
            // stay until the next clear.
            dstResult = DraretraStatement.reset(dst);
            if (dstResult != 0)
            {
                out_dst_result.val = dstResult;
                return;
            }
            srcResult = DraretraStatement.step(src);
        }
        // Normal completion leaves out_src_result untouched; any other final step code is stored
        // there.
        if (srcResult != SQLITE_DONE)
        {
            out_src_result.val = srcResult;
            return;
        }
    }
    
    /**
     * Copies rows from srcDb to dstDb column by column, in the order of colnames, into
     * insertQuery's parameters 1..n. The select-all query supplies one rowid per row in its first
     * column. For each rowid, the select-each statement, with its placeholder token replaced by
     * the ordinary columns, supplies those values, and the ColumnStreamers fetch columns listed in
     * iosStringColumns or iosBlobColumns separately by that rowid. Index lists refer to positions
     * in colnames.
     */
    public static void loop_stmt_to_stmt_import_export(DraretraDatabase srcDb, DraretraDatabase dstDb, String selectAllTemplate, String selectEachTemplate, String[] colnames, int[] iosStringColumns, int[] iosBlobColumns, String insertQuery, DraretraLongHolder out_src_result, DraretraLongHolder out_dst_result)
    {
        // One streamer per streamed column, keyed by column name, so duplicate names in colnames
        // would share the entry last stored.
        Dictionary<String, ColumnStreamer> streamers = new Hashtable<String, ColumnStreamer>();
        ArrayList<String> colArray = new ArrayList<String>();
        for (int i=0; i<colnames.length; i++)
        {
            if (int_array_contains_int(iosStringColumns, i))
            {
                // Streamers get the select-each template before the token is replaced below, so
                // each can put its own substr, length or plain column expression there.
                ColumnStreamer streamer = new ColumnStreamer(srcDb._db, selectEachTemplate, colnames[i], true);
                streamers.put(colnames[i], streamer);
            }
            else if (int_array_contains_int(iosBlobColumns, i))
            {
                ColumnStreamer streamer = new ColumnStreamer(srcDb._db, selectEachTemplate, colnames[i], false);
                streamers.put(colnames[i], streamer);
            }
            else
            {
                colArray.add(colnames[i]);
            }
        }

        // Opened with an empty argument array, so the select-all query must have no parameters.
        Cursor cur = srcDb._db.rawQuery(selectAllTemplate, new String[0]);
        // On an empty result moveToFirst leaves the cursor after the last row, so the main loop
        // never runs and nothing is copied.
        cur.moveToFirst();
        // Builds the select list of the ordinary columns only. A name starting with the marker is
        // used as a raw expression with the marker removed; any other name is bracket-quoted, e.g.
        // [a],[c].
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<colArray.size(); i++)
        {
            if (i > 0)
                sb.append(",");
            String s;
            if (colArray.get(i).startsWith("--zss--"))
            {
                s = colArray.get(i).replace("--zss--", "");
            }
            else
            {
                s = "[" + colArray.get(i) + "]";
            }
            sb.append(s);
        }
        // From here on selectEachTemplate holds the ordinary-column query, whose only parameter is
        // the rowid bound below.
        selectEachTemplate = selectEachTemplate.replace("{{{ZUMERO_COLUMN_TOKEN}}}", sb.toString());
        DraretraStatementHolder outsrc = new DraretraStatementHolder();
        int srcResult = prepare_v2(srcDb, selectEachTemplate, outsrc);
        DraretraStatement selectEach = outsrc.stmt;
        if (srcResult != 0)
        {
            out_src_result.val = srcResult;
            return;
        }
        DraretraStatementHolder outdst = new DraretraStatementHolder();
        int dstResult = prepare_v2(dstDb, insertQuery, outdst);
        DraretraStatement insert = outdst.stmt;
        if (dstResult != 0)
        {
            out_dst_result.val = dstResult;
            return;
        }
        
        // Every inserted row comes from a step of selectEach; the cursor only supplies the rowid
        // that drives it.
        while (!cur.isAfterLast())
        {
            // The rowid must be the first column of the select-all query and is read as an int.
            int rowid = cur.getInt(0);
            DraretraStatement.bind_int64(selectEach, 1, rowid);
            srcResult = DraretraStatement.step(selectEach);
            while (srcResult == SQLITE_ROW)
            {
                dstResult = DraretraStatement.clear_bindings(insert);
                if (dstResult != 0)
                {
                    out_dst_result.val = dstResult;
                    return;
                }

                // Position of the next ordinary column in selectEach. It advances only for
                // ordinary columns. With colnames [a,b,c] and b streamed as text, selectEach
                // returns [a],[c]: a is column 0 and goes to parameter 1, b comes from its
                // streamer into parameter 2, and c is column 1 and goes to parameter 3.
                int cnt = 0;
                for (int i=0; i<colnames.length; i++)
                {
                    if (int_array_contains_int(iosStringColumns, i))
                    {
                        ColumnStreamer cs = streamers.get(colnames[i]);
                        String sval = cs.getFullString(rowid);
                        dstResult = DraretraStatement.bind_text(insert, i+1, sval);
                        if (dstResult != 0)
                        {
                            out_dst_result.val = dstResult;
                            return;
                        }
                    }
                    else if (int_array_contains_int(iosBlobColumns, i))
                    {
                        ColumnStreamer cs = streamers.get(colnames[i]);
                        byte[] bval = cs.getFullBlob(rowid);
                        dstResult = DraretraStatement.bind_blob(insert, i+1, bval);
                        if (dstResult != 0)
                        {
                            out_dst_result.val = dstResult;
                            return;
                        }
                    }
                    else
                    {
                        // normal columns come from the select-each statement in order
                        dstResult = transfer_value(selectEach, insert, cnt, i+1);
                        cnt++;
                        if (dstResult != 0)
                        {
                            out_dst_result.val = dstResult;
                            return;
                        }
                    }
                }

                // Each filled insert must complete in a single step; anything other than
                // SQLITE_DONE stops the whole copy.
                dstResult = DraretraStatement.step(insert);
                if (dstResult != SQLITE_DONE)
                {
                    out_dst_result.val = dstResult;
                    return;
                }
                dstResult = DraretraStatement.reset(insert);
                if (dstResult != 0)
                {
                    out_dst_result.val = dstResult;
                    return;
                }
                srcResult = DraretraStatement.step(selectEach);
            }
            // A source step ending in an error is recorded but does not stop the loop; the
            // statement is still reset and the next rowid is tried.
            if (srcResult != SQLITE_DONE)
            {
                out_src_result.val = srcResult;
            }
            // Resetting lets the same prepared select-each statement be rebound to the next rowid.
            srcResult = DraretraStatement.reset(selectEach);
            if (srcResult != 0)
            {
                out_src_result.val = srcResult;
                return;
            }
            cur.moveToNext();
        }
        cur.close();
        DraretraStatement.finalize(selectEach);
        DraretraStatement.finalize(insert);
    }
    
    /**
     * Translates the SQLite-style flags into Android open flags and opens the file at path. On
     * success, conn.db holds a ready wrapper whose _fileName is path.
     */
    public static int open_v2(String path, DraretraDatabaseHolder conn, int flags)
    {
        // Only the create bit and the WAL bit of flags change this value below.
        int raw_flags = 0;
		if ((flags & SQLITE_OPEN_CREATE) != 0)
			raw_flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
		if ((flags & SQLITE_OPEN_READWRITE) != 0)
        {
        } 
        else if ((flags & SQLITE_OPEN_READONLY) != 0)
        {
        } 
        else
        {
        }

        if ((flags & SQLITE_OPEN_WAL) != 0)
		    raw_flags |= SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING ;

        try
        {
            // The wrapper is stored before the open is tried so that HandleException can record
            // the failure text on it; after a failed open, its _db stays null.
            conn.db = new DraretraDatabase();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, raw_flags);
            conn.db._db = db;
            conn.db._fileName = path;
            return SQLITE_OK;
        }
        catch (Exception e)
        {
            return HandleException(conn.db, e);
        }
    }
    
    /**
     * Builds the statement through the DraretraStatement constructor. When that throws, stmt.stmt
     * is left as it was and the mapped error code is returned.
     */
    public static int prepare_v2(DraretraDatabase conn, String sql, DraretraStatementHolder stmt)
    {
        try
        {
            stmt.stmt = new DraretraStatement(conn, sql);
            return SQLITE_OK;
        }
        catch (Exception e)
        {
            return HandleException(conn, e);
        }
    }
    
    /**
     * Copies howMany consecutive columns of the current row of src into consecutive parameters of
     * dst. dst_col_first is a zero-based offset, so src_col_first 2, dst_col_first 0 and howMany 3
     * send columns 2, 3 and 4 to parameters 1, 2 and 3. It stops at the first failed bind.
     */
    public static int stmt_to_stmt(DraretraStatement src, int src_col_first, DraretraStatement dst, int dst_col_first, int howMany)
    {
        int stmtCount = DraretraStatement.column_count(src);
        // A negative count means all of src's columns, which only makes sense when src_col_first
        // is 0.
        if (howMany < 0)
        {
            howMany = stmtCount;
        }
        for (int i=0; i<howMany; i++)
        {
            int dstResult = transfer_value(src, dst, src_col_first + i, dst_col_first + i + 1);
            if (dstResult != 0)
            {
                return dstResult;
            }
        }
        return SQLITE_OK;
    }

    /**
     * Binds the value in src's zero-based column src_col to dst's one-based parameter dst_col,
     * picking the bind call from the column's SQLite storage type so integers, reals, text, blobs
     * and NULL keep their type.
     */
    public static int transfer_value(DraretraStatement src, DraretraStatement dst, int src_col, int dst_col)
    {
        // Remains -1 when column_type returns a code none of the five cases match, and that -1 is
        // returned as the result.
        int dstResult = -1;
        int t = DraretraStatement.column_type(src, src_col);
        switch (t)
        {
        case SQLITE_NULL:
            dstResult = DraretraStatement.bind_null(dst, dst_col);
            break;
        // An empty blob may come back as null; it is replaced by a zero-length buffer so it is
        // bound as an empty blob.
        case SQLITE_BLOB:
            ByteBuffer blob = DraretraStatement.column_blob(src, src_col);
            if (null == blob)
            {
                blob = ByteBuffer.allocate(0);
            }
            dstResult = DraretraStatement.bind_blob(dst, dst_col, blob);
            break;
        case SQLITE_FLOAT:
            dstResult = DraretraStatement.bind_double(dst, dst_col, DraretraStatement.column_double(src, src_col));
            break;
        case SQLITE_INTEGER:
            dstResult = DraretraStatement.bind_int64(dst, dst_col, DraretraStatement.column_int64(src, src_col));
            break;
        case SQLITE_TEXT:
            dstResult = DraretraStatement.bind_text(dst, dst_col, DraretraStatement.column_text(src, src_col));
            break;
        }
        return dstResult;
    }

    /**
     * Bit values of SQLite's open flags; open_v2 reads only CREATE and WAL when choosing Android
     * flags.
     */
    public static final int SQLITE_OPEN_READONLY = 0x00000001; 
    public static final int SQLITE_OPEN_READWRITE = 0x00000002;
    public static final int SQLITE_OPEN_CREATE = 0x00000004;
    public static final int SQLITE_OPEN_DELETEONCLOSE = 0x00000008;
    public static final int SQLITE_OPEN_EXCLUSIVE = 0x00000010;
    public static final int SQLITE_OPEN_AUTOPROXY = 0x00000020;
    public static final int SQLITE_OPEN_URI = 0x00000040;
    public static final int SQLITE_OPEN_MEMORY = 0x00000080;
    public static final int SQLITE_OPEN_MAIN_DB = 0x00000100;
    public static final int SQLITE_OPEN_TEMP_DB = 0x00000200;
    public static final int SQLITE_OPEN_TRANSIENT_DB = 0x00000400;
    public static final int SQLITE_OPEN_MAIN_JOURNAL = 0x00000800;
    public static final int SQLITE_OPEN_TEMP_JOURNAL = 0x00001000;
    public static final int SQLITE_OPEN_SUBJOURNAL = 0x00002000;
    public static final int SQLITE_OPEN_MASTER_JOURNAL = 0x00004000;
    public static final int SQLITE_OPEN_NOMUTEX = 0x00008000;
    public static final int SQLITE_OPEN_FULLMUTEX = 0x00010000;
    public static final int SQLITE_OPEN_SHAREDCACHE = 0x00020000;
    public static final int SQLITE_OPEN_PRIVATECACHE = 0x00040000;
    public static final int SQLITE_OPEN_WAL = 0x00080000;

    /**
     * SQLite's primary result codes, returned by these wrappers and compared with the step
     * results.
     */
    public static final int SQLITE_OK = 0;   /* Successful result */
    public static final int SQLITE_ERROR = 1;   /* SQL error or missing database */
    public static final int SQLITE_INTERNAL = 2;   /* An internal logic error in SQLite */
    public static final int SQLITE_PERM = 3;   /* Access permission denied */
    public static final int SQLITE_ABORT = 4;   /* Callback routine requested an abort */
    public static final int SQLITE_BUSY = 5;   /* The database file is locked */
    public static final int SQLITE_LOCKED = 6;   /* A table in the database is locked */
    public static final int SQLITE_NOMEM = 7;   /* A malloc() failed */
    public static final int SQLITE_READONLY = 8;   /* Attempt to write a readonly database */
    public static final int SQLITE_INTERRUPT = 9;   /* Operation terminated by sqlite3_interrupt() */
    public static final int SQLITE_IOERR = 10;   /* Some kind of disk I/O error occurred */
    public static final int SQLITE_CORRUPT = 11;   /* The database disk image is malformed */
    public static final int SQLITE_NOTFOUND = 12;   /* Unknown opcode in sqlite3_file_control() */
    public static final int SQLITE_FULL = 13;   /* Insertion failed because database is full */
    public static final int SQLITE_CANTOPEN = 14;   /* Unable to open the database file */
    public static final int SQLITE_PROTOCOL = 15;   /* Database lock protocol error */
    public static final int SQLITE_EMPTY = 16;   /* Database is empty */
    public static final int SQLITE_SCHEMA = 17;   /* The database schema changed */
    public static final int SQLITE_TOOBIG = 18;   /* String or BLOB exceeds size limit */
    public static final int SQLITE_CONSTRAINT = 19;   /* Abort due to constraint violation */
    public static final int SQLITE_MISMATCH = 20;   /* Data type mismatch */
    public static final int SQLITE_MISUSE = 21;   /* Library used incorrectly */
    public static final int SQLITE_NOLFS = 22;   /* Uses OS features not supported on host */
    public static final int SQLITE_AUTH = 23;   /* Authorization denied */
    public static final int SQLITE_FORMAT = 24;   /* Auxiliary database format error */
    public static final int SQLITE_RANGE = 25;   /* 2nd parameter to sqlite3_bind out of range */
    public static final int SQLITE_NOTADB = 26;   /* File opened that is not a database file */
    public static final int SQLITE_NOTICE = 27;   /* Notifications from sqlite3_log() */
    public static final int SQLITE_WARNING = 28;   /* Warnings from sqlite3_log() */
    public static final int SQLITE_ROW = 100;  /* sqlite3_step() has another row ready */
    public static final int SQLITE_DONE = 101;  /* sqlite3_step() has finished executing */

    /**
     * SQLite's fundamental datatype codes as returned by column_type, listed here out of numeric
     * order.
     */
    public static final int SQLITE_INTEGER = 1;
    public static final int SQLITE_FLOAT = 2;
    public static final int SQLITE_BLOB = 4;
    public static final int SQLITE_NULL = 5;
    public static final int SQLITE_TEXT = 3;
    
    /**
     * Fetches one column of one row by rowid with its own queries, built from a template by
     * replacing the column token with an expression on that column. Text is read in substr chunks
     * of bytesAtATime characters, each chunk with its own cached statement. A blob is read whole
     * through a file descriptor after a length check. Rowids bind to parameter 1 of each query.
     */
    public static class ColumnStreamer
    {
    	/**
    	 * Cached statements indexed by chunk number; index 0 is also the whole-column query used
    	 * for blobs.
    	 */
    	public ArrayList<SQLiteStatement> preparedStatements = new ArrayList<SQLiteStatement>();
    	public boolean _isStringColumn = false;
    	public byte[] allBytes = null;
    	/**
    	 * Characters per text chunk, and the size of the read buffer when copying a blob from its
    	 * descriptor.
    	 */
    	public int bytesAtATime = 819200;
    	public SQLiteDatabase _db = null;
    	public String _origQuery = null;
    	public String _column = null;
    	/**
    	 * Expression placed in the queries: a name starting with the marker is used raw with the
    	 * marker removed, and any other name is bracket-quoted.
    	 */
    	public String _querycolumn = null;
    	public SQLiteStatement _lengthStatement = null;
    	
    	public ColumnStreamer(SQLiteDatabase db, String origQuery, String column, boolean isStringColumn)
    	{
    		_isStringColumn = isStringColumn;
    		_db = db;
    		_origQuery = origQuery;
    		_column = column;
    		_querycolumn = _column;
            if (_column.startsWith("--zss--"))
            {
	            _querycolumn = _column.replace("--zss--", "");
            }
            else
            {
	            _querycolumn = "[" + _column + "]";
            }
    	}
    	
    	/**
    	 * Builds the length query once and caches it. IFNULL turns a NULL column into -1, so
    	 * getFullBlob can tell NULL (-1) from an empty value (0).
    	 */
    	private SQLiteStatement getLengthStatement()
    	{
    		if (null != _lengthStatement)
    			return _lengthStatement;
            StringBuilder sb = new StringBuilder();
            sb.append("IFNULL(LENGTH( "); 
            sb.append(_querycolumn);
            sb.append(" ), -1) ");
            String len = sb.toString();
    		String q = _origQuery.replace("{{{ZUMERO_COLUMN_TOKEN}}}", len);
    		_lengthStatement = _db.compileStatement(q);
    		return _lengthStatement;
    	}
    	
    	/**
    	 * Chunks are numbered from 0, and a statement is compiled only the first time its chunk is
    	 * requested; later calls reuse the cached one. This works because chunks are requested in
    	 * increasing order, so a new statement's list position equals its chunk number.
    	 */
    	private SQLiteStatement getStatementForChunk(int chunk)
    	{
    		if (chunk < preparedStatements.size())
    			return preparedStatements.get(chunk);
    		String q = null;
    		if (_isStringColumn)
    		{
                StringBuilder sb = new StringBuilder();
                sb.append("substr(");
                sb.append(_querycolumn);
                sb.append(", ");
                // substr is one-based, so chunk k starts at bytesAtATime*k + 1; with 819200, chunk
                // 0 starts at 1 and chunk 1 at 819201.
                sb.append((bytesAtATime * chunk) + 1);
                sb.append(", ");
                sb.append(bytesAtATime);
                sb.append(")");
                String substr = sb.toString();
    			q = _origQuery.replace("{{{ZUMERO_COLUMN_TOKEN}}}", substr);
    		}
    		else
    		{
    			// Blob queries select the column whole, so every blob chunk number would get the
    			// same query.
    			q = _origQuery.replace("{{{ZUMERO_COLUMN_TOKEN}}}", _querycolumn);
    		}
    		SQLiteStatement stmt = _db.compileStatement(q);
    		preparedStatements.add(stmt);
    		return stmt;
    		
    	}
    	
    	/**
    	 * Only clears bindings on the cached statements so they can be rebound for the next rowid;
    	 * they stay compiled.
    	 */
    	private void resetAllStatements()
    	{
    		for (int i=0; i<preparedStatements.size(); i++)
    		{
    			preparedStatements.get(i).clearBindings();
    		}
    		if (null != _lengthStatement)
    		{
    			_lengthStatement.clearBindings();
    		}
    	}
    	
    	/**
    	 * Closes the cached chunk statements; later reads would reuse them from the cache.
    	 */
    	public void closeStatements()
    	{
    		for (int i=0; i<preparedStatements.size(); i++)
    		{
    			preparedStatements.get(i).close();
    		}
    	}
    	
    	/**
    	 * Returns null for a NULL column, an empty array for a zero-length value, and otherwise
    	 * the full bytes read through a file descriptor in bytesAtATime-sized reads.
    	 */
    	public byte[] getFullBlob(int rowid)
    	{
    		SQLiteStatement stmt = getLengthStatement();
    		stmt.bindLong(1, rowid);
    		long len = stmt.simpleQueryForLong();
    		if (len < 0)
    			return null;
    		if (0 == len)
    			return new byte[0];
    		stmt = getStatementForChunk(0);
    		stmt.bindLong(1, rowid);
            ParcelFileDescriptor pfd = null;
            // Android returns the blob through a file descriptor rather than a byte array.
            pfd = stmt.simpleQueryForBlobFileDescriptor();
            if (null == pfd)
            {
                return null;
            }
            byte[] buf = new byte[bytesAtATime];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Closing this stream closes the descriptor too.
            try (FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(pfd))
            {
                // read returns -1 only at end of stream, which ends the copy; shorter reads are
                // appended as they come.
                while (true)
                {
                    int bytesRead = fis.read(buf);
                    if (bytesRead < 0)
                    {
                        break;
                    }
                    baos.write(buf, 0, bytesRead);
                }
            }
            catch (IOException e)
            {
                resetAllStatements();
                return null;
            }
            resetAllStatements();
            byte[] r = baos.toByteArray();
    	    return r;
    	}
    	
    	/**
    	 * Joins chunks until one comes back shorter than bytesAtATime. A string whose length is an
    	 * exact multiple, such as 819200 characters, takes one extra query that returns an empty
    	 * string and ends the loop.
    	 */
    	public String getFullString(int rowid)
    	{
    		StringBuilder sb = new StringBuilder();
    		int chunk = 0;
    		while (true)
    		{
        		SQLiteStatement stmt = getStatementForChunk(chunk);
        		stmt.bindLong(1, rowid);
            	String s = stmt.simpleQueryForString();
        		// Only the first chunk of a NULL value is null, and NULL is returned as null.
        		if (null == s)
        		{
        			resetAllStatements();
        			return null;
        		}
        		sb = sb.append(s);
        		// substr counts characters for text, so this compares character counts and not
        		// bytes.
        		if (s.length() != bytesAtATime)
        		{
        			// this particular chunk was not "full", so we don't need any more chunks
        			break;
        		}
        		chunk += 1;
    		}
    		resetAllStatements();
    		return sb.toString();
    	}
    }
}
