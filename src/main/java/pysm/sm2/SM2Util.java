/*
 * Converts in both directions between Bouncy Castle SM2 key objects and raw numbers, using one
 * parameter spec that is looked up once.
 */
package pysm.sm2;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.BigIntegers;

/**
 * Raw SM2 (sm2p256v1) keys: the public key as x then y, 32 bytes each, the private key as d.
 */
public class SM2Util {
    private static final ECParameterSpec SPEC = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    public static byte[] getRawPublicKey(BCECPublicKey publicKey) {
        // The uncompressed encoding is 65 bytes: 0x04 followed by x and then y, so copying bytes 1
        // to 65 drops the prefix.
        return Arrays.copyOfRange(publicKey.getQ().getEncoded(false), 1, 65);
    }

    public static byte[] getRawPrivateKey(BCECPrivateKey privateKey) {
        // Left-pads d with zero bytes to exactly 32; for example, a d that fits in 31 bytes gains
        // one leading zero.
        return BigIntegers.asUnsignedByteArray(32, privateKey.getD());
    }

    public static BCECPublicKey getPublickeyFromXY(BigInteger x, BigInteger y) {
        ECPublicKeySpec spec = new ECPublicKeySpec(SPEC.getCurve().createPoint(x, y), SPEC);
        return new BCECPublicKey("EC", spec, BouncyCastleProvider.CONFIGURATION);
    }

    public static BCECPrivateKey getPrivatekeyFromD(BigInteger d) {
        return new BCECPrivateKey("EC", new ECPrivateKeySpec(d, SPEC), BouncyCastleProvider.CONFIGURATION);
    }
}
