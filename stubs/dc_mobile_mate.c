/*
 * Stand-in for the card reader's native library dc_mobile_mate (a device, not rebuilt here).
 * It implements only the natives that the project's Java calls, and plays a reader with a card in
 * it: the card is the text file that the environment variable DC_READER_CARD names, one line per
 * native, "name=reply", read afresh at each call. A native answers the reply under its own name;
 * with no file or no line it answers as a reader without a card, in the form its caller reads as
 * a failure.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The reply under name in the card file, or NULL; the caller frees it. */
static char *card_reply(const char *name) {
    const char *path = getenv("DC_READER_CARD");
    FILE *file = path ? fopen(path, "r") : NULL;
    char *line = NULL, *reply = NULL;
    size_t capacity = 0, length = strlen(name);
    ssize_t read;
    if (!file) {
        return NULL;
    }
    while (!reply && (read = getline(&line, &capacity, file)) >= 0) {
        while (read > 0 && (line[read - 1] == '\n' || line[read - 1] == '\r')) {
            line[--read] = '\0';
        }
        if (strncmp(line, name, length) == 0 && line[length] == '=') {
            reply = strdup(line + length + 1);
        }
    }
    free(line);
    fclose(file);
    return reply;
}

/* The reply under name as a Java string, or no_card (a Java null when no_card is NULL). */
static jstring answer(JNIEnv *env, const char *name, const char *no_card) {
    char *reply = card_reply(name);
    const char *text = reply ? reply : no_card;
    jstring result = text ? (*env)->NewStringUTF(env, text) : NULL;
    free(reply);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_alrilor_NDKMethod_BasicOper_dc_1card_1status(JNIEnv *env, jclass cls) {
    return answer(env, "dc_card_status", "0001");
}

JNIEXPORT jstring JNICALL Java_com_alrilor_NDKMethod_BasicOper_dc_1card_1exist(JNIEnv *env, jclass cls) {
    return answer(env, "dc_card_exist", "0000|0000");
}

JNIEXPORT jstring JNICALL Java_com_alrilor_NDKMethod_BasicOper_dc_1GetArqc(JNIEnv *env, jclass cls,
        jint pin_len, jstring username, jstring password) {
    return answer(env, "dc_GetArqc", "");
}

JNIEXPORT jstring JNICALL Java_com_alrilor_NDKMethod_BasicOper_dc_1SamAReadCardInfoString(JNIEnv *env, jclass cls,
        jint type) {
    return answer(env, "dc_SamAReadCardInfoString", "0001");
}

JNIEXPORT jstring JNICALL Java_com_alrilor_NDKMethod_BasicOper_dc_1get_1i_1d_1raw_1string(JNIEnv *env, jclass cls) {
    return answer(env, "dc_get_i_d_raw_string", "0001");
}

JNIEXPORT jstring JNICALL Java_com_alrilor_NDKMethod_BasicOper_ReadHealthCardInfo(JNIEnv *env, jclass cls) {
    return answer(env, "ReadHealthCardInfo", "0001");
}

JNIEXPORT jstring JNICALL Java_com_alrilor_NDKMethod_EGovernment_EgAPP_1SI_1ReadSSCard(JNIEnv *env, jclass cls) {
    return answer(env, "EgAPP_SI_ReadSSCard", NULL);
}
