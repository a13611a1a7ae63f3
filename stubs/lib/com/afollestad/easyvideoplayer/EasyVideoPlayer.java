/*
 * Stand-in for com.afollestad.easyvideoplayer.EasyVideoPlayer (EasyVideoPlayer library), used
 * because that library is not served by any registry here. Written from the app's callers
 * (GalleryAdapterPresenter, VideoHelper): a FrameLayout that plays the Uri given to setSource()
 * in an android.widget.VideoView, toggles play/pause on tap (a play icon shows while paused) and
 * reports to the EasyVideoCallback. reset() stops playback and drops the source.
 */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Only a centred play icon stands in for the player's controls here, whereas the library's player
 * draws its own control bar with a seek bar and time labels.
 */
public class EasyVideoPlayer extends FrameLayout {

    private VideoView videoView;
    private ImageView playIcon;
    private EasyVideoCallback callback;
    private Uri source;
    private boolean prepared;

    public EasyVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context) {
            @Override
            public void start() {
                super.start();
                playIcon.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onStarted(EasyVideoPlayer.this);
                }
            }

            @Override
            public void pause() {
                super.pause();
                playIcon.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onPaused(EasyVideoPlayer.this);
                }
            }
        };
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        playIcon = new ImageView(context);
        playIcon.setImageResource(android.R.drawable.ic_media_play);
        playIcon.setVisibility(View.GONE);
        addView(playIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                playIcon.setVisibility(View.VISIBLE);
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (callback != null) {
                            callback.onBuffering(percent);
                        }
                    }
                });
                if (callback != null) {
                    callback.onPrepared(EasyVideoPlayer.this);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playIcon.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onCompletion(EasyVideoPlayer.this);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playIcon.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onError(EasyVideoPlayer.this,
                            new Exception("MediaPlayer error " + what + " (" + extra + ") for " + source));
                }
                return true;
            }
        });

        // A tap toggles playback here, and only once the source is prepared; in the library a tap
        // on the player shows or hides its controls.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prepared) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        this.source = source;
        prepared = false;
        if (callback != null) {
            callback.onPreparing(this);
        }
        videoView.setVideoURI(source);
    }

    public void reset() {
        prepared = false;
        source = null;
        playIcon.setVisibility(View.GONE);
        videoView.stopPlayback();
    }
}
