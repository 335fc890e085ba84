/*
 * Stand-in for the native image engine libi2s-jni.so: its module loader and the one engine the app
 * creates, xengopencv!CalcPageMotion (CameraPreview). Its input is a preview frame (NV21: the luma
 * plane first, rows "stride" bytes apart), its output results[0] the page's motion: the mean
 * change of luma against the frame before (0 for the first frame).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define H(p) ((jlong)(intptr_t)(p))
#define P(h) ((void *)(intptr_t)(h))

static const char MOTION[] = "xengopencv!CalcPageMotion";

typedef struct { int w, h, stride; unsigned char *prev; char msg[256]; } engine;

JNIEXPORT jlong JNICALL Java_com_cymelia_i2s_ModuleLoader_createModuleLoader(JNIEnv *env, jobject self) {
    return H(calloc(1, 1));
}

JNIEXPORT void JNICALL Java_com_cymelia_i2s_ModuleLoader_freeModuleLoader(JNIEnv *env, jobject self, jlong h) {
    free(P(h));
}

JNIEXPORT jlong JNICALL Java_com_cymelia_i2s_ModuleLoader_getModule(JNIEnv *env, jobject self, jlong h, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int found = !strcmp(n, MOTION);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return found ? H(MOTION) : 0;
}

JNIEXPORT void JNICALL Java_com_cymelia_i2s_ModuleLoader_releaseModule(JNIEnv *env, jobject self, jlong l, jlong m) {
}

/* args: "input" = Integer[] { width, height, stride } */
JNIEXPORT jlong JNICALL Java_com_cymelia_i2s_Module_createEngine(JNIEnv *env, jobject self, jlong h, jobject args) {
    if (!h || !args) return 0;
    jclass mc = (*env)->FindClass(env, "java/util/Map");
    jobject in = (*env)->CallObjectMethod(env, args,
            (*env)->GetMethodID(env, mc, "get", "(Ljava/lang/Object;)Ljava/lang/Object;"),
            (*env)->NewStringUTF(env, "input"));
    jclass arr = (*env)->FindClass(env, "[Ljava/lang/Object;");
    if (!in || !(*env)->IsInstanceOf(env, in, arr) || (*env)->GetArrayLength(env, in) != 3) return 0;
    jclass num = (*env)->FindClass(env, "java/lang/Number");
    jmethodID iv = (*env)->GetMethodID(env, num, "intValue", "()I");
    int v[3];
    for (int i = 0; i < 3; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, in, i);
        if (!o || !(*env)->IsInstanceOf(env, o, num)) return 0;
        v[i] = (*env)->CallIntMethod(env, o, iv);
    }
    if (v[0] <= 0 || v[1] <= 0 || v[2] < v[0]) return 0;
    engine *e = calloc(1, sizeof(engine));
    e->w = v[0];
    e->h = v[1];
    e->stride = v[2];
    return H(e);
}

JNIEXPORT void JNICALL Java_com_cymelia_i2s_Engine_releaseEngine(JNIEnv *env, jobject self, jlong h) {
    engine *e = P(h);
    free(e->prev);
    free(e);
}

JNIEXPORT jstring JNICALL Java_com_cymelia_i2s_Engine_getMessage(JNIEnv *env, jobject self, jlong h) {
    return (*env)->NewStringUTF(env, h ? ((engine *)P(h))->msg : "engine released");
}

JNIEXPORT jboolean JNICALL Java_com_cymelia_i2s_Engine_execute(JNIEnv *env, jobject self, jlong h,
        jobjectArray inputs, jobjectArray outputs) {
    engine *e = P(h);
    if (!e) return JNI_TRUE;
    jobject in = inputs && (*env)->GetArrayLength(env, inputs) > 0 ? (*env)->GetObjectArrayElement(env, inputs, 0) : NULL;
    jobject out = outputs && (*env)->GetArrayLength(env, outputs) > 0 ? (*env)->GetObjectArrayElement(env, outputs, 0) : NULL;
    jclass bytes = (*env)->FindClass(env, "[B"), doubles = (*env)->FindClass(env, "[D");
    size_t luma = (size_t)e->stride * (e->h - 1) + e->w;
    if (!in || !(*env)->IsInstanceOf(env, in, bytes) || (size_t)(*env)->GetArrayLength(env, in) < luma) {
        snprintf(e->msg, sizeof e->msg, "%s: input 0 must be a frame of %dx%d (stride %d)", MOTION, e->w, e->h, e->stride);
        return JNI_TRUE;
    }
    if (!out || !(*env)->IsInstanceOf(env, out, doubles) || (*env)->GetArrayLength(env, out) < 1) {
        snprintf(e->msg, sizeof e->msg, "%s: output 0 must be a double array", MOTION);
        return JNI_TRUE;
    }
    unsigned char *frame = malloc(luma);
    (*env)->GetByteArrayRegion(env, in, 0, luma, (jbyte *)frame);
    double motion = 0;
    if (e->prev) {
        long sum = 0, n = 0;
        for (int y = 0; y < e->h; y += 2)
            for (int x = 0; x < e->w; x += 2, n++)
                sum += abs(frame[(size_t)y * e->stride + x] - e->prev[(size_t)y * e->stride + x]);
        motion = (double)sum / n;
    }
    free(e->prev);
    e->prev = frame;
    (*env)->SetDoubleArrayRegion(env, out, 0, 1, &motion);
    return JNI_FALSE;
}
