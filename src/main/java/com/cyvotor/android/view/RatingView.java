/*
 * A five-star rating widget that lays a SeekBar over five star images and can shrink itself to a
 * single star's width. A touch on the bar expands it, progress changes repaint the stars and
 * record a 1–5 value, and lifting the finger schedules a collapse. Collapsing reports the value to
 * the RatingListener. The collapsed, isInAnimation and currentValue fields are shared by the touch
 * handler, the seek bar listener and both width animations, which read and set them frame by
 * frame.
 */
package com.cyvotor.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyvotor.android.FCApp;
import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.helper.RatingHelper;
import com.cyvotor.android.helper.RatingListener;
import com.cyvotor.android.library.R;

public class RatingView extends RelativeLayout {

    private static final String TAG = "RatingView";

    /**
     * Delay after a finger lift before collapsing; the no-argument collapseDelayed uses the longer
     * value instead.
     */
    private static final long DELAY_COLLAPSE = 300;
    private static final long LONG_DELAY_COLLAPSE = 500;

    SeekBar seekBar;
    ImageView star1ImageView;
    ImageView star2ImageView;
    ImageView star3ImageView;
    ImageView star4ImageView;
    ImageView star5ImageView;
    RelativeLayout ratingViewLayout;

    /**
     * The view starts expanded; this only becomes true once collapseImmediately runs, so it stays
     * false for the whole shrinking phase of collapse.
     */
    private Boolean collapsed = false;
    private Boolean isInAnimation = false;
    private RatingListener listener = null;
    private Animation collapsedAnimation;
    /**
     * -1 means no rating has been picked yet; once setCurrentValue runs it is clamped to 0..5, so
     * collapse can tell "never rated" apart from a real value.
     */
    private int currentValue = -1;
    /**
     * Gates star updates from bar movement in onProgressChanged; it does not disable the SeekBar
     * widget itself, which is what setEnableRating does.
     */
    private boolean isRatingEnabled = true;
    private boolean isTriggeredByUser = false;
    int initialWidth;

