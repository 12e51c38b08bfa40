/*
 * Stand-in for the crash-report SDK's native library "Bugly-rqd", not the real library.
 * The Java stand-in (stubs/java/c/c/a/b) calls no native method, so this library only has to load:
 * it declares the JNI version and does nothing else (native crashes are not caught).
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
