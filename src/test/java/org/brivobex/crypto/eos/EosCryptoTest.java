/*
 * Checks the EOS key and signature helpers against a fixed private key in WIF form and its
 * matching EOS public key, plus a second key built from a small scalar. That second key's WIF and
 * EOS forms come from the same transformer under test. The tests cover conversion between WIF, raw
 * key bytes and EOS key strings, and rejection of malformed input as null. They also check signing
 * and verifying through several equivalent entry points, the canonical form of raw signatures, and
 * an ECC encryption round trip.
 */
package org.brivobex.crypto.eos;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;

import org.brivobex.crypto.eos.facade.Digests;
import org.brivobex.crypto.eos.facade.ECCEncrypts;
import org.brivobex.crypto.eos.facade.ECCSignatures;
import org.brivobex.crypto.eos.fc.helper.CryptoUtils;
import org.brivobex.crypto.eos.fc.helper.EncodeUtils;
import org.brivobex.crypto.eos.fc.helper.HashUtils;
import org.junit.jupiter.api.Test;

class EosCryptoTest {
    private static final String WIF = "5KQwrPbwdL6PhXujxW37FSSQZ1JiwsST4cqQzDeyXtP79zkvFD3";
    private static final String EOS_KEY = "EOS6MRyAjQq8ud7hVNYcfnVPJqcVpscN5So8BhtHuGYqET5GDW5CV";
    /**
     * The private scalar 123456789 is written as 32 big-endian bytes, left-padded with zeros.
     */
    private static final ECKey OTHER = ECKey.fromPrivate(EncodeUtils.fromBigInteger(BigInteger.valueOf(123456789), 32));
    private static final String OTHER_WIF = KeyFormatTransformer.fromPrivateKeytoWif(OTHER);
    private static final String OTHER_EOS_KEY = KeyFormatTransformer.fromPrivateKeyToEosKey(OTHER);

    @Test
    void keyFormats() {
        assertEquals(EOS_KEY, KeyFormatTransformer.fromWifToEosKey(WIF));
        ECKey key = KeyFormatTransformer.fromWifToPrivateKey(WIF);
        assertEquals(32, key.getPrivKeyBytes().length);
        assertEquals(WIF, KeyFormatTransformer.fromPrivateKeytoWif(key));
        byte[] publicKey = KeyFormatTransformer.fromPrivateKeyToPublicKey(key);
        // The 33 bytes are the size of a compressed secp256k1 public key.
        assertEquals(33, publicKey.length);
        assertArrayEquals(publicKey, KeyFormatTransformer.fromEosKeyToPublicKey(KeyFormatTransformer.fromPublicKeyToEosKey(publicKey)));
        assertNull(KeyFormatTransformer.fromWifToPrivateKey("not a wif 0OIl"));
        assertNull(KeyFormatTransformer.fromWifToPrivateKey(WIF.replace("PhX", "PhY")));
        // A decoded WIF holds a version byte, 32 key bytes and a 4-byte checksum at indices 33 to
        // 36. The version is replaced and the checksum recomputed over the first 33 bytes, so only
        // the version is wrong, and null shows that the version is checked on its own.
        byte[] otherVersion = EncodeUtils.fromBase58(WIF);
        otherVersion[0] = (byte) 0x81;
        byte[] checksum = HashUtils.doubleSha256(Arrays.copyOf(otherVersion, 33));
        System.arraycopy(checksum, 0, otherVersion, 33, 4);
        assertNull(KeyFormatTransformer.fromWifToPrivateKey(EncodeUtils.toBase58(otherVersion)));
        assertNull(KeyFormatTransformer.fromEosKeyToPublicKey("EOS0OIl"));
        assertNull(KeyFormatTransformer.fromEosKeyToPublicKey(EOS_KEY.replace("MRy", "MRz")));
    }

