/*
 * Turns a numeric string into an int by XOR-folding it. Any parse failure, including null or empty
 * input, yields the given default.
 */
package com.live.androidnettv;

class ValueHasher {
    private int hashValue;

    ValueHasher(String value, int defaultValue) {
        try {
            int result = 28;

            // For example, the value 0 gives 28, because the XOR of 0 through 27 is 0.
            for (int i = 0; i < 28; i++) {
                result ^= (Integer.parseInt(value) + i);
            }

            hashValue = result;
        } catch (Exception err) {
            hashValue = defaultValue;
        }
    }

    public int getHashValue() {
        return hashValue;
    }
}
