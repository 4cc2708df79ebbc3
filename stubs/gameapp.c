/*
 * Stand-in for libgameapp, the game's native engine (C++), which is not part of this project.
 * It renders nothing and plays no game: each native method of GameRenderer prints its name and
 * arguments on one line to stdout (flushed), appends the same line to the file named by the
 * environment variable GAMEAPP_LOG when it is set, and returns a default.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_galsalix_cos_id_GameRenderer.h"

#define FN(name) Java_com_galsalix_cos_id_GameRenderer_##name

static void say(const char *fmt, ...)
{
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);

	printf("gameapp: %s\n", line);
	fflush(stdout);

	const char *path = getenv("GAMEAPP_LOG");
	if (path != NULL && *path != '\0') {
		FILE *log = fopen(path, "a");
		if (log != NULL) {
			fprintf(log, "%s\n", line);
			fclose(log);
		}
	}
}

/* a Java string as text, written into buf */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "null";
	const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", utf);
	(*env)->ReleaseStringUTFChars(env, s, utf);
	return buf;
}

/* the first elements of an int or float array as [a,b,...], with the length when it is longer */
#define ARRAY_TEXT(name, jarray, jtype, Type, fmt, cast) \
	static const char *name(JNIEnv *env, jarray a, char *buf, size_t size) \
	{ \
		if (a == NULL) \
			return "null"; \
		jsize n = (*env)->GetArrayLength(env, a); \
		jtype *v = (*env)->Get##Type##ArrayElements(env, a, NULL); \
		size_t len = snprintf(buf, size, "["); \
		for (jsize i = 0; i < n && i < 8 && len < size; i++) \
			len += snprintf(buf + len, size - len, i ? "," fmt : fmt, cast v[i]); \
		if (len < size) \
			snprintf(buf + len, size - len, n > 8 ? ",...](%d)" : "]", (int) n); \
		(*env)->Release##Type##ArrayElements(env, a, v, JNI_ABORT); \
		return buf; \
	}

ARRAY_TEXT(ints, jintArray, jint, Int, "%d", (int))
ARRAY_TEXT(floats, jfloatArray, jfloat, Float, "%.1f", (double))

#define NOARGS(name) \
	JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject self) { say(#name "()"); }
#define STRARG(name) \
	JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject self, jstring s) \
	{ char b[512]; say(#name "(%s)", str(env, s, b, sizeof b)); }

NOARGS(initGame)
NOARGS(onResume)
NOARGS(onPause)
NOARGS(onStop)
NOARGS(renderFrame)
NOARGS(releaseGame)
NOARGS(setChatCancel)
NOARGS(setUserHead)
NOARGS(OnMotionOver)
NOARGS(kaolaAccounttt)
NOARGS(kaolaLogout)
NOARGS(payKorTsUnlock)

STRARG(setFilesDir)
STRARG(setCacheDir)
STRARG(setSDCardDir)
STRARG(setApkFile)
STRARG(setEditResult)
STRARG(sendChatMsg)
STRARG(payKorTsComplete)

JNIEXPORT void JNICALL FN(resizeWindow)(JNIEnv *env, jobject self, jint width, jint height)
{
	say("resizeWindow(%d,%d)", (int) width, (int) height);
}

JNIEXPORT void JNICALL FN(setLanguage)(JNIEnv *env, jobject self, jint language)
{
	say("setLanguage(%d)", (int) language);
}

JNIEXPORT void JNICALL FN(onTouchDown)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y, jint action)
{
	say("onTouchDown(%d,%.1f,%.1f,%d)", (int) id, (double) x, (double) y, (int) action);
}

JNIEXPORT void JNICALL FN(onTouchMove)(JNIEnv *env, jobject self, jint count, jfloatArray xs,
		jfloatArray ys, jintArray ids)
{
	char bx[256], by[256], bi[256];
	say("onTouchMove(%d,%s,%s,%s)", (int) count, floats(env, xs, bx, sizeof bx),
			floats(env, ys, by, sizeof by), ints(env, ids, bi, sizeof bi));
}

JNIEXPORT void JNICALL FN(onTouchUp)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y, jint action)
{
	say("onTouchUp(%d,%.1f,%.1f,%d)", (int) id, (double) x, (double) y, (int) action);
}

JNIEXPORT void JNICALL FN(onKeyDown)(JNIEnv *env, jobject self, jint keyCode)
{
	say("onKeyDown(%d)", (int) keyCode);
}

JNIEXPORT void JNICALL FN(onNativeImageLoaded)(JNIEnv *env, jobject self, jint width, jint height,
		jintArray pixels)
{
	char b[256];
	say("onNativeImageLoaded(%d,%d,%s)", (int) width, (int) height, ints(env, pixels, b, sizeof b));
}

JNIEXPORT jboolean JNICALL FN(sendGgMsg)(JNIEnv *env, jobject self, jstring pId, jstring oId, jstring ggUrl)
{
	char b1[256], b2[256], b3[512];
	say("sendGgMsg(%s,%s,%s)", str(env, pId, b1, sizeof b1), str(env, oId, b2, sizeof b2),
			str(env, ggUrl, b3, sizeof b3));
	return JNI_FALSE;
}

JNIEXPORT void JNICALL FN(kaolaAccount)(JNIEnv *env, jobject self, jstring openid, jstring token)
{
	char b1[256], b2[256];
	say("kaolaAccount(%s,%s)", str(env, openid, b1, sizeof b1), str(env, token, b2, sizeof b2));
}
