/*
 * Wraps a byte array with a recorded size and offers hex display, fixed-length slicing and
 * concatenation into new buffers. Every constructor sets size to the array length, and concat
 * copies exactly size bytes from each part, so the two must stay equal.
 */
package org.brivobex.crypto.eos.fc.buffer;

import java.math.BigInteger;
import java.util.Arrays;

import org.brivobex.crypto.eos.fc.helper.EncodeUtils;

public class FcBuffer {

    /**
     * Held by reference: the byte[] constructor and getData share this array with callers, so
     * outside writes change the buffer.
     */
    private byte[] data;

    private int size;

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public FcBuffer(int size) {
        this.data = new byte[size];
        this.size = size;
    }

    /**
     * Each char is narrowed to its low 8 bits, so only ASCII text round-trips unchanged.
     */
    public FcBuffer(String asciiStr) {
        this.data = new byte[asciiStr.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (asciiStr.charAt(i));
        }

        this.size = asciiStr.length();
    }

    public FcBuffer(byte[] data) {
        this.data = data;
        size = data.length;
    }

    public FcBuffer(BigInteger d, int size) {
        this.data = EncodeUtils.fromBigInteger(d, size);
        this.size = this.data.length;
    }

    public void fill(byte b) {
        Arrays.fill(data, b);
    }

    public FcBuffer concat(FcBuffer another) {
        return concat(this, another);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Copies rather than shares; System.arraycopy throws if start + length runs past the end.
     */
    public FcBuffer slice(int start, int length) {
        byte[] sliced = new byte[length];
        System.arraycopy(data, start, sliced, 0, length);
        return new FcBuffer(sliced);
    }


    /**
     * 十六进制显示
     *
     * @return
     */
    @Override
    public String toString() {
        char[] hexChars = new char[data.length * 2];
        for (int j = 0; j < data.length; j++) {
            // Example: byte -1 masks to 255, giving hexArray[15] for both nibbles, so "FF".
            int v = data[j] & 0xFF;//转为无符号值
            hexChars[j * 2] = hexArray[v >>> 4]; //>>>高位补0
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Folds left: slot i is replaced by slots i-1 and i joined, so the last slot ends as the whole
     * concatenation and the caller's array holds partial results. A single argument comes back as
     * the same instance.
     */
    public static FcBuffer concat(FcBuffer... fcBuffers) {
        if (fcBuffers == null || fcBuffers.length == 0) {
            throw new IllegalArgumentException();
        }
        if (fcBuffers.length == 1) {
            return fcBuffers[0];
        }

        for (int i = 1; i < fcBuffers.length; i++) {
            FcBuffer prev = fcBuffers[i - 1];
            FcBuffer curr = fcBuffers[i];

            FcBuffer combined = new FcBuffer(prev.size + curr.size);
            System.arraycopy(prev.data, 0, combined.data, 0, prev.size);
            System.arraycopy(curr.data, 0, combined.data, prev.size, curr.size);
            fcBuffers[i] = combined;
        }

        return fcBuffers[fcBuffers.length - 1];
    }

    public int getSize() {
        return size;
    }
}
