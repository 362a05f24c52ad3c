/*
 * Orders strings in natural order, where runs of digits compare by numeric size rather than
 * character by character, so "file2" sorts before "file10". compare walks both strings one
 * position at a time, skipping spaces and zeros, hands digit runs to compareDigitRuns, and falls
 * back to compareWithBias when both strings end together.
 */
package com.quaranix.valvivel.data.find;

import java.util.Comparator;

/**
 * Alphanumeric string comparator.
 */
public class AlphanumComparator implements Comparator {

    /**
     * Reads both strings from the start of a digit run, where '.' and ',' also count as digits.
     * The run that ends first is smaller, and runs of equal length take the sign of their first
     * differing character. For "1,000" against "999", the second run ends first at the fourth
     * character, giving 1.
     */
    int compareDigitRuns(String s1, String s2) {

        int idx1 = 0;
        int idx2 = 0;
        int result = 0;

        while (true) {
            char c1 = charAtOrZero(s1, idx1);
            char c2 = charAtOrZero(s2, idx2);

            if (!isNumericChar(c1) && !isNumericChar(c2)) {
                return result;
            } else if (!isNumericChar(c1)) {
                return -1;
            } else if (!isNumericChar(c2)) {
                return 1;
            } else if (c1 == 0 && c2 == 0) {
                return result;
            }
            if (result == 0) {
                if (c1 < c2) {
                    result = -1;
                } else if (c1 > c2) {
                    result = 1;
                }
            }
            ++idx1;
            ++idx2;
        }
    }

    @Override
    public int compare(Object a, Object b) {
        String s1 = a.toString();
        String s2 = b.toString();

        int index1 = 0;
        int index2 = 0;

        while (true) {
	    /* Skip over leading spaces or zeros */
            char c1 = charAtOrZero(s1,index1);
            char c2 = charAtOrZero(s2, index2);

            int numLeadingZeros1 = 0;
            // Spaces and zeros are skipped before every comparison step. A space resets the zero
            // count, so only zeros directly before the next kept character are counted.
            for (; Character.isSpaceChar(c1) || c1 == '0'; c1 = charAtOrZero(s1,index1)) {
                if (c1 == '0') {
                    numLeadingZeros1++;
                } else {
                    numLeadingZeros1 = 0;
                }
                ++index1;
            }

            int numLeadingZeros2 = 0;
            for (; Character.isSpaceChar(c2) || c2 == '0'; c2 = charAtOrZero(s2, index2)) {
                if (c2 == '0') {
                    numLeadingZeros2++;
                } else {
                    numLeadingZeros2 = 0;
                }
                ++index2;
            }

	    /* Process runs of digits */
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int diff = compareDigitRuns(s1.substring(index1), s2.substring(index2));
                if (diff != 0) {
                    return diff;
                }
            }

	    /* If both strings end at the same time, compare the bias, else, the end of
	       either string. */
            if (c1 == 0 && c2 == 0) {
                // The counts come from the last pass only, so they are nonzero only when zeros
                // were skipped just before the strings end. "7" against "007" arrives here with
                // counts 0 and 0 and is decided by length, putting "7" first.
                return compareWithBias(s1, s2, numLeadingZeros1, numLeadingZeros2);
            } else if (c1 < c2) {
                return -1;
            } else if (c1 > c2) {
                return 1;
            }

            ++index1;
            ++index2;
        }
    }

    static boolean isNumericChar(char c) {
        return Character.isDigit(c) || c == '.' || c == ',';
    }

    static char charAtOrZero(String s, int idx) {
        return idx >= s.length() ? 0 : s.charAt(idx);
    }

    static int compareWithBias(String s1, String s2, int numLeadingZeros1, int numLeadingZeros2) {

	/* The string with fewer leading zeros sorts first; then the shorter one;
	   strings of equal length compare lexically. */
        int diff = numLeadingZeros1 - numLeadingZeros2;
        if (diff != 0) {
            return diff;
        } else if (s1.length() == s2.length()) {
            return s1.compareTo(s2);
        } else {
            return s1.length() - s2.length();
        }
    }
}
