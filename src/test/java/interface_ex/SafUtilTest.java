/*
 * Tests the initialisation gate of SAF_Util, key generation by both factories, the JSON key format
 * and its round trip, and the CurveFactory curve object. The curve checks cover domain values,
 * point text and SM2 encryption with its own keys.
 */
package interface_ex;

import static org.junit.jupiter.api.Assertions.*;

import b.CurveFactory;

import c.a_2;

import com.alibaba.fastjson.JSONObject;

import d.HexUtil;

import java.security.KeyPair;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.jupiter.api.Test;

class SafUtilTest {
    /**
     * Reference parameters taken straight from Bouncy Castle, independent of the code under test.
     */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

    @Test
    void keyCallsAnswerNullOutsideInit() {
        // Starts by uninitialising, because other tests leave the shared static state initialised.
        SAF_Util.SAF_Unint();
        assertNull(SAF_Util.SAF_SM2GenKeypair());
        // Both SAF_Init and SAF_Unint return an empty string on success.
        assertEquals("", SAF_Util.SAF_Init());
        KeyPair pair = SAF_Util.SAF_SM2GenKeypair();
        String json = SAF_Util.SAF_keyToString(pair);
        assertNotNull(json);
        assertEquals("", SAF_Util.SAF_Unint());
        assertNull(SAF_Util.SAF_SM2GenKeypair());
        // After SAF_Unint, even a pair made earlier converts to null, and so does every other key
        // call.
        assertNull(SAF_Util.SAF_keyToString(pair));
        assertNull(SAF_Util.SAF_keyToString((BCECPrivateKey) pair.getPrivate(), (BCECPublicKey) pair.getPublic()));
        assertNull(SAF_Util.SAF_stringToKey(json));
        // The version query works without initialisation.
        assertEquals("1.0", SAF_Util.SAF_GetVersion());
    }

    @Test
    void generatedPairsAreFreshAndConsistent() {
        SAF_Util.SAF_Init();
        // Both generators must yield pairs whose public point equals d·G.
        for (KeyPair pair : new KeyPair[] {SAF_Util.SAF_SM2GenKeypair(), CurveFactory.generateKeyPair()}) {
            BCECPrivateKey privateKey = (BCECPrivateKey) pair.getPrivate();
            ECPoint q = ((BCECPublicKey) pair.getPublic()).getQ();
            assertEquals(SM2.getG().multiply(privateKey.getD()).normalize(), q.normalize());
        }
        assertNotEquals(SAF_Util.SAF_keyToString(SAF_Util.SAF_SM2GenKeypair()),
                SAF_Util.SAF_keyToString(SAF_Util.SAF_SM2GenKeypair()));
    }

    @Test
    void keyJsonRoundTrip() {
        SAF_Util.SAF_Init();
        KeyPair pair = SAF_Util.SAF_SM2GenKeypair();
        BCECPrivateKey privateKey = (BCECPrivateKey) pair.getPrivate();
        BCECPublicKey publicKey = (BCECPublicKey) pair.getPublic();
        String json = SAF_Util.SAF_keyToString(pair);
        // The KeyPair overload and the two-key overload must produce identical JSON.
        assertEquals(json, SAF_Util.SAF_keyToString(privateKey, publicKey));
        JSONObject fields = JSONObject.parseObject(json);
        ECPoint q = publicKey.getQ().normalize();
        // pubKey is the uncompressed point in hex with the leading 04 removed; priKey is d in hex.
        assertEquals(HexUtil.toHex(q.getEncoded(false), false).substring(2), fields.getString("pubKey"));
        assertEquals(privateKey.getD(), new java.math.BigInteger(fields.getString("priKey"), 16));

        KeyPair back = SAF_Util.SAF_stringToKey(json);
        assertEquals(privateKey.getD(), ((BCECPrivateKey) back.getPrivate()).getD());
        assertEquals(q, ((BCECPublicKey) back.getPublic()).getQ().normalize());
    }

    @Test
    void publicOnlyJsonGivesPairWithoutPrivateKey() {
        SAF_Util.SAF_Init();
        JSONObject fields = JSONObject.parseObject(SAF_Util.SAF_keyToString(SAF_Util.SAF_SM2GenKeypair()));
        // Without priKey, the rebuilt pair has a null private key, and serialising it again leaves
        // priKey out.
        fields.remove("priKey");
        KeyPair publicOnly = SAF_Util.SAF_stringToKey(fields.toJSONString());
        assertNull(publicOnly.getPrivate());
        JSONObject again = JSONObject.parseObject(SAF_Util.SAF_keyToString(publicOnly));
        assertFalse(again.containsKey("priKey"));
        assertEquals(fields.getString("pubKey"), again.getString("pubKey"));
    }

    @Test
    void curveDomainAndPointText() {
        // A curve with no keys is enough for point arithmetic and for reading the domain values.
        a_2 curve = CurveFactory.create(null, null);
        // getDefault hands back the same instance every time.
        assertSame(CurveFactory.getDefault(), CurveFactory.getDefault());
        // Expects c and e to be the curve's a and b, g and f to be the order as a number and as
        // hex, and h to be the field characteristic.
        assertEquals(SM2.getCurve().getA().toBigInteger(), curve.c());
        assertEquals(SM2.getCurve().getB().toBigInteger(), curve.e());
        assertEquals(SM2.getN(), curve.g());
        assertEquals(SM2.getN().toString(16), curve.f());
        assertEquals(SM2.getCurve().getField().getCharacteristic(), curve.h());
        assertEquals(SM2.getG().normalize(), CurveFactory.getDefault().i());
        // Expects j to be x and then y of the generator in hex, compared without regard to case.
        assertEquals(curve.i().getAffineXCoord().toBigInteger().toString(16)
                + curve.i().getAffineYCoord().toBigInteger().toString(16), curve.j().toLowerCase());

        // The sample point is 7·G.
        ECPoint p = curve.a(java.math.BigInteger.valueOf(7), curve.i());
        String text = curve.a(p, false);
        assertEquals(text, HexUtil.toHex(HexUtil.fromHex(text), false));
        // Point text parses back through d to the same point, and the true flag gives the same
        // text in upper case.
        assertEquals(p, curve.d(text));
        assertEquals(text.toUpperCase(), curve.a(p, true));
        assertTrue(curve.b(p));
        // A point plus its own negation is the point at infinity.
        assertTrue(curve.a(p, curve.a(p)).isInfinity());
    }

    @Test
    void curveEncryptsWithItsKeys() {
        KeyPair pair = CurveFactory.generateKeyPair();
        a_2 keyed = CurveFactory.create((BCECPrivateKey) pair.getPrivate(), (BCECPublicKey) pair.getPublic());
        // The plaintext mixes non-ASCII and ASCII characters so that the UTF-8 round trip is
        // exercised.
        String cipher = keyed.b("明文 text");
        assertNotEquals(cipher, keyed.b("明文 text"));
        assertEquals("明文 text", keyed.c(cipher));
        // Mapping text onto the curve is deterministic, and different texts give different points.
        assertEquals(keyed.a("M"), keyed.a("M"));
        assertNotEquals(keyed.a("M"), keyed.a("N"));
    }
}
