package org.brivobex.crypto.eos;

import java.math.BigInteger;
import java.security.SignatureException;
import java.util.Arrays;

import org.bitcoinj.core.Sha256Hash;
import org.brivobex.crypto.eos.fc.helper.EncodeUtils;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.params.ECDomainParameters;

/**
 * A secp256k1 key whose public key is the 33-byte compressed point. It signs as EOS requires:
 * k from EosHMacDSAKCalculator, low s, r and s canonical, v = 27 + 4 + the recovery id.
 */
public class ECKey {
    private static final ECDomainParameters CURVE = org.bitcoinj.core.ECKey.CURVE;

    private final org.bitcoinj.core.ECKey key;

    private ECKey(org.bitcoinj.core.ECKey key) {
        this.key = key;
    }

    public static ECKey fromPrivate(byte[] privKeyBytes) {
        return new ECKey(org.bitcoinj.core.ECKey.fromPrivate(privKeyBytes, true));
    }

    public static ECKey fromPublicOnly(byte[] pub) {
        return new ECKey(org.bitcoinj.core.ECKey.fromPublicOnly(pub));
    }

    public byte[] getPrivKeyBytes() {
        return key.getPrivKeyBytes();
    }

    public byte[] getPubKey() {
        return key.getPubKey();
    }

    /**
     * Signs a 32-byte hash, asking the calculator for the next k until the signature is canonical.
     */
    public ECDSASignature sign(byte[] hash) {
        BigInteger n = CURVE.getN();
        BigInteger d = key.getPrivKey();
        BigInteger e = new BigInteger(1, hash);
        EosHMacDSAKCalculator calculator = new EosHMacDSAKCalculator(new SHA256Digest(), hash, n, d);
        calculator.setCounter(new RetryCounter());
        while (true) {
            BigInteger k = calculator.nextK();
            if (k.signum() == 0 || k.compareTo(n) >= 0) {
                continue;
            }
            BigInteger r = CURVE.getG().multiply(k).normalize().getAffineXCoord().toBigInteger().mod(n);
            BigInteger s = k.modInverse(n).multiply(e.add(d.multiply(r))).mod(n);
            if (s.compareTo(org.bitcoinj.core.ECKey.HALF_CURVE_ORDER) > 0) {
                s = n.subtract(s);
            }
            if (r.signum() != 0 && s.signum() != 0 && isCanonical(r) && isCanonical(s)) {
                for (int recId = 0; recId < 4; recId++) {
                    if (key.getPubKeyPoint().equals(recover(recId, r, s, hash, true))) {
                        return new ECDSASignature(r, s, (byte) (27 + 4 + recId));
                    }
                }
            }
        }
    }

    /**
     * @param base64Signature the 65 bytes v, r, s in base64
     * @throws SignatureException when the signature is not this key's over hash
     */
    public void verifyMessage(byte[] hash, String base64Signature) throws SignatureException {
        byte[] signature = EncodeUtils.fromBase64(base64Signature);
        if (signature.length != 65) {
            throw new SignatureException("Signature must be 65 bytes, not " + signature.length);
        }
        int header = signature[0] & 0xFF;
        if (header < 27 || header > 34) {
            throw new SignatureException("Header byte out of range: " + header);
        }
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 1, 33));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, 33, 65));
        if (!key.getPubKeyPoint().equals(recover((header - 27) & 3, r, s, hash, header >= 31))) {
            throw new SignatureException("Signature does not match the key");
        }
    }

    private static org.spongycastle.math.ec.ECPoint recover(int recId, BigInteger r, BigInteger s, byte[] hash, boolean compressed) {
        org.bitcoinj.core.ECKey recovered = org.bitcoinj.core.ECKey.recoverFromSignature(recId,
                new org.bitcoinj.core.ECKey.ECDSASignature(r, s), Sha256Hash.wrap(hash), compressed);
        return recovered == null ? null : recovered.getPubKeyPoint();
    }

    /**
     * EOS takes a 32-byte value that starts with a byte below 0x80, and not with 0 followed by a
     * byte below 0x80.
     */
    private static boolean isCanonical(BigInteger value) {
        byte[] bytes = EncodeUtils.fromBigInteger(value, 32);
        return (bytes[0] & 0x80) == 0 && !(bytes[0] == 0 && (bytes[1] & 0x80) == 0);
    }

    public static class ECDSASignature {
        public final BigInteger r;
        public final BigInteger s;
        public final byte v;

        public ECDSASignature(BigInteger r, BigInteger s, byte v) {
            this.r = r;
            this.s = s;
            this.v = v;
        }
    }
}
