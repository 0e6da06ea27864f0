package org.brivobex.crypto.eos;

/**
 * Counts the tries of one signature; EosHMacDSAKCalculator advances its generator that many rounds.
 */
class RetryCounter {
    private int count;

    public void increase() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
