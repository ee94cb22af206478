/*
 * Fans out room UI events to every fragment registered with RoomFragmentManager, one visitor per
 * event. Each forward is skipped for fragments whose view is not yet created, and the manager's
 * visit loop swallows exceptions per fragment so one failure does not stop the rest. Subclasses
 * still have to supply adjustLayout and isUiFullScreen from RoomUiCallback, which this class
 * leaves unimplemented.
 */
package com.galmeto.bang.framework.room;

import android.content.Intent;

/**
 * 房间UI事件生命周期周期分发
 */
public abstract class RoomEventBroadcaster implements RoomEvents {
    /**
     * 全局room 的刷新，需要时调用
     */
    @Override
    public void onRefreshAll() {
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                // The fragmentType argument here is the manager's key (0 or 2), not the fragment's
                // own type, so any filtering must ask the fragment itself.
                if (fragment.isViewCreated())
                    fragment.onRefreshAll();
            }
        });
    }

    @Override
    public void onModeChanged(final int roomMode) {
        // roomMode is final so the anonymous visitor can capture it; the other forwarded arguments
        // are final for the same reason.
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                if (fragment.isViewCreated())
                    fragment.onModeChanged(roomMode);
            }
        });

    }

    @Override
    public void onNewIntent(final Intent intent) {
        // notify fragment
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                if (fragment.isViewCreated())
                    fragment.onNewIntent(intent);
            }
        });
    }


    @Override
    public void onResumeAll() {
        // Resume and pause reach only fragments whose notifyViewCreated has run, normally from
        // onActivityCreated, because that is where viewCreated becomes true.
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                if (fragment.isViewCreated())
                    fragment.onResumeAll();
            }
        });
    }

    @Override
    public void onPauseAll() {
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                if (fragment.isViewCreated())
                    fragment.onPauseAll();
            }
        });
    }

    @Override
    public void onResumeUi() {
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                if (fragment.isViewCreated())
                    fragment.onResumeUi();
            }
        });
    }

    @Override
    public void onKeyboardChanged(final int keyboardHeight, final boolean isIncomingShowing) {
        // Visitors run from the highest key down, so a fragment under key 2 hears the keyboard
        // change before one under key 0.
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                if (fragment.isViewCreated())
                    fragment.onKeyboardChanged(keyboardHeight, isIncomingShowing);
            }
        });
    }

    @Override
    public void onTypeChanged(final int type) {
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                if (fragment.isViewCreated())
                    fragment.onTypeChanged(type);
            }
        });
    }

    @Override
    public void onPauseUi() {
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                if (fragment.isViewCreated())
                    fragment.onPauseUi();
            }
        });
    }

    @Override
    public void onRoomInfoUi() {
        RoomFragmentManager.getInstance().visitFragments(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int fragmentType, RoomFragment fragment) {
                // Exceptions from onRoomInfoUi are dropped without logging, on top of the
                // per-fragment catch in visitFragments.
                try {
                    if (fragment.isViewCreated())
                        fragment.onRoomInfoUi();
                } catch (Exception e) {
                }
            }
        });
    }
}
