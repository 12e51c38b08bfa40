/*
 * Stand-in for the maker's native library "remotesdk" (LAN scan, connect, send, install, voice),
 * not the real library. It is a thin JNI layer: every native method of RDSDKMgr, tvengine.Manager,
 * core.transport.TransportClient and core.voice.VoiceRecognizer is forwarded to a static method of
 * the same name in the Java stand-in (stubs/java/com/lanvenex/stubs/remotesdk), which does the work
 * and calls the app's @ForNativeInvoke callbacks itself. Instance natives pass their receiver first.
 * FindClass here runs in a native method, so it uses the class loader of the app's class.
 */
#include <jni.h>

#define PKG "com/lanvenex/stubs/remotesdk/"
#define DEVICE "Lcom/lanvenex/transmissionsdk/api/model/DeviceInfo;"
#define STR "Ljava/lang/String;"
#define OBJ "Ljava/lang/Object;"

#define J(cls, name) Java_com_lanvenex_remotedevicehelp_sdk_##cls##_##name

/* The static method, or NULL with the Java exception (NoClassDefFoundError/NoSuchMethodError) pending. */
static jmethodID target(JNIEnv *env, jclass *cls, const char *clsName, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, clsName);
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define CALL_V(clsName, name, sig, ...) do { jclass c; jmethodID m = target(env, &c, PKG clsName, name, sig); \
    if (m) (*env)->CallStaticVoidMethod(env, c, m, __VA_ARGS__); } while (0)
#define CALL_R(kind, type, clsName, name, sig, ...) do { jclass c; jmethodID m = target(env, &c, PKG clsName, name, sig); \
    return m ? (*env)->CallStatic##kind##Method(env, c, m, __VA_ARGS__) : (type) 0; } while (0)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}

/* ---- enternal.RDSDKMgr (instance natives) -> RemoteSdk ---- */

JNIEXPORT void JNICALL J(enternal_RDSDKMgr, initNative)(JNIEnv *env, jobject self, jobject context) {
    CALL_V("RemoteSdk", "initNative", "(" OBJ "Landroid/content/Context;)V", self, context);
}

JNIEXPORT jobject JNICALL J(enternal_RDSDKMgr, scanManager_1getScanResult)(JNIEnv *env, jobject self) {
    CALL_R(Object, jobject, "RemoteSdk", "scanManager_getScanResult", "(" OBJ ")Ljava/util/List;", self);
}

JNIEXPORT void JNICALL J(enternal_RDSDKMgr, scanManager_1clearScanResult)(JNIEnv *env, jobject self) {
    CALL_V("RemoteSdk", "scanManager_clearScanResult", "(" OBJ ")V", self);
}

JNIEXPORT void JNICALL J(enternal_RDSDKMgr, startScan)(JNIEnv *env, jobject self, jstring localIp, jint serviceType) {
    CALL_V("RemoteSdk", "startScan", "(" OBJ STR "I)V", self, localIp, serviceType);
}

JNIEXPORT void JNICALL J(enternal_RDSDKMgr, cancelScan)(JNIEnv *env, jobject self) {
    CALL_V("RemoteSdk", "cancelScan", "(" OBJ ")V", self);
}

JNIEXPORT jboolean JNICALL J(enternal_RDSDKMgr, scanManager_1removeDevice)(JNIEnv *env, jobject self, jobject device) {
    CALL_R(Boolean, jboolean, "RemoteSdk", "scanManager_removeDevice", "(" OBJ DEVICE ")Z", self, device);
}

JNIEXPORT void JNICALL J(enternal_RDSDKMgr, onMtaReport)(JNIEnv *env, jobject self) {
    CALL_V("RemoteSdk", "onMtaReport", "(" OBJ ")V", self);
}

JNIEXPORT void JNICALL J(enternal_RDSDKMgr, updateGUID)(JNIEnv *env, jobject self, jstring guid) {
    CALL_V("RemoteSdk", "updateGUID", "(" OBJ STR ")V", self, guid);
}

JNIEXPORT void JNICALL J(enternal_RDSDKMgr, setConnectMsgBody)(JNIEnv *env, jobject self, jstring key, jstring value) {
    CALL_V("RemoteSdk", "setConnectMsgBody", "(" OBJ STR STR ")V", self, key, value);
}

