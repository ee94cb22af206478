package com.galmeto.bangim;

public class MessageTypes {

    public static boolean isSpecialType(long type) {
        return type == 52;
    }

    /**
     * 52 is excluded because isSpecialType covers it; 70 is included.
     */
    public static boolean isRangeType(long type) {
        return type > 52 && type <= 70;
    }

}
