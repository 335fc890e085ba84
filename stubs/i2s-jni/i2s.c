/*
 * Stand-in for the native image engine libi2s-jni.so that the Java package com.cymelia.i2s loads.
 * Written from the Java callers (the i2s wrapper, the imageprocess tasks, CameraPreview); it
 * implements only the natives those reach, and each module does the least that lets the app run
 * on real input (no pixel is decoded):
 *   xeng!readimage            reads a JPEG file and its size from the header
 *   xeng!cspace               passes the image on
 *   xengopencv!PageBorderDetection  reports the whole image as the page (corners, size: InfoWriter)
 *   xedag!photo[_pr], xedag!document[_pr]  write "ofile" (one or more) as copies of the JPEG "ifile"
 *   xengpdf!writepdf          writes a PDF, one page per image (the JPEG kept, DCTDecode)
 *   xeng!writetif             writes a TIFF, one blank bilevel page per image, sized from the JPEG
 *   xengopencv!CalcPageMotion (engine) mean luma change between two preview frames
 * "append" adds a page to the file written before.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include "image.h"

#define H(p) ((jlong)(intptr_t)(p))
#define P(h) ((void *)(intptr_t)(h))
#define MAXARGS 16

static int log_level;
static char vars[8][2][512];

typedef struct { char key[32]; int n; char **v; } arg;
typedef struct { int kind; image img; int corners[8], size[2]; } value; /* kind: 0 none, 1 image, 2 info */
struct graph;
typedef struct node {
    const struct module *m; arg a[MAXARGS]; int na; struct node *in; value out;
} node;
typedef struct module { const char *name; int nin, nout; int (*run)(struct graph *, node *); } module;
typedef struct { jobject obj; struct graph *g; } block;
typedef struct { struct graph *g; node *n; int idx; } port;
typedef struct { block *b; port *p; } writer;
typedef struct graph {
    char msg[512]; void **allocs; int nallocs; node *nodes[64]; int nnodes; writer w[8]; int nw;
} graph;

/* Everything a graph allocates is kept here and freed with it. */
static void *keep(graph *g, void *p) {
    g->allocs = realloc(g->allocs, (g->nallocs + 1) * sizeof(void *));
    return g->allocs[g->nallocs++] = p;
}
static void *galloc(graph *g, size_t sz) { return keep(g, calloc(1, sz)); }

static int fail(graph *g, const char *fmt, const char *s) {
    snprintf(g->msg, sizeof g->msg, fmt, s);
    if (log_level > 0) fprintf(stderr, "i2s: %s\n", g->msg);
    return 1;
}

static arg *find(node *n, const char *key) {
    for (int i = 0; i < n->na; i++)
        if (!strcmp(n->a[i].key, key)) return &n->a[i];
    return NULL;
}
static const char *str(node *n, const char *key) { arg *a = find(n, key); return a && a->n ? a->v[0] : NULL; }
static int flag(node *n, const char *key) { const char *s = str(n, key); return s && !strcmp(s, "true"); }

/* --- modules --- */

static int run_readimage(graph *g, node *n) {
    const char *f = str(n, "filename");
    if (!f) return fail(g, "xeng!readimage: no filename", "");
    if (image_read(f, &n->out.img)) return fail(g, "xeng!readimage: cannot read a JPEG image from '%s'", f);
    n->out.kind = 1;
    return 0;
}

static int input_image(graph *g, node *n) {
    if (n->in->out.kind != 1) return fail(g, "%s: its input is not an image", n->m->name);
    return 0;
}

static int run_cspace(graph *g, node *n) {
    if (input_image(g, n)) return 1;
    n->out = n->in->out;
    n->out.img.owned = 0;
    return 0;
}

static int run_border(graph *g, node *n) {
    if (input_image(g, n)) return 1;
    int w = n->in->out.img.w, h = n->in->out.img.h;
    int c[8] = { 0, 0, w - 1, 0, 0, h - 1, w - 1, h - 1 };
    memcpy(n->out.corners, c, sizeof c);
    n->out.size[0] = w;
    n->out.size[1] = h;
    n->out.kind = 2;
    return 0;
}

static int run_dag(graph *g, node *n) {
    const char *in = str(n, "ifile");
    arg *out = find(n, "ofile");
    image img;
    if (!in || !out || !out->n) return fail(g, "%s: needs ifile and ofile", n->m->name);
    if (image_read(in, &img)) return fail(g, "cannot read a JPEG image from '%s'", in);
    for (int i = 0; i < out->n; i++) {
        FILE *f = fopen(out->v[i], "wb");
        if (!f || fwrite(img.data, 1, img.len, f) != img.len) {
            if (f) fclose(f);
            image_free(&img);
            return fail(g, "cannot write '%s'", out->v[i]);
        }
        fclose(f);
    }
    image_free(&img);
    return 0;
}

