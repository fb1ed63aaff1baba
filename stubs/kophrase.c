/*
 * Stand-in for the app's native library libkophrase, which is not in the sources.
 * No decoder of its data is written: PlayBuffer, run1 and run2 (static native byte[] f(byte[]) in
 * com.bratedex.app.koreanphrases.Utils.MyJNIService) each return a copy of the bytes given, null for null.
 * The sample database stores its transcripts and audio plainly. build/native.sh compiles this file.
 */
#include <jni.h>

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray in)
{
    jsize len;
    jbyteArray out;
    jbyte *bytes;

    if (in == NULL)
        return NULL;
    len = (*env)->GetArrayLength(env, in);
    out = (*env)->NewByteArray(env, len);
    if (out == NULL)
        return NULL;
    bytes = (*env)->GetByteArrayElements(env, in, NULL);
    if (bytes == NULL)
        return NULL;
    (*env)->SetByteArrayRegion(env, out, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_bratedex_app_koreanphrases_Utils_MyJNIService_PlayBuffer(JNIEnv *env, jclass cls, jbyteArray in)
{
    return copy_bytes(env, in);
}

JNIEXPORT jbyteArray JNICALL
Java_com_bratedex_app_koreanphrases_Utils_MyJNIService_run1(JNIEnv *env, jclass cls, jbyteArray in)
{
    return copy_bytes(env, in);
}

JNIEXPORT jbyteArray JNICALL
Java_com_bratedex_app_koreanphrases_Utils_MyJNIService_run2(JNIEnv *env, jclass cls, jbyteArray in)
{
    return copy_bytes(env, in);
}
