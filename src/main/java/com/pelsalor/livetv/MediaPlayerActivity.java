/*
 * Plays a video stream full-screen in landscape with PLMediaPlayer and lets the user change
 * channels. onCreate reads the stream path, channel ids, titles and flags from the launching
 * Intent and builds mAVOptions. The player itself is not created until the surface exists:
 * surfaceCreated calls prepare(), which builds it and prepares it asynchronously, and onPrepared
 * starts playback. A channel change, from the list or a horizontal swipe, posts a form on a
 * background thread. The returned URL comes back to myMessageHandler as message 200, which resets
 * and re-prepares the same player. mMediaPlayer is shared state: stopping releases it and sets it
 * to null, so the next Play rebuilds it through prepare().
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pelsalor.livetv.util.AuthClient;
import com.pelsalor.livetv.util.ChannelListAdapter;
import com.pelsalor.livetv.util.Tools;

import java.io.IOException;
import java.util.Timer;

public class MediaPlayerActivity extends Activity implements PlayerStateListener {

    private static final String TAG = "MediaPlayerActivity";

    /**
     * Cache directory under external storage; it is given to the player only for non-live streams
     * when the "cache" extra is true.
     */
    public static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "PLDroidPlayer";
    private SurfaceView mSurfaceView;

    private PLMediaPlayer mMediaPlayer = null;
    private TextView mStatInfoTextView;

    private int mMaxVolume = 0;
    /**
     * Current stream URL. It starts as the "showsource" extra, each channel lookup replaces it,
     * and prepare() reads it whenever a new player is built.
     */
    private String mVideoPath = null;

    /**
     * Sent as the isUser form field in channel requests; it becomes 1 once the user is an infinite
     * subscriber and is never set back to 0.
     */
    private int mIsUser = 0;

    /**
     * Display size in pixels, read once in onCreate and used to fit the video inside the screen.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private int mDisplayAspectRatio = 0;

    /**
     * Position of the last ACTION_DOWN on the surface; ACTION_UP compares against it to detect a
     * swipe.
     */
    private float touchDownX;
    private float touchDownY;

    private float touchUpX;
    private float touchUpY;

    /**
     * Index into mCpId and mTvTitles of the channel now playing; swipes step it and wrap at both
     * ends.
     */
    private int channelIndex;
    private int previousIndex;
    private int itemCount;

    private int mChannelId;

    private View mControlButtons;
    private View mLoadingView;

    private ImageView mPauseButton;
    private ImageView mPlayButton;

    private Toast mToast = null;
    private Handler mHandler = new Handler();

    /**
     * Set in onPause to whether the player was playing, so onResume restarts only a player that
     * was playing before.
     */
    private boolean mIsActivityPaused = true;
    private boolean mDisableLog = false;

    private AVOptions mAVOptions;

    private String sdkVersion;
    private String deviceModel;

    /**
     * Time in milliseconds of the last stats refresh, used to throttle updateStatInfo.
     */
    private long mLastBufferProgress = 0;
    private int[] mCpId;
    private int mTelePay;
    private String[] mCpImages;
    private String[] mTvTitles;
    private ListView mChannelList;
    private LinearLayout mSelectItemLayout;

    private boolean mSubscribedInfinite;
    private String mSubscriptionNo;
    private boolean mIsAuthorized;
    private String mVersionName;
    private String mUsername;

    private int mBufferSeconds;

    private Tools tools = new Tools();
    private AuthClient mSessionHelper;

    private Timer mTimer = new Timer();

    /**
     * True after onClickStop has released the player; onClickPlay then rebuilds it through
     * prepare() instead of calling start(), and onPrepared clears it.
     */
    private boolean mStopped = false;

    private String mServiceCode = "Z014";
    private String mProductCode = "C00001P00053A";

    private int mIntSendLog = 2;

    /**
     * A Handler created with no Looper argument binds to the thread that builds the activity, so
     * handleMessage runs there and can touch the player and views that the lookup thread must not.
     */
    private Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("show_url");

                    mVideoPath = new String(url);
                    Log.d("MediaPlayerActivity", "[myMessageHandler]mVideoPath==" + mVideoPath);
                    Log.d("MediaPlayerActivity", "[myMessageHandler]mSurfaceView.getHolder().isCreating()==" + mSurfaceView.getHolder().isCreating());

                    // After a stop the player is rebuilt from mVideoPath on the next play
                    if (mMediaPlayer == null) {
                        break;
                    }

                    try {
                        // reset() returns the player to idle so that a new data source can be set;
                        // the surface must then be attached again before prepareAsync, and
                        // mOnPreparedListener starts the new stream.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(mVideoPath);
                        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                        mMediaPlayer.prepareAsync();
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancels any toast still showing so that a new message replaces it instead of queueing, and
     * posts to the UI thread so any callback can call it.
     */
    private void showToast(final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(MediaPlayerActivity.this, text, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Ties the player to the surface: creation builds the player or reattaches the existing one,
     * and destruction detaches it so the player holds no surface that is gone.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            prepare();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            detachDisplay();
        }
    };

    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            Log.d(TAG, "onVideoSizeChanged: width = " + width + ", height = " + height);
            // Zero dimensions are ignored, because they would make the scale zero and the layout
            // size meaningless.
            if (width == 0 || height == 0) {
                return;
            }

            // Takes the larger of the two ratios so the video fits the screen with its aspect
            // ratio kept. For example, a 1920x1080 video on a 1280x800 screen gives ratios 1.5 and
            // 1.35, so scale is 1.5 and the view becomes 1280x720, centred.
            float scale = Math.max(
                    (float) width / mScreenWidth,
                    (float) height / mScreenHeight);


            // Rounding up keeps float error from cutting off a pixel.
            int scaleWidth = (int) Math.ceil(width / scale);
            int scaleHeight = (int) Math.ceil(height / scale);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(scaleWidth, scaleHeight);
            lp.gravity = Gravity.CENTER;
            mSurfaceView.setLayoutParams(lp);
        }
    };

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp, int preparedTime) {
            Log.i(TAG, "On Prepared ! prepared time = " + preparedTime + " ms");
            mMediaPlayer.start();
            // Clearing the flag makes a later Play call start() on this player instead of
            // rebuilding it.
            mStopped = false;
        }
    };

    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            // The loading view is shown while buffering and hidden once video or audio renders or
            // buffering ends; other codes are only logged. Every code returns true.
            switch (what) {
                case 3: // video rendering started
                    mLoadingView.setVisibility(View.GONE);
                    break;
                case 701: // buffering started
                    mLoadingView.setVisibility(View.VISIBLE);
                    break;
                case 702: // buffering ended
                    mLoadingView.setVisibility(View.GONE);
                    break;
                case 802:
                    Log.i(TAG, "Hardware decoding failure, switching software decoding!");
                    break;
                case 10002: // audio rendering started
                    mLoadingView.setVisibility(View.GONE);
                    break;
                case 10003:
                    Log.i(TAG, "Gop Time: " + extra);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");

            long time = System.currentTimeMillis();
            // Refreshes the stats at most once every 3000 ms, however often the buffer reports.
            // With updates at t=0, 1000 and 3500 ms, only 3500 refreshes, because it is the first
            // more than 3000 ms after the last stored time, 0.
            if (time - mLastBufferProgress > 3000) {
                mLastBufferProgress = time;
                updateStatInfo();
            }
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            Log.d(TAG, "Play Completed !");
            finish();
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            boolean handled;
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // Error -3 is left to the player; any other error ends playback
            switch (errorCode) {
                case -3:
                    handled = false;
                    break;
                default:
                    // The toast is posted to the UI thread before finish(), so it still shows as
                    // the activity closes.
                    showToast("unknown error !");
                    finish();
                    handled = true;
                    break;
            }

            return handled;
        }
    };

    private void updateStatInfo() {
        long bitrate=0;
        String text;
        // Dividing by 1024 gives the kbps figure shown, so 2097152 becomes "2048kbps, ...". The
        // text is then set on the UI thread.
        bitrate = mMediaPlayer.getVideoBitrate() / 1024;
        text = bitrate + "kbps, " + mMediaPlayer.getVideoFps() + "fps";
        final String finalText = text;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mStatInfoTextView.setText(finalText);
            }
        });
    }

    /**
     * Clears the player's display without releasing the player, so the next surfaceCreated can
     * reattach it through prepare().
     */
    public void detachDisplay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * If a player already exists, prepare only reattaches the current surface. Otherwise it builds
     * a player from mAVOptions, registers the listeners, loads mVideoPath and prepares
     * asynchronously, and playback begins in onPrepared. onCreate must have set mAVOptions,
     * mVideoPath and mSurfaceView first.
     */
    private void prepare() {
        Log.d("MediaPlayerActivity", "[prepare]mSurfaceView.getHolder().isCreating()==" + mSurfaceView.getHolder().isCreating());
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            return;
        }

        try {
            mMediaPlayer = new PLMediaPlayer(this, mAVOptions);
            mMediaPlayer.setDebugLoggingEnabled(true);
            // The "loop" extra defaults to false.
            mMediaPlayer.setLooping(getIntent().getBooleanExtra("loop", false));
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);

            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);

            // A partial wake lock keeps the CPU running while the stream plays.
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            mMediaPlayer.setDataSource(mVideoPath);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.prepareAsync();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player, then nulls the field so that every later null check skips it.
     * onDestroy calls it.
     */
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onChannelGuideClick(int cpId) {

    }

    @Override
    public void onShowIntroClick(int showId) {

    }

    /**
     * Called by the channel list adapter and by swipes. positionInList indexes mCpId. The network
     * request runs on its own thread, and the result reaches myMessageHandler as message 200.
     */
    @Override
    public void onChannelClick(final int positionInList) {
        Log.d("MediaPlayerActivity", "[nextTV]cpid==" + mCpId[positionInList]);

        if (mSubscribedInfinite) mIsUser = 1;

        // For example, an infinite subscriber picking channel 42 sends "isUser=1&channel=42".
        final String params = "isUser=" + mIsUser + "&channel=" + Integer.toString(mCpId[positionInList]);

        Log.d("MediaPlayerActivity", "[nextTV]params==" + params);
        new Thread(new Runnable() {
            public void run() {
                // The response body is passed on unchanged and becomes the new stream URL.
                String show = tools.postForm("http://vod3.livetv.example/4G/cht/ChannelList.jsp", params);
                Log.d("MediaPlayerActivity", "[nextTV]_show==" + show);
                Bundle bundle = new Bundle();
                Message message = new Message();
                bundle.putString("show_url", show);
                message.what = 200;
                message.setData(bundle);
                myMessageHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onShowClick(int showId) {

    }

    /**
     * Pausing shows the Play button and hides Pause, so the same control restarts playback.
     */
    public void onClickPause(View v) {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mControlButtons.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all controls. After a stop it rebuilds the player through prepare(); otherwise it
     * resumes the existing one.
     */
    public void onClickPlay(View v) {
        mControlButtons.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);
        if (mStopped) {
            prepare();
        } else {
            mMediaPlayer.start();
        }
    }

    public void onClickResume(View v) {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * Releases the player completely and sets it to null. A later channel lookup then only stores
     * the URL, and Play rebuilds from it.
     */
    public void onClickStop(View v) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mControlButtons.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        mStopped = true;
        mMediaPlayer = null;
    }

    /**
     * Sets the layout before any findViewById. It collects the Intent data and builds mAVOptions
     * but creates no player, because prepare() waits for the surface callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdkVersion = Build.VERSION.SDK;
        deviceModel = Build.MODEL;
        setContentView(R.layout.mediaplayer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mSelectItemLayout=(LinearLayout)findViewById(R.id.linearlayout_selectitem);

        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("showsource");
        Log.d("MediaPlayerActivity", "mVideoPath==" + mVideoPath);

        // Reads the extras Bundle on every access and expects it to be present, with non-null cpid
        // and tvtitlelist arrays.
        mChannelId = getIntent().getExtras().getInt("channelid");
        mTelePay = getIntent().getExtras().getInt("canTelepay");
        mCpId = getIntent().getExtras().getIntArray("cpid");
        mSubscribedInfinite = getIntent().getExtras().getBoolean("mSubscribedToInfiniteGas");
        // Finds the position of the starting channel id. If the id appears twice, the last match
        // wins; if it is absent, both indexes keep their default of 0.
        for (int i = 0; i < mCpId.length; i++) {
            if (mChannelId == mCpId[i]) {
                channelIndex = i;
                previousIndex = i;
            }
        }
        mCpImages = getIntent().getExtras().getStringArray("cpimagelist");
        mTvTitles = getIntent().getExtras().getStringArray("tvtitlelist");
        // Swipes wrap using mTvTitles.length but index mCpId, so the two arrays are expected to
        // have the same length.
        itemCount = mTvTitles.length;

        mSubscriptionNo = getIntent().getExtras().getString("subno");
        // Defaults to 1, so the stream counts as live unless the extra is present with another
        // value; any value other than 1 means not live.
        int liveStreamingParam = getIntent().getIntExtra("liveStreaming",1);
        boolean isLiveStreaming=false;

        if(liveStreamingParam==1) isLiveStreaming=true;
        else isLiveStreaming=false;

        mIsAuthorized = getIntent().getExtras().getBoolean("auth");

        Log.d("MediaPlayerActivity", "auth==" + mIsAuthorized);
        mVersionName = getIntent().getExtras().getString("vername");
        mUsername = getIntent().getExtras().getString("username");

        mBufferSeconds = getIntent().getExtras().getInt("bsec");

        mSessionHelper = new AuthClient(this);
        Log.d("MediaPlayerActivity", "subno==" + mSubscriptionNo);
        Log.d("MediaPlayerActivity", "bsec==" + mBufferSeconds);
        Log.d("MediaPlayerActivity", "isLiveStreaming==" + isLiveStreaming);

        mPauseButton = (ImageView) findViewById(R.id.BtnPause);
        mPlayButton = (ImageView) findViewById(R.id.BtnPlay);

        mChangeChannelBtn=(ImageView)findViewById(R.id.img_changechannel);
        mChannelList=(ListView)findViewById(R.id.listview_cnllist);

        mChangeChannelBtn.setOnClickListener(mChannelToggle);
        ChannelListAdapter channelAdapter = new ChannelListAdapter(this,mTvTitles,mCpId);
        mChannelList.setAdapter(channelAdapter);
        channelAdapter.setListener(this);

        mControlButtons = findViewById(R.id.ctrl_button);
        mLoadingView = findViewById(R.id.LoadingView);

        mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceView);

        // Only infinite subscribers get the tap and swipe controls on the video surface.
        if (mSubscribedInfinite) mSurfaceView.setOnTouchListener(new MediaPlayerActivity.MyTouchListener());

        mSurfaceView.getHolder().addCallback(mSurfaceCallback);

        mStatInfoTextView = (TextView) findViewById(R.id.StatInfoTextView);

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;


        // Pause and Play are disabled for live streams.
        if (isLiveStreaming) {
            mPauseButton.setEnabled(false);
            mPlayButton.setEnabled(false);
        }

        mAVOptions = new AVOptions();

        // the unit of timeout is millisecond
        mAVOptions.setInteger("timeout", 10 * 1000);
        int mediaCodec = intent.getIntExtra("mediaCodec", 0);
        // The "mediaCodec" extra is passed to the player unchanged, with 0 when it is absent.
        mAVOptions.setInteger("mediacodec", mediaCodec);
        mAVOptions.setInteger("live-streaming", isLiveStreaming ? 1 : 0);

        boolean cache = getIntent().getBooleanExtra("cache", false);
        // Caching is applied only to non-live streams.
        if (!isLiveStreaming && cache) {
            mAVOptions.setString("cache-dir", cacheDir);
        }
        mDisableLog = getIntent().getBooleanExtra("disable-log", false);
        mAVOptions.setInteger("log-level", mDisableLog ? 5 : 0);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested with no listener and given up in onDestroy.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        mTimer.cancel();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records whether the player was playing, so that onResume restarts only what this pause
        // stopped.
        mIsActivityPaused = mMediaPlayer != null && mMediaPlayer.isPlaying();
        if (mIsActivityPaused) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume shows the control bar with Play visible and Pause hidden.
        mControlButtons.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.VISIBLE);
        if (mIsActivityPaused && mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }





    /**
     * Horizontal movement in pixels that must be exceeded between down and up for a touch to count
     * as a swipe.
     */
    static final int MIN_DISTANCE = 8;
    private View mChangeChannelBtn;

    /**
     * ACTION_DOWN toggles the channel selector and shows the play or pause control. ACTION_UP
     * compares the x positions and moves one channel forward or back. Both swipe conditions are
     * strict inequalities in opposite directions, so at most one runs per touch.
     */
    private class MyTouchListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {


                    touchDownX = x;
                    touchDownY = y;

                    // Hiding the selector also hides the channel list, so the list never stays
                    // open without the selector.
                    if(mSelectItemLayout.getVisibility()==View.INVISIBLE||mSelectItemLayout.getVisibility()==View.GONE)
                    {
                        mSelectItemLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mSelectItemLayout.setVisibility(View.GONE);
                        mChannelList.setVisibility(View.GONE);
                    }


                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mControlButtons.setVisibility(View.VISIBLE);
                        mPauseButton.setVisibility(View.VISIBLE);
                        mPlayButton.setVisibility(View.GONE);
                    } else {
                        mControlButtons.setVisibility(View.VISIBLE);
                        mPlayButton.setVisibility(View.VISIBLE);
                        mPauseButton.setVisibility(View.GONE);
                    }
                    // hide the controls again after three seconds while playing
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the timer runs, so a player paused in the
                            // meantime keeps its controls on screen.
                            if(mMediaPlayer != null && mMediaPlayer.isPlaying())
                            {
                                mControlButtons.setVisibility(View.GONE);
                                mPauseButton.setVisibility(View.GONE);
                                mPlayButton.setVisibility(View.GONE);
                            }
                        }
                    },3000);

                }
                break;
                case MotionEvent.ACTION_UP: {


                    touchUpX = x;
                    touchUpY = y;
                    // A touch that went down exactly at x or y equal to 0 is not treated as a
                    // swipe.
                    if (touchDownX != 0 && touchDownY != 0) {

                        // left swipe: next channel
                        if (touchDownX - touchUpX > MIN_DISTANCE) {
                            {
                                mSelectItemLayout.setVisibility(View.GONE);
                                previousIndex = channelIndex;
                                channelIndex++;
                                // Wraps past the end. With 5 titles at index 4, a left swipe makes
                                // it 5, which resets it to 0 and sets previousIndex to 4.
                                if (channelIndex > mTvTitles.length - 1) {
                                    channelIndex = 0;
                                    previousIndex = mTvTitles.length - 1;
                                }
                                onChannelClick(channelIndex);
                            }
                        }

                        // right swipe: previous channel
                        if (touchUpX - touchDownX > MIN_DISTANCE) {
                            {
                                mSelectItemLayout.setVisibility(View.GONE);
                                previousIndex = channelIndex;
                                channelIndex--;
                                // Wraps past the start. With 5 titles at index 0, a right swipe
                                // makes it -1, which becomes 4, and previousIndex becomes 0.
                                if (channelIndex < 0) {
                                    channelIndex = mTvTitles.length - 1;
                                    previousIndex = 0;
                                }
                                onChannelClick(channelIndex);
                            }
                        }
                    }
                }
                break;
            }
            // Consuming ACTION_DOWN is what makes the view deliver the later ACTION_UP to this
            // listener.
            return true;
        }
    }



    /**
     * The channel-list button shows the list when it is hidden or invisible and hides it
     * otherwise.
     */
    private View.OnClickListener mChannelToggle= new View.OnClickListener() {
        @Override
        public void onClick(View v) {



            if(mChannelList.getVisibility()==View.GONE||mChannelList.getVisibility()==View.INVISIBLE)
            {
                Log.d(TAG, "listchannel.getVisibility()==View.GONE || listchannel.getVisibility()==View.INVISIBLE");
                mChannelList.setVisibility(View.VISIBLE);


            }
            else
            {
                Log.d(TAG, "listchannel.setVisibility(View.GONE)");
                mChannelList.setVisibility(View.GONE);
            }
        }
    };
}
