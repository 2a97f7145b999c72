/*
 * Shows a paged list of audio items fetched from a server, with a featured header taken from the
 * first page, and adds every received item to the shared player queue in MainActivity. Each page
 * request runs through AsyncOperation. Its reply comes back through CallHandler, which packs it
 * into a Message for handlerOp. handlerOp unpacks it and passes it to the success or error method,
 * which parses the JSON and hands the list to initPlaylist. Tapping the header or an item sends a
 * tracking request and opens PlayerActivity at that queue position.
 */
package com.alvevan.spfcapp;

import adapter.PlaylistItemsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import data.Audio;
import data.PlaylistItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class PlaylistActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Operation id given to AsyncOperation and matched again in the success and error switches.
     */
    final private static int OP_GET_PLAYLIST = 0;

    ViewHolder mHolder;
    /**
     * Pages start at 1; LastItem raises this before each further request, so the second request
     * asks for page 2.
     */
    int actualPage = 1;
    /**
     * Read from the "initFirt" extra; when true, initDestaque opens the player on the featured
     * item as soon as the first batch arrives.
     */
    boolean initFirtItem = false;
    boolean destaqueSelected = false;
    /**
     * Stays null until the first batch arrives, so initPlaylist also uses null to recognise that
     * batch.
     */
    PlaylistItemsAdapter adapter;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_playlist );

        initFirtItem = getIntent().getBooleanExtra( "initFirt", false );

        // Must come after setContentView, because the ViewHolder constructor looks its views up in
        // that layout.
        mHolder = new ViewHolder();

        // Only starts the request; the items arrive later through handlerOp.
        getPlaylist( actualPage );
    }

    void getPlaylist( int pageNumber )
    {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        {
            params.put( "page", pageNumber );
        }

        // This activity is the callback, so the reply returns through CallHandler tagged with
        // OP_GET_PLAYLIST.
        new AsyncOperation( activity, 157, OP_GET_PLAYLIST, this )
                .execute( params );
    }

    void initPlaylist( List< PlaylistItemData > listPlaylistItensdata )
    {
        if( !destaqueSelected )
        {
            // Only the first batch received sets the featured item, taken from its element 0
            // when it has one. Later pages never replace it.
            if( !listPlaylistItensdata.isEmpty() )
                initDestaque( listPlaylistItensdata.get( 0 ) );
            destaqueSelected = true;
        }

        // The list is the player's queue: the first batch starts it over and each batch joins it
        // in list order, so a position here is the index the player plays.
        if( adapter == null )
            MainActivity.instance.audioList = null;
        for( PlaylistItemData item : listPlaylistItensdata )
            MainActivity.instance.addAudio( new Audio( item.getId(), UTILS.getHtmlContent( item.getAudio() ), null,
                    item.getTitulo(), UTILS.formatDateFromDB( item.getDataHora() ) ) );

        // The first batch creates the adapter and sets up the RecyclerView; later batches are
        // appended, so list positions keep matching queue indexes across pages.
        if( adapter == null )
        {
            adapter = new PlaylistItemsAdapter( activity, listPlaylistItensdata, new PlaylistItemsAdapter.Listener() {

                @Override
                public void LastItem()
                {
                    // Reaching the end of the list loads the next page, which comes back through
                    // initPlaylist and is appended.
                    actualPage++;
                    getPlaylist( actualPage );
                }

                @Override
                public void onClick( int position )
                {
                    // This overload opens the player without a position, id or duration extra.
                    Intent i = new Intent( PlaylistActivity.this, PlayerActivity.class );
                    startActivity( i );
                }

                @Override
                public void onClick( int position, PlaylistItemData data )
                {
                    // Sends a tracking request with the item id; its reply goes to emptyAsync, not
                    // to this activity's handlers.
                    new AsyncOperation( activity, 40, 999, emptyAsync, TRACKING.TRACKING_AUDIOTECA_TOCAR_ITEM, data.getId() )
                            .execute();

                    Intent i = new Intent( PlaylistActivity.this, PlayerActivity.class );
                    // Since initPlaylist builds the queue in list order, this adapter position is
                    // also the player's queue index.
                    i.putExtra( "position", position );
                    i.putExtra( "duracao", data.getDuracao() );
                    i.putExtra( "id", data.getId() );
                    startActivity( i );
                }
            } );

            mHolder.players.setAdapter( adapter );
            mHolder.players.setLayoutManager( new LinearLayoutManager( activity, LinearLayoutManager.VERTICAL, false ) );
            mHolder.players.addItemDecoration( new DividerItemDecoration( activity, DividerItemDecoration.VERTICAL ) );

            mHolder.players.setNestedScrollingEnabled( false );
        }
        else
        {
            adapter.addPlaylists( listPlaylistItensdata );
        }
    }

    void initDestaque( final PlaylistItemData data )
    {
        // Loads the featured image into the header with a RoundedCorners transform of 100.
        UTILS.getImageAt(
                activity,
                data.getImg(),
                mHolder.audioImage,
                new RequestOptions().transforms( new RoundedCorners( 100 ) ) );

        mHolder.audioTittle.setText( data.getTitulo() );
        mHolder.destaqueBtn.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                new AsyncOperation( activity, 40, 999, emptyAsync, TRACKING.TRACKING_AUDIOTECA_TOCAR_DESTAQUE, data.getId() )
                        .execute();

                Intent i = new Intent( PlaylistActivity.this, PlayerActivity.class );
                // The featured item is element 0 of the first batch, and that batch starts the
                // queue over, so its queue index is 0.
                i.putExtra( "position", 0 );
                i.putExtra( "duracao", data.getDuracao() );
                i.putExtra( "id", data.getId() );
                startActivity( i );
            }
        });

        // Runs once, because initDestaque is only reached while destaqueSelected is still false.
        if( initFirtItem )
        {
            Intent i = new Intent( PlaylistActivity.this, PlayerActivity.class );
            i.putExtra( "position", 0 );
            i.putExtra( "duracao", data.getDuracao() );
            i.putExtra( "id", data.getId() );
            startActivity( i );
        }
    }

    /**
     * The JSON is sent as a string in the bundle and parsed again in handlerOp, so the success and
     * error methods run on the handler's thread.
     */
    @Override
    public void CallHandler( int opId, JSONObject response, boolean wentWell )
    {
        // passar para a mensagem
        Message msg = new Message();
        Bundle msgData = new Bundle();
        msgData.putInt( "opId", opId );
        msgData.putString( "response", response.toString() );
        msgData.putBoolean( "success", wentWell );
        msg.setData( msgData );

        // enviar mensagem para o handler criado no mainThread
        handlerOp.sendMessage( msg );
    }

    @Override
    public void OnAsyncOperationSuccess( int opId, JSONObject response )
    {
        switch( opId )
        {
            case OP_GET_PLAYLIST:
                {
                    // Defaults to 0, so a reply without "Status" fails the 200 check below.
                    int status = 0;
                    try
                    {
                        if( response.has("Status") )
                            status = response.getInt( "Status" );
                    }
                    catch( JSONException e )
                    { e.printStackTrace(); }

                    // A reply is used only if it has "Object" and a Status of 200; otherwise it is
                    // dropped and the screen stays as it was.
                    if( response.has("Object") && status == 200 )
                    {
                        try
                        {
                            JSONObject object = response.getJSONObject( "Object" );
                            Gson gson = new Gson();
                            // "itens" is read as a string and parsed by Gson into an array of
                            // PlaylistItemData.
                            PlaylistItemData[] data = gson.fromJson(object.getString("itens"), PlaylistItemData[].class);

                            // The array is copied into an ArrayList so the adapter receives a list
                            // that can grow.
                            if( data != null )
                            {
                                List< PlaylistItemData > listPlaylistItensdata = new ArrayList<>(Arrays.asList(data));

                                initPlaylist( listPlaylistItensdata );
                            }
                        }
                        catch( JSONException e )
                        { e.printStackTrace(); }
                    }
                }
                break;
        }
    }

    @Override
    public void OnAsyncOperationError( int opId, JSONObject response )
    {
        switch( opId )
        {
            // No action is taken for a failed playlist request.
            case OP_GET_PLAYLIST:
                {

                }
                break;
        }
    }

    // handler para decodificar os handlers
    private Handler handlerOp = new Handler( new Handler.Callback()
    {
        @Override
        public boolean handleMessage( Message msg )
        {
            // handlerOp is created while the activity is constructed, so the Handler binds to the
            // looper of that thread.
            int op;
            JSONObject response;
            boolean wentWell;

            try
            {
                op = msg.getData().getInt( "opId" );
                // If the stored string is not valid JSON, the message is logged and dropped
                // without reaching either callback.
                response = new JSONObject( msg.getData().getString( "response" ) );
                wentWell = msg.getData().getBoolean( "success" );
            }
            catch( JSONException e )
            {
                UTILS.DebugLog( "Error", "Error getting handlers params." );
                return false;
            }

            if( wentWell )
            {
                OnAsyncOperationSuccess( op, response );
            }
            else
            {
                OnAsyncOperationError( op, response );
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    } );

    /**
     * Holds the header's image, title and play button and the list view, looked up once when it is
     * constructed.
     */
    class ViewHolder
    {
        ImageView audioImage;
        TextView audioTittle;
        Button destaqueBtn;
        RecyclerView players;

        public ViewHolder()
        {
            audioImage = findViewById( R.id.img_audio_image );
            audioTittle = findViewById( R.id.txt_audio_tittle );
            destaqueBtn = findViewById( R.id.btn_audio_play );
            players = findViewById( R.id.recycler );
        }
    }
}
