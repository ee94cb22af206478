/*
 * Chooses one of four surface layouts from the screen orientation and whether the stream is wide.
 * Wideness comes from screenType when it is 1 or 2; otherwise it comes from the size last stored
 * by updateDimensions, which is static and shared by every caller.
 */
package com.galmeto.bang.framework.room.surface;

/**
 * How a video surface sits on screen: a vertical stream filling a portrait screen, a wide stream
 * with bands above and below, a wide stream on a landscape screen, or a vertical stream with bands
 * left and right.
 */
public enum SurfaceType {
    TYPE_VERT_FULL, TYPE_VERT_TOP_DOWN, TYPE_HORI, TYPE_VERT_LEFT_RIGHT;

    private static int videoHeight;
    private static int videoWidth;

    /**
     * Remembers the size of the last prepared video. pickType uses it when the screen type does
     * not say which way the stream runs.
     */
    public static void updateDimensions(int height, int width) {
        videoHeight = height;
        videoWidth = width;
    }

    /**
     * screenType 1 is a wide stream and 2 a vertical one; the room type does not change the
     * choice.
     */
    public static SurfaceType pickType(boolean landscape, int roomType, int screenType) {
        // E.g. screenType 0 with a stored 1280 by 720 video counts as wide; before any
        // updateDimensions call both sizes are 0, so the stream counts as vertical.
        boolean wide = screenType == 1 || (screenType != 2 && videoWidth > videoHeight);
        if (landscape) {
            return wide ? TYPE_HORI : TYPE_VERT_LEFT_RIGHT;
        }
        return wide ? TYPE_VERT_TOP_DOWN : TYPE_VERT_FULL;
    }
}
