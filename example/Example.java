/*
 * Runs three demonstrations in order, then an optional network send, after SAF_Init has set up the
 * library. In the first, a blind signature passes between two fresh SM2 key pairs: the client
 * masks a message, the signer blinds it, and the client removes the mask. In the second, an
 * oblivious transfer runs from a sender holding the full key pair to a receiver given only the
 * public key. In the third, an EOS signature over "hello" is made and then verified. With a
 * receiver URL as the first argument, one data-flow record is also sent there.
 */
import interface_ex.SAF_BlindX;
import interface_ex.SAF_OT;
import interface_ex.SAF_Util;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import org.brivobex.crypto.eos.facade.ECCSignatures;
import org.brivobex.service.impl.DataFlowSenderServiceImpl;

/**
 * Runs a blind signature, an oblivious transfer and an EOS signature; given a receiver's URL, it
 * also sends one data-flow record there.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Key calls return null until SAF_Init has run, as SafUtilTest asserts, so initialisation
        // must come first.
        SAF_Util.SAF_Init();
        KeyPair client = SAF_Util.SAF_SM2GenKeypair();
        KeyPair signer = SAF_Util.SAF_SM2GenKeypair();

        SAF_BlindX a = new SAF_BlindX(client);
        SAF_BlindX b = new SAF_BlindX(signer);
        String message = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        // addMask returns two strings, and blindX takes both of them; blindX likewise returns two
        // strings for removeMask.
        String[] masked = a.addMask(message);
        String[] blinded = b.blindX(masked[0], masked[1]);
        String unmasked = a.removeMask(blinded[0], blinded[1]);
        String signature = b.sign(message);
        System.out.println("masked:    " + Arrays.toString(masked));
        System.out.println("unmasked:  " + unmasked);
        System.out.println("signature: " + signature);
        // Expected to print true, because unmasking should give exactly the signer's direct
        // signature on the same message, as SafBlindXTest asserts.
        System.out.println("blind signature matches: " + unmasked.equals(signature));

        SAF_OT sender = new SAF_OT(signer, 64);
        // The receiver gets only the pubKey field, which is the uncompressed point in hex without
        // its leading two characters, as SafUtilTest checks.
        String pubKey = JSONObject.parseObject(SAF_Util.SAF_keyToString(signer)).getString("pubKey");
        // The factor length 64 must match the sender's; SafOtTest shows that calResultA returns
        // null for factors made with 32 bits.
        SAF_OT receiver = new SAF_OT(pubKey, 64);
        ArrayList<BigInteger> rList = sender.genRandomArray(5);
        // sa[1] goes to the sender and sa[0] stays with the receiver for calAttr; index 2 picks
        // "4" from the list below, so "4" is the expected print.
        String[] sa = receiver.calResultA(rList, 2);
        ArrayList<String> kmList = sender.calKMList(sa[1], rList, new ArrayList<>(Arrays.asList("3", "1", "4", "1", "2")));
        System.out.println("oblivious transfer, value at index 2: " + receiver.calAttr(kmList, sa[0], 5));

        String wif = "5KQwrPbwdL6PhXujxW37FSSQZ1JiwsST4cqQzDeyXtP79zkvFD3";
        String eosSignature = ECCSignatures.sign(wif, "hello");
        System.out.println("EOS signature: " + eosSignature);
        // Verification uses a public key given as text, not one derived from the WIF on the line
        // above.
        System.out.println("EOS signature verifies: "
                + ECCSignatures.verify("EOS6MRyAjQq8ud7hVNYcfnVPJqcVpscN5So8BhtHuGYqET5GDW5CV", "hello", eosSignature));

        if (args.length > 0) {
            DataFlowSenderServiceImpl dataFlow = new DataFlowSenderServiceImpl(args[0]);
            // The same session id ties these four calls together, and they run in order: init,
            // step, finish, send.
            dataFlow.initHtDataFlow("example-session", "/api/query?aid=42", new Date(), "saf", "seg-1");
            dataFlow.addStep("querySegment", "example-session", "segment request", new Date(), "segment response", new Date());
            dataFlow.htFinish("example-session", new Date(), true);
            dataFlow.sendDataFlow("example-session");
            // System.exit below ends the JVM along with any thread still working, so the pause
            // comes before it.
            Thread.sleep(2000);
            System.out.println("data-flow record sent to " + args[0]);
        }
        System.exit(0);
    }
}
