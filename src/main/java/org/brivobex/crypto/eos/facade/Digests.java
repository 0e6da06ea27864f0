/*
 * Static SHA-256 and RIPEMD-160 helpers over bitcoinj and Spongy Castle: the String and
 * InputStream forms return hex text, and the byte-array forms return raw digests.
 */
package org.brivobex.crypto.eos.facade;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Utils;
import org.spongycastle.crypto.digests.RIPEMD160Digest;

/**
 * 摘要信息生成工具类
 */
public abstract class Digests {
    /**
     * 哈希工具函数,返回十六进制的sha256摘要
     */
    public static String sha256(String message) {
        // getBytes() with no argument uses the platform default charset, so the digest of
        // non-ASCII text depends on the JVM.
        return Utils.HEX.encode(Sha256Hash.create(message.getBytes()).getBytes());
    }

    /**
     * 读取流信息,生成摘要<br>
     * 会把流读到末尾
     *
     * @param inputStream 读取流
     * @return 十六进制的摘要信息
     * @throws Exception 读取流失败时抛出
     */
    public static String sha256(InputStream inputStream) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte[] b = new byte[256];
        int r = -1;

        while (true) {
            // Reads the stream into memory in 256-byte chunks until end of stream; the stream
            // itself is not closed here.
            if ((r = inputStream.read(b)) != -1) {
                os.write(b, 0, r);
            } else {
                break;
            }
        }

        os.flush();

        return Utils.HEX.encode(Sha256Hash.create(os.toByteArray()).getBytes());
    }


    /**
     * 生成总体摘要信息<br>
     * 这里的摘要信息是普通的32字节规格<br>
     */
    public static byte[] sha256(byte[] buffer) {
        return Sha256Hash.create(buffer).getBytes();
    }

    /**
     * 生成一段ripemd160哈希
     */
    public static byte[] ripemd160(byte[] buffer) {
        RIPEMD160Digest digest = new RIPEMD160Digest();
        digest.update(buffer, 0, buffer.length);
        // The array is sized from getDigestSize, which is 20 bytes for RIPEMD-160.
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);

        return result;
    }


}
