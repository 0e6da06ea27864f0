/*
 * Derives the deterministic nonce k for ECDSA signing from the private scalar d and a 32-byte
 * digest by chaining HMAC calls over two 32-byte buffers, K and V. setCounter must be called
 * before nextK, because nextK dereferences the counter. Each nextK call reruns init from fixed
 * starting values, advances V one extra round per counter step, and converts the final V to an
 * integer trimmed to the bit length of n.
 */
package org.brivobex.crypto.eos;

import com.google.common.base.Preconditions;

import java.math.BigInteger;

import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;
import org.brivobex.crypto.eos.fc.buffer.FcBuffer;

/**
 * EOS签名用的确定性k值计算器(基于HMAC)<br>
 * 通过重试计数器决定生成器推进的轮数,用于对随机数k的重新赋值
 */
class EosHMacDSAKCalculator {
    private final HmacSha256 hMac;
    private FcBuffer K;
    private FcBuffer V;
    private RetryCounter counter;
    private byte[] message;

    private BigInteger n;

    private BigInteger d;//secret sign key

    public EosHMacDSAKCalculator(Digest digest, byte[] hash, BigInteger n, BigInteger d) {
        Preconditions.checkArgument(hash.length == 32, "必须确保输入的是32字节长的摘要");
        this.hMac = new HmacSha256(new HMac(digest));
        this.message = hash;
        this.V = new FcBuffer(32);
        this.K = new FcBuffer(32);
        this.n = n;
        this.d = d;
    }

    public boolean isDeterministic() {
        return true;
    }

    /**
     * 由私钥和摘要初始化K和V
     */
    private void init() {
        FcBuffer hHash = new FcBuffer(message);

        // Resets V to 32 bytes of 0x01 and K to 32 bytes of 0x00, so each nextK call starts from
        // the same state whatever earlier calls did; hMacSha256 takes the message first and the
        // key second.
        this.V.fill((byte) 1);
        this.K.fill((byte) 0);
        FcBuffer x = new FcBuffer(d, 32);

        // The first key update uses a fresh one-byte separator, the second one filled with 0x01,
        // and each is followed by V = HMAC_K(V).
        this.K = this.hMac.hMacSha256(FcBuffer.concat(this.V, new FcBuffer(1), x, hHash), this.K);

        this.V = this.hMac.hMacSha256(V, K);

        FcBuffer one = new FcBuffer(1);
        one.fill((byte) 1);
        this.K = this.hMac.hMacSha256(FcBuffer.concat(this.V, one, x, hHash), this.K);

        this.V = this.hMac.hMacSha256(V, K);
    }

    public BigInteger nextK() {
        this.init();

        BigInteger k = null;

        this.counter.increase();
        // increase runs before the loop, which then makes getCount()+1 rounds; for a count of 1,
        // round 0 only rehashes V, round 1 also rekeys K first, and only the last round's k is
        // returned.
        for (int i = 0; i <= this.counter.getCount(); i++) {
            //第一轮之后的每一轮都要先重新推进K和V
            this.generateKInternally(i != 0);

            k = bitsToInt(this.V.getData(), n);
        }
        return k;
    }

    private void generateKInternally(boolean isReinit) {
        if (isReinit) {
            this.K = this.hMac.hMacSha256(this.V.concat(new FcBuffer(1)), this.K);
            this.V = this.hMac.hMacSha256(this.V, this.K);
        }
        this.V = this.hMac.hMacSha256(V, K);
    }

    /**
     * Reads t as an unsigned big-endian integer and keeps its top q.bitLength() bits: a 32-byte t
     * against a 256-bit q is unchanged, while against a 252-bit q it is shifted right by 4.
     */
    public static BigInteger bitsToInt(byte[] t, BigInteger q) {
        BigInteger v = new BigInteger(1, t);
        if (t.length * 8 > q.bitLength()) {
            v = v.shiftRight(t.length * 8 - q.bitLength());
        }
        return v;
    }

    public void setCounter(RetryCounter counter) {
        this.counter = counter;
    }

    /**
     * HMAC-SHA256函数
     */
    protected class HmacSha256 {
        private HMac hMac;

        public HmacSha256(HMac hMac) {
            this.hMac = hMac;
        }

        public FcBuffer hMacSha256(FcBuffer buffer, FcBuffer k) {
            // Re-keying on every call lets one HMac instance serve every step in sequence.
            this.hMac.init(new KeyParameter(k.getData()));
            this.hMac.update(buffer.getData(), 0, buffer.getSize());
            byte[] results = new byte[32];
            this.hMac.doFinal(results, 0);
            return new FcBuffer(results);
        }
    }

}
