/* Stand-in for the seed/key native library bralalor_algorithm_native: its key algorithm is a plain invented one, not the real one. */
/*
 * JNI side of com.bralalor.security.SecurityAccess. Every method returns a 4-byte key, which the
 * callers turn into the 8 hex characters of the 27 xx+1 key request. The seed (and the mask) are
 * each folded into one 32-bit big-endian word: a 4-byte array is read as is, a longer one has its
 * extra bytes XOR-ed in, an empty one gives 0.
 *   getSecurityKeyOfLevel1   key = rotl(seed ^ mask, 7)
 *   getSecurityKeyOfLevelFbl key = rotl(seed + mask, 13) ^ mask
 *   getDelphiCanKey          key = ~rotl(seed, 5)
 *   encipher                 key = rotl(seed ^ 0x13579BDF, 9)
 * Build: scripts/build-native.sh BASEDIR OUTDIR
 */
#include <jni.h>
#include <stdint.h>

static uint32_t rotl(uint32_t v, int n) {
    return (v << n) | (v >> (32 - n));
}

static uint32_t fold(JNIEnv *env, jbyteArray bytes) {
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    uint32_t v = 0;
    for (jsize i = 0; i < len; i++) {
        v = rotl(v, 8) ^ (uint8_t) b[i];
    }
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    return v;
}

static jbyteArray toKey(JNIEnv *env, uint32_t k) {
    jbyte out[4] = {(jbyte) (k >> 24), (jbyte) (k >> 16), (jbyte) (k >> 8), (jbyte) k};
    jbyteArray key = (*env)->NewByteArray(env, 4);
    (*env)->SetByteArrayRegion(env, key, 0, 4, out);
    return key;
}

JNIEXPORT jbyteArray JNICALL
Java_com_bralalor_security_SecurityAccess_getSecurityKeyOfLevel1(JNIEnv *env, jclass cls, jbyteArray seeds, jbyteArray mask) {
    return toKey(env, rotl(fold(env, seeds) ^ fold(env, mask), 7));
}

JNIEXPORT jbyteArray JNICALL
Java_com_bralalor_security_SecurityAccess_getSecurityKeyOfLevelFbl(JNIEnv *env, jclass cls, jbyteArray seeds, jbyteArray mask) {
    uint32_t m = fold(env, mask);
    return toKey(env, rotl(fold(env, seeds) + m, 13) ^ m);
}

JNIEXPORT jbyteArray JNICALL
Java_com_bralalor_security_SecurityAccess_getDelphiCanKey(JNIEnv *env, jclass cls, jbyteArray seeds) {
    return toKey(env, ~rotl(fold(env, seeds), 5));
}

JNIEXPORT jbyteArray JNICALL
Java_com_bralalor_security_SecurityAccess_encipher(JNIEnv *env, jclass cls, jbyteArray seeds) {
    return toKey(env, rotl(fold(env, seeds) ^ 0x13579BDFu, 9));
}
