/*
 * Stand-in for the Draretra client's SQLite functions and client API libraries, which
 * DraretraClient loads before its JNI library: their work is done by the JNI stand-in
 * (draretra_jni.c), so these only have to load.
 */
int draretra_stand_in_library(void) {
    return 0;
}
