/*
 * Process-wide registry holding at most two room fragments and their message callbacks, keyed by
 * bit 1 of the fragment type. Fragments are added and removed in step with their callbacks,
 * broadcasters walk them with visitFragments, and RoomSocketListener reads the callback array to
 * fan out socket events. release drops the map and the singleton, so the next getInstance starts
 * empty.
 */
package com.galmeto.bang.framework.room;

import android.util.SparseArray;

import com.galmeto.bang.framework.exception.OverrideRequiredException;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;

/**
 * 提供对所有的room fragment的访问
 */
public class RoomFragmentManager {
    SparseArray<RoomFragment> fragments;
    static RoomFragmentManager instance ;
    /**
     * Raw tag of the current fragment; it is reduced to a key only when read.
     */
    int currentType;

    private SparseArray<RoomMessageCallback> listeners = new SparseArray<>(2);

    public void setCurrentType(int tag) {
        this.currentType = tag;
    }

    public RoomFragment getCurrentFragment() {
        return getFragment(toKey(currentType));
    }

    public static RoomFragmentManager getInstance(){
        if(instance == null) {
            synchronized (RoomFragmentManager.class) {
                if (instance == null) {
                    instance = new RoomFragmentManager();
                    instance.fragments = new SparseArray<>();
                }
            }
        }
        return instance;
    }

    public boolean hasFragment(int tag) {
        return fragments.get(toKey(tag)) != null;
    }

    /**
     * Two types share a key, so the slot may hold the other type: showTag 34 maps to key 2, and a
     * stored type 10 there returns false.
     */
    public boolean isFragmentActive(int showTag) {
        RoomFragment fragment = fragments.get(toKey(showTag));
        if(fragment != null){
            // 如果type无变化
            return fragment.getFragmentType() == showTag;
        }
        return false;
    }

    public static int toKey(int tagn){
        // Keeps only bit 1, so every key is 0 or 2: 10, 34 and 130 map to 2, while 5, 17 and 65
        // map to 0.
        return tagn & 0x02;
    }

    public RoomFragmentManager removeFragment(int tag){
        fragments.remove(toKey(tag));
        listeners.remove(toKey(tag));
        return this;
    }

    public RoomFragmentManager addFragment(RoomFragment roomFragment){
        if(roomFragment!= null) {
            // Adding replaces whatever fragment and callback already sit under the same key; null
            // is ignored and a non-positive type throws.
            if (roomFragment.getFragmentType() > 0) {
                listeners.put(toKey(roomFragment.getFragmentType()), roomFragment.getMessageCallback());
                fragments.put(toKey(roomFragment.getFragmentType()), roomFragment);
            } else {
                throw new OverrideRequiredException("getFragmentType()", RoomFragment.class);
            }
        }
        return this;
    }

    public RoomFragment getFragment(int value) {
        return fragments.get(toKey(value));
    }


    /***
     * 遍历所有子fragment
     *
     * @param visitor
     */
    public void visitFragments(FragmentVisitor visitor) {
        if (fragments != null) {
            int len = fragments.size();
            // Walks from the highest key down and swallows any exception from a visitor so the
            // remaining ones still run.
            for (int i = len - 1; i >= 0; i--) {
                try {
                    int key = fragments.keyAt(i);
                    visitor.visit(key, fragments.get(key));
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * 释放资源
     */
    public void release() {
        visitFragments(new FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
            }
        });
        fragments = null;
        instance = null;
    }

    public int size() {
        if (fragments != null) {
            return fragments.size();
        }
        return 0;
    }

    public SparseArray<RoomMessageCallback> getListeners() {
        return listeners;
    }


    public interface FragmentVisitor {
        void visit(int fragmentType, RoomFragment fragment);
    }
}
