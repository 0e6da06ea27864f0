/*
 * Provides library-wide entry points: an init flag set and cleared by the synchronized SAF_Init
 * and SAF_Unint, a version string, SM2 key-pair generation, and conversion between key pairs and
 * JSON holding hex pubKey and priKey fields. Each key method checks the flag first and returns
 * null until SAF_Init has succeeded. init() and uninit() signal success with an empty string; any
 * other value is logged as an error and leaves the flag unchanged.
 */
package interface_ex;

import b.CurveFactory;

import com.alibaba.fastjson.JSONObject;

import d.SafLogger;
import d.HexUtil;

import java.math.BigInteger;
import java.security.KeyPair;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import pysm.sm2.SM2Util;

public class SAF_Util {
    private static final SafLogger logger = SafLogger.getInstance();
    protected static final String VERSION = "1.0";

    /**
     * volatile lets the unsynchronized checkInit see the latest value written under the class
     * lock.
     */
    protected static volatile boolean init = false;

    private static String init() {

        return "";
    }

    private static String uninit() {

        return "";
    }
    private static boolean checkInit() {
        return init;
    }
    public static synchronized String SAF_Init() {
        logger.info("[SAF_Init] called");
        // Repeated calls do nothing and return an empty string.
        if (init) {
            return "";
        }
        String error = init();
        if (!error.equals("")) {
            logger.error("[SAF_Init] failed, reason: %s", error);
            return error;
        }

        init = true;
        return "";
    }

    public static synchronized String SAF_Unint() {
        logger.info("[SAF_Unint] called");
        if (!init) {
            return "";
        }

        String error = uninit();
        if (!error.equals("")) {
            logger.error("[SAF_Uninit] failed, reason: %s", error);
            return error;
        }

        init = false;
        return "";
    }

    public static String SAF_GetVersion() {
        logger.info("[SAF_GetVersion] called");
        return VERSION;
    }

    public static KeyPair SAF_SM2GenKeypair() {
    	logger.info("[SAF_SM2GenKeypair] called");
        if (!checkInit()) {
            return null;
        }
        return CurveFactory.generateKeyPair();
    }
    
    /**
     * 把一个keyPair转换为JSON字符串的表达
     * @param keyPair
     * @return
     */
    public static String SAF_keyToString(KeyPair keyPair) {
    	logger.info("[SAF_keyToString(KeyPair keyPair)] called");
		if (!checkInit()) {
			return null;
		}
		// Both casts throw ClassCastException unless the pair holds BouncyCastle EC keys.
		BCECPrivateKey privateKey = (BCECPrivateKey) keyPair.getPrivate();
		BCECPublicKey publicKey = (BCECPublicKey) keyPair.getPublic();
		JSONObject result = new JSONObject();
		// pubKey is the raw public key as lowercase hex, which SAF_stringToKey splits after 64 hex
		// digits into x and y.
		result.put("pubKey", HexUtil.toHex(SM2Util.getRawPublicKey(publicKey), false));
		if (null != privateKey) {
			result.put("priKey", HexUtil.toHex(SM2Util.getRawPrivateKey(privateKey), false));
		}else {
			// A missing private key puts null under priKey. On reading back, a null or empty
			// priKey yields a KeyPair whose private key is null.
			result.put("priKey", null);
		}
		return result.toJSONString();
	}
	
	/**
	 * 把私钥信息和对应的公钥信息转换为JSON字符串的表达
	 * @param privateKey
	 * @param publicKey
	 * @return
	 */
	public static String SAF_keyToString(BCECPrivateKey privateKey, BCECPublicKey publicKey) {
		logger.info("[SAF_keyToString(BCECPrivateKey privateKey, BCECPublicKey publicKey)] called");
		if (!checkInit()) {
			return null;
		}
		JSONObject result = new JSONObject();
		result.put("pubKey", HexUtil.toHex(SM2Util.getRawPublicKey(publicKey), false));

		if (null != privateKey) {
			result.put("priKey", HexUtil.toHex(SM2Util.getRawPrivateKey(privateKey), false));
		}else {
			result.put("priKey", null);
		}
		return result.toJSONString();
	}
    
	/**
	 * 通过JSON字符串转换为KeyPair密钥对
	 * @param keyString JSON字符串
	 * @return
	 */
	public static KeyPair SAF_stringToKey(String keyString) {
    	logger.info("[SAF_stringToKey] called");
		if (!checkInit()) {
            return null;
        }
		JSONObject keyJson = JSONObject.parseObject(keyString);
		String pubKey = (String) keyJson.get("pubKey");
		String priKey = (String) keyJson.get("priKey");

		// pubKey must hold at least 64 hex digits: the first 64 are x and the rest are y. A
		// shorter string makes substring throw, and an absent pubKey throws NullPointerException.
		BigInteger x = new BigInteger(pubKey.substring(0, 64), 16);
		BigInteger y = new BigInteger(pubKey.substring(64), 16);

		BCECPublicKey publicKey = SM2Util.getPublickeyFromXY(x, y);
		
		if (null != priKey && !priKey.equals("")) {
			BigInteger d = new BigInteger(priKey, 16);
			BCECPrivateKey privateKey = SM2Util.getPrivatekeyFromD(d);
			return new KeyPair(publicKey, privateKey);
		}else {
			return new KeyPair(publicKey, null);
		}
	}
}
