package com.minetia.dictionary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.InputStream;

/**
 * Plays a GIF, either a stroke animation file (new or old stroke pack) or a GIF kept as a raw
 * drawable resource. Loading a file never starts playback; rePlay does. A file that is missing or
 * cannot be decoded leaves the animation that was loaded before in place.
 * <p>
 * The static fields are shared by every instance: stop pauses all animations on their current
 * frame, replayTime is the pause in ms before a replay and between two passes, and count is the
 * number of passes that rePlay(0) plays (0 meaning endless, until clearMovie).
 */
public class GifPlayView extends View {

    public static int count = 0;
    public static boolean stop = false;
    public static long replayTime = 0;

    /**
     * Used when a GIF reports no duration, e.g. a single frame.
     */
    private static final int DEFAULT_DURATION = 1000;

    private Movie mMovie;
    /**
     * Position in ms inside the movie that is drawn while nothing plays.
     */
    private int mMovieTime;
    private boolean mPlaying = false;
    /**
     * Uptime at which the current play run started (after any replayTime pause).
     */
    private long mStartTime;
    /**
     * Passes left to play in the current run; 0 plays until clearMovie.
     */
    private int mPlayTimes;
    /**
     * Uptime at which stop was seen, so that the paused time is not counted.
     */
    private long mPauseStart = 0;
    /**
     * Set while the view is freshly shown: the next rePlay starts at once instead of waiting
     * replayTime.
     */
    private boolean mFirstInitView = true;

    public GifPlayView(Context context) {
        this(context, null);
    }

    public GifPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie draws only on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Loads a GIF kept as a raw drawable resource.
     */
    public boolean setAnimationPlay(int resId) {
        InputStream is = null;
        try {
            is = getResources().openRawResource(resId);
            return setMovie(Movie.decodeStream(is));
        } catch (Exception e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loads a stroke animation of the older pack (Constant.PATH_GIF_FILE).
     */
    public boolean setAnimationPlay(String path) {
        return setMovieFile(path);
    }

    /**
     * Loads a stroke animation of the newer pack (Constant.PATH_NEW_GIF_FILE).
     */
    public boolean setGifFilePlay(String path) {
        return setMovieFile(path);
    }

    private boolean setMovieFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        return setMovie(Movie.decodeFile(path));
    }

    /**
     * A newly loaded movie stops what was playing and shows its last frame, the whole character,
     * until it is played.
     */
    private boolean setMovie(Movie movie) {
        if (movie == null) {
            return false;
        }
        mMovie = movie;
        mPlaying = false;
        mMovieTime = getDuration();
        requestLayout();
        invalidate();
        return true;
    }

    /**
     * Plays the loaded movie from its first frame. times is the number of passes; 0 takes the
     * shared count, and a count of 0 repeats until clearMovie is called.
     */
    public void rePlay(int times) {
        if (mMovie == null) {
            return;
        }
        mPlayTimes = times > 0 ? times : count;
        mPauseStart = 0;
        mStartTime = SystemClock.uptimeMillis() + (mFirstInitView ? 0 : replayTime);
        mFirstInitView = false;
        mMovieTime = 0;
        mPlaying = true;
        invalidate();
    }

    /**
     * Stops playback and holds the frame at time ms. With redraw the view shows that frame at
     * once; without it the current frame stays on screen until the next draw.
     */
    public void clearMovie(int time, boolean redraw) {
        mPlaying = false;
        mPauseStart = 0;
        mMovieTime = mMovie == null ? 0 : Math.min(Math.max(time, 0), getDuration());
        if (redraw) {
            invalidate();
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setFirstInitVie(boolean firstInitView) {
        mFirstInitView = firstInitView;
    }

    private int getDuration() {
        int duration = mMovie.duration();
        return duration > 0 ? duration : DEFAULT_DURATION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie == null) {
            return;
        }
        if (mPlaying) {
            updateMovieTime();
        }
        mMovie.setTime(mMovieTime);

        // Scaled to fit inside the padding, keeping the aspect ratio, and centred.
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0 || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        float scale = Math.min((float) contentWidth / mMovie.width(), (float) contentHeight / mMovie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (contentWidth - mMovie.width() * scale) / 2f,
                getPaddingTop() + (contentHeight - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();

        if (mPlaying) {
            // While the shared stop flag holds the frame, it is only checked now and then.
            if (stop) {
                postInvalidateDelayed(100);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Works out the frame time of the running play. Each pass is the movie followed by a
     * replayTime pause that shows the last frame.
     */
    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        if (stop) {
            if (mPauseStart == 0) {
                mPauseStart = now;
            }
            return;
        }
        if (mPauseStart != 0) {
            mStartTime += now - mPauseStart;
            mPauseStart = 0;
        }
        if (now < mStartTime) {
            // Still waiting for the replay pause to end.
            return;
        }
        int duration = getDuration();
        long cycle = duration + replayTime;
        long elapsed = now - mStartTime;
        long pass = elapsed / cycle;
        if (mPlayTimes > 0 && pass >= mPlayTimes) {
            mPlaying = false;
            mMovieTime = duration;
            return;
        }
        mMovieTime = (int) Math.min(elapsed % cycle, duration);
    }
}
