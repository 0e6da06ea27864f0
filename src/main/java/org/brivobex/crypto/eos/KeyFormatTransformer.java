/*
 * Converts between secp256k1 keys and their text forms. Private keys go to and from WIF strings
 * (version byte 0x80, 4-byte double-SHA-256 checksum, Base58). Public key bytes go to and from EOS
 * strings ("EOS" plus Base58 of the key and a 4-byte RIPEMD-160 checksum). fromWifToEosKey chains
 * the parsing, derivation and encoding steps. The parsing methods log bad input and return null,
 * while fromPrivateKeytoWif returns an empty string on failure.
 */
package org.brivobex.crypto.eos;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.crypto.eos.fc.buffer.FcBuffer;
import org.brivobex.crypto.eos.fc.helper.EncodeUtils;
import org.brivobex.crypto.eos.fc.helper.HashUtils;

/**
 * EOS私钥(WIF)、公钥字节数据与EOS公钥字面量之间的格式转换
 */
public class KeyFormatTransformer {

    private static final Logger log = LoggerFactory.getLogger(KeyFormatTransformer.class);

    /**
     * WIF格式私钥的版本字节
     */
    private static final byte FIRST_BYTE = (byte) 0x80;

    private static final String ADDRESS_CONFIG = "EOS";

    /**
     * 从私钥处生成一个符合EOS官方标准的Wallet Import Format
     *
     * @param sk 私钥
     * @return WIF格式的私钥,出错时返回空字符串
     */
    public static String fromPrivateKeytoWif(ECKey sk) {
        FcBuffer versionBytes = new FcBuffer(new byte[]{FIRST_BYTE});
        FcBuffer skbytes = new FcBuffer(sk.getPrivKeyBytes());

        // For a 32-byte private key this is 33 bytes; the checksum below brings it to 37 bytes
        // before Base58.
        FcBuffer wif = versionBytes.concat(skbytes);

        try {
            FcBuffer checksum = new FcBuffer(HashUtils.doubleSha256(wif.getData())).slice(0, 4);
            wif = wif.concat(checksum);
            return EncodeUtils.toBase58(wif.getData());
        } catch (Exception ex) {
            log.error("Error happen when converting from private key to wif", ex);
        }

        return "";
    }

    /**
     * 从WIF标准的字符串中解析出私钥的字节数据<br>
     * 直接返回ECKey,具体的是什么格式,需要大家进行自行分辨<br>
     *
     * @param wifFormat WIF格式的私钥
     * @return 私钥,解析失败时返回null
     */
    public static ECKey fromWifToPrivateKey(String wifFormat) {
        try {
            byte[] finalBytes = EncodeUtils.fromBase58(wifFormat);
            // The checksum covers every byte but the last four; input under 4 bytes makes copyOf
            // throw on a negative length, which the catch turns into null.
            byte[] checksum = Arrays.copyOf(HashUtils.doubleSha256(Arrays.copyOf(finalBytes, finalBytes.length - 4)), 4);
            if (finalBytes[0] != FIRST_BYTE || !Arrays.equals(checksum, Arrays.copyOfRange(finalBytes, finalBytes.length - 4, finalBytes.length))) {
                throw new IllegalArgumentException("Wrong version byte or checksum");
            }
            // The body is everything between the version byte and the checksum, passed to
            // ECKey.fromPrivate without a length check, so callers must tell its format apart
            // themselves.
            byte[] keybody = Arrays.copyOfRange(finalBytes, 1, finalBytes.length - 4);
            return ECKey.fromPrivate(keybody);
        } catch (Exception ex) {
            log.error("Invalid wifFormat", ex);
        }
        return null;
    }

    /**
     * 从私钥推导至公钥<br>
     * 直接返回的是公钥的字节数据<br>
     *
     * @param privateKey
     * @return 公钥
     */
    public static byte[] fromPrivateKeyToPublicKey(ECKey privateKey) {
        return privateKey.getPubKey();
    }

    /**
     * 公钥的字节数据加上ripemd160校验和后被base58包装,并且头部插入EOS字样<br>
     *
     * @param publicKey publicKey
     * @return EOS格式的公钥
     */
    public static String fromPublicKeyToEosKey(byte[] publicKey) {
        FcBuffer key = new FcBuffer(publicKey);
        // Unlike WIF, this checksum is a single RIPEMD-160 of the key bytes, truncated to 4 bytes.
        FcBuffer checksum = new FcBuffer(HashUtils.ripemd160(publicKey)).slice(0, 4);
        key = key.concat(checksum);

        StringBuilder sb = new StringBuilder();
        sb.append(ADDRESS_CONFIG);
        sb.append(EncodeUtils.toBase58(key.getData()));

        return sb.toString();
    }

    /**
     * 从EOS的公钥字面量解析出公钥的字节数据
     *
     * @param eoskey EOS格式的公钥
     * @return 公钥的字节数据,解析失败时返回null
     */
    public static byte[] fromEosKeyToPublicKey(String eoskey) {
        // Strips the first three characters without checking that they are "EOS"; a shorter string
        // throws here, outside the try, since only the decoding is guarded.
        String cleaned = eoskey.substring(ADDRESS_CONFIG.length());
        byte[] array = null;
        try {
            array = EncodeUtils.fromBase58(cleaned);
        } catch (RuntimeException ex) {
            log.error(ex.getMessage());
            array = null;
        }

        if (array != null && array.length > 4) {
            byte[] result = Arrays.copyOfRange(array, 0, array.length - 4);
            // Returns the key bytes only when the trailing 4 bytes match the RIPEMD-160 of the
            // rest; a mismatch or a decode failure yields null.
            if (Arrays.equals(Arrays.copyOf(HashUtils.ripemd160(result), 4), Arrays.copyOfRange(array, array.length - 4, array.length))) {
                return result;
            }
        }
        return null;
    }

    /**
     * 从私钥直接生成EOS格式的公钥
     *
     * @param sk 私钥
     * @return EOS格式的公钥
     */
    public static String fromPrivateKeyToEosKey(ECKey sk) {
        return fromPublicKeyToEosKey(sk.getPubKey());
    }

    /**
     * 从WIF格式的私钥生成EOS格式的公钥<br>
     */
    public static String fromWifToEosKey(String wif) {
        ECKey privateKey = fromWifToPrivateKey(wif);
        // Turns the null from a bad WIF into an IllegalArgumentException rather than passing it
        // on.
        if (privateKey == null) {
            throw new IllegalArgumentException("Invalid wifFormat");
        }
        byte[] publicKey = fromPrivateKeyToPublicKey(privateKey);

        return fromPublicKeyToEosKey(publicKey);
    }
}
