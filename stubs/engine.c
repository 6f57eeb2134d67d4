/*
 * Stand-in for the game's native engine, libgame. It is not the engine: it only binds Game's
 * natives, reports each call and its arguments through Game.PrintDebug as "engine: ...", and
 * answers what Game waits for (the pause may go on, the gamepad and touchpad are taken).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define GAME(name) Java_com_solsatra_android_ANMP_GloftTTHM_Game_##name

static void report(JNIEnv *env, jclass game, const char *format, ...)
{
  char message[256];
  va_list args;
  va_start(args, format);
  vsnprintf(message, sizeof message, format, args);
  va_end(args);
  jmethodID printDebug = (*env)->GetStaticMethodID(env, game, "PrintDebug", "(Ljava/lang/String;)V");
  (*env)->CallStaticVoidMethod(env, game, printDebug, (*env)->NewStringUTF(env, message));
}

JNIEXPORT jint JNICALL GAME(nativeCanInterrupt)(JNIEnv *env, jclass game)
{
  report(env, game, "engine: nativeCanInterrupt()");
  return 1;
}

JNIEXPORT void JNICALL GAME(nativeInit)(JNIEnv *env, jclass game)
{
  report(env, game, "engine: nativeInit()");
}

JNIEXPORT void JNICALL GAME(nativeOnGamePadOpen)(JNIEnv *env, jclass game, jint navigationHidden)
{
  report(env, game, "engine: nativeOnGamePadOpen(%d)", navigationHidden);
}

JNIEXPORT void JNICALL GAME(nativeOnKeyDown)(JNIEnv *env, jclass game, jint keyCode)
{
  report(env, game, "engine: nativeOnKeyDown(%d)", keyCode);
}

JNIEXPORT void JNICALL GAME(nativeOnKeyUp)(JNIEnv *env, jclass game, jint keyCode)
{
  report(env, game, "engine: nativeOnKeyUp(%d)", keyCode);
}

JNIEXPORT void JNICALL GAME(nativeOnTerminate)(JNIEnv *env, jclass game)
{
  report(env, game, "engine: nativeOnTerminate()");
}

JNIEXPORT void JNICALL GAME(nativeSetAndroidKeyCodes)(JNIEnv *env, jclass game, jint backKey, jint menuKey)
{
  report(env, game, "engine: nativeSetAndroidKeyCodes(%d, %d)", backKey, menuKey);
}

JNIEXPORT void JNICALL GAME(nativeSetDeviceHandlesScrOrientation)(JNIEnv *env, jclass game, jint handles)
{
  report(env, game, "engine: nativeSetDeviceHandlesScrOrientation(%d)", handles);
}

JNIEXPORT jboolean JNICALL GAME(nativeSetPhoneSupportGamepad)(JNIEnv *env, jclass game, jint supported)
{
  report(env, game, "engine: nativeSetPhoneSupportGamepad(%d)", supported);
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL GAME(processTouchpadAsPointer)(JNIEnv *env, jclass game, jint mode, jobject parent, jboolean enable)
{
  report(env, game, "engine: processTouchpadAsPointer(%d, %s)", mode, enable ? "true" : "false");
  return JNI_TRUE;
}

JNIEXPORT void JNICALL GAME(nativeResize)(JNIEnv *env, jclass game, jint width, jint height)
{
  report(env, game, "engine: nativeResize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL GAME(nativeRender)(JNIEnv *env, jclass game)
{
  report(env, game, "engine: nativeRender()");
}

JNIEXPORT void JNICALL GAME(nativeOnTouch)(JNIEnv *env, jclass game, jint action, jint x, jint y)
{
  report(env, game, "engine: nativeOnTouch(%d, %d, %d)", action, x, y);
}

JNIEXPORT void JNICALL GAME(nativeOnSensorChanged)(JNIEnv *env, jclass game, jfloat x, jfloat y, jfloat z)
{
  report(env, game, "engine: nativeOnSensorChanged(%g, %g, %g)", x, y, z);
}
