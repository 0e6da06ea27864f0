/*
 * Converts between bytes and hex, Base58, Base64 and fixed-length unsigned big-endian integers.
 * Hex decoding lowercases each character and looks it up in a sixteen-symbol table, while hex
 * encoding writes lowercase only; the Base58 and Base64 methods hand straight to bitcoinj and the
 * JDK.
 */
package org.brivobex.crypto.eos.fc.helper;

import java.math.BigInteger;
import java.util.Base64;

import com.google.common.base.Strings;

import org.bitcoinj.core.Base58;
import org.bouncycastle.util.BigIntegers;

public abstract class EncodeUtils {
    /**
     * Hex to Bytes
     *
     * @param hex
     * @return
     */
    public static byte[] fromHex(String hex) {
        if (Strings.isNullOrEmpty(hex)) {
            throw new IllegalArgumentException("hex empty");
        }

        int length = hex.length();

        // Each output byte needs exactly two characters, so "abc" fails while "0aFf" gives {0x0a,
        // (byte) 0xff}.
        if ((length & 0x0001) == 0x0001) {
            throw new IllegalArgumentException("hex 长度不能是奇数");
        }

        byte[] result = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            char first = Character.toLowerCase(hex.charAt(i));
            char second = Character.toLowerCase(hex.charAt(i + 1));
            byte b = makebyte(first, second);
            result[i >> 1] = b;
        }

        return result;
    }

    /**
     * Bytes to hex
     *
     * @param data
     * @return
     */
    public static String toHex(byte[] data) {
        // An empty array is rejected just like null.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("data不得为空");
        }

        StringBuilder sb = new StringBuilder();

        for (byte b : data) {
            // b >> 4 sign-extends negative bytes, but last4DigitToHex keeps only the low nibble:
            // (byte) 0xF3 shifts to all ones, masks to 15 and gives 'f', then 3 gives '3', so
            // "f3".
            char first = last4DigitToHex((byte) (b >> 4));
            char second = last4DigitToHex(b);
            sb.append(first).append(second);
        }
        return sb.toString();

    }

    /**
     * BigInteger to bytes
     *
     * @param value
     * @param length
     * @return
     */
    public static byte[] fromBigInteger(BigInteger value, int length) {
        // Writes the value big-endian, left-padded with zeros to length bytes.
        return BigIntegers.asUnsignedByteArray(length, value);
    }

    /**
     * Base58 to bytes
     *
     * @param base58
     * @return
     */
    public static byte[] fromBase58(String base58) {
        return Base58.decode(base58);
    }

    /**
     * Bytes to Base58
     *
     * @param input
     * @return
     */
    public static String toBase58(byte[] input) {
        return Base58.encode(input);
    }

    public static byte[] fromBase64(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    public static String toBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }


    private static char[] hexArray = "0123456789abcdef".toCharArray();

    private static char last4DigitToHex(byte b) {
        int cleaned = b & 0x0f;
        return hexArray[cleaned];
    }

    private static byte makebyte(char first, char second) {
        // Example: 'a' and '3' give 10 << 4 | 3 = 163, stored as (byte) -93, that is 0xA3.
        int b = hexCharToValue(first);
        b <<= 4;
        b |= hexCharToValue(second);
        return (byte) b;
    }

    /**
     * Expects lowercase input, which fromHex supplies; any other character, whitespace included,
     * throws.
     */
    private static int hexCharToValue(char lowerCase) {
        String hexChars = "0123456789abcdef";
        int value = hexChars.indexOf(lowerCase);
        if (value == -1) {
            throw new IllegalArgumentException("Invalid hex char:" + lowerCase);
        }

        return value;
    }

}
