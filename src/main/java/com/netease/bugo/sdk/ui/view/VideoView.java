/*
 * Plays one video on a SurfaceView with a MediaPlayer, tracking both a current state and a target
 * state. The player is created only when both a URI and a surface exist: openVideo runs from
 * setVideoUriWithHeaders and again from surfaceCreated, and surfaceDestroyed releases the player.
 * start, pause and seekTo act at once in a playback state and otherwise only record the request in
 * targetState or pendingSeek, which onPrepared and surfaceChanged later carry out. onMeasure sizes
 * the view to the video with one of three scale modes, and a StateListener hears each state
 * change, completion and the first rendered frame.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.io.IOException;
import java.util.Map;

public class VideoView extends SurfaceView {

    // 缓冲百分比
    private int bufferPercent;
    // 视频宽
    private int videoWidth;
    // 视频高
    private int videoHeight;


    private boolean canPause;
    private boolean canSeekBack;
    private boolean canSeekForward;
    private boolean isPrepared;
    private Context context;
    private StateListener stateListener;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Seek requested before the player could take it, applied in onPrepared or surfaceChanged. It
     * is reset to 0 on a new URI or after a seek reaches the player, and 0 means no seek is
     * pending.
     */
    private int pendingSeek;

    // 当前的状态
    private int currentState = STATE_IDLE;

    // 七个状态
    private static final int STATE_ERROR              = -1;
    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states in
     * isInPlaybackState; these codes are what onStateChanged receives.
     */
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    // 目标状态
    private int targetState = STATE_IDLE;


    /**
     * onStateChanged fires on every setCurrentState call, including calls that set the same state
     * again.
     */
    public interface StateListener {
        public void onStateChanged(int stateCode);

        public void onCompleted();

        public void onRenderingStart();
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private void setCurrentState(int state) {
        currentState = state;
        if (stateListener != null) {
            stateListener.onStateChanged(currentState);
        }
    }

    // SurfaceView展示视频帧，MediaPlayer播放视频
    private SurfaceHolder surfaceHolder = null;
    /**
     * Non-null only from openVideo until the next release; the public methods reach it only
     * through isInPlaybackState or a null check.
     */
    private MediaPlayer mediaPlayer = null;

    // 暂停时保存的播放位置
    private int seekPosition = 0;

    // 缩放
    private int scaleMode = 0;
    private int sizeMode = 0;
    private int layoutMode = 0;

    // 视频地址
    private Uri videoUri;

    // 视频大小发生变化
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

            // A size of 0 in either dimension, as for a stream without video, skips resizing the
            // surface.
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();

            Log.d(logTag, String.format("onVideoSizeChanged width=%d,height=%d", videoWidth, videoHeight));

            if(videoWidth != 0 && videoHeight != 0) {
                // 将Surface设置成固定大小
                getHolder().setFixedSize(videoWidth, videoHeight);
                // Relayout makes onMeasure run again with the new videoWidth and videoHeight.
                VideoView.this.requestLayout();
            }

        }

    };

    // 准备完毕，进行变量的初始化
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // PREPARED is set first so that isInPlaybackState is true for the seek and start calls
            // below.
            setCurrentState(STATE_PREPARED);
            canPause = canSeekBack = canSeekForward = true;
            isPrepared = true;

            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();

            // A seek made before preparation now reaches the player, and seekTo clears
            // pendingSeek.
            int seekTo = pendingSeek;
            if (seekTo != 0) {
                seekTo(seekTo);
            }

            // If the surface already has the video size playback starts here; otherwise
            // surfaceChanged starts it once setFixedSize has resized the surface. A 1280×720 video
            // on a 1080×608 surface waits here and starts when the surface reports 1280×720.
            if (videoWidth != 0 && videoHeight != 0) {
                // 将Surface设置成视频的固定大小
                getHolder().setFixedSize(videoWidth, videoHeight);
                // Surface宽高与视频一致且目标状态为播放时开始播放
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight && targetState == STATE_PLAYING) {
                    start();
                }
            } else {
                // Without a video size there is no surface size to wait for, so a requested start
                // happens at once.
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        }
    };

    // 播放完毕事件
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // targetState also leaves PLAYING so a later surfaceChanged does not start playback
            // again by itself.
            targetState = STATE_PLAYBACK_COMPLETED;
            setCurrentState(STATE_PLAYBACK_COMPLETED);
            if(stateListener!=null){
                stateListener.onCompleted();
            }
        }
    };

    // 消息监听器，当前主要是播放渲染消息
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Buffering messages are only logged and reported as handled; rendering start notifies
            // the listener and, like every other code, returns false.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d(logTag, "onInfo MediaPlayer.MEDIA_INFO_BUFFERING_START");
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d(logTag, "onInfo MediaPlayer.MEDIA_INFO_BUFFERING_END");
                    return true;
                // 开始渲染
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if(stateListener!=null){
                        stateListener.onRenderingStart();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * getDefaultSize uses the video size only when the spec is UNSPECIFIED and the spec size
     * otherwise, so under match_parent the video is stretched without keeping its ratio.
     */
    private void setDefaultMeasure(int widthMeasureSpec, int heightMeasureSpec){
        setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec),
                getDefaultSize(videoHeight, heightMeasureSpec));
    }

    /**
     * fit true enlarges one side until the video covers the box, and fit false shrinks one side so
     * the whole video fits. For an exact 1000×1000 box and a 1920×1080 video, fit gives 1777×1000
     * and no fit gives 1000×562.
     */
    private void measureWithAspect(int widthMeasureSpec, int heightMeasureSpec ,boolean fit){
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        // Until the video size is known, the sizes from getDefaultSize are kept.
        if (videoWidth > 0 && videoHeight > 0) {

            int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            //具体值或者match_parent
            if (wSpecMode == MeasureSpec.EXACTLY && hSpecMode == MeasureSpec.EXACTLY) {
                // the size is fixed
                width = wSpecSize;
                height = hSpecSize;

                // adjust size based on aspect ratio
                if (videoWidth * height < width * videoHeight) {
                    if(fit){ // 全屏，高度拉伸来适配
                        height = videoHeight * width / videoWidth;
                    }
                    else{ // 非全屏，宽度缩进（映射）来适配
                        width = videoWidth * height / videoHeight;
                    }
                } else if (videoWidth * height > width * videoHeight) {
                    if(fit){ // 全屏，宽度拉伸来适配
                        width = videoWidth * height / videoHeight;
                    }
                    else{ // 非全屏，高度缩减（映射）来适配
                        height = videoHeight * width / videoWidth;
                    }
                }
            }
            //宽度为精确值（具体值或者match_parent）
            else if (wSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                width = wSpecSize;
                // Integer division rounds down: an exact width of 1080 with a 1920×1080 video
                // gives height 607.
                height = width * videoHeight / videoWidth;
                if (hSpecMode == MeasureSpec.AT_MOST && height > hSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    height = hSpecSize;
                }
            }
            //高度为精确值（具体值或者match_parent）
            else if (hSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                height = hSpecSize;
                // Same rule with the roles of width and height swapped.
                width = height * videoWidth / videoHeight;
                if (wSpecMode == MeasureSpec.AT_MOST && width > wSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    width = wSpecSize;
                }
            }
            //高宽都是wrap_content
            else {
                // neither the width nor the height are fixed, try to use actual video size
                width = videoWidth;
                // A 1920×1080 video with at most 1080×2000 passes the height check, then the width
                // becomes 1080 and the height 607.
                height = videoHeight;
                if (hSpecMode == MeasureSpec.AT_MOST && height > hSpecSize) {
                    // too tall, decrease both width and height
                    height = hSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (wSpecMode == MeasureSpec.AT_MOST && width > wSpecSize) {
                    // too wide, decrease both width and height
                    width = wSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Each branch below calls setMeasuredDimension, so the size measured by super is always
        // replaced.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        // The default scaleMode 0 takes the cropping fill branch.
        switch(scaleMode){
            case 1:
                // 不保留原比例，拉伸填满整个视图
                setDefaultMeasure(widthMeasureSpec,heightMeasureSpec);
                break;
            case 2:
                // 保留原比例，缩小以完整显示
                measureWithAspect(widthMeasureSpec,heightMeasureSpec,false);
                break;
            default:
                // 保留原比例并填满整个视图，超出部分被裁剪
                measureWithAspect(widthMeasureSpec,heightMeasureSpec,true);
                break;
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VideoView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            info.setClassName(VideoView.class.getName());
        }
    }

    // 初始化
    public VideoView(Context context,AttributeSet attrs,int defStyle){
        // Field initializers, including surfaceCallback, run before this constructor body, so
        // initVideoView can register the callback.
        super(context,attrs,defStyle);
        this.context = context;
        initVideoView();
    }

    private String logTag = "VideoView";
    public VideoView(Context context) {
        this(context,null);
    }
    public VideoView(Context context,AttributeSet attrs){
        this(context,attrs,0);

    }

    private void initVideoView(){
        videoWidth = 0;
        videoHeight = 0;

        // 为SurfaceHolder添加回调
        getHolder().addCallback(surfaceCallback);
        // 指定其类型。目前只需要指定SURFACE_TYPE_PUSH_BUFFERS这一种
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 允许此视图获取焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        // setFocusable(true) comes first because requestFocus does nothing on a view that cannot
        // take focus.
        requestFocus();

        targetState = STATE_IDLE;
        // No StateListener can be set during construction, so this only records the state.
        setCurrentState(STATE_IDLE);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoUriWithHeaders(uri, null);
    }

    public void setVideoUriWithHeaders(Uri uri, Map<String, String> headers) {
        videoUri = uri;
        // Clearing the seek keeps a position requested for the previous video from being applied
        // to the new one.
        pendingSeek = 0;
        // 确定视频的路径后，可以开始处理视频了
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Does nothing when no player exists. The URI and surface are kept, so a later surfaceCreated
     * opens the same video again.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            targetState = STATE_IDLE;
            setCurrentState(STATE_IDLE);
        }
    }


    private void openVideo() {

        Log.v("video","openVideo");

        if (videoUri == null || surfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested on every open with no change listener, so losing focus later is not
        // reacted to.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // 删除可能存在的播放器
        releaseResources(false);

        try {
            mediaPlayer = new MediaPlayer();

            // The first player's session id is stored and given to every later player created by
            // this view.
            if (audioSessionId != 0) {
                mediaPlayer.setAudioSessionId(audioSessionId);
            } else {
                audioSessionId = mediaPlayer.getAudioSessionId();
            }

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

            this.bufferPercent = 0;

            // 使用自定义协议 assets:// 读取应用内资源
            if ("assets".equals(videoUri.getScheme())) {
                String child = videoUri.toString().substring(9);
                AssetFileDescriptor fileDescriptor = getContext().getAssets().openFd(child);
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                fileDescriptor.close();
            } else {
                mediaPlayer.setDataSource(context, videoUri);
            }
            mediaPlayer.setDisplay(surfaceHolder);
            // 操作STREAM_MUSIC音乐流
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 播放时保持屏幕常亮
            mediaPlayer.setScreenOnWhilePlaying(true);
            // 异步准备
            mediaPlayer.prepareAsync();

            // PREPARING keeps isInPlaybackState false until onPrepared.
            setCurrentState(STATE_PREPARING);

        } catch (IOException ex) {
            targetState = STATE_ERROR;
            setCurrentState(STATE_ERROR);
            // Only IOException is caught here. The call passes the new, unprepared player and
            // repeats the ERROR state, then forwards the error to the outer listener.
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener){
        errorListener = listener;
    }

    private MediaPlayer.OnErrorListener errorListener;

    /**
     * Returns true on both paths, so the outer listener's result does not change the outcome and
     * the player does not go on to call the completion listener.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(logTag, "Error: " + what + "," + extra);
            targetState = STATE_ERROR;
            setCurrentState(STATE_ERROR);
            if (errorListener != null && errorListener.onError(mediaPlayer, what, extra)) {
                return true;
            }
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            bufferPercent = percent;
        }
    };

    /**
     * openVideo passes false so a start requested before the surface existed survives;
     * surfaceDestroyed and releaseMediaPlayer pass true. Without a player neither state changes.
     */
    private void releaseResources(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            setCurrentState(STATE_IDLE);
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Before preparation this only records PLAYING in targetState, and onPrepared or
     * surfaceChanged starts playback later. PAUSED and PLAYBACK_COMPLETED count as playback
     * states, so start reaches the player there.
     */
    public void start() {
        Log.v("video","start");
        if (isInPlaybackState()) {
            mediaPlayer.start();
            setCurrentState(STATE_PLAYING);
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        Log.v("video","pause");
        if (isInPlaybackState()) {
            // Only an actually playing player is paused, but the target becomes PAUSED in every
            // case, which stops onPrepared and surfaceChanged from starting playback.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                setCurrentState(STATE_PAUSED);
            }
        }
        targetState = STATE_PAUSED;
    }

    // 保存播放位置并暂停
    public void savePositionAndPause(){
        // Outside a playback state the saved position is 0, and resumeFromSavedPosition then does
        // nothing.
        seekPosition = getCurrentPosition();
        pause();
    }

    // 从保存的位置恢复播放
    public void resumeFromSavedPosition(){
        // Called from surfaceCreated right after openVideo, while the new player is PREPARING, so
        // seekTo only sets pendingSeek and start only sets targetState; onPrepared then seeks and
        // starts. The saved position is not cleared, so each new surface resumes from it.
        if(seekPosition>0){
            seekTo(seekPosition);
            start();
        }
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }
        // -1 marks the duration as unknown outside a playback state.
        return -1;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            Log.v("video","seekTo="+msec);
            mediaPlayer.seekTo(msec);
            pendingSeek = 0;
        } else {
            // A deferred seek to 0 is the same as none, since 0 means no pending seek.
            pendingSeek = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    private int audioSessionId;

    // 创建SurfaceHolder的回调函数
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback(){

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            Log.v("video","surfaceChanged");

            // Stored for the size check in onPrepared.
            surfaceWidth = width;
            surfaceHeight = height;
            boolean isValidState = (targetState == STATE_PLAYING);
            // Playback starts here only after setFixedSize has made the surface exactly the video
            // size and start has been requested.
            boolean hasValidSize = (videoWidth == width && videoHeight == height);

            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (pendingSeek != 0) {
                    seekTo(pendingSeek);
                }
                start();
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            Log.v("video","surfaceCreated");

            surfaceHolder = holder;

            // openVideo now has both a URI and a surface, if a URI was set earlier.
            openVideo();

            resumeFromSavedPosition();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            Log.v("video","surfaceDestroyed");

            // With the holder cleared, openVideo returns early until a new surface exists.
            // Releasing with true drops the target state, so on the next surface playback resumes
            // only through a saved position.
            surfaceHolder = null;

            releaseResources(true);

        }

    };

    // 判断当前视频播放是否在播放状态
    private boolean isInPlaybackState() {
        // Excludes the three states in which the player cannot take start, pause, seek or position
        // calls.
        return (mediaPlayer != null &&
                currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_PREPARING);
    }

    /**
     * Public form of releasing with the target state cleared; after it only a new surface or URI
     * opens a player again.
     */
    public void releaseMediaPlayer(){
        releaseResources(true);
    }

}
