/*
 * Stand-in for the Draretra client's native library, which cannot be had here: the JNI entry
 * points DraretraClient calls, handed on to standin.DraretraNative, which syncs through the
 * Java callback layer com.draretra.internal as the native client does.
 */
#include <jni.h>

#define STR "Ljava/lang/String;"

static jclass standin(JNIEnv *env) {
    return (*env)->FindClass(env, "standin/DraretraNative");
}

JNIEXPORT void JNICALL Java_com_draretra_DraretraClient_native_1sync3(JNIEnv *env, jclass cls, jstring dbFile,
        jstring bucket, jstring serverURL, jstring dbToSync, jstring serverToken, jstring deviceID, jstring az,
        jstring tempDir, jstring quarantineToken, jobject details, jobject listener) {
    jclass target = standin(env);
    if (target == NULL) return;
    jmethodID sync = (*env)->GetStaticMethodID(env, target, "sync3",
            "(" STR STR STR STR STR STR STR STR STR "Lcom/draretra/DraretraClient$SyncDetails;Lcom/draretra/SyncProgressListener;)V");
    if (sync == NULL) return;
    (*env)->CallStaticVoidMethod(env, target, sync, dbFile, bucket, serverURL, dbToSync, serverToken, deviceID, az,
            tempDir, quarantineToken, details, listener);
}

JNIEXPORT void JNICALL Java_com_draretra_DraretraClient_native_1cancel(JNIEnv *env, jclass cls, jint syncId) {
    jclass target = standin(env);
    if (target == NULL) return;
    jmethodID cancel = (*env)->GetStaticMethodID(env, target, "cancel", "(I)V");
    if (cancel == NULL) return;
    (*env)->CallStaticVoidMethod(env, target, cancel, syncId);
}
