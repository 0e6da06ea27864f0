/*
 * Computes SHA-256, MD5, RIPEMD-160 and double SHA-256 with one shared MessageDigest per
 * algorithm, created once when the class loads. Bouncy Castle is registered first so RIPEMD160
 * resolves; if any lookup fails, class initialization fails.
 */
package org.brivobex.crypto.eos.fc.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HashUtils {

    private static final MessageDigest sha256;

    private static final MessageDigest md5;

    private static final MessageDigest ripeMd160;

    static {
        try {
            Security.addProvider(new BouncyCastleProvider());
            sha256 = MessageDigest.getInstance("SHA-256");
            md5 = MessageDigest.getInstance("MD5");
            ripeMd160 = MessageDigest.getInstance("RIPEMD160");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] sha256(byte[] input) {
        return doHash(sha256, input);
    }

    public static byte[] md5(byte[] input) {
        return doHash(md5, input);
    }

    public static byte[] ripemd160(byte[] input) {
        return doHash(ripeMd160, input);
    }

    public static byte[] doubleSha256(byte[] input) {
        final byte[] first = sha256(input);
        // Hashes the 32-byte first digest, not the original input.
        final byte[] second = sha256(first);
        return second;
    }

    //重置digest后计算结果
    private static byte[] doHash(MessageDigest digest, byte[] input) {
        // The digests are shared across threads, so each call locks its digest; reset clears any
        // input left by an earlier call before hashing.
        synchronized (digest) {
            digest.reset();
            digest.update(input, 0, input.length);
            return digest.digest();
        }
    }
}
