/*
 * Stand-in for the maker's native library "tv-ticket-tool", not the real library: a thin JNI
 * layer for the natives of com.lanvenex.cast.business.ticket.TvTicketTool that the app calls,
 * each forwarding to the Java stand-in stubnative.tvticket.TicketScheme (stubs/java), which
 * holds the stand-ins' own ticket scheme.
 */
#include <jni.h>

static jstring forward(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass scheme = (*env)->FindClass(env, "stubnative/tvticket/TicketScheme");
    if (scheme == NULL) {
        return NULL;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, scheme, name, sig);
    if (method == NULL) {
        return NULL;
    }
    va_list args;
    va_start(args, sig);
    jstring result = (jstring) (*env)->CallStaticObjectMethodV(env, scheme, method, args);
    va_end(args);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_lanvenex_cast_business_ticket_TvTicketTool_getSecureRandString(JNIEnv *env, jclass cls) {
    (void) cls;
    return forward(env, "secureRandString", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL
Java_com_lanvenex_cast_business_ticket_TvTicketTool_getGuidBigTicket(JNIEnv *env, jclass cls,
        jstring guid, jstring secret, jstring random, jint sysTime) {
    (void) cls;
    return forward(env, "guidBigTicket",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;",
            guid, secret, random, sysTime);
}

JNIEXPORT jstring JNICALL
Java_com_lanvenex_cast_business_ticket_TvTicketTool_decGuidSkey(JNIEnv *env, jclass cls,
        jstring serverTicket, jstring random, jstring guid) {
    (void) cls;
    return forward(env, "decGuidSkey",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
            serverTicket, random, guid);
}
