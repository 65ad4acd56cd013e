/*
 * Wraps one IMediaPlayer at a time inside a FrameLayout. setVideoPath releases any previous player
 * and builds a new one from Settings. It installs inner listeners that record preparation and
 * forward to the caller's listeners, attaches the current surface if one exists, and starts
 * asynchronous preparation. The TextureView from setRender supplies that surface whenever its
 * texture becomes available, so surface and player can appear in either order. Controls and
 * queries act only once mPrepared is set; a start() issued earlier is remembered and carried out
 * on preparation. The caller's listeners are read at callback time, so they can be set before or
 * after setVideoPath.
 */
package com.lanrario.mirror.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanrario.mirror.application.Settings;

import java.io.IOException;

import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one path through the IMediaPlayer that Settings.getPlayer() chooses, on a TextureView.
 */
public class IjkVideoView extends FrameLayout {
    private final String TAG = "IjkVideoView";
    public static final int RENDER_TEXTURE_VIEW = 2;

    private IMediaPlayer mMediaPlayer;
    private boolean mPrepared = false;
    // start() before the player is prepared plays once it is.
    private boolean mStartWhenPrepared = false;
    private TextureView mRenderView;
    private Surface mSurface;
    private TableLayout mHudView;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHudView(TableLayout hudView) {
        mHudView = hudView;
    }

    /**
     * 0 removes the render view; RENDER_TEXTURE_VIEW adds a TextureView whose surface goes to the
     * player.
     */
    public void setRender(int render) {
        // Removing first keeps at most one render view added by this method; any value other than
        // RENDER_TEXTURE_VIEW ends with none.
        if (mRenderView != null) {
            removeView(mRenderView);
            mRenderView = null;
        }
        if (render != RENDER_TEXTURE_VIEW) {
            return;
        }
        mRenderView = new TextureView(getContext());
        mRenderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // If no player exists yet, setVideoPath attaches this surface when it creates one.
                mSurface = new Surface(surfaceTexture);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is detached before the surface is released; returning true lets the
                // TextureView release the SurfaceTexture itself.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(null);
                }
                mSurface.release();
                mSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setVideoPath(String path) {
        // release(false) keeps mStartWhenPrepared, so after a start() the next path also plays
        // once prepared.
        release(false);
        mMediaPlayer = createPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Set before the caller's listener runs, so getDuration and the other queries
                // already answer inside it; the deferred start comes after it.
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mStartWhenPrepared) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Completion and errors drop the pending start, so a later path waits for a fresh
                // start().
                mStartWhenPrepared = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.e(TAG, "error " + what + "," + extra + " playing " + path);
                mStartWhenPrepared = false;
                // The error counts as handled only when the caller's listener exists and returns
                // true.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + path, e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, 1, 0);
            }
        }
    }

    /**
     * PV_PLAYER__AndroidMediaPlayer and PV_PLAYER__IjkExoMediaPlayer pick their players; any
     * other choice, Auto through getAutoPlayer, plays on IjkMediaPlayer with the soft-decoder
     * switch as its "mediacodec" option. The HUD gets one row naming the player.
     */
    private IMediaPlayer createPlayer() {
        Settings settings = new Settings(getContext());
        int player = settings.getPlayer();
        // Auto is resolved first, so the checks below see a concrete choice.
        if (player == Settings.PV_PLAYER__Auto) {
            player = settings.getAutoPlayer();
        }
        IMediaPlayer mediaPlayer;
        if (player == Settings.PV_PLAYER__AndroidMediaPlayer) {
            mediaPlayer = new AndroidMediaPlayer();
        } else if (player == Settings.PV_PLAYER__IjkExoMediaPlayer) {
            mediaPlayer = new IjkExoMediaPlayer(getContext());
        } else {
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
            // Options are set here, before setVideoPath gives the data source and prepares.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec",
                    settings.getUsingMediaCodec() ? 1 : 0);
            mediaPlayer = ijkMediaPlayer;
        }
        if (mHudView != null) {
            // Cleared first so the HUD holds just one row, for the newest player.
            mHudView.removeAllViews();
            TableRow row = new TableRow(getContext());
            TextView name = new TextView(getContext());
            name.setText("player: " + mediaPlayer.getClass().getSimpleName());
            row.addView(name);
            mHudView.addView(row);
        }
        return mediaPlayer;
    }

    public void start() {
        // Starts now when prepared, and records the wish either way so a later preparation also
        // starts.
        if (mPrepared) {
            mMediaPlayer.start();
        }
        mStartWhenPrepared = true;
    }

    public void pause() {
        // Clears the pending start even when unprepared, so a start() still waiting on preparation
        // is cancelled.
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public int getDuration() {
        // 0 until prepared; the player's long milliseconds are cast to int.
        return mPrepared ? (int) mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        // stop is called only on a prepared player; release(true) then frees it and forgets any
        // pending start.
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.stop();
        }
        release(true);
    }

    /**
     * Releases the player; cleartargetstate also forgets a pending start().
     */
    public void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        if (cleartargetstate) {
            mStartWhenPrepared = false;
        }
    }
}
