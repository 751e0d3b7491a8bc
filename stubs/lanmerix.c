/* Stand-in for liblanmerix.so, the game's native engine, which is not part of this project.
 * It does no game logic and calls nothing back: each native method prints one line on stderr
 * and keeps the call (name, arguments, thread name) in order, for EngineCalls.take(). */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static char kept[1 << 16];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void keep(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	int n = vsnprintf(line, 768, format, args);
	va_end(args);
	jclass thread = (*env)->FindClass(env, "java/lang/Thread");
	jobject current = (*env)->CallStaticObjectMethod(env, thread,
		(*env)->GetStaticMethodID(env, thread, "currentThread", "()Ljava/lang/Thread;"));
	jstring name = (*env)->CallObjectMethod(env, current,
		(*env)->GetMethodID(env, thread, "getName", "()Ljava/lang/String;"));
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(line + (n < 768 ? n : 767), 256, " on %s\n", chars);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	fprintf(stderr, "lanmerix: %s", line);
	pthread_mutex_lock(&lock);
	if (strlen(kept) + strlen(line) < sizeof kept)
		strcat(kept, line);
	pthread_mutex_unlock(&lock);
}

#define CALL(class, name) JNIEXPORT void JNICALL Java_com_lanmerix_fortress_##class##_##name
#define STR(s) (*env)->GetStringUTFChars(env, s, NULL)

CALL(FortressActivity, CallNativeExit)(JNIEnv *env, jclass c) { keep(env, "CallNativeExit()"); }
CALL(FortressActivity, nativeDone)(JNIEnv *env, jclass c) { keep(env, "nativeDone()"); }
CALL(FortressActivity, nativePause)(JNIEnv *env, jclass c) { keep(env, "nativePause()"); }
CALL(FortressActivity, nativeResume)(JNIEnv *env, jclass c) { keep(env, "nativeResume()"); }
CALL(FortressActivity, PurchaseSuccess)(JNIEnv *env, jclass c, jint subject)
{
	keep(env, "PurchaseSuccess(%d)", subject);
}
CALL(FortressActivity, nativeSetPaths)(JNIEnv *env, jclass c, jstring apk, jstring data, jstring lang)
{
	keep(env, "nativeSetPaths(%s, %s, %s)", STR(apk), STR(data), STR(lang));
}
CALL(DemoGLSurfaceView, nativeInit)(JNIEnv *env, jclass c, jint w, jint h)
{
	keep(env, "nativeInit(%d, %d)", w, h);
}
CALL(DemoGLSurfaceView, nativeRender)(JNIEnv *env, jclass c) { keep(env, "nativeRender()"); }
CALL(DemoGLSurfaceView, nativeTouch)(JNIEnv *env, jclass c, jint action, jfloat x, jfloat y)
{
	keep(env, "nativeTouch(%d, %.1f, %.1f)", action, x, y);
}

JNIEXPORT jstring JNICALL Java_com_lanmerix_enginestub_EngineCalls_take(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	jstring calls = (*env)->NewStringUTF(env, kept);
	kept[0] = 0;
	pthread_mutex_unlock(&lock);
	return calls;
}
