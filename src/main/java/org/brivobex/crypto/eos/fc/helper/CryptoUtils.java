package org.brivobex.crypto.eos.fc.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Utils;
import org.spongycastle.crypto.digests.RIPEMD160Digest;
import org.brivobex.crypto.eos.ECKey;
import org.brivobex.crypto.eos.EosSignatureProcessor;
import org.brivobex.crypto.eos.KeyFormatTransformer;

/**
 * Signing and verification helpers. Every variant hashes the text with SHA-256 and signs or checks
 * that 32-byte hash.
 */
public abstract class CryptoUtils {

    private static EosSignatureProcessor eosSignatureProcessor = new EosSignatureProcessor();
    private static KeyFormatTransformer keyFormatTransformer = new KeyFormatTransformer();

    /**
     * generate signature for transaction
     *
     * @param wifPrivateKey
     * @param msg
     * @return
     */
    public static String doEosSignature(String msg, String wifPrivateKey) {
        // msg.getBytes() uses the platform default charset, while sign and verify default to
        // UTF-8. Unless the platform default is UTF-8, the same text can hash differently between
        // them.
        ECKey privateKey = keyFormatTransformer.fromWifToPrivateKey(wifPrivateKey);
        if (privateKey == null) {
            throw new IllegalArgumentException("Invalid wifFormat");
        }
        return eosSignatureProcessor.signHash(HashUtils.sha256(msg.getBytes()), privateKey);
    }

    /**
     * verify signature of a message
     *
     * @param publicKey
     * @param signature
     * @param msg
     * @return
     */
    public static boolean verifyMsg(String publicKey, String signature, String msg) {
        // This must hash the same bytes as doEosSignature for a signature from it to verify.
        byte[] hashBytes = HashUtils.sha256(msg.getBytes());
        return eosSignatureProcessor.verifyHash(hashBytes, signature, publicKey);
    }


    /**
     * Used by the overloads that take no charset.
     */
    private static final String defaultCharset = Charset.forName("UTF-8").name();

    /**
     * 计算sha256 hash值
     *
     * @param message
     * @return
     */
    public static String sha256(String message) {
        return Utils.HEX.encode(Sha256Hash.create(message.getBytes()).getBytes());
    }

    /**
     * 计算sha256 hash值（文件）
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static String sha256(InputStream inputStream) throws Exception {
        // 将输入流写入字节输出流
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Reads the whole stream into memory in 256-byte chunks before hashing. The stream is left
        // open for the caller to close.
        byte[] b = new byte[256];
        int r = -1;
        while ((r = inputStream.read(b)) != -1) {
            os.write(b, 0, r);
        }
        os.flush();
        return Utils.HEX.encode(Sha256Hash.create(os.toByteArray()).getBytes());
    }

    /**
     * 执行sha256算法
     *
     * @param buffer
     * @return
     */
    public static byte[] sha256(byte[] buffer) {
        return Sha256Hash.create(buffer).getBytes();
    }

    /**
     * 执行ripemd160算法
     *
     * @param buffer
     * @return
     */
    public static byte[] ripemd160(byte[] buffer) {
        RIPEMD160Digest digest = new RIPEMD160Digest();
        digest.update(buffer, 0, buffer.length);
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return result;
    }

    /**
     * 使用私钥对数据签名
     *
     * @param privateKey
     * @param charset
     * @param plaintext
     * @return
     * @throws Exception
     */
    public static String sign(String privateKey, String charset, String plaintext) throws Exception {
        byte[] buf = plaintext.getBytes(charset);
        byte[] dat = sha256(buf);
        // Sha256Hash wraps the 32-byte digest as is, with no extra hashing.
        Sha256Hash hash = new Sha256Hash(dat);
        ECKey key = KeyFormatTransformer.fromWifToPrivateKey(privateKey);
        if (key == null) {
            throw new IllegalArgumentException("Invalid wifFormat");
        }
        return EosSignatureProcessor.signHash(hash.getBytes(), key);
    }

    /**
     * 使用私钥对array对象内容签名
     *
     * @param privateKey
     * @param charset
     * @param plaintextArray
     * @return
     * @throws Exception
     */
    public static String sign(String privateKey, String charset, String[] plaintextArray) throws Exception {
        return sign(privateKey, charset, resolve(plaintextArray));
    }

    //解析array对象中的内容：去掉空值，排序后直接拼接
    private static String resolve(String[] values) {
        String[] arr = Arrays.stream(values)
                .filter(v -> v != null && !v.isEmpty())
                .sorted()
                .toArray(String[]::new);
        return String.join("", arr);
    }

    /**
     * 使用私钥对数据签名(使用默认编码：UTF-8)
     *
     * @param privateKey
     * @param plaintextArray
     * @return
     * @throws Exception
     */
    public static String sign(String privateKey, String... plaintextArray) throws Exception {
        // Varargs overload. An empty argument list signs the empty string.
        return sign(privateKey, defaultCharset, plaintextArray);
    }

    /**
     * 使用公钥验签
     *
     * @param publicKey
     * @param plainText
     * @param cipherText
     * @param charset
     * @return
     * @throws Exception
     */
    public static boolean verify(String publicKey, String plainText, String cipherText, String charset) throws Exception {
        byte[] buf = plainText.getBytes(charset);
        buf = sha256(buf);
        return EosSignatureProcessor.verifyHash(buf, cipherText, publicKey);
    }

    /**
     * 使用公钥验签
     *
     * @param publicKey
     * @param plainText
     * @param cipherText
     * @return
     * @throws Exception
     */
    public static boolean verify(String publicKey, String plainText, String cipherText) throws Exception {
        return verify(publicKey, plainText, cipherText, defaultCharset);
    }

    /**
     * 使用公钥，验签
     *
     * @param publicKey
     * @param plaintextArray
     * @param cipherText
     * @param charset
     * @return
     * @throws Exception
     */
    public static boolean verify(String publicKey, String[] plaintextArray, String cipherText, String charset) throws Exception {
        // The array must be resolved exactly as the array sign overload does it, or valid
        // signatures fail to verify.
        byte[] buf = resolve(plaintextArray).getBytes(charset);
        buf = sha256(buf);
        return EosSignatureProcessor.verifyHash(buf, cipherText, publicKey);
    }

    /**
     * 使用公钥，验签
     *
     * @param publicKey
     * @param plaintextArray
     * @param ciphertext
     * @return
     * @throws Exception
     */
    public static boolean verify(String publicKey, String[] plaintextArray, String ciphertext) throws Exception {
        return verify(publicKey, plaintextArray, ciphertext, defaultCharset);
    }
}
