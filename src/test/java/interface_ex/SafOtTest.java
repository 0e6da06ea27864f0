/*
 * Runs the oblivious transfer at every index of a five-value list, between a sender built from the
 * full pair and a receiver built from the pubKey field only. It also checks that a receiver for
 * another key learns nothing, and that factor lists with the wrong length, a repeat, a null or no
 * entries are refused.
 */
package interface_ex;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ot.OTUtil;

class SafOtTest {
    /**
     * Every value lies in 1..5, and 5 is the count passed to calAttr; "1" appears twice on
     * purpose.
     */
    private static final ArrayList<String> VALUES = new ArrayList<>(Arrays.asList("3", "1", "4", "1", "2"));

    private static SAF_OT receiverOf(KeyPair pair) {
        // Called on every use, since key conversion needs initialisation no matter which test runs
        // first.
        SAF_Util.SAF_Init();
        return new SAF_OT(JSONObject.parseObject(SAF_Util.SAF_keyToString(pair)).getString("pubKey"), 64);
    }

    @Test
    void receiverLearnsTheValueAtItsIndexOnly() throws Exception {
        SAF_Util.SAF_Init();
        KeyPair pair = SAF_Util.SAF_SM2GenKeypair();
        SAF_OT sender = new SAF_OT(pair, 64);
        SAF_OT receiver = receiverOf(pair);
        ArrayList<BigInteger> rList = sender.genRandomArray(5);
        for (int n = 0; n < VALUES.size(); n++) {
            String[] sa = receiver.calResultA(rList, n);
            // Two calls at the same index give different A values, so each call draws a new
            // secret.
            assertNotEquals(sa[1], receiver.calResultA(rList, n)[1]);
            ArrayList<String> kmList = sender.calKMList(sa[1], rList, VALUES);
            assertEquals(VALUES.get(n), receiver.calAttr(kmList, sa[0], 5));
        }

        SAF_OT stranger = receiverOf(SAF_Util.SAF_SM2GenKeypair());
        String[] sa = stranger.calResultA(rList, 2);
        // A receiver holding a different public key finds none of its candidates in the sender's
        // list, so calAttr returns null.
        assertNull(stranger.calAttr(sender.calKMList(sa[1], rList, VALUES), sa[0], 5));
    }

    @Test
    void unusableFactorListsAreRefused() throws Exception {
        SAF_Util.SAF_Init();
        KeyPair pair = SAF_Util.SAF_SM2GenKeypair();
        ArrayList<BigInteger> rList = new SAF_OT(pair, 64).genRandomArray(5);
        // A return of 0 means the list is usable; 1 means it is refused.
        assertEquals(0, OTUtil.verifyRList(rList, 64));
        assertEquals(5, rList.size());

        // Factors of 32 bits do not fit a receiver set to 64 bits, so calResultA returns null.
        assertNull(receiverOf(pair).calResultA(new SAF_OT(pair, 32).genRandomArray(5), 1));
        ArrayList<BigInteger> repeated = new ArrayList<>(rList);
        // Copying entry 0 into slot 3 makes a repeated factor, which the receiver refuses.
        repeated.set(3, repeated.get(0));
        assertNull(receiverOf(pair).calResultA(repeated, 1));
        assertEquals(1, OTUtil.verifyRList(new ArrayList<>(), 64));
        ArrayList<BigInteger> withNull = new ArrayList<>(rList);
        withNull.add(null);
        assertEquals(1, OTUtil.verifyRList(withNull, 64));
    }
}
