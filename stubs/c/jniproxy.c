/*
 * STAND-IN for the second game's native engine (libjniproxy), which is not part of this source.
 * It runs no game: init accepts any library folder (null too, as on Robolectric) and answers 0,
 * and every call it gets is only reported through MainActivity.trace, so a run shows what
 * reached the engine.
 */
#include <jni.h>
#include <stdio.h>

#define NATIVE(name) Java_com_valvirio_android_1googleplay_finalfantasy2_MainActivity_##name

static void trace(JNIEnv *env, jclass cls, const char *text)
{
	jmethodID method = (*env)->GetStaticMethodID(env, cls, "trace", "(Ljava/lang/String;)V");
	if (method != NULL) {
		(*env)->CallStaticVoidMethod(env, cls, method, (*env)->NewStringUTF(env, text));
	}
}

JNIEXPORT jint JNICALL NATIVE(init)(JNIEnv *env, jobject self, jstring libPath)
{
	trace(env, (*env)->GetObjectClass(env, self), "engine init");
	return 0;
}

JNIEXPORT void JNICALL NATIVE(render)(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL NATIVE(pause)(JNIEnv *env, jobject self)
{
	trace(env, (*env)->GetObjectClass(env, self), "engine pause");
}

JNIEXPORT void JNICALL NATIVE(resume)(JNIEnv *env, jobject self)
{
	trace(env, (*env)->GetObjectClass(env, self), "engine resume");
}

JNIEXPORT void JNICALL NATIVE(quit)(JNIEnv *env, jobject self)
{
	trace(env, (*env)->GetObjectClass(env, self), "engine quit");
}

JNIEXPORT void JNICALL NATIVE(touch)(JNIEnv *env, jobject self, jint type, jint size,
	jfloat x1, jfloat y1, jfloat x2, jfloat y2)
{
	char text[160];
	snprintf(text, sizeof text, "engine touch %d %d %.3f %.3f %.3f %.3f", type, size, x1, y1, x2, y2);
	trace(env, (*env)->GetObjectClass(env, self), text);
}

JNIEXPORT void JNICALL NATIVE(encode)(JNIEnv *env, jclass cls, jbyteArray data, jint kind)
{
}

JNIEXPORT void JNICALL NATIVE(encodeGP)(JNIEnv *env, jclass cls, jbyteArray data, jint kind)
{
}
