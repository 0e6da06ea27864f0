/*
 * Drives the steps of an ObliviousTransfer object with a fixed factor length. genRandomArray makes
 * the random factor list; calResultA checks that list and pairs a fresh S with a result computed
 * from it. calKMList turns that result, rList and mList into a list, and calAttr derives a string
 * from that list, S and a count. The factorLength given at construction is reused for list
 * generation, the list check and S generation, so one instance should serve the whole exchange.
 */
package interface_ex;

import d.SafLogger;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.ArrayList;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import ot.OTUtil;
import ot.ObliviousTransfer;

public class SAF_OT {
    private static final SafLogger logger = SafLogger.getInstance();

    private ObliviousTransfer ot = null;
    private int factorLength = 0;
    
    public SAF_OT(BCECPrivateKey privateKey, BCECPublicKey publicKey, int factorLength) {
        this.ot = new ObliviousTransfer(privateKey, publicKey);
        this.factorLength = factorLength;
    }

    public SAF_OT(String strpub, int factorLength) {
        this.ot = new ObliviousTransfer(strpub);
        this.factorLength = factorLength;
    }

    public SAF_OT(KeyPair keyPair, int factorLength) {
        this.ot = new ObliviousTransfer(keyPair);
        this.factorLength = factorLength;
    }

    /**
     * 为不经意传输准备的随机数组,生成一个N个因子的数组
     * @param N
     * @return rlist
     */
    public ArrayList<BigInteger> genRandomArray(int N) {
        logger.info("[SAF_OT::genRandomArray] called");
        return OTUtil.genRandomArrayNumber(this.factorLength,N);
    }

    /**
     * 计算结果集A
     * @param rList
     * @return A[S,resA]
     */
    public String[] calResultA(ArrayList<BigInteger> rList,int N) throws Exception{
        logger.info("[SAF_OT::calResultA] called");
        // A verifyRList result of 1 rejects the list, and the method returns null instead of
        // throwing. Any other result proceeds.
        if(1 == OTUtil.verifyRList(rList, this.factorLength)){
            return null;
        }
        // S is generated once here and returned at index 0, so the caller can later pass the same
        // S to calAttr.
        String S = OTUtil.genS(this.factorLength);
        /*********************计算A*************************/
        return new String[] {S, this.ot.calResultA(rList,N, S)};
    }

    /**
     * 计算m的点集
     * @param resA,rList,mList
     * @return m的点集List
     * @throws Exception 
     */
    public ArrayList<String> calKMList(String resA, ArrayList<BigInteger> rList, ArrayList<String> mList) throws Exception{
        /*********************计算K*************************/
        /*********************计算M*************************/
        logger.info("[SAF_OT::calKMList] called");
        return this.ot.calKMList(resA,rList,mList);
    }

    /**
     * 计算S的预设缩放因子的点集(A')
     * @param kMList,S,numPredefinedVal
     * @return A'的点集List
     */
    public String calAttr(ArrayList<String> kMList, String S,int numPredefinedVal) throws Exception{
        logger.info("[SAF_OT::calAttr] called");
        /*********************计算vj*************************/
        return this.ot.calAttr(kMList, numPredefinedVal, S);
    }
}
