/*
 * addMask maps a message string to a point and derives two points from it, a random scalar k and
 * the public key. blindX applies the private scalar to both points, and removeMask folds the pair
 * back into one point with that scalar. Points pass between these methods as hex strings in a
 * fixed first and second order.
 */
package a;

import c.a_2;

import b.CurveFactory;

import d.HexUtil;

import java.math.BigInteger;
import java.security.KeyPair;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.math.ec.ECPoint;

public class BlindSign {

	BCECPrivateKey privateKey = null;
	BCECPublicKey publicKey = null;

	private a_2 curve = null;

	public BlindSign(BCECPrivateKey privateKey, BCECPublicKey publicKey) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		// The curve gets no keys, so this class passes its own scalar and points on each call.
		curve = CurveFactory.create(null, null);
	}

	public BlindSign(KeyPair keyPair) {
		this.privateKey = (BCECPrivateKey) keyPair.getPrivate();
		this.publicKey = (BCECPublicKey) keyPair.getPublic();
		curve = CurveFactory.create(null, null);

	}

	/**
	 * 加盲: 输入一个文件的消息摘要, 给消息摘要加入盲化因子并返回Sm2的密文格式
	 * 
	 * @param M 只课是明文的消息摘要
	 * @return S C1, C2的明文点
	 */
	public String[] addMask(String M) {
		
		ECPoint PM = curve.a(M);
		
		//随机生成n-5长度的随机数
		String maxStr = curve.a(10).replaceAll("^(0+)", "");
		StringBuilder sb = new StringBuilder();
		sb.append("1");
		for (int i = 0; i < maxStr.length() - 5; i++) {
			sb.append("0");
		}
		String minStr = sb.toString();
		BigInteger min = new BigInteger(minStr, 10);
		// max is q itself, so k lies in [min, q).
		BigInteger max = curve.h();

		BigInteger k = HexUtil.randomInRange(min, max);
		
		//自己计算C1和C2
		ECPoint S = curve.a(PM, curve.a(k, publicKey.getQ()));
		ECPoint T= curve.a(k, curve.i());
		
		String Sstr = curve.a(S, false);
		String Tstr = curve.a(T, false);
		
		//返回
		return new String[] {Sstr,Tstr};
	}

	/**
	 * 给盲点加上证书的私钥(认证过程)
	 * 
	 * @param S C1
	 * @param T C2
	 * @return Sp C1'的明文点
	 */
	public String[] blindX(String S, String T) {

		ECPoint Sp = curve.d(S);
		ECPoint Tp = curve.d(T);

		ECPoint SpResult = curve.a(privateKey.getD(), Sp);
		ECPoint TpResult = curve.a(privateKey.getD(), Tp);

		String resultSp = curve.a(SpResult, false);
		String resultTp = curve.a(TpResult, false);

		return new String[] { resultSp, resultTp };
	}

	/**
	 * 减盲: 
	 * 
	 * @param Sp (根据blindX 返回的第一个参数)
	 * @param Tp (根据blindX 返回的第二个参数)
	 * @return M 的点
	 */
	public String removeMask(String Sp, String Tp) {

		ECPoint Spp = curve.d(Sp);
		ECPoint Tpp = curve.d(Tp);

		BigInteger C1C2b = privateKey.getD();// 方便阅读

		//C2b
		ECPoint negC2 = curve.a(C1C2b, Tpp);
		//取负C2
		negC2 = curve.a(negC2);
		//C1
		ECPoint M = curve.a(Spp, negC2);

		return curve.a(M, false);
	}

	public String sign(String M) {
		ECPoint m = curve.a(M);
		ECPoint PA = curve.a(privateKey.getD(), m);
		return curve.a(PA, false);
	}
}
