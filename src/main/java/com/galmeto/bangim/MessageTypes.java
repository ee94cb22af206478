/*
 * Classifies user ids: 52 alone is the special type, and 53 through 70 form the range type.
 */
package com.galmeto.bangim;

public class MessageTypes {

    public static boolean isSpecialType(long userId) {
        return userId == 52;
    }

    public static boolean isRangeType(long userId) {
        return userId > 52 && userId <= 70;
    }

}
