/*
 * Full-screen in-house ad screen that reads one semicolon-separated "data" extra from its
 * launching intent. From it, it fills in a tappable background image, an optional icon, an
 * optional ExoPlayer video placed by scaled margins, and one of two close buttons. Images come
 * either from a URL, loaded off the UI thread by DownloadImage and applied through setImage, or
 * from a local file path read directly in onCreate. Taps and closes are reported to
 * InHouseAdsPlugin. onDestroy releases the player and resets the plugin, and onPause/onResume keep
 * the playback position across interruptions.
 */
package com.welvolia.inhouseads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class InHouseAdsActivity extends Activity implements VideoRendererEventListener {

    private static final String TAG = "MainActivity";
    private SimpleExoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;
    /**
     * Buttons used as image holders: the icon slot and the full-area background that acts as the
     * click target. Both are assigned in onCreate before any download is started.
     */
    private Button iconArea,backgroundArea;
    /**
     * Video margins in design units, in the order left, top, right, bottom from the sixth data
     * field. They stay 0 when that field is not exactly four values.
     */
    private int vTop=0,vLeft=0,vBottom=0,vRight=0;
    /**
     * Reference size for scaling the video margins. When margins are given, onCreate replaces it
     * with the padded screen width and a height derived from it; otherwise these defaults are
     * used.
     */
    private int screenW=640,screenH=1136;
    private String storeLink="",videoLink="",imageLink="",iconLink="",closeStatus="",showAdsType="";
    /**
     * Playback position saved in onPause and sought back to in onResume.
     */
    long currentPos=0;
    boolean isActiveVideo=false;
    Context mContext;

    public  void  setContext(Context context)
    {
        mContext=context;
    }


    /**
     * Applies a downloaded image to the slot named by target, "background" or "icon". The icon
     * slot is made visible only here, after a successful download.
     */
    private void setImage(Drawable d,String target)
    {
        // A failed download (null) keeps the layout's own background and icon area.
        if(backgroundArea!=null && d!=null)
        {
            if(target=="background")
                backgroundArea.setBackground(d);
            if(target=="icon")
            {
                iconArea.setVisibility(View.VISIBLE);
                iconArea.setBackground(d);
            }
        }
    }
    /**
     * Fetches one image on a worker thread. execute must get the link and then the target name;
     * the result is handed to setImage on the UI thread.
     */
    public class DownloadImage extends AsyncTask<String, Integer,Drawable> {
        private String type="";

        /**
         * Any exception while opening or reading the URL is logged and gives null, which setImage
         * ignores.
         */
        private Drawable downloadImage(String link,String target) {
            // Recorded here so onPostExecute knows which slot the result belongs to.
            type=target;
            URL url;
            try {
                url = new URL(link);
                InputStream in = url.openStream();
                BufferedInputStream bis = new BufferedInputStream(in);
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                if (in != null) {
                    in.close();
                }
                if (bis != null) {
                    bis.close();
                }
                return new BitmapDrawable(bitmap);
            } catch (Exception e) {
                Log.e("Error reading file", e.toString());
            }

            return null;
        }

        @Override
        protected Drawable doInBackground(String... params) {

            return downloadImage(params[0],params[1]);
        }

        @Override
        protected void onPostExecute(Drawable background) {
            setImage(background,type);

        }
    }

    //Player Action
    public void OnClickStore(){
        // Reports the click to the plugin before closing, so the plugin sees the click ahead of
        // the close event.
        InHouseAdsPlugin.getInstance().OnClickedAds();
        OnClose();
    }
    public void OnClose(){
        try{
            Log.d(TAG, "OnClose: ");
            // The plugin is notified first. onBackPressed then finishes the activity, and any
            // exception on the way is swallowed.
            InHouseAdsPlugin.getInstance().OnCloseAds();
            onBackPressed();
        }catch (Exception ex){}
    }
    /**
     * Creates a player bound to the layout's player view without on-screen controls, offsets the
     * view by scaled margins and starts playback. It reads vLeft..vBottom and screenW/screenH,
     * which onCreate sets before calling it.
     */
    public void SetupVideo(String videoUrl,boolean isLoop){
        // 1. Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

// 2. Create the player
        player =
                ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        //Set media controller
        simpleExoPlayerView = new SimpleExoPlayerView(this);
        simpleExoPlayerView = findViewById(R.id.player_view);

        // Bind the player to the view.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setResizeMode(3/*RESIZE_MODE_FILL*/);
        //Margin
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) simpleExoPlayerView.getLayoutParams();
        // Each margin is scaled by screenW/600 horizontally or screenH/1040 vertically. For
        // example, with screenW 992 and vLeft 30 the left margin is (int)(30*1.653) = 49; with
        // screenH 1614 and vTop 52 the top margin is (int)(52*1.552) = 80.
        marginParams.setMargins((int)(vLeft*(screenW/600.0f)), (int)(vTop*(screenH/1040.0f)), (int)(vRight*(screenW/600.0f)), (int)(vBottom*(screenH/1040.0f)));
        simpleExoPlayerView.setLayoutParams(marginParams);

        // Measures bandwidth during playback. Can be null if not required.
        Uri uri = Uri.parse(videoUrl);
        DefaultBandwidthMeter bandwidthMeter1 = new DefaultBandwidthMeter();
// Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "exoplayer2example"), bandwidthMeter1);
// Produces Extractor instances for parsing the media data.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
// This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(uri,
                dataSourceFactory, extractorsFactory, null, null);