    @Test
    void signaturesVerifyForTheirTextAndKeyOnly() throws Exception {
        String signature = ECCSignatures.sign(WIF, "hello");
        assertTrue(signature.startsWith("SIG_K1_"));
        // Signing the same text twice yields the same string, so no fresh randomness enters the
        // signature.
        assertEquals(signature, ECCSignatures.sign(WIF, "hello"));
        assertEquals(signature, CryptoUtils.sign(WIF, "UTF-8", "hello"));
        assertTrue(ECCSignatures.verify(EOS_KEY, "hello", signature));
        assertTrue(CryptoUtils.verify(EOS_KEY, "hello", signature, "UTF-8"));
        assertFalse(ECCSignatures.verify(EOS_KEY, "hello!", signature));
        assertFalse(ECCSignatures.verify(OTHER_EOS_KEY, "hello", signature));
        int middle = signature.length() / 2;
        // The replacement letter is chosen so it always differs from the original character, which
        // guarantees the signature really changes.
        char damaged = signature.charAt(middle) == 'a' ? 'b' : 'a';
        assertFalse(ECCSignatures.verify(EOS_KEY, "hello", signature.substring(0, middle) + damaged + signature.substring(middle + 1)));

        // Null and empty entries are dropped and the rest sorted before signing. That is why the
        // signature over b, null, a and empty verifies for {a, b} and for the plain text "ab".
        String arraySignature = ECCSignatures.sign(WIF, "UTF-8", new String[] {"b", null, "a", ""});
        assertTrue(ECCSignatures.verify(EOS_KEY, new String[] {"a", "b"}, arraySignature));
        assertTrue(CryptoUtils.verify(EOS_KEY, new String[] {"b", "a"}, CryptoUtils.sign(WIF, "UTF-8", new String[] {"a", "", "b"})));
        assertTrue(ECCSignatures.verify(EOS_KEY, "ab", arraySignature));

        String eosSignature = CryptoUtils.doEosSignature("hello", WIF);
        assertTrue(CryptoUtils.verifyMsg(EOS_KEY, eosSignature, "hello"));
        assertFalse(CryptoUtils.verifyMsg(OTHER_EOS_KEY, eosSignature, "hello"));

        byte[] hash = Digests.sha256("hash me".getBytes());
        String hashSignature = EosSignatureProcessor.signHash(hash, OTHER);
        assertTrue(EosSignatureProcessor.verifyHash(hash, hashSignature, OTHER_EOS_KEY));
        // Verifying against a different digest fails, which shows the signature is bound to that
        // exact hash.
        assertFalse(EosSignatureProcessor.verifyHash(Digests.sha256(hash), hashSignature, OTHER_EOS_KEY));
    }

    @Test
    void signaturesAreCanonical() {
        // Forty distinct one-byte messages give forty different digests, each checked for the
        // canonical properties below.
        for (int i = 0; i < 40; i++) {
            ECKey.ECDSASignature signature = OTHER.sign(Digests.sha256(new byte[] {(byte) i}));
            byte[] r = EncodeUtils.fromBigInteger(signature.r, 32);
            byte[] s = EncodeUtils.fromBigInteger(signature.s, 32);
            for (byte[] part : new byte[][] {r, s}) {
                // Each 32-byte half must start below 0x80, and a leading zero is allowed only when
                // the next byte has its top bit set. For example, 7f… and 00 80… pass, but 00 7f…
                // fails.
                assertTrue((part[0] & 0x80) == 0 && !(part[0] == 0 && (part[1] & 0x80) == 0));
            }
            // The s value must not exceed half the curve order.
            assertTrue(signature.s.compareTo(org.bitcoinj.core.ECKey.HALF_CURVE_ORDER) <= 0);
            assertTrue(signature.v >= 31 && signature.v <= 34);
        }
    }

    @Test
    void encryptionRoundTrip() throws Exception {
        // Mixing ASCII, CJK and a symbol checks that multi-byte UTF-8 text survives the round
        // trip.
        String text = "secret 秘密 ✓";
        String cipher = ECCEncrypts.encrypt(EOS_KEY, text);
        // Two encryptions of the same text differ, so each call uses fresh randomness.
        assertNotEquals(cipher, ECCEncrypts.encrypt(EOS_KEY, text));
        assertEquals(text, ECCEncrypts.decrypt(WIF, cipher));
        // Decrypting with a different private key fails the authentication tag rather than
        // returning garbled text.
        assertThrows(AEADBadTagException.class, () -> ECCEncrypts.decrypt(OTHER_WIF, cipher));
    }
}
