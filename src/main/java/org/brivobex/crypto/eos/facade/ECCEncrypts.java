package org.brivobex.crypto.eos.facade;

import org.brivobex.crypto.eos.ECCEncryptUtils;

/**
 * A facade class over the
 * {@link ECCEncryptUtils}
 */
public abstract class ECCEncrypts {
    /**
     * The API process {@link ECCEncryptUtils#encryptBySecp256k1(String, String)}
     *
     * @param publicKey the public key which is String format.
     * @param plain the plaintext that need to be encrypted.
     * @return The ciphertext after encrypted using Secp256k1 ECC.
     * @throws Exception some encryption errors may occur.
     */
    public static String encrypt(String publicKey, String plain) throws Exception {
        return ECCEncryptUtils.encryptBySecp256k1(plain, publicKey);
    }

    /**
     * The API process {@link ECCEncryptUtils#decryptBySecp256k1(String, String)}
     *
     * @param privateKey the private key which is String format.
     * @param cypher the cyphertext that need to be decrypted.
     * @return the plaintext after decrypted using Secp256k1 ECC.
     * @throws Exception some encryption errors may occur.
     */
    public static String decrypt(String privateKey, String cypher) throws Exception {
        return ECCEncryptUtils.decryptBySecp256k1(cypher, privateKey);
    }
}