static int run_write(graph *g, node *n, int (*w)(const char *, const image *, int, int)) {
    const char *f = str(n, "filename");
    if (input_image(g, n)) return 1;
    if (!f) return fail(g, "%s: no filename", n->m->name);
    if (w(f, &n->in->out.img, flag(n, "append"), flag(n, "mediafit")))
        return fail(g, "cannot write '%s'", f);
    return 0;
}
static int run_pdf(graph *g, node *n) { return run_write(g, n, pdf_write); }
static int run_tif(graph *g, node *n) { return run_write(g, n, tif_write); }

static const module modules[] = {
    { "xeng!readimage", 0, 1, run_readimage },
    { "xeng!cspace", 1, 1, run_cspace },
    { "xengopencv!PageBorderDetection", 1, 1, run_border },
    { "xedag!photo_pr", 0, 0, run_dag },
    { "xedag!document_pr", 0, 0, run_dag },
    { "xedag!photo", 0, 0, run_dag },
    { "xedag!document", 0, 0, run_dag },
    { "xengpdf!writepdf", 1, 0, run_pdf },
    { "xeng!writetif", 1, 0, run_tif },
};

/* --- Java helpers --- */

static char *jdup(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *tostr(JNIEnv *env, jobject o) {
    jclass cls = (*env)->FindClass(env, "java/lang/Object");
    jmethodID ts = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    jstring s = (*env)->CallObjectMethod(env, o, ts);
    char *r = jdup(env, s);
    (*env)->DeleteLocalRef(env, s);
    return r;
}

static jobject call(JNIEnv *env, jobject o, const char *cls, const char *name, const char *sig) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, c, name, sig));
}

