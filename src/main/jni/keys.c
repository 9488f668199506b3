/*
 * The native "keys" library: each function gives frame_AppUtils_RQ the Base64 of one address of
 * the content server. The server runs on this machine; its port comes from the environment
 * variable FRAMES_SERVER_PORT, 8089 when unset.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static jstring address(JNIEnv *env, const char *path) {
    const char *port = getenv("FRAMES_SERVER_PORT");
    char plain[512], coded[700];
    size_t n, i, j = 0;
    snprintf(plain, sizeof plain, "http://127.0.0.1:%s/%s", port && *port ? port : "8089", path);
    n = strlen(plain);
    for (i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) plain[i] << 16;
        if (i + 1 < n) v |= (unsigned char) plain[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) plain[i + 2];
        coded[j++] = table[(v >> 18) & 63];
        coded[j++] = table[(v >> 12) & 63];
        coded[j++] = i + 1 < n ? table[(v >> 6) & 63] : '=';
        coded[j++] = i + 2 < n ? table[v & 63] : '=';
    }
    coded[j] = 0;
    return (*env)->NewStringUTF(env, coded);
}

#define KEY(name, path) \
    JNIEXPORT jstring JNICALL Java_com_lanlevio_photo_frames_editor_library_frame_1AppUtils_1RQ_##name( \
            JNIEnv *env, jclass cls) { return address(env, path); }

KEY(scandata, "scan/")
KEY(statusdata, "status")
KEY(catdata, "cat/")
KEY(framedata, "frames/")
KEY(updatedata, "update")
KEY(storedata, "stories")
KEY(storedatathumb, "storythumb/")
KEY(storedatasubthumb, "story/")
KEY(stykerdata, "stickers")
KEY(stykerdatapng, "sticker/")
