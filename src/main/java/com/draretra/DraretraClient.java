/*
 * Static entry points check their required arguments and hand sync, quarantine and cancel requests
 * to native methods from three libraries loaded when the class initializes. The shorter sync
 * overloads chain down to the eleven-argument form, filling the quarantine token, details and
 * listener with null. Methods that take a Context use it only for its cache directory, whose
 * absolute path goes to native code as a temporary directory. syncQuarantine and deleteQuarantine
 * take a long syncId that reaches the native side as its range start.
 */
package com.draretra;

import android.content.Context;

public class DraretraClient  {

    /**
     * Holder passed through sync into native code; its int syncId has the same type that cancel
     * takes.
     */
    static public class SyncDetails {
        public int syncId;
    }

    static {
        // Runs once when the class initializes, so every native method below is linked before
        // first use; if a library is missing, loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialize.
        System.loadLibrary("draretra_sqlite_functions");
        System.loadLibrary("draretra_client_api");
        System.loadLibrary("draretra_jni");
    }

    static public void sync(Context context, String dbPath, String bucket, String serverURL, String dbToSync, String serverToken, String deviceID, String az) {
        // Without a listener, no progress callback object reaches native code.
        sync(context, dbPath, bucket, serverURL, dbToSync, serverToken, deviceID, az, null);
    }

    static public void sync(Context context, String dbPath, String bucket, String serverURL, String dbToSync, String serverToken, String deviceID, String az, SyncProgressListener listener) {
        // Quarantine token and details both become null here.
        sync(context, dbPath, bucket, serverURL, dbToSync, serverToken, deviceID, az, null, null, listener);
    }

    static public void sync(Context context, String dbPath, String bucket, String serverURL, String dbToSync, String serverToken, String deviceID, String az, String quarantineToken, SyncDetails details, SyncProgressListener listener) {
        // These checks throw in Java before any native call; bucket, serverToken, deviceID, az,
        // quarantineToken, details and listener are not checked and may reach native code as null.
        if(context == null) throw new NullPointerException("A context must be provided to DraretraClient.Sync");
        if(dbPath == null) throw new NullPointerException("A databasePath must be provided to DraretraClient.Sync");
        if(serverURL == null) throw new NullPointerException("A serverURL must be provided to DraretraClient.Sync");
        if(dbToSync == null) throw new NullPointerException("A dbFile must be provided to DraretraClient.Sync");

        // The app's cache directory path becomes the tempDir argument.
        native_sync3(dbPath, bucket, serverURL, dbToSync, serverToken, deviceID, az, context.getCacheDir().getAbsolutePath(), quarantineToken, details, listener);
    }

    static public long quarantineSinceLastSync(Context context, String dbFile, String bucket) {
        if(context == null) throw new NullPointerException("A context must be provided to DraretraClient.QuarantineSinceLastSync");
        if(dbFile == null) throw new NullPointerException("A databasePath must be provided to DraretraClient.QuarantineSinceLastSync");

        // The native long is returned unchanged.
        return native_quarantine_since_last_sync(dbFile, bucket, context.getCacheDir().getAbsolutePath());
    }

    static public void syncQuarantine(Context context, String dbFile, String bucket, long syncId, String serverURL, String dbToSync, String serverToken, String deviceID, String az) {
        if(context == null) throw new NullPointerException("A context must be provided to DraretraClient.SyncQuarantine");
        if(dbFile == null) throw new NullPointerException("A databasePath must be provided to DraretraClient.SyncQuarantine");
        if(serverURL == null) throw new NullPointerException("A serverURL must be provided to DraretraClient.SyncQuarantine");
        if(dbToSync == null) throw new NullPointerException("A dbFile must be provided to DraretraClient.SyncQuarantine");

        // syncId is the value the native method receives as rangestart.
        native_sync_quarantine(dbFile, bucket, syncId, serverURL, dbToSync, serverToken, deviceID, az, context.getCacheDir().getAbsolutePath());
    }

    static public void deleteQuarantine(Context context, String dbFile, String bucket, long syncId) {
        if(context == null) throw new NullPointerException("A context must be provided to DraretraClient.QuarantineSinceLastSync");
        if(dbFile == null) throw new NullPointerException("A databasePath must be provided to DraretraClient.QuarantineSinceLastSync");

        // Unlike the other operations, no cache directory is passed, so context is only checked
        // for null.
        native_delete_quarantine(dbFile, bucket, syncId);
    }

    static public void cancel(int syncId) {
        // No argument check; the id goes straight to native code.
        native_cancel(syncId);
    }

    /**
     * These signatures must match what the loaded libraries provide, so renaming a method or
     * changing its parameters breaks the native binding.
     */
    static public native void native_sync(String dbFile, String bucket, String serverURL, String dbToSync, String serverToken, String deviceID, String az, String tempDir);
    static public native void native_sync2(String dbFile, String bucket, String serverURL, String dbToSync, String serverToken, String deviceID, String az, String tempDir, SyncProgressListener listener);
    static public native void native_sync3(String dbFile, String bucket, String serverURL, String dbToSync, String serverToken, String deviceID, String az, String tempDir, String quarantineToken, SyncDetails details, SyncProgressListener listener);
    static public native long native_quarantine_since_last_sync(String dbFile, String bucket, String tempDir);
    static public native void native_sync_quarantine(String dbFile, String bucket, long rangestart, String serverURL, String dbToSync, String serverToken, String deviceID, String az, String tempDir);
    static public native void native_delete_quarantine(String dbFile, String bucket, long rangeStart);
    static public native void native_cancel(int syncId);
}
