/*
 * Stand-in for the SDK's native library libnative-class. Zv.stringFromJNI gives the SDK
 * server's base URL reversed, the form its caller (BaseActivity.initNetworkClient) turns back.
 * The URL comes from the setting: the system property ekyc.server (loopback by default) plus
 * "sdk/"; there is one stand-in server, so the production flag selects nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_lantelio_aadhaarbridge_Zv_stringFromJNI(JNIEnv *env, jobject self, jboolean production) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "ekyc.server");
    jstring fallback = (*env)->NewStringUTF(env, "http://127.0.0.1:8089/");
    jstring value = (*env)->CallStaticObjectMethod(env, system, getProperty, key, fallback);
    const char *server = (*env)->GetStringUTFChars(env, value, NULL);
    size_t length = strlen(server);
    char *url = malloc(length + 5);
    memcpy(url, server, length);
    memcpy(url + length, "sdk/", 5);
    (*env)->ReleaseStringUTFChars(env, value, server);
    length += 4;
    for (size_t i = 0; i < length / 2; i++) {
        char c = url[i];
        url[i] = url[length - 1 - i];
        url[length - 1 - i] = c;
    }
    jstring reversed = (*env)->NewStringUTF(env, url);
    free(url);
    return reversed;
}
