/*
 * Creates horizontal or vertical room fragments from a type and source type.
 */
package com.galmeto.bang.framework.room;

public interface RoomFragmentFactory {
    RoomFragment newHoriFragment(int type, int sourceType);

    RoomFragment newVertFragment(int type, int sourceType);

    void release();
}
