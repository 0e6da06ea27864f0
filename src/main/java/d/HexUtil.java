/*
 * Converts between byte arrays and two-digit hex strings, and draws a SecureRandom BigInteger from
 * a half-open range.
 */
package d;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class HexUtil {
    public static String toHex(byte[] array, boolean capital) {
        StringBuilder sb = new StringBuilder();
        for (byte b : array) {
            if (capital) {
                sb.append(String.format("%02X", b));
            } else
                sb.append(String.format("%02x", b));

        }
        return sb.toString();
    }

    public static int hexValue(byte b) {
        // Characters outside 0-9, A-F and a-f map to 0 instead of failing.
        return 0x30 <= b && b <= 0x39 ? b - '0'
                : 0x41 <= b && b <= 0x46 ? b - 'A' + 10 : 0x61 <= b && b <= 0x66 ? b - 'a' + 10 : 0;
    }

    public static byte[] fromHex(String str) {
        // Expects an even length, because an odd length makes tmp[i + 1] run past the end and
        // throw.
        byte[] ret = new byte[str.length() / 2];
        byte[] tmp = str.getBytes();
        for (int i = 0; i < str.length(); i += 2) {
            int h = hexValue(tmp[i]);
            int l = hexValue(tmp[i + 1]);
            int value = (h << 4) | l;
            ret[i / 2] = (byte) value;
        }
        return ret;
    }

    public static BigInteger randomInRange(BigInteger min, BigInteger max) {
        Random random = new SecureRandom();
        int len = max.bitLength();
        // Draws a value below 2^len, reduces it modulo max - min and adds min, giving a result in
        // [min, max). max must exceed min, otherwise mod throws ArithmeticException.
        return new BigInteger(len, random).mod(max.subtract(min)).add(min);
    }
}
