/*
 * Tests the hashing, encoding, EOS-name, buffer and reflection helpers. The same known digests of
 * "abc" and of empty input are expected from every facade that offers that hash, so all three
 * entry points must agree.
 */
package org.brivobex.crypto.eos.fc.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.List;
import java.util.stream.Collectors;

import org.brivobex.crypto.eos.facade.Digests;
import org.brivobex.crypto.eos.fc.buffer.FcBuffer;
import org.junit.jupiter.api.Test;

class HelpersTest {
    private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
    private static final String RIPEMD160_EMPTY = "9c1185a5c5e9fc54612808977ee8f548b2258d31";

    @Test
    void digests() throws Exception {
        assertEquals(SHA256_ABC, Digests.sha256("abc"));
        assertEquals(SHA256_ABC, CryptoUtils.sha256("abc"));
        assertEquals(SHA256_ABC, Digests.sha256(new ByteArrayInputStream("abc".getBytes())));
        assertEquals(SHA256_ABC, CryptoUtils.sha256(new ByteArrayInputStream("abc".getBytes())));
        assertEquals(SHA256_ABC, EncodeUtils.toHex(HashUtils.sha256("abc".getBytes())));
        assertEquals(SHA256_ABC, EncodeUtils.toHex(CryptoUtils.sha256("abc".getBytes())));
        // Hashing an empty array has to return the empty-input digest, not fail.
        assertEquals(RIPEMD160_EMPTY, EncodeUtils.toHex(Digests.ripemd160(new byte[0])));
        assertEquals(RIPEMD160_EMPTY, EncodeUtils.toHex(CryptoUtils.ripemd160(new byte[0])));
        assertEquals(RIPEMD160_EMPTY, EncodeUtils.toHex(HashUtils.ripemd160(new byte[0])));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncodeUtils.toHex(HashUtils.md5("abc".getBytes())));
        // The double hash must equal SHA-256 applied to its own output.
        assertArrayEquals(Digests.sha256(Digests.sha256("abc".getBytes())), HashUtils.doubleSha256("abc".getBytes()));
    }

    @Test
    void encodingsAndBuffers() {
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, EncodeUtils.fromHex("0aFF"));
        assertEquals("0aff", EncodeUtils.toHex(new byte[] {0x0a, (byte) 0xff}));
        // Odd-length, empty or non-hex input each throw, and so does encoding an empty array.
        assertThrows(IllegalArgumentException.class, () -> EncodeUtils.fromHex("abc"));
        assertThrows(IllegalArgumentException.class, () -> EncodeUtils.fromHex(""));
        assertThrows(IllegalArgumentException.class, () -> EncodeUtils.fromHex("0g"));
        assertThrows(IllegalArgumentException.class, () -> EncodeUtils.toHex(new byte[0]));
        byte[] data = {0, 0, 1, 2, (byte) 0xfe};
        // The leading zero bytes must survive both encodings.
        assertArrayEquals(data, EncodeUtils.fromBase58(EncodeUtils.toBase58(data)));
        assertArrayEquals(data, EncodeUtils.fromBase64(EncodeUtils.toBase64(data)));
        // 258 is 0x0102, padded on the left to 4 bytes, giving {0, 0, 1, 2}.
        assertArrayEquals(new byte[] {0, 0, 1, 2}, EncodeUtils.fromBigInteger(BigInteger.valueOf(258), 4));

        FcBuffer joined = FcBuffer.concat(new FcBuffer(new byte[] {0x0a}), new FcBuffer("A"), new FcBuffer(BigInteger.valueOf(255), 2));
        // The three parts are 0x0a, "A" as 0x41, and 255 in two bytes as 00 FF, printed as
        // upper-case hex.
        assertEquals("0A4100FF", joined.toString());
        // The slice covers indices 1 and 2, which are the bytes 41 and 00.
        assertEquals("4100", joined.slice(1, 2).toString());
        assertEquals(4, joined.getSize());
    }

    @Test
    void eosNames() {
        // The name's bytes are the long from the last line in reversed byte order: 55 30 EA 00…
        // read backwards gives 00… EA 30 55.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, (byte) 0xea, 0x30, 0x55}, NameUtils.nameToBytes("eosio"));
        assertEquals("eosio", NameUtils.bytesToName(NameUtils.nameToBytes("eosio")));
        assertEquals("abcdefghij12", NameUtils.bytesToName(NameUtils.nameToBytes("abcdefghij12")));
        // Trailing dots are dropped on the way back, while an inner dot is kept.
        assertEquals("ab.c", NameUtils.bytesToName(NameUtils.nameToBytes("ab.c..")));
        assertEquals("eosio", NameUtils.longToName(0x5530EA0000000000L));
    }

    static class Base {
        private int id = 1;
        String shared = "base";
    }

    static class Derived extends Base {
        private Integer count = 2;
        private static final long serialVersionUID = 1L;
    }

    static class Target {
        int id;
        String shared;
        int count;
        private static final long serialVersionUID = 2L;
    }

    @Test
    void propertyCopy() {
        Target target = new Target();
        ObjectUtils.copyProperties(new Derived(), target);
        assertEquals(1, target.id);
        assertEquals("base", target.shared);
        // The Integer count of the source is not copied into the int field of the target, so the
        // field keeps its default of 0.
        assertEquals(0, target.count);
        List<String> names = ObjectUtils.getAllFields(Derived.class).stream().map(Field::getName).collect(Collectors.toList());
        // Superclass fields come first, then the subclass's in declaration order, and static
        // fields are included.
        assertEquals(List.of("id", "shared", "count", "serialVersionUID"), names);
        assertThrows(NullPointerException.class, () -> ObjectUtils.copyProperties(null, target));
    }
}
