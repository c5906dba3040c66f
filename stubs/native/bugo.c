/*
 * Stand-in for the engine's native side of bundle.AssetsManager and bundle.CocosManager.
 * Each manager's root is a folder under java.io.tmpdir (bugo/assets/ and bugo/cocos/, ending in
 * the slash that file names are appended to), made when first asked for. There is no update
 * server, so checking for updates and shared files finds nothing to do. The installed Cocos
 * versions are the numbers in the files src_version and res_version of the Cocos root, 0 while a
 * file is missing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static void root_path(JNIEnv *env, const char *name, char *path, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring tmpdir = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property,
            (*env)->NewStringUTF(env, "java.io.tmpdir"));
    const char *dir = (*env)->GetStringUTFChars(env, tmpdir, NULL);
    snprintf(path, size, "%s/bugo", dir);
    mkdir(path, 0755);
    snprintf(path, size, "%s/bugo/%s/", dir, name);
    mkdir(path, 0755);
    (*env)->ReleaseStringUTFChars(env, tmpdir, dir);
}

static jstring new_root(JNIEnv *env, const char *name) {
    char path[4096];
    root_path(env, name, path, sizeof(path));
    return (*env)->NewStringUTF(env, path);
}

static jint read_version(JNIEnv *env, const char *file) {
    char path[4096];
    int version = 0;
    root_path(env, "cocos", path, sizeof(path));
    strncat(path, file, sizeof(path) - strlen(path) - 1);
    FILE *in = fopen(path, "r");
    if (in != NULL) {
        if (fscanf(in, "%d", &version) != 1) {
            version = 0;
        }
        fclose(in);
    }
    return version;
}

JNIEXPORT void JNICALL Java_com_netease_bugo_sdk_bundle_AssetsManager_nativeInit(JNIEnv *env, jobject self) {
    char path[4096];
    root_path(env, "assets", path, sizeof(path));
}

JNIEXPORT void JNICALL Java_com_netease_bugo_sdk_bundle_AssetsManager_nativeCheckUpdate(JNIEnv *env, jobject self) {
}

JNIEXPORT jstring JNICALL Java_com_netease_bugo_sdk_bundle_AssetsManager_nativeRootPath(JNIEnv *env, jobject self) {
    return new_root(env, "assets");
}

JNIEXPORT void JNICALL Java_com_netease_bugo_sdk_bundle_AssetsManager_nativeCheckSharedFiles(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_netease_bugo_sdk_bundle_CocosManager_nativeInit(JNIEnv *env, jobject self) {
    char path[4096];
    root_path(env, "cocos", path, sizeof(path));
}

JNIEXPORT void JNICALL Java_com_netease_bugo_sdk_bundle_CocosManager_nativeCheckUpdate(JNIEnv *env, jobject self) {
}

JNIEXPORT jstring JNICALL Java_com_netease_bugo_sdk_bundle_CocosManager_nativeRootPath(JNIEnv *env, jobject self) {
    return new_root(env, "cocos");
}

JNIEXPORT void JNICALL Java_com_netease_bugo_sdk_bundle_CocosManager_nativeCheckSharedFiles(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL Java_com_netease_bugo_sdk_bundle_CocosManager_nativeGetInstalledSrcVersionCode(JNIEnv *env, jobject self) {
    return read_version(env, "src_version");
}

JNIEXPORT jint JNICALL Java_com_netease_bugo_sdk_bundle_CocosManager_nativeGetInstalledResVersionCode(JNIEnv *env, jobject self) {
    return read_version(env, "res_version");
}
