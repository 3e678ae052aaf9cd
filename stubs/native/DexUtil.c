/*
 * Stand-in for the native library libDexUtil that comes with the SDK core, which cannot be had: it
 * names this replacement's own core classes (stubs/java/lyn/com/sdkcore) and reads an asset through
 * the AssetManager that it is given.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_lyn_com_sdklib_DexUtil_getU3dNotifyName(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "lyn.com.sdkcore.U3dNotify");
}

JNIEXPORT jstring JNICALL Java_lyn_com_sdklib_DexUtil_getSDKCoreName(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "lyn.com.sdkcore.SdkManager");
}

/* Returns the asset's bytes, or null with the IOException pending when it cannot be read. */
JNIEXPORT jbyteArray JNICALL Java_lyn_com_sdklib_DexUtil_readFromAssets(JNIEnv *env, jclass cls,
        jobject assets, jstring name) {
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, assets), "open",
            "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assets, open, name);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass inClass = (*env)->GetObjectClass(env, in);
    jmethodID readAll = (*env)->GetMethodID(env, inClass, "readAllBytes", "()[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, in, readAll);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, inClass, "close", "()V"));
    return bytes;
}
