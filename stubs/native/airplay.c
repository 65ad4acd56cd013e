/*
 * Stand-in for libairplay, the native protocol engine and mirror renderer, which are not rebuilt.
 * It holds the native methods that the app calls; each prints one line of what it got to stderr
 * and returns plainly. The licence check always refuses: _do_native_verify answers false and
 * _get_native_verify_status answers -1.
 */
#include <jni.h>
#include <stdio.h>

static const char *chars_of(JNIEnv *env, jstring value)
{
    return value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
}

static void release_chars(JNIEnv *env, jstring value, const char *chars)
{
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Prints "method(first)", or "method(first, second)" when a second string is given. */
static void print_strings(const char *method, JNIEnv *env, jstring first, jstring second)
{
    const char *first_chars = chars_of(env, first);
    const char *second_chars = chars_of(env, second);
    fprintf(stderr, "libairplay stand-in: %s(%s%s%s)\n", method, first_chars ? first_chars : "null",
            second_chars ? ", " : "", second_chars ? second_chars : "");
    release_chars(env, first, first_chars);
    release_chars(env, second, second_chars);
}

JNIEXPORT jint JNICALL
Java_com_lanrario_mirror_services_AirplayerService__1set_1airplay_1res(JNIEnv *env, jobject obj, jint flag)
{
    fprintf(stderr, "libairplay stand-in: _set_airplay_res(%d)\n", flag);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_lanrario_mirror_services_AirplayerService__1set_1airplay_1mirror_1only(JNIEnv *env, jobject obj, jint flag)
{
    fprintf(stderr, "libairplay stand-in: _set_airplay_mirror_only(%d)\n", flag);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_lanrario_mirror_services_AirplayerService__1init(JNIEnv *env, jobject obj, jstring name, jstring mac)
{
    print_strings("_init", env, name, mac);
}

JNIEXPORT jboolean JNICALL
Java_com_lanrario_mirror_services_AirplayerService__1do_1native_1verify(JNIEnv *env, jobject obj, jstring name, jstring id)
{
    print_strings("_do_native_verify, refused", env, name, id);
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_lanrario_mirror_services_AirplayerService__1get_1native_1verify_1status(JNIEnv *env, jobject obj)
{
    fprintf(stderr, "libairplay stand-in: _get_native_verify_status() = -1, refused\n");
    return -1;
}

JNIEXPORT void JNICALL
Java_com_lanrario_mirror_services_AirplayerService__1set_1SdCardPath(JNIEnv *env, jobject obj, jstring path)
{
    print_strings("_set_SdCardPath", env, path, NULL);
}

JNIEXPORT void JNICALL
Java_com_lanrario_mirror_services_AirplayerService__1set_1uuid(JNIEnv *env, jobject obj, jstring uuid)
{
    print_strings("_set_uuid", env, uuid, NULL);
}

JNIEXPORT void JNICALL
Java_com_lanrario_mirror_services_AirplayerService__1onServiceDestroyed(JNIEnv *env, jobject obj)
{
    fprintf(stderr, "libairplay stand-in: _onServiceDestroyed()\n");
}

JNIEXPORT jint JNICALL
Java_com_lanrario_mirror_activities_VideoActivity__1setup(JNIEnv *env, jobject obj, jobject surface,
                                                         jstring name, jint width, jint height)
{
    const char *chars = chars_of(env, name);
    fprintf(stderr, "libairplay stand-in: _setup(surface, %s, %d, %d)\n", chars ? chars : "null", width, height);
    release_chars(env, name, chars);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_lanrario_mirror_activities_VideoActivity__1soft_1decoder_1init(JNIEnv *env, jobject obj)
{
    fprintf(stderr, "libairplay stand-in: _soft_decoder_init()\n");
}

JNIEXPORT void JNICALL
Java_com_lanrario_mirror_activities_VideoActivity__1release(JNIEnv *env, jobject obj)
{
    fprintf(stderr, "libairplay stand-in: _release()\n");
}