JNIEXPORT jstring JNICALL J(enternal_RDSDKMgr, getPlugVersion)(JNIEnv *env, jobject self) {
    CALL_R(Object, jstring, "RemoteSdk", "getPlugVersion", "(" OBJ ")" STR, self);
}

/* ---- tvengine.Manager (instance natives) -> Installer ---- */

JNIEXPORT void JNICALL J(tvengine_Manager, install)(JNIEnv *env, jobject self, jobject device, jobject connectCallBack,
                                                    jobject installCallBack) {
    CALL_V("Installer", "install", "(" OBJ DEVICE "Lcom/lanvenex/remotedevicehelp/sdk/core/ConnectCallBack;"
           "Lcom/lanvenex/remotedevicehelp/sdk/core/InstallCallBack;)V", self, device, connectCallBack, installCallBack);
}

JNIEXPORT void JNICALL J(tvengine_Manager, confirmDialogCode)(JNIEnv *env, jobject self, jstring code) {
    CALL_V("Installer", "confirmDialogCode", "(" OBJ STR ")V", self, code);
}

JNIEXPORT void JNICALL J(tvengine_Manager, confirmInstallCode)(JNIEnv *env, jobject self, jstring code) {
    CALL_V("Installer", "confirmInstallCode", "(" OBJ STR ")V", self, code);
}

JNIEXPORT void JNICALL J(tvengine_Manager, dismissInstallCode)(JNIEnv *env, jobject self) {
    CALL_V("Installer", "dismissInstallCode", "(" OBJ ")V", self);
}

/* ---- core.transport.TransportClient (instance natives) -> Transport ---- */

JNIEXPORT jint JNICALL J(core_transport_TransportClient, connectJni)(JNIEnv *env, jobject self, jobject device) {
    CALL_R(Int, jint, "Transport", "connectJni", "(" OBJ DEVICE ")I", self, device);
}

JNIEXPORT jint JNICALL J(core_transport_TransportClient, sendMessageJni)(JNIEnv *env, jobject self, jobject device,
                                                                         jstring message) {
    CALL_R(Int, jint, "Transport", "sendMessageJni", "(" OBJ DEVICE STR ")I", self, device, message);
}

/* ---- core.voice.VoiceRecognizer (static natives) -> Voice ---- */

JNIEXPORT jint JNICALL J(core_voice_VoiceRecognizer, initJNI)(JNIEnv *env, jclass self) {
    jclass c;
    jmethodID m = target(env, &c, PKG "Voice", "initJNI", "()I");
    (void) self;
    return m ? (*env)->CallStaticIntMethod(env, c, m) : 0;
}

#define VOICE_DEVICE_OP(name) \
JNIEXPORT jint JNICALL J(core_voice_VoiceRecognizer, name)(JNIEnv *env, jclass self, jobject device) { \
    CALL_R(Int, jint, "Voice", #name, "(" DEVICE ")I", device); \
}

VOICE_DEVICE_OP(connectJNI)
VOICE_DEVICE_OP(connectVoiceJNI)
VOICE_DEVICE_OP(disconnectJNI)
VOICE_DEVICE_OP(startJNI)
VOICE_DEVICE_OP(stopJNI)
VOICE_DEVICE_OP(cancelJNI)

JNIEXPORT void JNICALL J(core_voice_VoiceRecognizer, setSvrMsgCallbackJNI)(JNIEnv *env, jclass self, jobject device) {
    CALL_V("Voice", "setSvrMsgCallbackJNI", "(" DEVICE ")V", device);
}

JNIEXPORT jint JNICALL J(core_voice_VoiceRecognizer, sendAudioDataJNI)(JNIEnv *env, jclass self, jobject device,
                                                                       jbyteArray audio, jint size) {
    CALL_R(Int, jint, "Voice", "sendAudioDataJNI", "(" DEVICE "[BI)I", device, audio, size);
}

JNIEXPORT jint JNICALL J(core_voice_VoiceRecognizer, sendInputCommandJNI)(JNIEnv *env, jclass self, jobject device,
                                                                          jstring cmdJson) {
    CALL_R(Int, jint, "Voice", "sendInputCommandJNI", "(" DEVICE STR ")I", device, cmdJson);
}
