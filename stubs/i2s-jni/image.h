/*
 * Stand-in for the native image engine libi2s-jni.so: the file side of its modules (a JPEG's size
 * from its header, PDF and TIFF writers), as the app's imageprocess tasks use them.
 */
#include <stddef.h>

typedef struct { unsigned char *data; size_t len; int w, h, comps, owned; } image;

int read_file(const char *path, unsigned char **data, size_t *len);
int image_read(const char *path, image *img);
void image_free(image *img);
int pdf_write(const char *path, const image *img, int append, int mediafit);
int tif_write(const char *path, const image *img, int append, int mediafit);
