/*
 * Plays sound files under the asset root on Lua's request, caching one prepared MediaPlayer per
 * path in players and tracking sounds now playing, by id, in playingTasks. playSoundAsync reuses a
 * cached player or prepares a new one asynchronously. play() then applies the mode, wires the
 * completion and error listeners and starts playback. Audio focus is requested on each play and
 * given up when the last playing task completes or errors.
 */
package com.netease.bugo.sdk.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class SoundPlayer implements IMedia {

    /**
     * One playback request: the player and path it runs on, plus the id under which stopSound can
     * find it.
     */
    public static class PlayTask extends Core.LuaCallback {

        public PlayTask(String id, Object obj, LuaObject callback, MediaPlayer player, String path) {
            super(obj, callback);
            this.player = player;
            this.id = id;
            this.path = path;
        }

        public MediaPlayer player;
        public String id;
        public String path;
    }

    private Map<String, PlayTask> playingTasks = new HashMap<>();
    /**
     * One entry per path. Mode 1 replaces the entry when it prepares a second player, and an entry
     * is removed when its player reports an error.
     */
    private Map<String, MediaPlayer> players = new HashMap<>();

    private AudioManager.OnAudioFocusChangeListener focusListener;
    private AudioManager audioManager;

    @Override
    public Object[] playSoundAsync(LuaObject callback, Object obj, final String id, final String path, final int mode) {
        requestAudioFocus();
        Log.e("media", path);
        MediaPlayer player = players.get(path);
        // Mode 1 never waits on a busy player: a fresh player is prepared, so the same sound can
        // overlap itself.
        if (mode == 1 && player != null && player.isPlaying()) {
            player = null;
        }
        if (player == null) {
            final MediaPlayer newPlayer = new MediaPlayer();
            try {
                newPlayer.setDataSource(AssetsManager.getInstance().getRootPath() + "" + path);
                newPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Caching happens only once preparation succeeds, so a path whose player
                        // never prepares gets no entry.
                        players.put(path, mp);
                        PlayTask task = new PlayTask(id, obj, callback, mp, path);
                        play(task, mode);
                    }
                });
                newPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                newPlayer.release();
                if (callback != null) {
                    Core.getInstance().callLuaFunction(callback, obj, new Object[]{-1, e.getMessage()});
                }
            }
        } else {
            PlayTask task = new PlayTask(id, obj, callback, player, path);
            play(task, mode);
        }

        return new Object[]{0, null};
    }

    private void play(final PlayTask task, int mode) {
        // In mode 0, if this player is already playing, the callback is invoked with no values and
        // nothing new starts; otherwise every other path is stopped first. Mode 2 stops
        // everything, and any other mode plays alongside what is already running.
        switch (mode) {
            case 0: {
                if (!task.player.isPlaying()) {
                    stopOthers(task.path);
                } else {
                    task.invoke(new Object[]{});
                    return;
                }
                break;
            }
            case 2: {
                stopAll();
                break;
            }
            default: {
                break;
            }
        }
        // A second task with the same id overwrites the first in the map, so the earlier task can
        // no longer be stopped by id.
        playingTasks.put(task.id, task);
        task.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("media", "onCompletion");
                playingTasks.remove(task.id);
                releaseIfReplaced(task);
                // Focus is given up only when no other sound is still playing.
                if (audioManager != null && playingTasks.size() == 0) {
                    audioManager.abandonAudioFocus(focusListener);
                }
                task.invoke(new Object[]{});
            }
        });
        task.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The errored player is dropped from the cache, so the next request for this path
                // prepares a new one. Returning true marks the error handled, so no completion
                // callback follows.
                playingTasks.remove(task.id);
                players.remove(task.path);
                if (audioManager != null && playingTasks.size() == 0) {
                    audioManager.abandonAudioFocus(focusListener);
                }
                task.invoke(new Object[]{});
                return true;
            }
        });
        task.player.start();
        task.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        task.player.setVolume(1, 1);
    }

    @Override
    public Object[] stopSound(String id) {
        PlayTask task = playingTasks.get(id);
        if (task != null) {
            task.player.pause();
            task.player.seekTo(0);
            task.player.setOnCompletionListener(null);
            releaseIfReplaced(task);
            // Stopped tasks answer with 1, while a natural completion passes no values. Seeking to
            // 0 lets a cached player start again from the beginning.
            task.invoke(new Object[]{1, null});
            playingTasks.remove(id);
        }
        return new Object[]{0, null};
    }

    /**
     * Keys are collected and removed after the loop, because removing from a HashMap while
     * iterating its key set would throw ConcurrentModificationException.
     */
    private void stopOthers(String path) {
        List<String> removes = new ArrayList<>();
        for (String key : playingTasks.keySet()) {
            PlayTask task = playingTasks.get(key);
            if (task != null && !task.path.equals(path)) {
                task.player.pause();
                task.player.seekTo(0);
                task.player.setOnCompletionListener(null);
                releaseIfReplaced(task);
                task.invoke(new Object[]{1, null});
                removes.add(key);
            }
        }
        for (int i = 0; i < removes.size(); i++) {
            String key = removes.get(i);
            playingTasks.remove(key);
        }
    }

    private void stopAll() {
        List<String> removes = new ArrayList<>();
        for (String key : playingTasks.keySet()) {
            PlayTask task = playingTasks.get(key);
            if (task != null) {
                task.player.pause();
                task.player.seekTo(0);
                task.player.setOnCompletionListener(null);
                releaseIfReplaced(task);
                task.invoke(new Object[]{1, null});
            }
            removes.add(key);
        }
        for (int i = 0; i < removes.size(); i++) {
            String key = removes.get(i);
            playingTasks.remove(key);
        }
    }

    /**
     * Mode 1 caches a new player for a path while the old one still plays; the old one is released
     * once it ends.
     */
    private void releaseIfReplaced(PlayTask task) {
        if (players.get(task.path) != task.player) {
            task.player.release();
        }
    }

    private void requestAudioFocus() {
        if (audioManager == null) {
            // The AudioManager is fetched once from the SDK context and then reused. Transient
            // exclusive focus is requested on every play request.
            audioManager = (AudioManager) BugoSDK.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
    }

}
