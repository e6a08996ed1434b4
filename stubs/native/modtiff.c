/*
 * Stands in for the app's native TIFF module (libmodtiff.so, loaded after libtiff.so by the static
 * block of net.ixvelix.webdisk.utils.ImageUtil), which is not in the tree. It implements exactly the
 * native methods of ImageUtil by handing on to the system libtiff (Debian's libtiff-dev).
 * State is global: tiffOpen keeps one page open, and the calls without a file argument act on it.
 * tiffGetBytes returns the page as ARGB ints, top row first, as Bitmap.createBitmap(int[], ...) takes.
 */
#include <jni.h>
#include <stdint.h>
#include <tiffio.h>

static TIFF *tif;
static uint32_t width, height;

JNIEXPORT void JNICALL Java_net_ixvelix_webdisk_utils_ImageUtil_tiffClose(JNIEnv *env, jclass cls)
{
	if (tif) {
		TIFFClose(tif);
		tif = NULL;
	}
	width = height = 0;
}

/* Opens page (0-based) of file; 0 on success, -1 when the file or page cannot be read. */
JNIEXPORT jint JNICALL Java_net_ixvelix_webdisk_utils_ImageUtil_tiffOpen(JNIEnv *env, jclass cls, jstring file, jint page)
{
	const char *path;

	Java_net_ixvelix_webdisk_utils_ImageUtil_tiffClose(env, cls);
	path = (*env)->GetStringUTFChars(env, file, NULL);
	if (!path)
		return -1;
	tif = TIFFOpen(path, "r");
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (!tif)
		return -1;
	if (!TIFFSetDirectory(tif, (tdir_t) page)) {
		Java_net_ixvelix_webdisk_utils_ImageUtil_tiffClose(env, cls);
		return -1;
	}
	TIFFGetField(tif, TIFFTAG_IMAGEWIDTH, &width);
	TIFFGetField(tif, TIFFTAG_IMAGELENGTH, &height);
	return 0;
}

JNIEXPORT jint JNICALL Java_net_ixvelix_webdisk_utils_ImageUtil_tiffGetWidth(JNIEnv *env, jclass cls)
{
	return (jint) width;
}

JNIEXPORT jint JNICALL Java_net_ixvelix_webdisk_utils_ImageUtil_tiffGetHeight(JNIEnv *env, jclass cls)
{
	return (jint) height;
}

/* The open page as ARGB pixels, or null when no page is open or it cannot be decoded. */
JNIEXPORT jintArray JNICALL Java_net_ixvelix_webdisk_utils_ImageUtil_tiffGetBytes(JNIEnv *env, jclass cls)
{
	jsize n;
	uint32_t *raster;
	jintArray result;
	jsize i;

	if (!tif)
		return NULL;
	n = (jsize) width * (jsize) height;
	raster = (uint32_t *) _TIFFmalloc((tmsize_t) n * sizeof(uint32_t));
	if (!raster)
		return NULL;
	if (!TIFFReadRGBAImageOriented(tif, width, height, raster, ORIENTATION_TOPLEFT, 0)) {
		_TIFFfree(raster);
		return NULL;
	}
	/* libtiff packs ABGR (R in the low byte); Android wants ARGB. */
	for (i = 0; i < n; i++) {
		uint32_t p = raster[i];
		raster[i] = (p & 0xFF00FF00u) | ((p & 0xFFu) << 16) | ((p >> 16) & 0xFFu);
	}
	result = (*env)->NewIntArray(env, n);
	if (result)
		(*env)->SetIntArrayRegion(env, result, 0, n, (const jint *) raster);
	_TIFFfree(raster);
	return result;
}

/* Number of pages (directories) in file; 0 when it cannot be opened. */
JNIEXPORT jint JNICALL Java_net_ixvelix_webdisk_utils_ImageUtil_tiffNumberOfFrames(JNIEnv *env, jclass cls, jstring file)
{
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	TIFF *t;
	jint count = 0;

	if (!path)
		return 0;
	t = TIFFOpen(path, "r");
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (!t)
		return 0;
	count = (jint) TIFFNumberOfDirectories(t);
	TIFFClose(t);
	return count;
}
