/*
 * Checks that masking, blinding and unmasking between two SM2 key pairs gives the signer's plain
 * signature for two different messages.
 */
package interface_ex;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;

import org.junit.jupiter.api.Test;

class SafBlindXTest {

    @Test
    void removingTheMaskGivesTheSignersSignature() {
        // Initialisation must come before key generation, which returns null otherwise.
        SAF_Util.SAF_Init();
        KeyPair pairA = SAF_Util.SAF_SM2GenKeypair();
        KeyPair pairB = SAF_Util.SAF_SM2GenKeypair();
        SAF_BlindX client = new SAF_BlindX(pairA);
        SAF_BlindX signer = new SAF_BlindX(pairB);
        String m1 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        String m2 = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855";

        String[] masked = client.addMask(m1);
        // Two masks of the same message differ, so addMask draws fresh randomness each time.
        assertNotEquals(masked[0], client.addMask(m1)[0]);
        String[] blinded = signer.blindX(masked[0], masked[1]);
        assertEquals(signer.sign(m1), client.removeMask(blinded[0], blinded[1]));

        String[] masked2 = client.addMask(m2);
        String[] blinded2 = signer.blindX(masked2[0], masked2[1]);
        String result2 = client.removeMask(blinded2[0], blinded2[1]);
        assertEquals(signer.sign(m2), result2);
        // The unmasked result depends on the message: the result for m2 does not match the
        // signature on m1.
        assertNotEquals(signer.sign(m1), result2);
    }
}
