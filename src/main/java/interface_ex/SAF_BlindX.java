/*
 * Wraps a BlindSign built from the given keys, logs each call, and forwards arguments and results
 * unchanged. Callers therefore follow BlindSign's addMask, blindX, removeMask sequence directly.
 */
package interface_ex;

import a.BlindSign;

import d.SafLogger;

import java.security.KeyPair;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

public class SAF_BlindX {
    private BlindSign blindSign = null;
    private static final SafLogger logger = SafLogger.getInstance();

    public SAF_BlindX(BCECPrivateKey privateKey, BCECPublicKey publicKey) {
        // Nothing in this class checks whether SAF_Init has run.
        this.blindSign = new BlindSign(privateKey, publicKey);
    }

    public SAF_BlindX(KeyPair keyPair) {
        this.blindSign = new BlindSign(keyPair);
    }

    public String[] addMask(String M) {
        logger.info("[SAF_BlindX::addMask] called");
        return this.blindSign.addMask(M);
    }

    public String[] blindX(String Sp, String Tp) {
        logger.info("[SAF_BlindX::blindX] called");
        // The parameter names differ from BlindSign's, but both strings pass through in the same
        // position.
        return this.blindSign.blindX(Sp, Tp);
    }

    public String removeMask(String Spp, String Tpp) {
        logger.info("[SAF_BlindX::removeMask] called");
        return this.blindSign.removeMask(Spp, Tpp);
    }

    public String sign(String M) {
        logger.info("[SAF_BlindX::sign] called");
        return this.blindSign.sign(M);
    }

}
