/*
 * Stand-in for the game's native side: it hears the purchase outcome and prints it on
 * System.out, as "nativeSuccess N" or "nativeCancel N".
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *what, jint id) {
    char line[32];
    snprintf(line, sizeof line, "%s %d", what, (int) id);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID field = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, field);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_cl_sms_SmsSDK_nativeSuccess(JNIEnv *env, jclass cls, jint id) {
    print(env, "nativeSuccess", id);
}

JNIEXPORT void JNICALL Java_com_cl_sms_SmsSDK_nativeCancel(JNIEnv *env, jclass cls, jint id) {
    print(env, "nativeCancel", id);
}
