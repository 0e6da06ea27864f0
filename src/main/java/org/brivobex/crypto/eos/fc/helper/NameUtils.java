/*
 * Packs names of up to thirteen characters into a 64-bit value and back: twelve 5-bit symbols fill
 * bits from the top down, and a thirteenth character fills the low 4 bits. Symbol 0 is '.', 1 to 5
 * are '1' to '5', 6 to 31 are 'a' to 'z'.
 */
package org.brivobex.crypto.eos.fc.helper;

public abstract class NameUtils {

    /**
     * 将long转成名字（取前12个字符，去掉末尾的'.'）
     *
     * @param l
     * @return
     */
    public static String longToName(long l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // Only the top twelve symbols are read, so the low 4 bits never appear; for "a",
            // symbol 6 sits at shift 59, decodes to 'a', and eleven trailing '.' are trimmed.
            long codeLong = l >> (64 - 5 * (i + 1));
            int code = (int) (codeLong & 0x1f);
            char ch = symbolToChar(code);
            sb.append(ch);
        }

        for (int i = sb.length() - 1; i >= 0; i--) {
            if (sb.charAt(i) == '.') {
                sb.deleteCharAt(i);
            } else {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * 字符串转long,
     * 以bytes返回
     *
     * @param str
     * @return
     */
    public static byte[] nameToBytes(String str) {
        long name = 0;
        int i = 0;
        // Uppercase and any character outside a-z and 1-5 encode as '.'; a thirteenth character is
        // added below only when the string is exactly thirteen long.
        while (i < str.length() && i < 12) {
            long code = charToSymbol(str.charAt(i)) & 0x1f;
            code <<= 64 - 5 * (i + 1);
            name |= code;
            i++;
        }

        if (i == 12 && str.length() == 13) {
            // Masked to 4 bits, so 'k' (symbol 16) becomes 0.
            name |= charToSymbol(str.charAt(i)) & 0x0F;
        }

        return BitwiseUtils.longToBytes(name, true);
    }

    public static String bytesToName(byte[] bytes) {
        long l = BitwiseUtils.bytesToLong(bytes, true);
        return longToName(l);
    }

    private static char symbolToChar(int symbol) {
        if (symbol == 0) return '.';
        if (symbol <= 5) return (char) (symbol - 1 + '1');
        return (char) (symbol - 6 + 'a');
    }

    private static int charToSymbol(char c) {
        if (c >= 'a' && c <= 'z') return c - 'a' + 6;
        if (c >= '1' && c <= '5') return c - '1' + 1;
        return 0;
    }

}
