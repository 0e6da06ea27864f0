package org.brivobex.crypto.eos.fc.helper;

/**
 * A long as its 8 bytes and back, little-endian when the flag is true, big-endian otherwise.
 */
public abstract class BitwiseUtils {

    public static byte[] longToBytes(long value, boolean littleEndian) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[littleEndian ? i : 7 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    public static long bytesToLong(byte[] bytes, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= (bytes[littleEndian ? i : 7 - i] & 0xFFL) << (8 * i);
        }
        return value;
    }
}