    public RatingView(Context context) {
        super(context);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Calls are ignored while an animation frame has marked the view as animating, so a tap
     * mid-animation cannot start a competing one.
     */
    public void toggle() {
        if (!isInAnimation) {
            if (collapsed) {
                expand();
            } else {
                collapse();
            }
        }
    }

    public void setRatingEnabled(boolean isRatingEnabled) {
        this.isRatingEnabled = isRatingEnabled;
    }

    private void init(Context context) {
        inflate(context, R.layout.rating_view, this);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        star1ImageView = (ImageView) findViewById(R.id.star1ImageView);
        star2ImageView = (ImageView) findViewById(R.id.star2ImageView);
        star3ImageView = (ImageView) findViewById(R.id.star3ImageView);
        star4ImageView = (ImageView) findViewById(R.id.star4ImageView);
        star5ImageView = (ImageView) findViewById(R.id.star5ImageView);
        ratingViewLayout = (RelativeLayout) findViewById(R.id.ratingViewLayout);

        initialWidth = ratingViewLayout.getMeasuredWidth();

        // Down expands the bar so the user can slide across all stars; up starts the delayed
        // collapse, which in turn reports the value to the listener.
        OnTouchListener touchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isActionHappened = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(TAG, "ACTION_DOWN");
                        expand();
                        break;
                    case MotionEvent.ACTION_UP:
                        isTriggeredByUser = true;
                        Log.i(TAG, "ACTION_UP");
                        if (!collapsed) {
                            collapseDelayed(DELAY_COLLAPSE);
                        }
                        break;
                    default:
                        isActionHappened = false;
                        break;
                }
                // the seek bar takes the down and up too: a tap rates where the finger lifts, a drag ends its tracking
                return isActionHappened && seekBar.onTouchEvent(event);
            }
        };

        seekBar.setOnTouchListener(touchListener);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Bar movement only repaints stars while the view is expanded and rating is enabled; in the
     * collapsed state the bar can still move, but the stars and currentValue stay as they were.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, String.format("onProgressChanged: %s", progress / 5));
            if (isRatingEnabled && !collapsed) {
                isTriggeredByUser = true;
                RatingView.this.setProgressBarValue(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i(TAG, "onStopTrackingTouch");
        }
    };

    /**
     * Maps bar progress to a 0-based star index and fills that many stars plus one. For example,
     * progress 50 gives 50*5/100 = 2, which fills stars 1–3 and stores currentValue 3.
     */
    private void setProgressBarValue(int progress) {
        int ratingValue = getRatingFromSeekBar(progress);
        switch (ratingValue) {
            case 0:
                setStar1ImageView(R.drawable.star_filled);
                setStar2ImageView(R.drawable.star_default);
                setStar3ImageView(R.drawable.star_default);
                setStar4ImageView(R.drawable.star_default);
                setStar5ImageView(R.drawable.star_default);
                break;
            case 1:
                setStar1ImageView(R.drawable.star_filled);
                setStar2ImageView(R.drawable.star_filled);
                setStar3ImageView(R.drawable.star_default);
                setStar4ImageView(R.drawable.star_default);
                setStar5ImageView(R.drawable.star_default);
                break;
            case 2:
                setStar1ImageView(R.drawable.star_filled);
                setStar2ImageView(R.drawable.star_filled);
                setStar3ImageView(R.drawable.star_filled);
                setStar4ImageView(R.drawable.star_default);
                setStar5ImageView(R.drawable.star_default);
                break;
            case 3:
                setStar1ImageView(R.drawable.star_filled);
                setStar2ImageView(R.drawable.star_filled);
                setStar3ImageView(R.drawable.star_filled);
                setStar4ImageView(R.drawable.star_filled);
                setStar5ImageView(R.drawable.star_default);
                break;
            case 4:
                setStar1ImageView(R.drawable.star_filled);
                setStar2ImageView(R.drawable.star_filled);
                setStar3ImageView(R.drawable.star_filled);
                setStar4ImageView(R.drawable.star_filled);
                setStar5ImageView(R.drawable.star_filled);
                break;
        }
        // The stored value is 1-based, so index 0 becomes a rating of 1; setCurrentValue clamps
        // anything outside 0..5.
        setCurrentValue(ratingValue + 1);

        // When collapsed, star 3 is drawn filled whenever a rating above zero is held, matching
        // what collapseImmediately shows.
        if (collapsed && currentValue > 0) {
            setStar3ImageView(R.drawable.star_filled);
        }
    }

    /**
     * The runnable is posted on the inner layout's queue. Each call posts a new one, so several
     * lifts in a row queue several collapse calls; collapse ignores the ones that arrive after
     * collapsed is set.
     */
    public void collapseDelayed(long delay) {
        ratingViewLayout.postDelayed(new Runnable() {
            public void run() {
                collapse();
            }
        }, delay);
    }

    public void collapseDelayed() {
        ratingViewLayout.postDelayed(new Runnable() {
            public void run() {
                collapse();
            }
        }, LONG_DELAY_COLLAPSE);
    }

    /**
     * Only the images are cleared; currentValue is kept, so a later collapse still reports the old
     * value.
     */
    public void resetValue() {
        setStar1ImageView(R.drawable.star_default);
        setStar2ImageView(R.drawable.star_default);
        setStar3ImageView(R.drawable.star_default);
        setStar4ImageView(R.drawable.star_default);
        setStar5ImageView(R.drawable.star_default);
    }

    /**
     * Takes a 1-based rating and converts it to progress through RatingHelper rather than this
     * class's own getPercentageFromRatingValue.
     */
    public void setRatingValue(int currentValueRating) {
        int currentValue = RatingHelper.Companion.getPercentageFromRatingValue(currentValueRating - 1);
        // The listener is detached while progress is set, so onProgressChanged does not fire and
        // mark the change as coming from the user; the stars are then repainted directly below,
        // even when collapsed.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(currentValue);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        setProgressBarValue(currentValue);
    }

    /**
     * Turns the SeekBar widget on or off, unlike setRatingEnabled, which only stops star updates.
     */
    public void setEnableRating(Boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setRatingListener(RatingListener listener) {
        this.listener = listener;
    }

    public void setStar1ImageView(int resource) {
        star1ImageView.setImageResource(resource);
    }

    public void setStar2ImageView(int resource) {
        star2ImageView.setImageResource(resource);
    }

    public void setStar3ImageView(int resource) {
        star3ImageView.setImageResource(resource);
    }

    public void setStar4ImageView(int resource) {
        star4ImageView.setImageResource(resource);
    }

    public void setStar5ImageView(int resource) {
        star5ImageView.setImageResource(resource);
    }

    /**
     * Only runs from the collapsed state. It restarts the width at 1 px and grows it toward the
     * measured full width; collapsed turns false only on the final frame.
     */
    public void expand() {
        if (collapsed) {
            ratingViewLayout.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Despite its name, this holds the measured full width, which is the dimension that is
            // animated.
            final int targetHeight = ratingViewLayout.getMeasuredWidth();

            ratingViewLayout.getLayoutParams().width = 1;
            ratingViewLayout.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    Log.i(TAG, String.format("expand applyTransformation collapse: %s", interpolatedTime));
                    // On every frame before the end, the view is marked as animating. If the
                    // rating is below 3, a handler is posted to clear star 3 100 ms later, undoing
                    // the filled star used in the collapsed state.
                    if (interpolatedTime == 1) {
                        collapsed = false;
                        isInAnimation = false;
                    } else {
                        isInAnimation = true;
                        if (currentValue < 3) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setStar3ImageView(R.drawable.star_default);
                                }
                            }, 100);
                        }
                    }

                    // The last frame hands the width back to WRAP_CONTENT instead of keeping the
                    // computed pixel value. Up to 20% of the time the width stays at 1 px, then it
                    // jumps to that share of the target.
                    if (interpolatedTime == 1) {
                        ratingViewLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                        ratingViewLayout.requestLayout();
                    } else if (interpolatedTime > 0.2F) {
                        ratingViewLayout.getLayoutParams().width = (int) (targetHeight * interpolatedTime);
                        ratingViewLayout.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Duration works out to one millisecond per dp of width; for example, 300 px at
            // density 2 gives 150 ms. The same formula is used for collapse.
            a.setDuration((long) (targetHeight / ratingViewLayout.getContext().getResources().getDisplayMetrics().density));
            ratingViewLayout.startAnimation(a);
        }
    }

    /**
     * Snaps the layout to one star's size plus 5 dp and marks it collapsed. It is also called on
     * every collapse frame from 80% onward, so it may run several times per animation.
     */
    public void collapseImmediately() {
        int finishedHeight = (int) getContext().getResources().getDimension(R.dimen.rating_star_size) + (int) FCApp.Companion.getApplication().convertDpToPixels(5.0F);
        collapsed = true;
        isInAnimation = false;
        ratingViewLayout.getLayoutParams().width = finishedHeight;
        ratingViewLayout.requestLayout();

        if (currentValue > 0) {
            setStar3ImageView(R.drawable.star_filled);
        }
    }

    /**
     * Clamps to 0..5, so progress 100 (index 5, stored as 6) is kept as 5.
     */
    public void setCurrentValue(int value) {
        this.currentValue = value;
        if (currentValue > 5) {
            currentValue = 5;
        } else if (currentValue < 0) {
            currentValue = 0;
        }
    }

    /**
     * Notifies the listener right after the animation starts, not when it ends. Because collapsed
     * is still false until the 80% frame, another call before then starts a fresh animation and
     * reports the value again.
     */
    public void collapse() {
        if (!collapsed) {
            final int initialHeight = ratingViewLayout.getMeasuredWidth();
            collapsedAnimation = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // At 80% the linear shrink would have reached 20% of the start width; from
                    // there the width snaps to the single-star size instead of shrinking further.
                    if (interpolatedTime >= 0.8F) {
                        collapseImmediately();
                    } else if (interpolatedTime < 0.8F) {
                        Log.i(TAG, String.format("applyTransformation collapse: %s", interpolatedTime));
                        isInAnimation = true;
                        ratingViewLayout.getLayoutParams().width = (int) (initialHeight - initialHeight * interpolatedTime);
                        ratingViewLayout.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            collapsedAnimation.setDuration((long) (initialHeight / ratingViewLayout.getContext().getResources().getDisplayMetrics().density));

            ratingViewLayout.startAnimation(collapsedAnimation);

            // Skipped until some progress has set currentValue, since only the initial -1 fails
            // this test.
            if (listener != null && currentValue > -1) {
                isTriggeredByUser = false;
                Logger.Companion.i(TAG, String.format("currentValue: %s", currentValue));
                listener.finishedRating(currentValue);
            }
        }
    }

    /**
     * Scales a 0-based rating to a seek bar percentage; a rating of 0 maps to 10.
     */
    public int getPercentageFromRatingValue(int currentValueRating) {
        // Negative input is returned unchanged. Otherwise 2 gives 2*100/5 = 40 and 4 gives 80,
        // while 0 is raised to 10; getRatingFromSeekBar turns 10 back into 10*5/100 = 0.
        int percentage = currentValueRating;
        if (currentValueRating >= 0) {
            percentage = (currentValueRating * 100) / 5;
            if (percentage == 0) {
                percentage = 10;
            }
        }
        return percentage;
    }

    /**
     * Scales a seek bar percentage down to a 0-based rating.
     */
    public int getRatingFromSeekBar(int progress) {
        // Integer division floors, so progress 0–19 gives 0, 20–39 gives 1, and so on; negative
        // progress passes through unchanged.
        int rating = progress;
        if (progress >= 0) {
            rating = (progress * 5) / 100;
        }
        return rating;
    }
}
