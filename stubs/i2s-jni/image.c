/*
 * Stand-in for the native image engine libi2s-jni.so: the file side of its modules. A JPEG is
 * never decoded: its size comes from its frame header. writepdf keeps each page's JPEG as is
 * (DCTDecode); writetif writes a blank bilevel page of the JPEG's size. With append each adds a
 * page to the file it wrote before.
 */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include "image.h"

int read_file(const char *path, unsigned char **data, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return 1;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    *data = malloc(n > 0 ? n : 1);
    *len = n > 0 ? fread(*data, 1, n, f) : 0;
    fclose(f);
    return 0;
}

/* Width, height and components from the first SOFn marker segment. */
static int jpeg_size(const unsigned char *d, size_t n, image *img) {
    size_t i = 2;
    if (n < 4 || d[0] != 0xFF || d[1] != 0xD8) return 1;
    while (i + 4 <= n && d[i] == 0xFF) {
        int m = d[i + 1];
        if (m == 0xFF) { i++; continue; }
        if (m == 0x01 || (m >= 0xD0 && m <= 0xD7)) { i += 2; continue; }
        if (m == 0xDA || m == 0xD9) return 1;
        if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
            if (i + 9 >= n) return 1;
            img->h = d[i + 5] << 8 | d[i + 6];
            img->w = d[i + 7] << 8 | d[i + 8];
            img->comps = d[i + 9];
            return img->w <= 0 || img->h <= 0 || (img->comps != 1 && img->comps != 3 && img->comps != 4);
        }
        i += 2 + (d[i + 2] << 8 | d[i + 3]);
    }
    return 1;
}

int image_read(const char *path, image *img) {
    memset(img, 0, sizeof *img);
    if (read_file(path, &img->data, &img->len)) return 1;
    img->owned = 1;
    if (jpeg_size(img->data, img->len, img)) {
        image_free(img);
        return 1;
    }
    return 0;
}

void image_free(image *img) {
    if (img->owned) free(img->data);
    img->data = NULL;
    img->owned = 0;
}

/* --- PDF: catalog, pages, then per page: page, image XObject, content stream --- */

static const char *space(int comps) {
    return comps == 1 ? "DeviceGray" : comps == 4 ? "DeviceCMYK" : "DeviceRGB";
}

#define IMG_DICT "/Type /XObject /Subtype /Image /Width %d /Height %d /ColorSpace /%s " \
                 "/BitsPerComponent 8 /Filter /DCTDecode /Length %zu >>\nstream\n"

/* The pages of a PDF this file wrote: each image's JPEG, found by its dictionary. */
static int pdf_pages(unsigned char *d, size_t n, image *pages, int max) {
    int np = 0;
    unsigned char *p = d, *end = d + n;
    const char *key = "/Type /XObject /Subtype /Image ";
    while (np < max && (p = memmem(p, end - p, key, strlen(key)))) {
        image *pg = &pages[np];
        char cs[16];
        int off = 0;
        memset(pg, 0, sizeof *pg);
        if (sscanf((char *)p, "/Type /XObject /Subtype /Image /Width %d /Height %d /ColorSpace /%15s "
                   "/BitsPerComponent 8 /Filter /DCTDecode /Length %zu >>\nstream\n%n",
                   &pg->w, &pg->h, cs, &pg->len, &off) < 4 || !off || p + off + pg->len > end)
            return -1;
        pg->data = p + off;
        pg->comps = !strcmp(cs, "DeviceGray") ? 1 : !strcmp(cs, "DeviceCMYK") ? 4 : 3;
        p += off + pg->len;
        np++;
    }
    return np;
}

