/*
 * Stand-in for the native side of the scan screen's OCR and translation engine (libwaygocore and the
 * six libraries it needs), which can't be had. The engine is not rebuilt: this library only answers
 * the engine's licence questions, and like a licence server it always refuses, so Belvirel's licence
 * check stays in force and construction stops there. The other six libraries are empty stand-ins
 * built by tools/prepare-android.sh so that System.loadLibrary finds them.
 */
#include <jni.h>

/* No licence is installed: the engine answers with the type that release builds refuse. */
JNIEXPORT jstring JNICALL
Java_com_belvirel_core_api_Belvirel_getLicenseType(JNIEnv *env, jclass clazz, jstring folder) {
    (void) clazz;
    (void) folder;
    return (*env)->NewStringUTF(env, "Trial");
}

/* Validation always fails: no licence file can be read (READING_LICENSE_FAILURE). */
JNIEXPORT jint JNICALL
Java_com_belvirel_core_api_Belvirel_validateLicense(JNIEnv *env, jclass clazz, jstring folder) {
    (void) env;
    (void) clazz;
    (void) folder;
    return 1;
}