// Prepare the player with the source.
        int repeat=1;
        // A count of 1 plays the clip once, while Integer.MAX_VALUE repeats it for as long as the
        // screen is realistically open.
        if(isLoop)
            repeat=Integer.MAX_VALUE;

        final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource,repeat);
        player.prepare(loopingSource);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.v(TAG, "Listener-onTimelineChanged...");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(TAG, "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(TAG, "Listener-onLoadingChanged...isLoading:"+isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);
                // The view is made visible only when the player reports it can play.
                if(playbackState==Player.STATE_READY){//STATE_READY = 3
                    simpleExoPlayerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(TAG, "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.v(TAG, "Listener-onShuffleModeEnabledChanged...");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(TAG, "Listener-onPlayerError...");
                // Every playback error resets and re-prepares the same looping source and resumes,
                // so errors lead to retries rather than ending the ad.
                player.stop();
                player.prepare(loopingSource);
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.v(TAG, "Listener-onPositionDiscontinuity...");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(TAG, "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onSeekProcessed() {
                Log.v(TAG, "Listener-onSeekProcessed()...");
            }
        });

        // Playback begins as soon as preparation reaches the ready state.
        player.setPlayWhenReady(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_house_ads);
        //OnClose Button
        Button buttonClose1=findViewById(R.id.buttonClose1);
        buttonClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClose();
            }
        });
        Button buttonClose2=findViewById(R.id.buttonClose2);
        buttonClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClose();
            }
        });

        backgroundArea=findViewById(R.id.background);
        backgroundArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClickStore();
            }
        });
        iconArea=findViewById(R.id.iconarea);
        final FrameLayout inhouseLayout=findViewById(R.id.inhouselayout);
        //Download Image
        if(savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                String data=extras.getString("data");
                if(data!=null && data.length()>0){
                    String[] arrayData=data.split(";");
                    // The fields are store link, video link, image link, icon link, close
                    // position, video margins, ad type and setup flags. split drops trailing empty
                    // strings, so a string whose last fields are empty has fewer than 8 parts and
                    // the screen keeps its defaults.
                    if(arrayData==null || arrayData.length<8)
                        return;
                    storeLink=arrayData[0];
                    videoLink=arrayData[1];
                    imageLink=arrayData[2];
                    iconLink=arrayData[3];
                    closeStatus=arrayData[4];
                    String additionData=arrayData[5];
                    // Icon links of 10 characters or fewer skip loading and just show the icon
                    // slot with the layout's own background.
                    if(iconLink!=null && iconLink.length()>10){
                        if(iconLink.contains("http")){
                            // Hidden until the download finishes; setImage shows it only on
                            // success, so a failed download leaves it hidden.
                            iconArea.setVisibility(View.INVISIBLE);
                            new DownloadImage().execute(iconLink,"icon");
                        }else{
                            FileInputStream fis;
                            try{
                                // Links without "http" are treated as local file paths. On any
                                // failure the error is logged, and the slot keeps the layout's
                                // background and visibility.
                                fis = new FileInputStream(new File(iconLink));
                                Bitmap bitmap=BitmapFactory.decodeStream(fis);
                                Drawable background = new BitmapDrawable(getResources(), bitmap);
                                if(bitmap!=null)
                                    iconArea.setBackground(background);
                                fis.close();
                                iconArea.setVisibility(View.VISIBLE);
                            }catch(FileNotFoundException e) {
                                Log.d("AmaCP", "Exception Loading Image:"+e.getMessage());
                            } catch (IOException ioe) {
                                Log.d("AmaCP", "Exception Loading Image:"+ioe.getMessage());
                            }catch(Exception ex){
                                Log.d("AmaCP", "Exception Loading Image:"+ex.getMessage());
                            }
                        }
                    }else{
                        iconArea.setVisibility(View.VISIBLE);
                    }
                    showAdsType=arrayData[6];
                    String setup=arrayData[7];
                    // Image links of 5 characters or fewer leave the layout's background as it is.
                    if(imageLink.length()>5){
                        if(imageLink.contains("http")){
                            new DownloadImage().execute(imageLink,"background");
                        }else{
                            FileInputStream fis;
                            try{
                                fis = new FileInputStream(new File(imageLink));
                                Bitmap bitmap=BitmapFactory.decodeStream(fis);
                                Drawable background = new BitmapDrawable(getResources(), bitmap);
                                if(bitmap!=null)
                                    backgroundArea.setBackground(background);
                                fis.close();
                            }catch(FileNotFoundException e) {
                                Log.d("AmaCP", "Exception Loading Image:"+e.getMessage());
                            } catch (IOException ioe) {
                                Log.d("AmaCP", "Exception Loading Image:"+ioe.getMessage());
                            }catch(Exception ex){
                                Log.d("AmaCP", "Exception Loading Image:"+ex.getMessage());
                            }
                        }
                    }
                    //Parse Data
                    if(additionData.length()>0)
                    {
                        //setup video
                        String[] arrayMargin=additionData.split(",");
                        // Exactly four comma-separated values are needed; a non-numeric one makes
                        // parseInt throw NumberFormatException out of onCreate.
                        if(arrayMargin!=null && arrayMargin.length==4){
                            vLeft=Integer.parseInt(arrayMargin[0]);
                            vTop=Integer.parseInt(arrayMargin[1]);
                            vRight=Integer.parseInt(arrayMargin[2]);
                            vBottom=Integer.parseInt(arrayMargin[3]);
                            // Get the screen size
                            DisplayMetrics dm = new DisplayMetrics();
                            // The real display size replaces the defaults, and the ad area is then
                            // sized from the width alone.
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            screenH=dm.heightPixels;
                            screenW=dm.widthPixels;
                            // Worked example for a 1080x1920 display: padding =
                            // (int)(1080*0.08148148)/2 = 44, screenW = 992, screenH =
                            // (int)(992*1.6273917) = 1614. Since 1614 < 1920, the top and bottom
                            // margins become (1920-1614)/2 = 153 and the sides stay 44.
                            int padding=(int)(screenW*0.08148148f)/2;
                            screenW=screenW-2*padding;
                            screenH=(int)(screenW*1.6273917f);
                            int mTop=padding,mLeft=padding,mBottom=padding,mRight=padding;
                            // When the derived height exceeds the display, the top and bottom
                            // margins stay at the padding.
                            if(screenH<dm.heightPixels)
                            {
                                mTop=(dm.heightPixels-screenH)/2;
                                mBottom=mTop;
                            }
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) inhouseLayout.getLayoutParams();
                            marginParams.setMargins(mLeft, mBottom, mRight, mTop);
                            inhouseLayout.setLayoutParams(marginParams);
                        }
                    }
                    // Video links of 5 characters or fewer leave no player, which the lifecycle
                    // methods allow for by checking for null.
                    if (videoLink != null && videoLink.length()>5) {
                        // Any setup field containing "loop" repeats the video; otherwise it plays
                        // once.
                        boolean isLoop=setup.contains("loop");
                        SetupVideo(videoLink,isLoop);
                    }
                    //Close Button
                    if(closeStatus.toLowerCase().contains("top")){
                        buttonClose1.setVisibility(View.VISIBLE);
                        buttonClose2.setVisibility(View.INVISIBLE);
                    }else{
                        buttonClose1.setVisibility(View.INVISIBLE);
                        buttonClose2.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()...");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()...");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG,"onDestroy()...");
        if (player != null) {
            player.release();
        }
        // Resetting the plugin here runs however the screen ends, not only through OnClose.
        InHouseAdsPlugin.getInstance().Reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(player!=null){
            isActiveVideo=true;
            // The position is saved before pausing so onResume can seek back to it.
            currentPos=player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
        Log.v(TAG, "onPause()...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()...");
        if(player!=null){
            player.setPlayWhenReady(true);
            // Playback is requested first and the seek is applied after, restoring the position
            // saved in onPause.
            player.seekTo(currentPos);
        }

    }
    /*
     * Required for VideoRendererEventListener
     */

    public void updateContentSize() {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only logs the reported size; the view's own resize mode handles the layout.
        Log.v(TAG,"onVideoSizeChanged [ width: " + width + " height: " + height + "]");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }
}
