/*
 * Holds fixed curve values read from BouncyCastle's SM2P256V1Curve, plus a point built from two
 * hex constants, and exposes them through getters. It also encodes points to hex and decodes them
 * back, and leaves the remaining operations abstract for subclasses.
 */
package c;

import java.math.BigInteger;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;

/**
 * 定义椭圆曲线的接口
 *
 */
public abstract class a_2 {

    protected static final String a = "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7";
    protected static final String b = "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0";
    /**
     * This must stay above the fields derived from it. Static initializers run in textual order,
     * so moving it down would leave c_3 null while d_3 through k are computed.
     */
    protected static final SM2P256V1Curve c_3 = new SM2P256V1Curve();

    protected static final BigInteger d_3 = c_3.getQ();
    protected static final BigInteger e = c_3.getA().toBigInteger();
    protected static final BigInteger f = c_3.getB().toBigInteger();
    protected static final BigInteger g = c_3.getOrder();
    protected static final BigInteger h = c_3.getCofactor();

    protected static final BigInteger i = new BigInteger(a, 16);
    protected static final BigInteger j = new BigInteger(b, 16);
    /**
     * k is the point whose x and y are the two hex constants a and b. i() returns this point, and
     * j() returns the two strings joined.
     */
    protected static final ECPoint k = c_3.createPoint(i, j);

    protected BCECPrivateKey l;
    protected BCECPublicKey m;

    /**
     * 通过私钥和公钥初始化椭圆曲线
     * @param privateKey 可空
     * @param publicKey 可空
     */
    public a_2(BCECPrivateKey privateKey, BCECPublicKey publicKey) {
        this.l = privateKey;
        this.m = publicKey;
    }

    public String b() {
        return c_3.getA().toString();
    }

    public BigInteger c() {
        return e;
    }

    public String d() {
        return c_3.getB().toString();
    }

    public BigInteger e() {
        return f;
    }

    public String f() {
        return c_3.getOrder().toString(16);
    }

    public BigInteger g() {
        return g;
    }

    public String a(int radix) {
        return c_3.getQ().toString(radix);
    }

    /**
     * Returns d_3, the field modulus, not the field h, which is the cofactor. In the same way, c()
     * returns e and e() returns f, the curve coefficients.
     */
    public BigInteger h() {
        return d_3;
    }

    public ECPoint i() {
        return k;
    }

    public String j() {
        return a + b;
    }

    /**
     * The bytes always start from the uncompressed point encoding; the flag is only forwarded to
     * HexUtil.toHex.
     */
    public String a(ECPoint publicKey, boolean compressed) {
        // In HexUtil.toHex the forwarded flag picks upper- or lower-case digits, so false gives
        // lowercase hex.
        return d.HexUtil.toHex(publicKey.getEncoded(false), compressed);
    }

    /**
     * Reverses a(ECPoint, boolean): the hex is turned into bytes, then BouncyCastle decodes the
     * point on c_3.
     */
    public ECPoint d(String publicKey) {
        return c_3.decodePoint(d.HexUtil.fromHex(publicKey));
    }

    public abstract boolean b(ECPoint publicKey);

    public abstract byte[] a(byte[] h);

    public abstract ECPoint a(BigInteger M, ECPoint Q);

    public abstract String b(String M);

    public abstract ECPoint a(ECPoint S1, ECPoint S2);

    public abstract ECPoint a(ECPoint S1);

    public abstract ECPoint a(String M);

    public abstract String c(String S);
    
    public abstract byte[] b(byte[] h);
}