/* Copies a Map<String,Object> into the node: each value as text, an Object[] as its elements. */
static void copy_args(JNIEnv *env, graph *g, node *n, jobject map) {
    if (!map) return;
    jobject it = call(env, call(env, map, "java/util/Map", "entrySet", "()Ljava/util/Set;"),
                      "java/util/Set", "iterator", "()Ljava/util/Iterator;");
    jclass itc = (*env)->FindClass(env, "java/util/Iterator");
    jmethodID has = (*env)->GetMethodID(env, itc, "hasNext", "()Z");
    jclass arr = (*env)->FindClass(env, "[Ljava/lang/Object;");
    while (n->na < MAXARGS && (*env)->CallBooleanMethod(env, it, has)) {
        jobject e = call(env, it, "java/util/Iterator", "next", "()Ljava/lang/Object;");
        jobject k = call(env, e, "java/util/Map$Entry", "getKey", "()Ljava/lang/Object;");
        jobject v = call(env, e, "java/util/Map$Entry", "getValue", "()Ljava/lang/Object;");
        arg *a = &n->a[n->na++];
        char *ks = tostr(env, k);
        snprintf(a->key, sizeof a->key, "%s", ks);
        free(ks);
        if (v && (*env)->IsInstanceOf(env, v, arr)) {
            a->n = (*env)->GetArrayLength(env, v);
            a->v = galloc(g, (a->n + 1) * sizeof(char *));
            for (int i = 0; i < a->n; i++) {
                jobject el = (*env)->GetObjectArrayElement(env, v, i);
                a->v[i] = keep(g, el ? tostr(env, el) : strdup(""));
                (*env)->DeleteLocalRef(env, el);
            }
        } else if (v) {
            a->n = 1;
            a->v = galloc(g, sizeof(char *));
            a->v[0] = keep(g, tostr(env, v));
        }
        (*env)->DeleteLocalRef(env, e);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
}

/* --- Base --- */

JNIEXPORT void JNICALL Java_com_cymelia_i2s_Base_setLog(JNIEnv *env, jclass c, jint level) {
    log_level = level;
}

JNIEXPORT void JNICALL Java_com_cymelia_i2s_Base_setVar(JNIEnv *env, jclass c, jstring name, jstring val) {
    char *k = jdup(env, name), *v = jdup(env, val);
    int i = 0;
    while (i < 7 && vars[i][0][0] && strcmp(vars[i][0], k)) i++;
    snprintf(vars[i][0], 512, "%s", k);
    snprintf(vars[i][1], 512, "%s", v);
    free(k);
    free(v);
}

/* --- Callback --- */

JNIEXPORT jlong JNICALL Java_com_cymelia_i2s_Callback_createBlock(JNIEnv *env, jobject self) {
    return H(calloc(1, sizeof(block)));
}

JNIEXPORT void JNICALL Java_com_cymelia_i2s_Callback_freeBlock(JNIEnv *env, jobject self, jlong h) {
    block *b = P(h);
    if (b->obj) (*env)->DeleteGlobalRef(env, b->obj);
    free(b);
}

/* --- Graph --- */

JNIEXPORT jlong JNICALL Java_com_cymelia_i2s_Graph_createGraph(JNIEnv *env, jobject self, jobject opts) {
    return H(calloc(1, sizeof(graph)));
}

JNIEXPORT void JNICALL Java_com_cymelia_i2s_Graph_freeGraph(JNIEnv *env, jobject self, jlong h) {
    graph *g = P(h);
    for (int i = 0; i < g->nnodes; i++) image_free(&g->nodes[i]->out.img);
    for (int i = 0; i < g->nallocs; i++) free(g->allocs[i]);
    free(g->allocs);
    free(g);
}

JNIEXPORT jstring JNICALL Java_com_cymelia_i2s_Graph_getMessage(JNIEnv *env, jobject self, jlong h) {
    return (*env)->NewStringUTF(env, ((graph *)P(h))->msg);
}

JNIEXPORT jlong JNICALL Java_com_cymelia_i2s_Graph_addNode__JLjava_lang_String_2Ljava_util_Map_2J(
        JNIEnv *env, jobject self, jlong h, jstring engine, jobject args, jlong inputs) {
    graph *g = P(h);
    char *name = jdup(env, engine);
    const module *m = NULL;
    for (size_t i = 0; i < sizeof modules / sizeof *modules; i++)
        if (!strcmp(modules[i].name, name)) m = &modules[i];
    node *n = NULL;
    if (!m) fail(g, "unknown module '%s'", name);
    else if (m->nin && !inputs) fail(g, "%s needs an input", name);
    else if (g->nnodes == 64) fail(g, "%s: graph too large", name);
    else n = galloc(g, sizeof(node));
    free(name);
    if (!n) return 0;
    n->m = m;
    n->in = inputs ? ((port *)P(inputs))->n : NULL;
    copy_args(env, g, n, args);
    g->nodes[g->nnodes++] = n;
    port *set = galloc(g, sizeof(port));
    *set = (port){ g, n, -1 };
    return H(set);
}

JNIEXPORT jboolean JNICALL Java_com_cymelia_i2s_Graph_registerCallback(JNIEnv *env, jobject self,
        jlong h, jobject cb, jlong cbh) {
    block *b = P(cbh);
    if (b->g && b->g != P(h)) return JNI_TRUE;
    if (!b->obj) b->obj = (*env)->NewGlobalRef(env, cb);
    b->g = P(h);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_cymelia_i2s_Graph_unregisterCallback(JNIEnv *env, jobject self, jlong cbh) {
    block *b = P(cbh);
    if (b->obj) (*env)->DeleteGlobalRef(env, b->obj);
    b->obj = NULL;
    b->g = NULL;
}

JNIEXPORT jboolean JNICALL Java_com_cymelia_i2s_Graph_addInfoWriter(JNIEnv *env, jobject self,
        jlong h, jlong wh, jlong ph) {
    graph *g = P(h);
    if (g->nw == 8) return fail(g, "too many writers%s", "");
    g->w[g->nw].b = P(wh);
    g->w[g->nw++].p = P(ph);
    return JNI_FALSE;
}

static jintArray ints(JNIEnv *env, const int *v, int n) {
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}

JNIEXPORT jboolean JNICALL Java_com_cymelia_i2s_Graph_execute(JNIEnv *env, jobject self, jlong h) {
    graph *g = P(h);
    for (int i = 0; i < g->nnodes; i++)
        if (g->nodes[i]->m->run(g, g->nodes[i])) return JNI_TRUE;
    for (int i = 0; i < g->nw; i++) {
        value *v = &g->w[i].p->n->out;
        jobject o = g->w[i].b->obj;
        if (v->kind != 2) return fail(g, "%s gives no info for a writer", g->w[i].p->n->m->name);
        if (!o) return fail(g, "info writer not registered%s", "");
        jclass sc = (*env)->FindClass(env, "java/lang/String"), oc = (*env)->FindClass(env, "java/lang/Object");
        jobjectArray f = (*env)->NewObjectArray(env, 2, sc, NULL);
        (*env)->SetObjectArrayElement(env, f, 0, (*env)->NewStringUTF(env, "corners:8i"));
        (*env)->SetObjectArrayElement(env, f, 1, (*env)->NewStringUTF(env, "size:2i"));
        jobjectArray e = (*env)->NewObjectArray(env, 2, oc, NULL);
        (*env)->SetObjectArrayElement(env, e, 0, ints(env, v->corners, 8));
        (*env)->SetObjectArrayElement(env, e, 1, ints(env, v->size, 2));
        jclass wc = (*env)->GetObjectClass(env, o);
        (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, wc, "startEntries", "([Ljava/lang/String;)V"), f);
        (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, wc, "appendEntry", "([Ljava/lang/Object;)V"), e);
        if ((*env)->ExceptionCheck(env)) return JNI_TRUE;
    }
    return JNI_FALSE;
}

/* --- PortSetRef --- */

JNIEXPORT jlong JNICALL Java_com_cymelia_i2s_PortSetRef_get(JNIEnv *env, jobject self, jlong h, jint i) {
    port *set = P(h);
    if (i < 0 || i >= set->n->m->nout) return 0;
    port *p = galloc(set->g, sizeof(port));
    *p = (port){ set->g, set->n, i };
    return H(p);
}
