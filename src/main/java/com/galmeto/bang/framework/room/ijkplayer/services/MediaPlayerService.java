/*
 * Android Service that allows no binding and keeps one static IMediaPlayer as the current player;
 * setCurrentPlayer stops and releases the player it replaces.
 */
package com.galmeto.bang.framework.room.ijkplayer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    private static IMediaPlayer currentPlayer;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        return intent;
    }

    public static void start(Context context) {
        context.startService(createIntent(context));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    public static void setCurrentPlayer(IMediaPlayer player) {
        // Passing the current player again changes nothing; a different player, or null, makes the
        // old one stop if playing and be released before the new value is stored.
        if (currentPlayer != null && currentPlayer != player) {
            if (currentPlayer.isPlaying()) {
                currentPlayer.stop();
            }
            currentPlayer.release();
            currentPlayer = null;
        }
        currentPlayer = player;
    }


    public static IMediaPlayer getCurrentPlayer() {
        return currentPlayer;
    }
}