int pdf_write(const char *path, const image *img, int append, int mediafit) {
    image pages[256];
    unsigned char *old = NULL;
    size_t oldlen;
    int np = 0;
    if (append && !read_file(path, &old, &oldlen) && oldlen) {
        np = pdf_pages(old, oldlen, pages, 255);
        if (np <= 0 || memcmp(old, "%PDF-", 5)) {
            free(old);
            return 1;
        }
    }
    pages[np++] = *img;
    FILE *f = fopen(path, "wb");
    if (!f) {
        free(old);
        return 1;
    }
    int nobj = 3 + 3 * np;
    long *off = calloc(nobj, sizeof(long));
    fprintf(f, "%%PDF-1.4\n%%\xE2\xE3\xCF\xD3\n");
    off[1] = ftell(f);
    fprintf(f, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
    off[2] = ftell(f);
    fprintf(f, "2 0 obj\n<< /Type /Pages /Count %d /Kids [", np);
    for (int i = 0; i < np; i++) fprintf(f, " %d 0 R", 3 + 3 * i);
    fprintf(f, " ] >>\nendobj\n");
    for (int i = 0; i < np; i++) {
        const image *pg = &pages[i];
        int o = 3 + 3 * i;
        /* mediafit: an A4 page with the image fitted and centred; else the image at 72 dpi */
        double mw = mediafit ? 595 : pg->w, mh = mediafit ? 842 : pg->h;
        double s = mw / pg->w < mh / pg->h ? mw / pg->w : mh / pg->h;
        char content[128];
        int clen = snprintf(content, sizeof content, "q %.2f 0 0 %.2f %.2f %.2f cm /Im0 Do Q\n",
                            pg->w * s, pg->h * s, (mw - pg->w * s) / 2, (mh - pg->h * s) / 2);
        off[o] = ftell(f);
        fprintf(f, "%d 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.0f %.0f] "
                "/Resources << /XObject << /Im0 %d 0 R >> >> /Contents %d 0 R >>\nendobj\n",
                o, mw, mh, o + 1, o + 2);
        off[o + 1] = ftell(f);
        fprintf(f, "%d 0 obj\n<< " IMG_DICT, o + 1, pg->w, pg->h, space(pg->comps), pg->len);
        fwrite(pg->data, 1, pg->len, f);
        fprintf(f, "\nendstream\nendobj\n");
        off[o + 2] = ftell(f);
        fprintf(f, "%d 0 obj\n<< /Length %d >>\nstream\n%sendstream\nendobj\n", o + 2, clen, content);
    }
    long xref = ftell(f);
    fprintf(f, "xref\n0 %d\n0000000000 65535 f \n", nobj);
    for (int i = 1; i < nobj; i++) fprintf(f, "%010ld 00000 n \n", off[i]);
    fprintf(f, "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%ld\n%%%%EOF\n", nobj, xref);
    free(off);
    free(old);
    return fclose(f) != 0;
}

/* --- TIFF (little-endian): one IFD per page, chained; a page is an uncompressed 1-bit strip --- */

static void put16(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; }
static void put32(unsigned char *p, uint32_t v) { put16(p, v & 0xFFFF); put16(p + 2, v >> 16); }
static uint32_t get32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }

int tif_write(const char *path, const image *img, int append, int mediafit) {
    unsigned char b[16];
    long link = 4, base;
    FILE *f = append ? fopen(path, "r+b") : NULL;
    if (f) {
        /* find the last IFD: its next-IFD offset is where the new page is linked in */
        uint32_t ifd;
        if (fread(b, 1, 8, f) != 8 || memcmp(b, "II*\0", 4)) { fclose(f); return 1; }
        for (ifd = get32(b + 4); ifd; ifd = get32(b)) {
            if (fseek(f, ifd, SEEK_SET) || fread(b, 1, 2, f) != 2) { fclose(f); return 1; }
            link = ifd + 2 + 12L * (b[0] | b[1] << 8);
            if (fseek(f, link, SEEK_SET) || fread(b, 1, 4, f) != 4) { fclose(f); return 1; }
        }
        fseek(f, 0, SEEK_END);
        if (ftell(f) & 1) fputc(0, f);
    } else {
        if (!(f = fopen(path, "wb"))) return 1;
        fwrite("II*\0\0\0\0\0", 1, 8, f);
    }
    base = ftell(f);
    /* mediafit: a resolution that fits the page on A4; else 72 dpi */
    uint32_t res = 72;
    if (mediafit) {
        double r = img->w / 8.27 > img->h / 11.69 ? img->w / 8.27 : img->h / 11.69;
        res = (uint32_t)(r + 0.999);
    }
    uint32_t row = (img->w + 7) / 8, strip = base + 2 + 12 * 12 + 4 + 16;
    const uint32_t tags[12][3] = {  /* tag, type (3 short, 4 long, 5 rational), value */
        { 256, 4, img->w }, { 257, 4, img->h }, { 258, 3, 1 }, { 259, 3, 1 }, { 262, 3, 0 },
        { 273, 4, strip }, { 277, 3, 1 }, { 278, 4, img->h }, { 279, 4, row * img->h },
        { 282, 5, base + 2 + 12 * 12 + 4 }, { 283, 5, base + 2 + 12 * 12 + 4 + 8 }, { 296, 3, 2 },
    };
    put16(b, 12);
    fwrite(b, 1, 2, f);
    for (int i = 0; i < 12; i++) {
        put16(b, tags[i][0]);
        put16(b + 2, tags[i][1]);
        put32(b + 4, 1);
        put32(b + 8, 0);
        if (tags[i][1] == 3) put16(b + 8, tags[i][2]); else put32(b + 8, tags[i][2]);
        fwrite(b, 1, 12, f);
    }
    put32(b, 0);
    put32(b + 4, res); put32(b + 8, 1); put32(b + 12, res);
    fwrite(b, 1, 16, f);
    put32(b, 1);
    fwrite(b, 1, 4, f);
    /* WhiteIsZero: zero bytes are a white page */
    unsigned char *zeros = calloc(row, 1);
    for (int y = 0; y < img->h; y++) fwrite(zeros, 1, row, f);
    free(zeros);
    put32(b, base);
    fseek(f, link, SEEK_SET);
    fwrite(b, 1, 4, f);
    return fclose(f) != 0;
}
