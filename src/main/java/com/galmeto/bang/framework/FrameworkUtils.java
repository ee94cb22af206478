/*
 * Groups small static helpers; BitFlags tests a single bit of an int flag word.
 */
package com.galmeto.bang.framework;

public class FrameworkUtils {

    public static class BitFlags {

        /**
         * Checks whether the second bit (0x02) is set, e.g. 0b010 or 0b011.
         */
        public static boolean isBitTwoSet(int flags) {
            return (flags & 0x02) == 0x02;
        }

    }
}
