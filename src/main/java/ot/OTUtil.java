package ot;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * The random factors of the oblivious transfer, each a positive number of exactly factorLength bits.
 */
public class OTUtil {
    private static final SecureRandom random = new SecureRandom();

    /**
     * n random factors, no two equal.
     */
    public static ArrayList<BigInteger> genRandomArrayNumber(int factorLength, int n) {
        LinkedHashSet<BigInteger> factors = new LinkedHashSet<>();
        while (factors.size() < n) {
            factors.add(genFactor(factorLength));
        }
        return new ArrayList<>(factors);
    }

    /**
     * 1 when rList cannot serve: empty, holding a null, a factor not of factorLength bits or a
     * repeated factor; 0 otherwise.
     */
    public static int verifyRList(ArrayList<BigInteger> rList, int factorLength) {
        if (rList == null || rList.isEmpty() || rList.contains(null)) {
            return 1;
        }
        for (BigInteger r : rList) {
            if (r.signum() <= 0 || r.bitLength() != factorLength) {
                return 1;
            }
        }
        return new HashSet<>(rList).size() == rList.size() ? 0 : 1;
    }

    /**
     * The receiver's secret, a factor as decimal text.
     */
    public static String genS(int factorLength) {
        return genFactor(factorLength).toString();
    }

    private static BigInteger genFactor(int factorLength) {
        return new BigInteger(factorLength - 1, random).setBit(factorLength - 1);
    }
}
