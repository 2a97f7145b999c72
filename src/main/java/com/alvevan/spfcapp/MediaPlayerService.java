package com.alvevan.spfcapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import data.Audio;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The audio player. MainActivity stores the queue and the index with StorageUtil, then starts and
 * binds this service, or broadcasts PlayNewAudio once it is bound. PlayerActivity drives it with
 * the broadcasts "com.alvevan.spfcapp." + ACTION_PLAY, ACTION_PAUSE, ACTION_NEXT, ACTION_PREVIOUS,
 * ACTION_SEEKTO, ACTION_START, HAS_PLAYING and CHANGE_CONFIGURATION, and this service answers with
 * ON_PREPARED, ON_SEEKTO, ON_STATE_CHANGE, GET_PLAYER, CHANGE_CONFIGURATION and ACTION_STOP.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    private static final String ACTION = "com.alvevan.spfcapp.";

    private final IBinder iBinder = new LocalBinder();

    private MediaPlayer mediaPlayer;
    // True from onPrepared until the player is reset, so duration and position can be read.
    private boolean prepared = false;

    private List<Audio> audioList = new ArrayList<>();
    private int audioIndex = -1;

    // repeat plays the same audio again, superRepeat goes back to the first one after the last,
    // audio false is muted.
    private boolean shufle = false;
    private boolean repeat = false;
    private boolean superRepeat = false;
    private boolean audio = true;

    private final Random random = new Random();

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter(ACTION + "PlayNewAudio");
        String[] actions = {"HAS_PLAYING", "ACTION_START", "ACTION_PLAY", "ACTION_PAUSE", "ACTION_NEXT",
                "ACTION_PREVIOUS", "ACTION_SEEKTO", "CHANGE_CONFIGURATION"};
        for (String action : actions) {
            filter.addAction(ACTION + action);
        }
        registerReceiver(receiver, filter);
    }

    /**
     * Plays the index stored by MainActivity.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playStoredAudio();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        sendBroadcast(new Intent(ACTION + "ACTION_STOP"));
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().substring(ACTION.length());
            switch (action) {
                case "PlayNewAudio":
                    playStoredAudio();
                    break;
                case "HAS_PLAYING":
                    // The settings always; the audio only when one is loaded, otherwise
                    // PlayerActivity starts its own.
                    sendConfiguration();
                    if (prepared) {
                        sendPlayer(ACTION + "GET_PLAYER");
                        // A screen on the audio that plays takes its state and clock from these.
                        if (intent.getIntExtra("audioID", -1) == audioIndex && mediaPlayer.isPlaying()) {
                            sendPlayer(ACTION + "ON_PREPARED");
                            sendState();
                        }
                    }
                    break;
                case "ACTION_START":
                    audioList = new StorageUtil(getApplicationContext()).loadAudio();
                    playAudio(intent.getIntExtra("audioID", audioIndex));
                    break;
                case "ACTION_PLAY":
                    if (prepared && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        // PlayerActivity restarts its clock only on ON_PREPARED, from this position.
                        sendPlayer(ACTION + "ON_PREPARED");
                    }
                    sendState();
                    break;
                case "ACTION_PAUSE":
                    if (prepared && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    sendState();
                    break;
                case "ACTION_NEXT":
                    playAudio(shufle ? randomIndex() : audioIndex + 1 < audioList.size() ? audioIndex + 1 : 0);
                    break;
                case "ACTION_PREVIOUS":
                    playAudio(audioIndex > 0 ? audioIndex - 1 : audioList.size() - 1);
                    break;
                case "ACTION_SEEKTO":
                    // ON_SEEKTO goes out from onSeekComplete.
                    if (prepared) {
                        mediaPlayer.seekTo(intent.getIntExtra("position", 0));
                    } else {
                        Intent it = new Intent(ACTION + "ON_SEEKTO");
                        it.putExtra("position", 0);
                        sendBroadcast(it);
                    }
                    break;
                case "CHANGE_CONFIGURATION":
                    shufle = intent.getBooleanExtra("shufle", shufle);
                    repeat = intent.getBooleanExtra("repeat", repeat);
                    superRepeat = intent.getBooleanExtra("superRepeat", superRepeat);
                    audio = intent.getBooleanExtra("audio", audio);
                    setVolume();
                    break;
            }
        }
    };

    private void playStoredAudio() {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        audioList = storage.loadAudio();
        playAudio(storage.loadAudioIndex());
    }

    /**
     * Prepares the audio at index of the queue; it starts in onPrepared. An index outside the queue
     * stops the player.
     */
    private void playAudio(int index) {
        if (index < 0 || index >= audioList.size()) {
            stopAudio();
            return;
        }
        audioIndex = index;
        prepared = false;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }

        try {
            mediaPlayer.setDataSource(audioList.get(index).getData());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopAudio();
        }
    }

    /**
     * Ends the playback and tells PlayerActivity and MainActivity with ACTION_STOP. The service
     * keeps running, so a later PlayNewAudio still reaches it.
     */
    private void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        sendBroadcast(new Intent(ACTION + "ACTION_STOP"));
    }

    private int randomIndex() {
        if (audioList.size() < 2) {
            return 0;
        }
        int index = random.nextInt(audioList.size() - 1);
        return index >= audioIndex ? index + 1 : index;
    }

    private void setVolume() {
        if (prepared) {
            float volume = audio ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * The settings go out before ON_PREPARED and GET_PLAYER, so PlayerActivity takes them over
     * before it sends its own back.
     */
    private void sendConfiguration() {
        Intent it = new Intent(ACTION + "CHANGE_CONFIGURATION");
        it.putExtra("shufle", shufle);
        it.putExtra("repeat", repeat);
        it.putExtra("superRepeat", superRepeat);
        it.putExtra("audio", audio);
        sendBroadcast(it);
    }

    private void sendPlayer(String action) {
        Intent it = new Intent(action);
        it.putExtra("playing", mediaPlayer.isPlaying());
        it.putExtra("audioID", audioIndex);
        it.putExtra("duracao", mediaPlayer.getDuration());
        it.putExtra("position", mediaPlayer.getCurrentPosition());
        it.putExtra("id", audioList.get(audioIndex).getId());
        sendBroadcast(it);
    }

    private void sendState() {
        Intent it = new Intent(ACTION + "ON_STATE_CHANGE");
        it.putExtra("state", prepared && mediaPlayer.isPlaying());
        sendBroadcast(it);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        setVolume();
        mp.start();
        sendConfiguration();
        sendPlayer(ACTION + "ON_PREPARED");
    }

    /**
     * repeat plays the same audio again; otherwise shufle picks another at random, or the next one
     * plays, and after the last one superRepeat goes back to the first. Else the playback ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeat) {
            playAudio(audioIndex);
        } else if (shufle) {
            playAudio(randomIndex());
        } else if (audioIndex + 1 < audioList.size()) {
            playAudio(audioIndex + 1);
        } else if (superRepeat) {
            playAudio(0);
        } else {
            stopAudio();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Intent it = new Intent(ACTION + "ON_SEEKTO");
        it.putExtra("position", mp.getCurrentPosition());
        sendBroadcast(it);
    }

    /**
     * An audio that cannot be played ends the playback instead of going on to the next one.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopAudio();
        return true;
    }
}
