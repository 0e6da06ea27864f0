package ot;

import b.CurveFactory;

import c.a_2;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.ArrayList;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Oblivious transfer on the SM2 curve. The sender holds the private key y, the receiver only
 * Y = y·G. The receiver sends A = r_N·Y − S·G; the sender sends m_i·K_i with K_i = y·(r_i·Y − A),
 * so that K_N = S·Y is the only key point the receiver can compute.
 */
public class ObliviousTransfer {
    private final a_2 curve = CurveFactory.getDefault();
    private BigInteger y;
    private ECPoint Y;

    public ObliviousTransfer(BCECPrivateKey privateKey, BCECPublicKey publicKey) {
        this.y = privateKey == null ? null : privateKey.getD();
        this.Y = publicKey.getQ();
    }

    /**
     * @param strpub the public key as x then y in hex, as SAF_Util.SAF_keyToString writes pubKey
     */
    public ObliviousTransfer(String strpub) {
        this.Y = curve.d("04" + strpub);
    }

    public ObliviousTransfer(KeyPair keyPair) {
        this((BCECPrivateKey) keyPair.getPrivate(), (BCECPublicKey) keyPair.getPublic());
    }

    /**
     * Receiver: A = r_N·Y − S·G.
     */
    public String calResultA(ArrayList<BigInteger> rList, int N, String S) {
        ECPoint sG = curve.a(new BigInteger(S), curve.i());
        return curve.a(curve.a(curve.a(rList.get(N), Y), curve.a(sG)), false);
    }

    /**
     * Sender: m_i·K_i for each value of mList.
     */
    public ArrayList<String> calKMList(String resA, ArrayList<BigInteger> rList, ArrayList<String> mList) {
        ECPoint negA = curve.a(curve.d(resA));
        ArrayList<String> kMList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            ECPoint K = curve.a(y, curve.a(curve.a(rList.get(i), Y), negA));
            kMList.add(curve.a(curve.a(new BigInteger(mList.get(i)), K), false));
        }
        return kMList;
    }

    /**
     * Receiver: the v in 1..numPredefinedVal whose v·S·Y stands in kMList, or null.
     */
    public String calAttr(ArrayList<String> kMList, int numPredefinedVal, String S) {
        ECPoint K = curve.a(new BigInteger(S), Y);
        for (int v = 1; v <= numPredefinedVal; v++) {
            if (kMList.contains(curve.a(curve.a(BigInteger.valueOf(v), K), false))) {
                return String.valueOf(v);
            }
        }
        return null;
    }
}
