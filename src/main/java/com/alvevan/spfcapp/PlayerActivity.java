/*
 * Shows one playlist audio and controls playback that runs outside this screen, talking to it
 * through app-wide broadcasts. Audio details come from an AsyncOperation request, and each
 * response fills the title, images and lyrics through initAudio. Buttons send ACTION_* broadcasts,
 * and most also fire a tracking request. Incoming ON_PREPARED, ON_SEEKTO, ON_STATE_CHANGE,
 * ACTION_STOP, CHANGE_CONFIGURATION and GET_PLAYER broadcasts update the shared fields
 * audioLoaded, isPlaying, synquing, currentTime and duracao before the views are redrawn. While
 * audio plays, a Handler advances currentTime by one second per tick to estimate the position
 * between player reports.
 */
package com.alvevan.spfcapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import data.Audio;
import data.PlaylistItemData;

import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

/**
 * AsyncOperation results reach this class through CallHandler, which reposts them to handlerOp.
 * handlerOp is built during construction, so OnAsyncOperationSuccess and OnAsyncOperationError run
 * through the main thread's Handler and may touch views.
 */
public class PlayerActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Marks the audio-details request. Tracking requests use op id 999 and the emptyAsync
     * callback, so their results never reach this class.
     */
    private static final int OP_GET_AUDIO = 0;

    /**
     * Built in onCreate only after setContentView, because every ViewHolder field calls
     * findViewById in its initializer.
     */
    ViewHolder mHolder;

    /**
     * True while a command to the player is pending. actualizarSync then shows the loading label,
     * actualizarPLayButton leaves the status label alone, and updateSeekBar stops redrawing the
     * time until a reply clears the flag.
     */
    boolean synquing =false;
    /**
     * Becomes true once the player reports this screen's audio through ON_PREPARED or a matching
     * GET_PLAYER. While false, play, next and back call
     * MainActivity.instance.playAudioFromPlaylist directly instead of broadcasting.
     */
    boolean audioLoaded = false;
    boolean isPlaying = false;

    /**
     * Length in milliseconds. It stays 1000 until the player reports the real value, and it serves
     * as both the seek bar maximum and the upper bound in goTo15.
     */
    int duracao = 1000;
    int currentTime = 0;
    /**
     * Position in MainActivity.instance.audioList, as the lookup in initAudio shows. It is
     * separate from the server id that getAudio sends.
     */
    int playlistAudioID = 0;

    /**
     * The total-time text taken from the launching intent. It is shown until actualizarMaxTime
     * replaces it with the duration reported by the player.
     */
    String textDuracao;

    boolean fromPush = false;

    /**
     * Nothing on this screen toggles mRepeat. It is only forwarded by sendConfiguration and
     * overwritten by incoming CHANGE_CONFIGURATION broadcasts.
     */
    boolean mRepeat = true;
    boolean mShufle = false;
    /**
     * The repeat button toggles this flag, and initAudio resets it to false for each audio loaded.
     */
    boolean mSuperRepeat = false;
    boolean mLyric = false;
    /**
     * False means muted. actualizarAudio then shows the mute-off icon tinted red.
     */
    boolean mAudio = true;

    boolean hasLyrics = false;

    /**
     * Stays null until the first ON_PREPARED creates it, so onDestroy must check for null.
     * runnable always holds the most recently posted tick, so removeCallbacks cancels the pending
     * one.
     */
    Handler handler = null;
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Intent intent = getIntent();

        fromPush = intent.getBooleanExtra("push",false);
        // A push intent carries no position or duration: playlistAudioID is 0 until initAudio finds
        // the pushed audio in the queue, and textDuracao stays null.
        if(!fromPush){
            playlistAudioID = intent.getIntExtra("position",0);
            textDuracao = intent.getStringExtra("duracao");
        }

        // This is the server id used to fetch the details, not the queue position held in
        // playlistAudioID.
        int id = intent.getIntExtra("id",0);

        Log.d("onPrepared", "Audio id:" + id + "Audio list id: " + playlistAudioID);

        mHolder = new ViewHolder();

        // Receivers are registered before HAS_PLAYING is sent, so any broadcast sent in answer to
        // it already reaches this screen.
        mregisterBroadCasts();

        getAudio(id);

        initValues();
        initAction();

        // Announces the queue position this screen shows. For a push launch that position is still
        // 0 at this point.
        Intent it = new Intent("com.alvevan.spfcapp.HAS_PLAYING");
        it.putExtra("audioID",playlistAudioID);
        sendBroadcast(it);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending tick stops updateSeekBar from touching views after the activity is
        // destroyed.
        munRegisterBroadCasts();
        if (handler != null){
            handler.removeCallbacks(runnable);
        }
    }

    void initValues(){
        mHolder.actual.setText("00:00");
        mHolder.max.setText(textDuracao);
    }

    void initAction(){
        // A seek is sent only when the user finishes a drag. Programmatic setProgress calls from
        // the tick reach only onProgressChanged, which does nothing here.
        mHolder.bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean hasTouched = false;
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                hasTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(hasTouched){
                    seekTo(seekBar.getProgress());
                    hasTouched = false;
                }
            }
        });

        mHolder.back15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fire-and-forget tracking request tagged with the current queue position. Its
                // result goes to emptyAsync, so this screen never waits on it.
                AsyncOperation opVideoSearch = new AsyncOperation(activity,
                        40,
                        999,emptyAsync,TRACKING.TRACKING_PLAYER_RETROC15,playlistAudioID);
                opVideoSearch.execute();

                backTo15();
            }
        });

        mHolder.previews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncOperation opVideoSearch = new AsyncOperation(activity,
                        40,
                        999,emptyAsync,TRACKING.TRACKING_PLAYER_ANTERIOR,playlistAudioID);
                opVideoSearch.execute();
                goBack();
            }
        });

        // The play button tracks play and pause inside play(), and only once an audio is loaded.
        mHolder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });

        mHolder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncOperation opVideoSearch = new AsyncOperation(activity,
                        40,
                        999,emptyAsync,TRACKING.TRACKING_PLAYER_PROXIMA,playlistAudioID);
                opVideoSearch.execute();
                goNext();
            }
        });

        mHolder.go15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncOperation opVideoSearch = new AsyncOperation(activity,
                        40,
                        999,emptyAsync,TRACKING.TRACKING_PLAYER_AVAN15,playlistAudioID);
                opVideoSearch.execute();

                goTo15();
            }
        });


        //Botoes ajustes
        mHolder.shufle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncOperation opVideoSearch = new AsyncOperation(activity,
                        40,
                        999,emptyAsync,TRACKING.TRACKING_PLAYER_ALEATORIO,playlistAudioID);
                opVideoSearch.execute();

                // sendConfiguration always broadcasts all flags. This screen's own
                // getConfiguration receiver also gets the broadcast and reads back the values just
                // sent.
                mShufle = !mShufle;
                sendConfiguration(mShufle,mRepeat,mSuperRepeat);
                actualizarShufle();
            }
        });

        mHolder.audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncOperation opVideoSearch = new AsyncOperation(activity,
                        40,
                        999,emptyAsync,TRACKING.TRACKING_PLAYER_MUDO,playlistAudioID);
                opVideoSearch.execute();

                // getConfiguration never redraws the mute icon, so it is refreshed here directly.
                mAudio = !mAudio;
                sendConfiguration(mShufle,mRepeat,mSuperRepeat);
                actualizarAudio();
            }
        });

        mHolder.repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AsyncOperation opVideoSearch = new AsyncOperation(activity,
                        40,
                        999,emptyAsync,TRACKING.TRACKING_PLAYER_REPETIR,playlistAudioID);
                opVideoSearch.execute();

                // The repeat button flips mSuperRepeat, not mRepeat.
                mSuperRepeat = !mSuperRepeat;
                sendConfiguration(mShufle,mRepeat,mSuperRepeat);
                actualizarRepeat();
            }
        });


        mHolder.lyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless the audio loaded has lyrics.
                if(hasLyrics){
                    mLyric = !mLyric;
                    actualizarLyric();
                }
            }
        });
    }


    /**
     * Called at creation and again on every ON_PREPARED or matching GET_PLAYER, so the title,
     * image and lyrics follow the track the player reports. The reply arrives through CallHandler
     * as OP_GET_AUDIO.
     */
    void getAudio(int id){
        Hashtable<String,Object> params = new Hashtable<>();
        params.put("id",id);
        AsyncOperation opPostsDetails = new AsyncOperation(activity, 158, OP_GET_AUDIO, this);
        opPostsDetails.execute(params);

    }

    /**
     * Handles three cases. With nothing loaded it asks MainActivity to start the current position.
     * Otherwise it broadcasts pause while playing and play while paused.
     */
    void play(){

        if(!audioLoaded){
            synquing = true;
            actualizarSync();

            // The loading state set above is cleared by ON_PREPARED, which also sets audioLoaded.
            MainActivity.instance.playAudioFromPlaylist(playlistAudioID);
        } else if(!isPlaying){
            AsyncOperation opVideoSearch = new AsyncOperation(activity,
                    40,
                    999,emptyAsync,TRACKING.TRACKING_PLAYER_PLAY,playlistAudioID);
            opVideoSearch.execute();

            Intent it = new Intent("com.alvevan.spfcapp.ACTION_PLAY");
            sendBroadcast(it);
        } else {
            AsyncOperation opVideoSearch = new AsyncOperation(activity,
                    40,
                    999,emptyAsync,TRACKING.TRACKING_PLAYER_PAUSE,playlistAudioID);
            opVideoSearch.execute();

            Intent it = new Intent("com.alvevan.spfcapp.ACTION_PAUSE");
            sendBroadcast(it);
        }
    }

    /**
     * The mute flag comes from the mAudio field rather than from a parameter.
     */
    void sendConfiguration(boolean shufle, boolean repeat, boolean superRepeat){
        Intent notifyIntent = new Intent("com.alvevan.spfcapp.CHANGE_CONFIGURATION");
        notifyIntent.putExtra("shufle",shufle);
        notifyIntent.putExtra("repeat",repeat);
        notifyIntent.putExtra("superRepeat",superRepeat);
        notifyIntent.putExtra("audio",mAudio);
        sendBroadcast(notifyIntent);
    }

    /**
     * Seeks only if the target stays strictly below duracao. For example, at 50000 ms of 60000 ms,
     * 65000 is not below 60000, so no seek is sent and the loading state is cleared again.
     */
    void goTo15(){
        synquing = true;
        actualizarSync();

        int newSeek = currentTime;

        if(newSeek + 15000 < duracao){
            newSeek = newSeek + 15000;
            seekTo(newSeek);
        } else {
            synquing = false;
            // The loading label is set before the bound check. When no seek is sent, the status
            // has to be redrawn here, because actualizarSync never restores it.
            actualizarPLayButton();
        }

    }

    /**
     * Seeks only if currentTime exceeds 15000 ms. At 10000 ms nothing is sent and the loading state
     * is cleared again; the position is not clamped to 0.
     */
    void backTo15(){
        synquing = true;
        actualizarSync();

        int newSeek = currentTime;

        if(newSeek - 15000 > 0){
            newSeek = newSeek - 15000;
            seekTo(newSeek);
        } else {
            synquing = false;
            actualizarPLayButton();
        }

    }

    /**
     * With nothing loaded, the index moves first and that position is requested; for example, 3
     * becomes 4. Otherwise the player chooses the next track, and ON_PREPARED delivers its index
     * through the audioID extra.
     */
    void goNext(){

        if(!audioLoaded){
            synquing = true;

            MainActivity.instance.playAudioFromPlaylist(++playlistAudioID);
        } else {
            synquing = true;
            actualizarSync();

            Intent notifyIntent = new Intent("com.alvevan.spfcapp.ACTION_NEXT");
            sendBroadcast(notifyIntent);
        }
    }

    /**
     * Works like goNext in reverse. With nothing loaded, the index is decremented before the call,
     * so 3 requests 2.
     */
    void goBack(){
        if(!audioLoaded){
            synquing = true;

            MainActivity.instance.playAudioFromPlaylist(--playlistAudioID);
        } else {
            synquing = true;
            actualizarSync();

            Intent notifyIntent = new Intent("com.alvevan.spfcapp.ACTION_PREVIOUS");
            sendBroadcast(notifyIntent);
        }
    }

    /**
     * Takes the position in milliseconds, on the same scale as the seek bar. The ON_SEEKTO reply
     * clears synquing and sets currentTime.
     */
    void seekTo(int position){
        synquing = true;
        actualizarSync();
        Intent notifyIntent = new Intent("com.alvevan.spfcapp.ACTION_SEEKTO");
        notifyIntent.putExtra("position",position);
        sendBroadcast(notifyIntent);
    }

    void initAudio(PlaylistItemData audio){

        // Loads the same image twice: once with 20-pixel rounded corners for the cover, and once
        // unchanged for the background.
        if(audio.getImg()!=null){
            UTILS.getImageAt(activity, audio.getImg(), mHolder.audioImage, new RequestOptions().transforms(new RoundedCorners(20)));

            UTILS.getImageAt(activity, audio.getImg(), mHolder.background);
        }

        if(audio.getTitulo()!=null){
            mHolder.audioTittle.setText(audio.getTitulo());
        }


        if(fromPush){
            Log.e("dataAudio",new Gson().toJson(audio));

            // Builds a queue entry from the pushed details, with the audio field passed through
            // UTILS.getHtmlContent, a fixed artist string and a formatted date.
            Audio playlistAudio = new Audio(audio.getId(), UTILS.getHtmlContent(audio.getAudio()),
                    "São Paulo FC",audio.getTitulo(),
                    UTILS.formatDateFromDB(audio.getDataHora()));

            MainActivity.instance.addAudio(playlistAudio);
            // The pushed audio plays from its place in the queue, which addAudio may have appended.
            for (int i = 0; i < MainActivity.instance.audioList.size(); i++) {
                if (MainActivity.instance.audioList.get(i).getId() == playlistAudio.getId()) playlistAudioID = i;
            }
            // A running audio this screen synced with as index 0 is not the pushed one: play() starts it.
            audioLoaded = false;

            play();

            // Cleared so that later detail responses, such as the one triggered by ON_PREPARED, do
            // not add the audio again or restart it.
            fromPush = false;
        }

        //Resetar

        mSuperRepeat = false;

        // Redraws the lyrics panel for the current mLyric before this audio's lyrics are checked.
        actualizarLyric();

        if(audio.getLyrics()!=null){
            hasLyrics = true;
            mHolder.lyrics.setText(audio.getLyrics());
        } else {
            // An audio without lyrics clears the previous one's and closes their panel.
            hasLyrics = false;
            mLyric = false;
            mHolder.lyrics.setText("");
            actualizarLyric();
        }
    }

    /**
     * Stores the given position first. The overload below redraws the existing currentTime.
     */
    void atualizarCurrentTime(int current){
        currentTime = current;
        mHolder.bar.setProgress(currentTime);
        mHolder.actual.setText(UTILS.milisecondsToString(currentTime));
    }

    void atualizarCurrentTime(){
        mHolder.bar.setProgress(currentTime);
        mHolder.actual.setText(UTILS.milisecondsToString(currentTime));
    }

    /**
     * The seek bar maximum is in milliseconds, so progress, currentTime and duracao all share one
     * unit.
     */
    void actualizarMaxTime(){
        mHolder.bar.setMax(duracao);
        mHolder.max.setText(UTILS.milisecondsToString(duracao));
    }

    /**
     * Only switches into the loading look. Leaving it is done by actualizarPLayButton once
     * synquing is false.
     */
    void actualizarSync(){
        if(synquing){
            mHolder.playerStatus.setText("Carregando");
            mHolder.playerStatus.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

            mHolder.playerStatus.getBackground().setTint(getResources().getColor(R.color.color_player_button));
            mHolder.playerStatus.setTextColor(getResources().getColor(R.color.colorWhite));

        }
    }

    /**
     * The play or pause icon is always updated. The status label is only rewritten when no command
     * is pending, so the loading label stays until a reply arrives.
     */
    void actualizarPLayButton(){
        if(isPlaying){

            if(!synquing){
                mHolder.playerStatus.setText(getResources().getString(R.string.tocando));
                mHolder.playerStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_play_minor),null,null,null);

                mHolder.playerStatus.getBackground().setTint(getResources().getColor(R.color.colorRedSPFCTransp));
                mHolder.playerStatus.setTextColor(getResources().getColor(R.color.colorRedCard));

                UTILS.changeDrawableColor(mHolder.playerStatus, this, R.color.colorRedCard);
            }

            mHolder.action.setImageResource(R.drawable.ic_pause_minor);

        } else {

            if(!synquing){
                mHolder.playerStatus.setText(getResources().getString(R.string.pausado));

                mHolder.playerStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pause_minor),null,null,null);

                mHolder.playerStatus.getBackground().setTint(getResources().getColor(R.color.color_player_button));
                mHolder.playerStatus.setTextColor(getResources().getColor(R.color.colorWhite));

                UTILS.changeDrawableColor(mHolder.playerStatus, this, R.color.colorWhite);
            }

            mHolder.action.setImageResource(R.drawable.ic_play_minor);
        }
    }

    void actualizarShufle(){
        if(mShufle){
            mHolder.shufle.setColorFilter(getResources().getColor(R.color.colorRedCard));
        } else {
            mHolder.shufle.setColorFilter(getResources().getColor(R.color.colorWhite));
        }
    }

    void actualizarAudio(){
        if(!mAudio){
            mHolder.audio.setColorFilter(getResources().getColor(R.color.colorRedCard));
            mHolder.audio.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute_off));
        } else {
            mHolder.audio.setColorFilter(getResources().getColor(R.color.colorWhite));
            mHolder.audio.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
        }
    }

    void actualizarRepeat(){
        if(mSuperRepeat){
            mHolder.repeat.setColorFilter(getResources().getColor(R.color.colorRedCard));
        } else {
            mHolder.repeat.setColorFilter(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Shows or hides the lyrics panel and tints its button to match.
     */
    void actualizarLyric(){

        if(mLyric){
            mHolder.viewLyrics.setVisibility(View.VISIBLE);
            mHolder.lyric.setColorFilter(getResources().getColor(R.color.colorRedCard));
        } else {
            mHolder.viewLyrics.setVisibility(View.GONE);
            mHolder.lyric.setColorFilter(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Each call adds 1000 ms before drawing, including the first call made from onPrepared. A
     * reported position of 5000 therefore displays as 6000 at once.
     */
    void updateSeekBar(){
        currentTime += 1000;

        if(!synquing){
            atualizarCurrentTime();
        }

        if(isPlaying){

            // handler is non-null here because only onPrepared starts this chain, and onPrepared
            // creates the handler first. Once a tick sees isPlaying false, the chain ends, and
            // only the next ON_PREPARED starts it again.
            runnable=new Runnable() {
                @Override
                public void run() {
                    updateSeekBar();
                }
            };

            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds, so "01:02:05". 65000 ms gives
     * "01:05". Hours wrap at 24.
     */
    String milisecondsToString(int timeInMilisseconds){
        int sec = (timeInMilisseconds / 1000) % 60;
        int min = (timeInMilisseconds / (1000*60)) % 60;
        int hour   = (timeInMilisseconds / (1000*60*60)) % 24;

        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
        }

        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    /**
     * Each filter matches one action. CHANGE_CONFIGURATION also catches this screen's own
     * sendConfiguration broadcasts.
     */
    void mregisterBroadCasts(){
        IntentFilter filter = new IntentFilter("com.alvevan.spfcapp.ON_PREPARED");
        registerReceiver(onPrepared,filter);

        IntentFilter filterSeekTo = new IntentFilter("com.alvevan.spfcapp.ON_SEEKTO");
        registerReceiver(onSeekTo,filterSeekTo);

        IntentFilter onStateChange = new IntentFilter("com.alvevan.spfcapp.ON_STATE_CHANGE");
        registerReceiver(this.onStateChange,onStateChange);

        IntentFilter onStop = new IntentFilter("com.alvevan.spfcapp.ACTION_STOP");
        registerReceiver(this.onStop,onStop);

        IntentFilter getConfiguration = new IntentFilter("com.alvevan.spfcapp.CHANGE_CONFIGURATION");
        registerReceiver(this.getConfiguration,getConfiguration);

        IntentFilter getPlayer = new IntentFilter("com.alvevan.spfcapp.GET_PLAYER");
        registerReceiver(this.getPlayer,getPlayer);
    }

    /**
     * All calls share one try block. If one throws, the receivers after it are not unregistered.
     */
    void munRegisterBroadCasts(){
        try {
            unregisterReceiver(onPrepared);
            unregisterReceiver(onSeekTo);
            unregisterReceiver(this.onStateChange);
            unregisterReceiver(this.onStop);
            unregisterReceiver(this.getConfiguration);
            unregisterReceiver(this.getPlayer);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Fires when the player reports a loaded track. It adopts the reported index, duration and
     * position, refetches the details, and restarts the one-second tick.
     */
    private BroadcastReceiver onPrepared = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synquing = false;

            audioLoaded = true;
            // A missing extra counts as playing, and a missing audioID keeps the current index.
            isPlaying = intent.getBooleanExtra("playing",true);

            playlistAudioID = intent.getIntExtra("audioID",playlistAudioID);

            duracao = intent.getIntExtra("duracao",0);
            currentTime = intent.getIntExtra("position",0);

            int audioID = intent.getIntExtra("id",0);

            getAudio(audioID);
            actualizarMaxTime();
            atualizarCurrentTime(currentTime);
            actualizarPLayButton();
            // Sends this screen's settings back to the player with every newly prepared track.
            sendConfiguration(mShufle,mRepeat,mSuperRepeat);

            //Atualizar seekbar
            if(handler!=null){
                handler.removeCallbacks(runnable);
            } else {
                handler = new Handler();
            }
            updateSeekBar();
        }
    };

    /**
     * Confirms a seek. It ends the loading state and takes the player's position as the new base
     * for the tick.
     */
    private BroadcastReceiver onSeekTo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synquing = false;

            currentTime = intent.getIntExtra("position",0);

            atualizarCurrentTime();
            actualizarPLayButton();
        }
    };

    /**
     * Missing extras default to false, except audio, which defaults to true; this includes
     * mRepeat, whose field starts as true. Only the shuffle and repeat icons are redrawn.
     */
    private BroadcastReceiver getConfiguration = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mRepeat = intent.getBooleanExtra("repeat",false);
            mSuperRepeat = intent.getBooleanExtra("superRepeat",false);
            mShufle = intent.getBooleanExtra("shufle",false);
            mAudio = intent.getBooleanExtra("audio",true);

            actualizarShufle();
            actualizarRepeat();
        }
    };

    /**
     * Only the button is redrawn. If playback resumes, the tick chain is not restarted here.
     */
    private BroadcastReceiver onStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isPlaying = intent.getBooleanExtra("state",false);

            actualizarPLayButton();
        }
    };

    /**
     * After a stop, the next play goes through playAudioFromPlaylist again.
     */
    private BroadcastReceiver onStop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isPlaying = false;
            audioLoaded = false;
            actualizarPLayButton();
        }
    };

    /**
     * Compares the reported queue index with this screen's own. A missing audioID defaults to
     * playlistAudioID and therefore counts as the same audio.
     */
    private BroadcastReceiver getPlayer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int audioID = intent.getIntExtra("audioID",playlistAudioID);
            Log.d("onPrepared", "Audio id:" + audioID + "Audio list id: " + playlistAudioID);

            if(audioID==playlistAudioID){
                Log.d("onPrepared", "Mesmo audio");

                //Mesmo audio está tocando
                audioLoaded = true;

                playlistAudioID = audioID;
                isPlaying = intent.getBooleanExtra("playing",true);

                duracao = intent.getIntExtra("duracao",0);
                currentTime = intent.getIntExtra("position",0);

                int id = intent.getIntExtra("id",0);

                getAudio(id);
                actualizarMaxTime();
                // Uses the no-argument overload because currentTime was already set just above.
                atualizarCurrentTime();
                actualizarPLayButton();

            } else {
                Log.d("onPrepared", "Audio diferente");

                //Outro audio está tocando
                audioLoaded = false;
                isPlaying = false;
                synquing = true;

                // Asks the player to start this screen's position. synquing stays true until
                // ON_PREPARED answers.
                Intent it = new Intent("com.alvevan.spfcapp.ACTION_START");
                it.putExtra("audioID",playlistAudioID);
                sendBroadcast(it);

                actualizarPLayButton();
                actualizarSync();
            }
        }
    };

    /**
     * Every view is looked up when the holder is constructed, so it must be created after
     * setContentView.
     */
    class ViewHolder{

        ImageView background = findViewById(R.id.img_background);
        ImageView audioImage = findViewById(R.id.img_audio);

        TextView audioTittle = findViewById(R.id.text_tittle);

        SeekBar bar = findViewById(R.id.seekbar);
        TextView actual = findViewById(R.id.txt_actual_temp);
        TextView max = findViewById(R.id.txt_total_temp);

        TextView playerStatus = findViewById(R.id.text_player_status);

        ImageView repeat = findViewById(R.id.img_repeat);
        ImageView shufle = findViewById(R.id.img_shufle);
        ImageView audio = findViewById(R.id.img_mute);

        View back15 = findViewById(R.id.back15);
        ImageView previews = findViewById(R.id.img_previews);
        ImageView action = findViewById(R.id.img_action);
        ImageView next = findViewById(R.id.img_next);

        View go15 = findViewById(R.id.go15);

        TextView lyrics = findViewById(R.id.txt_audio_lyrics);
        ImageView lyric = findViewById(R.id.img_lyrics);

        ImageView messages;
        View viewLyrics = findViewById(R.id.view_lyrics);
    }

    /**
     * Unpacks the Bundle built by CallHandler. If the response text is not valid JSON, the result
     * is logged and dropped, and neither callback runs.
     */
    final private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            JSONObject response;
            int opId;
            boolean success;

            try {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e){
                UTILS.DebugLog("Error","Error getting handlers params.");
                return false;
            }

            if(success){
                OnAsyncOperationSuccess(opId,response);
            } else {
                OnAsyncOperationError(opId,response);
            }
            return false;
        }
    });

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("opId",opId);
        b.putString("response",response.toString());
        b.putBoolean("success",success);
        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {

        if (opId == OP_GET_AUDIO){
            int status = 0;
            if(response.has("Status")){
                try {
                    status = response.getInt("Status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.e("aaaaa",response.toString());

            if(response.has("Object") && status == 200){
                try{
                    Gson gson = new Gson();

                    if(!response.getString("Object").equals("[]")){
                        PlaylistItemData audio = gson.fromJson(response.getString("Object"),PlaylistItemData.class);

                        if(audio!=null){
                            initAudio(audio);
                        }
                    } else {

                        String msg = activity.getResources().getString(R.string.audio_nao_disponivel);

                        if(response.has("msg")){
                            msg = response.getString("msg");
                        }

                        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                        finish();
                    }


                } catch (JSONException e){
                    e.printStackTrace();
                    finish();
                }
            }
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

        String msg = activity.getResources().getString(R.string.audio_nao_disponivel);

        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
        finish();
    }
}
