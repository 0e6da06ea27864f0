/*
 * Encodes ECDSA signatures over a 32-byte digest as EOS strings and checks such strings against
 * EOS-format public keys. signHash packs v, r and s, appends a RIPEMD-160-based checksum and
 * Base58-encodes the result behind the SIG_K1_ prefix. verifyHash reverses this through
 * signatureToBase64, decodes the public key via KeyFormatTransformer, and hands the Base64 form to
 * ECKey.
 */
package org.brivobex.crypto.eos;

import java.security.SignatureException;
import java.util.Arrays;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.crypto.eos.fc.buffer.FcBuffer;
import org.brivobex.crypto.eos.fc.helper.EncodeUtils;
import org.brivobex.crypto.eos.fc.helper.HashUtils;

/**
 * 该类对一些EOS的签名格式进行处理
 */
public class EosSignatureProcessor {

    private static final Logger log = LoggerFactory.getLogger(EosSignatureProcessor.class);

    private static final String SIG_K1 = "SIG_K1_";

    /**
     * 对一个摘要信息值进行签名,并按照EOS的签名格式进行封装<br>
     * 传入的摘要不会再做一次哈希
     *
     * @param hash       摘要信息(32字节)
     * @param privatekey 用于签名的私钥
     * @return 以SIG_K1_开头的EOS格式签名
     */
    public static String signHash(byte[] hash, ECKey privatekey) {
        ECKey.ECDSASignature sig = privatekey.sign(hash);

        FcBuffer v = new FcBuffer(1);
        v.fill(sig.v);
        FcBuffer r = new FcBuffer(sig.r, 32);
        FcBuffer s = new FcBuffer(sig.s, 32);
        FcBuffer keyType = new FcBuffer("K1");
        // The payload is 1 + 32 + 32 = 65 bytes; the "K1" bytes enter the checksum input but not
        // the payload, so the encoded string carries 69 bytes.
        FcBuffer combined = v.concat(r).concat(s);
        //                   byte,   32bytes,  32bytes

        FcBuffer checksum = new FcBuffer(HashUtils.ripemd160(combined.concat(keyType).getData())).slice(0, 4);
        combined = combined.concat(checksum);

        return SIG_K1 + EncodeUtils.toBase58(combined.getData());
    }

    /**
     * 用EOS格式的公钥验证EOS格式的签名
     *
     * @param hashbytes 32个字节的哈希数据
     * @param signature 以SIG_K1_开头的EOS格式签名
     * @param eosKey    EOS格式的公钥
     * @return 是否验签成功
     */
    public static boolean verifyHash(byte[] hashbytes, String signature, String eosKey) {
        try {
            String base64Signed = EosSignatureProcessor.signatureToBase64(signature);
            if (base64Signed == null) {
                throw new SignatureException("Failed to get base64 signed message");
            }

            byte[] pk = KeyFormatTransformer.fromEosKeyToPublicKey(eosKey);
            if (pk == null) {
                throw new SignatureException("Failed to decode from eos key to public key");
            }

            ECKey key = ECKey.fromPublicOnly(pk);
            // Any exception on the way, including a missing prefix or a bad key, is logged and
            // turns into false; success means reaching this point without verifyMessage throwing.
            key.verifyMessage(hashbytes, base64Signed);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(ex.getMessage());
        }
        return false;
    }

    /**
     * 去掉SIG_K1_前缀和末尾4字节的校验和,转成base64格式
     *
     * @param eosSigned EOS格式的签名
     * @return base64格式的签名,解析失败时返回null
     */
    private static String signatureToBase64(String eosSigned) {
        // Strips the prefix by length alone; a string shorter than the prefix throws
        // StringIndexOutOfBoundsException, which verifyHash catches.
        String cleaned = eosSigned.substring(SIG_K1.length());
        byte[] array = null;

        try {
            array = EncodeUtils.fromBase58(cleaned);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            array = null;
        }

        if (array != null && array.length > 4) {
            // Drops the 4 checksum bytes, leaving the 65-byte v|r|s block for a signature made by
            // signHash.
            byte[] result = Arrays.copyOfRange(array, 0, array.length - 4);
            return Base64.getEncoder().encodeToString(result);
        }
        return null;
    }
}
