package org.brivobex.crypto.eos;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.brivobex.crypto.eos.fc.buffer.FcBuffer;
import org.brivobex.crypto.eos.fc.helper.EncodeUtils;
import org.spongycastle.math.ec.ECPoint;

/**
 * Encryption to a secp256k1 public key: a fresh ephemeral key, the shared point's x hashed with
 * SHA-512 into an AES-256 key and a GCM nonce, and the cipher as base64 of the ephemeral public key
 * (33 bytes) followed by the AES-GCM output. Each message has its own key, so the derived nonce is
 * never reused.
 */
public class ECCEncryptUtils {

    /**
     * @param publicKey an EOS public key
     */
    public static String encryptBySecp256k1(String plain, String publicKey) throws Exception {
        ECPoint point = org.bitcoinj.core.ECKey.CURVE.getCurve().decodePoint(KeyFormatTransformer.fromEosKeyToPublicKey(publicKey));
        org.bitcoinj.core.ECKey ephemeral = new org.bitcoinj.core.ECKey();
        byte[] cipher = aes(Cipher.ENCRYPT_MODE, point.multiply(ephemeral.getPrivKey()), plain.getBytes(StandardCharsets.UTF_8));
        return EncodeUtils.toBase64(new FcBuffer(ephemeral.getPubKey()).concat(new FcBuffer(cipher)).getData());
    }

    /**
     * @param privateKey a WIF private key
     */
    public static String decryptBySecp256k1(String cypher, String privateKey) throws Exception {
        byte[] data = EncodeUtils.fromBase64(cypher);
        ECPoint ephemeral = org.bitcoinj.core.ECKey.CURVE.getCurve().decodePoint(Arrays.copyOfRange(data, 0, 33));
        BigInteger d = new BigInteger(1, KeyFormatTransformer.fromWifToPrivateKey(privateKey).getPrivKeyBytes());
        byte[] plain = aes(Cipher.DECRYPT_MODE, ephemeral.multiply(d), Arrays.copyOfRange(data, 33, data.length));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, ECPoint shared, byte[] input) throws Exception {
        byte[] secret = MessageDigest.getInstance("SHA-512").digest(shared.normalize().getAffineXCoord().getEncoded());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(secret, 0, 32, "AES"), new GCMParameterSpec(128, secret, 32, 12));
        return cipher.doFinal(input);
    }
}
