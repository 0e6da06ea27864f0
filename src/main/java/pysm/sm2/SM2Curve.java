/*
 * Fills in its parent's abstract operations for sm2p256v1 using Bouncy Castle: scalar
 * multiplication, point addition and negation, a check that a point lies on the curve, and hashing
 * text onto the curve. SM2 encryption and decryption use the keys given to the constructor through
 * one private helper. The String overloads wrap the byte forms, reading and writing UTF-8 text and
 * hex ciphertext.
 */
package pysm.sm2;

import c.a_2;

import d.HexUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/**
 * The SM2 (sm2p256v1) curve: point arithmetic, mapping text onto the curve, and SM2 encryption
 * with the instance's keys.
 */
public class SM2Curve extends a_2 {
    /**
     * The provider object is passed to getInstance directly, so key generation works without
     * registering it with Security.
     */
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    public SM2Curve(BCECPrivateKey privateKey, BCECPublicKey publicKey) {
        super(privateKey, publicKey);
    }

    /**
     * Checked exceptions are wrapped in IllegalStateException, so callers need not catch them.
     */
    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", PROVIDER);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"), new SecureRandom());
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean b(ECPoint publicKey) {
        // Rejects a point from another curve, the point at infinity, and any point that fails
        // Bouncy Castle's own validity check.
        return c_3.equals(publicKey.getCurve()) && !publicKey.isInfinity() && publicKey.isValid();
    }

    /**
     * SM2-encrypts h with the instance's public key.
     */
    @Override
    public byte[] a(byte[] h) {
        // SM2 encryption draws fresh randomness, so the same input gives a different cipher on
        // each call; SafUtilTest checks this.
        return process(true, h);
    }

    /**
     * SM2-decrypts h with the instance's private key.
     */
    @Override
    public byte[] b(byte[] h) {
        return process(false, h);
    }

    @Override
    public String b(String M) {
        // Encrypts the UTF-8 bytes of M and returns the ciphertext as hex; c reverses both steps.
        return HexUtil.toHex(a(M.getBytes(StandardCharsets.UTF_8)), false);
    }

    @Override
    public String c(String S) {
        // Decodes the hex, decrypts it and reads the result as UTF-8, so non-ASCII text survives
        // the round trip.
        return new String(b(HexUtil.fromHex(S)), StandardCharsets.UTF_8);
    }

    @Override
    public ECPoint a(BigInteger M, ECPoint Q) {
        // The result is normalized so that callers can read its affine coordinates or encode it
        // directly.
        return Q.multiply(M).normalize();
    }

    @Override
    public ECPoint a(ECPoint S1, ECPoint S2) {
        return S1.add(S2).normalize();
    }

    @Override
    public ECPoint a(ECPoint S1) {
        // Adding a point to its negation gives the point at infinity, as SafUtilTest checks.
        return S1.negate();
    }

    /**
     * Maps M onto the curve: SM3 of M is taken as x, and x steps up by one until x^3 + ax + b has a
     * square root y.
     */
    @Override
    public ECPoint a(String M) {
        byte[] message = M.getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(message, 0, message.length);
        byte[] hash = new byte[sm3.getDigestSize()];
        sm3.doFinal(hash, 0);

        // The 32-byte SM3 hash is reduced by d_3 so that it fits as a field element.
        BigInteger x = new BigInteger(1, hash).mod(d_3);
        while (true) {
            ECFieldElement fx = c_3.fromBigInteger(x);
            // Computes the curve's right-hand side as ((x² + a)·x + b); sqrt returns null when
            // that value has no square root.
            ECFieldElement y = fx.square().add(c_3.getA()).multiply(fx).add(c_3.getB()).sqrt();
            // About half of all field elements are squares, so the loop usually ends within a few
            // steps; the same M always gives the same point.
            if (y != null) {
                return c_3.createPoint(x, y.toBigInteger());
            }
            // The mod wraps x back to zero if stepping up passes the modulus.
            x = x.add(BigInteger.ONE).mod(d_3);
        }
    }

    private byte[] process(boolean encrypt, byte[] h) {
        try {
            SM2Engine engine = new SM2Engine();
            // Encryption needs only the public key plus fresh randomness, while decryption needs
            // only the private key.
            engine.init(encrypt, encrypt ? new ParametersWithRandom(ECUtil.generatePublicKeyParameter(m), new SecureRandom())
                    : ECUtil.generatePrivateKeyParameter(l));
            return engine.processBlock(h, 0, h.length);
        } catch (Exception e) {
            // Engine failures, such as a cipher that fails to decrypt, come out unchecked as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
