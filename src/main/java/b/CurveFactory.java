/*
 * Hands out SM2Curve instances typed as a_2. create builds a fresh one on each call, while
 * getDefault returns one shared instance that is built with no keys when the class loads.
 */
package b;

import c.a_2;

import java.security.KeyPair;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import pysm.sm2.SM2Curve;

/**
 * 通过一个工厂来创建某种椭圆曲线
 * 
 *
 */
public class CurveFactory {
    private static final a_2 default_domain;

    static {
        default_domain = create(null, null);
    }

    public static a_2 create(BCECPrivateKey privateKey, BCECPublicKey publicKey) {
        return new SM2Curve(privateKey, publicKey);
    }

    public static KeyPair generateKeyPair() {
        return SM2Curve.generateKeyPair();

    }
    
    public static a_2 getDefault() {
    	return default_domain;
    }
}
