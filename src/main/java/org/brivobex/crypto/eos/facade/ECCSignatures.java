package org.brivobex.crypto.eos.facade;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.bitcoinj.core.Sha256Hash;
import org.brivobex.crypto.eos.ECKey;
import org.brivobex.crypto.eos.EosSignatureProcessor;
import org.brivobex.crypto.eos.KeyFormatTransformer;

/**
 * The signature contract for Secp256k1 in the context of
 * {@linkplain Digests} and {@linkplain ECKey}<br>
 */
public abstract class ECCSignatures {
    private static final String defaultCharset = Charset.forName("UTF-8").name();

    /**
     * The signature API that based on the charset and hash of the {plaintext}.
     *
     * @param privateKey The string format private key.
     * @param charset A string that is one of the {StandardCharsets} <br>
     * @param plaintext The message that need to be signed by a certain private key <br>.
     * @return a string that represents the signature of the plaintext.
     * @throws Exception some encryption errors may occur.
     *
     * @see ECKey#sign(byte[]) <br>
     *      The underlying API about ECDSA signatures<br>
     */
    public static String sign(String privateKey, String charset, String plaintext) throws Exception {
        byte[] buf = plaintext.getBytes(charset);
        byte[] dat = Digests.sha256(buf);
        Sha256Hash hash = new Sha256Hash(dat);

        ECKey key = KeyFormatTransformer.fromWifToPrivateKey(privateKey);
        if (key == null) {
            throw new IllegalArgumentException("Invalid wifFormat");
        }
        return EosSignatureProcessor.signHash(hash.getBytes(), key);
    }

    /**
     * The signature API with {String[]} plaintext array <br>
     * Null and empty elements are dropped and the rest are sorted before being joined,<br>
     * so the order of the elements does not change the signature <br>
     *
     * @param privateKey The string format private key.
     * @param charset A string that is one of the {StandardCharsets}.
     * @param plaintextArray A {String[]} array, the order of its elements does not matter <br>
     * @return a string that represents the signature of the plaintext.
     * @throws Exception some encryption errors may occur.
     */
    public static String sign(String privateKey, String charset, String[] plaintextArray) throws Exception {
        return sign(privateKey, charset, resolve(plaintextArray));
    }

    /**
     * Drops null and empty values, sorts the rest and concatenates them with no delimiter <br>
     *
     * @param values the String array to be concat without delimiter.
     * @return the concated {String} without delimiter
     */
    private static String resolve(String[] values) {
        String[] arr = Arrays.stream(values)
                .filter(v -> (v != null && !v.isEmpty()))
                .sorted()
                .toArray(String[]::new);

        return String.join("", arr);
    }

    /**
     * The signature API with {String[]} plaintext array and the original UTF-8 default char-set <br>
     *
     * @see ECCSignatures#sign(String, String, String[])
     *
     * @param privateKey the private key to sign with <br>
     * @param plaintextArray the out-going message that need to be signed <br>
     * @return a string that represents the signature of the plaintext.
     * @throws Exception some encryption errors may occur.
     */
    public static String sign(String privateKey, String ... plaintextArray) throws Exception {
        return sign(privateKey, defaultCharset, plaintextArray);
    }

    /**
     * The verify API to the {@link ECCSignatures#sign(String, String, String)}.
     *
     * @param publicKey The string format public key. <br>
     * @param plainText The message that was signed. <br>
     *                  No hash. The hash process will occur inside the API.
     * @param cipherText The signed message that gave out by the {sign} process. <br>
     * @param charset A string that is one of the {StandardCharsets}.
     * @return whether the signature is legitimate.
     * @throws Exception some encryption errors may occur.
     */
    public static boolean verify(String publicKey, String plainText, String cipherText, String charset) throws Exception {
        byte[] buf = plainText.getBytes(charset);
        buf = Digests.sha256(buf);
        return EosSignatureProcessor.verifyHash(buf, cipherText, publicKey);
    }

    /**
     * The {verify} API to the {@link ECCSignatures#sign(String, String...)}.
     *
     * @see ECCSignatures#verify(String, String, String, String)
     *
     *
     * The original UTF-8 default char-set for the {ECCSignatures#sign(String, String...)}
     * will be used in this API overloading<br>
     *
     * @param publicKey The string format public key. <br>
     * @param plainText The message that was signed. <br>
     *                  No hash. The hash process will occur inside the API.
     * @param cipherText The signed message that gave out by the {sign} process. <br>
     * @return whether the signature is legitimate.
     * @throws Exception some encryption errors may occur.
     */
    public static boolean verify(String publicKey, String plainText, String cipherText) throws Exception {
        return verify(publicKey, plainText, cipherText, defaultCharset);
    }

    /**
     * The {verify} API to the {@link ECCSignatures#sign(String, String, String[])} with array plaintext.
     * <br>
     * The {plaintextArray} should be consistent with the {plaintextArray} in the sign process<br>
     *
     *
     * @see ECCSignatures#sign(String, String, String[])
     * @see ECCSignatures#verify(String, String, String, String)
     *
     * @param publicKey The string format public key
     * @param plaintextArray The string array to be arranged without delimiters
     * @param cipherText The signed message that gave out by the {sign} process
     * @param charset The char-set of the signature charset
     * @return Whether the signature is legitimate
     * @throws Exception Encryption exceptions related to client and API internal logics
     */
    public static boolean verify(String publicKey, String [] plaintextArray, String cipherText, String charset) throws Exception {
        byte[] buf = resolve(plaintextArray).getBytes(charset);
        buf = Digests.sha256(buf);
        return EosSignatureProcessor.verifyHash(buf, cipherText, publicKey);
    }

    /**
     * The {verify} API to the {@link ECCSignatures#sign(String, String, String[])} with array plaintext.
     *
     * @see ECCSignatures#verify(String, String[], String, String)
     *
     * The original UTF-8 default char-set will be used in this API overloading
     *
     * @param publicKey The string format public key
     * @param plaintextArray The string array to be arranged without delimiters
     * @param ciphertext The signed message that gave out by the {sign} process
     * @return Whether the signature is legitimate
     * @throws Exception Encryption exceptions related to client and API internal logics
     */
    public static boolean verify(String publicKey, String [] plaintextArray, String ciphertext) throws Exception {
        return verify(publicKey, plaintextArray, ciphertext, defaultCharset);
    }
}
