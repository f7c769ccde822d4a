/*
 * Stand-in for libschp, the game's native engine, which is not rebuilt here. It implements each
 * native method that the Java side declares and does no game work: every call reports itself,
 * with its arguments, through the game's own callback SCHP.DebugLog (tag "Solsatra"), so that a
 * run shows what reached the engine. nativeCanInterrupt always allows a pause; the sound counts
 * are those of the install manifest (raw_000..raw_680, one instance each).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define TOTAL_SOUNDS 681
#define SOUNDS_OF_SAME_INSTANCE 1

#define FN(cls, name) Java_com_solsatra_android_GAND_GloftSCHP_##cls##_##name

static void report(JNIEnv *env, const char *fmt, ...)
{
	char line[512];
	va_list args;
	jclass game;
	jmethodID debugLog;
	jstring text;

	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	game = (*env)->FindClass(env, "com/solsatra/android/GAND/GloftSCHP/SCHP");
	if (game == NULL)
		return;
	debugLog = (*env)->GetStaticMethodID(env, game, "DebugLog", "(Ljava/lang/String;)V");
	text = (*env)->NewStringUTF(env, line);
	if (debugLog != NULL && text != NULL)
		(*env)->CallStaticVoidMethod(env, game, debugLog, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, game);
}

/* Reports a Java string argument, null included. */
static void reportString(JNIEnv *env, const char *name, jstring value)
{
	const char *chars;

	if (value == NULL) {
		report(env, "engine: %s=null", name);
		return;
	}
	chars = (*env)->GetStringUTFChars(env, value, NULL);
	report(env, "engine: %s=%s", name, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

/* SCHP */

JNIEXPORT void JNICALL FN(SCHP, nativeAccelerator)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	report(env, "engine: nativeAccelerator %.2f %.2f %.2f", x, y, z);
}

JNIEXPORT void JNICALL FN(SCHP, nativeOrientation)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
	report(env, "engine: nativeOrientation %.2f %.2f %.2f", x, y, z);
}

JNIEXPORT void JNICALL FN(SCHP, nativeOnKeyDown)(JNIEnv *env, jclass cls, jint keyCode)
{
	report(env, "engine: nativeOnKeyDown %d", keyCode);
}

JNIEXPORT void JNICALL FN(SCHP, nativeOnKeyUp)(JNIEnv *env, jclass cls, jint keyCode)
{
	report(env, "engine: nativeOnKeyUp %d", keyCode);
}

JNIEXPORT jint JNICALL FN(SCHP, nativeCanInterrupt)(JNIEnv *env, jclass cls)
{
	report(env, "engine: nativeCanInterrupt");
	return 1;
}

JNIEXPORT void JNICALL FN(SCHP, nativeInit)(JNIEnv *env, jclass cls)
{
	report(env, "engine: SCHP.nativeInit");
}

JNIEXPORT void JNICALL FN(SCHP, nativeGetInfo)(JNIEnv *env, jclass cls, jstring country, jstring udid, jstring deviceType, jstring deviceFW)
{
	report(env, "engine: nativeGetInfo");
	reportString(env, "country", country);
	reportString(env, "udid", udid);
	reportString(env, "deviceType", deviceType);
	reportString(env, "deviceFW", deviceFW);
}

/* GameRenderer */

JNIEXPORT void JNICALL FN(GameRenderer, nativeInit)(JNIEnv *env, jclass cls, jint motoType, jint width, jint height, jint language)
{
	report(env, "engine: GameRenderer.nativeInit %d %d %d %d", motoType, width, height, language);
}

JNIEXPORT void JNICALL FN(GameRenderer, nativeResize)(JNIEnv *env, jclass cls, jint width, jint height)
{
	report(env, "engine: nativeResize %d %d", width, height);
}

JNIEXPORT void JNICALL FN(GameRenderer, nativeRender)(JNIEnv *env, jclass cls)
{
	report(env, "engine: nativeRender");
}

JNIEXPORT void JNICALL FN(GameRenderer, nativeDone)(JNIEnv *env, jclass cls)
{
	report(env, "engine: nativeDone");
}

/* GameGLSurfaceView */

JNIEXPORT void JNICALL FN(GameGLSurfaceView, nativePause)(JNIEnv *env, jclass cls)
{
	report(env, "engine: nativePause");
}

JNIEXPORT void JNICALL FN(GameGLSurfaceView, nativeResume)(JNIEnv *env, jclass cls)
{
	report(env, "engine: nativeResume");
}

JNIEXPORT void JNICALL FN(GameGLSurfaceView, nativeOnTouch)(JNIEnv *env, jclass cls, jint type, jint x, jint y, jint finger)
{
	report(env, "engine: nativeOnTouch %d %d %d %d", type, x, y, finger);
}

/* GLMediaPlayer */

JNIEXPORT void JNICALL FN(GLMediaPlayer, nativeInit)(JNIEnv *env, jclass cls, jint maxNumberOfSound)
{
	report(env, "engine: GLMediaPlayer.nativeInit %d", maxNumberOfSound);
}

JNIEXPORT jint JNICALL FN(GLMediaPlayer, nativeGetTotalSounds)(JNIEnv *env, jclass cls)
{
	report(env, "engine: nativeGetTotalSounds");
	return TOTAL_SOUNDS;
}

JNIEXPORT jint JNICALL FN(GLMediaPlayer, nativeGetTotalSoundsOfSameInstance)(JNIEnv *env, jclass cls)
{
	report(env, "engine: nativeGetTotalSoundsOfSameInstance");
	return SOUNDS_OF_SAME_INSTANCE;
}

JNIEXPORT void JNICALL FN(GLMediaPlayer, nativeSetStopOnMusic)(JNIEnv *env, jclass cls, jint soundIdx)
{
	report(env, "engine: nativeSetStopOnMusic %d", soundIdx);
}
