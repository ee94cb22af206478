package com.galmeto.bangim.control;

import android.text.TextUtils;

import com.galmeto.bangim.util.Logger;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Blacklist of IM account
 */
public class BlackListManager {
    private final String tag = BlackListManager.class.getSimpleName();
    /**
     * Blocked IM accounts
     */
    private ArrayList<String> blackList = new ArrayList<>();

    private static BlackListManager instance;

    private BlackListManager() {
    }

    public static BlackListManager getInstance() {
        if (instance == null) {
            instance = new BlackListManager();
        }
        return instance;
    }

    /**
     * Refresh blacklist
     */
    public void refresh() {
        // The fetched ids replace the current list, so a second login stores each id once.
        fetchBlackList();
    }

    /**
     * Fetch blacklist from the IM SDK
     */
    private void fetchBlackList() {
        Logger.verbose(tag, "getBlackList...");
        // The list stays as it is until this asynchronous fetch succeeds. Errors are only logged,
        // and until then isBlocked reports false.
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {

            @Override
            public void onSuccess(List<String> ids) {
                onBlackListLoaded(ids);
            }

            @Override
            public void onError(int i, String s) {
                Logger.error(tag, "getBlackList onError " + i + " , " + s);
            }

            public synchronized void onBlackListLoaded(List<String> ids) {
                Logger.verbose(tag, "getBlackList onSuccess ");
                blackList.clear();
                blackList.addAll(ids);
            }
        });
    }

    /**
     * Remove one user from blacklist
     * @param pId IM account
     * @param callback Callback
     */
    public void removeFromBlackList(final String pId, final BlackListCallback callback) {
        // The SDK call takes a list, so the single id is wrapped in one.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(pId);
        TIMFriendshipManager.getInstance().delBlackList(ids, new TIMValueCallBack<List<TIMFriendResult>>() {

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                onBlackListRemoved(timFriendResults);
            }

            @Override
            public void onError(int i, String s) {
                Logger.error(tag, "delBlack onError " + i + " , " + s);
                // On failure the local list is left unchanged. callback may be null.
                if (callback != null) {
                    callback.onRemoveFailed(pId);
                }
            }

            // The callback runs before the id leaves the local list, so isBlocked(pId) still
            // returns true inside onRemoveSucceeded.
            public synchronized void onBlackListRemoved(List<TIMFriendResult> timFriendResults) {
                Logger.error(tag, "delBlack onSuccess ");
                if (callback != null) {
                    callback.onRemoveSucceeded(pId);
                }
                blackList.remove(pId);
            }
        });
    }

    /**
     * Judge if a user in blacklist
     * @param pId IM account
     * @return pId is blacked
     *          true - black listed;
     *          false - not in black list;
     */
    public synchronized boolean isBlocked(String pId) {
        // Null or empty ids are never reported as blocked.
        if (TextUtils.isEmpty(pId)) {
            return false;
        }
        return blackList.contains(pId);
    }

    /**
     * Callback for blacklist's operation
     */
    public interface BlackListCallback {
        void onRemoveSucceeded(String pId);
        void onRemoveFailed(String pId);
    }
}
