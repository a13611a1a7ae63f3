/*
 * Stand-in for com.mancj.slideup.SlideUp (SlideUp-Android library), used because that library is
 * not served by any registry here. Written from the app's callers (HomeActivity, GalleryActivity,
 * GalleryPresenter): it slides a view out towards its start gravity, leaving a banner of the given
 * height in sight, and slides it back; listeners get the hidden percent (0 = shown, 100 = hidden)
 * and visibility changes. Built by SlideUpBuilder.
 */
package com.mancj.slideup;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class SlideUp {

    private static final String TAG = "SlideUp";
    private static final long ANIMATION_DURATION = 300;

    public enum State {
        HIDDEN,
        SHOWED
    }

    public interface Listener {

        interface Slide extends Listener {
            void onSlide(float percent);
        }

        interface Visibility extends Listener {
            void onVisibilityChanged(int visibility);
        }

        interface Events extends Slide, Visibility {
        }
    }

    private final View sliderView;
    private final List<Listener> listeners = new ArrayList<>();
    private final float bannerHeight;
    private final int direction;
    private final boolean loggingEnabled;
    private State state;
    private ValueAnimator animator;
    private float lastPercent = -1;

    private float touchStartY;
    private float touchStartTranslation;
    private boolean dragging;

    SlideUp(SlideUpBuilder builder) {
        this.sliderView = builder.sliderView;
        this.listeners.addAll(builder.listeners);
        this.bannerHeight = builder.bannerHeight;
        // Only vertical sliding is done here: any start gravity other than TOP moves the view
        // downward, whereas the library slides START and END views sideways.
        this.direction = builder.startGravity == Gravity.TOP ? -1 : 1;
        this.loggingEnabled = builder.loggingEnabled;
        this.state = builder.startState;

        sliderView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (animator == null && !dragging) {
                    moveTo(state == State.HIDDEN ? hiddenOffset() : 0f);
                }
            }
        });
        if (builder.gesturesEnabled) {
            sliderView.setOnTouchListener(new DragListener());
        }
        moveTo(state == State.HIDDEN ? hiddenOffset() : 0f);
    }

    public boolean isShowing() {
        return state == State.SHOWED;
    }

    public void show() {
        log("show");
        state = State.SHOWED;
        if (sliderView.getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        animateTo(0f);
    }

    public void hide() {
        log("hide");
        state = State.HIDDEN;
        animateTo(hiddenOffset());
    }

    public void addSlideListener(Listener listener) {
        listeners.add(listener);
    }

    /** How far the view moves when hidden: all of it except the banner. */
    private float hiddenOffset() {
        return Math.max(0f, sliderView.getHeight() - bannerHeight);
    }

    private float currentOffset() {
        return sliderView.getTranslationY() * direction;
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        float start = currentOffset();
        if (sliderView.getHeight() == 0 || start == target) {
            animator = null;
            moveTo(target);
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(start, target);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator == anim) {
                    moveTo((Float) animation.getAnimatedValue());
                    if (animation.getAnimatedFraction() >= 1f) {
                        animator = null;
                    }
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void moveTo(float offset) {
        sliderView.setTranslationY(offset * direction);
        float hidden = hiddenOffset();
        float percent;
        if (hidden > 0f) {
            percent = offset * 100f / hidden;
        } else {
            percent = state == State.HIDDEN ? 100f : 0f;
        }
        if (percent != lastPercent) {
            lastPercent = percent;
            log("onSlide: " + percent);
            for (Listener listener : new ArrayList<>(listeners)) {
                if (listener instanceof Listener.Slide) {
                    ((Listener.Slide) listener).onSlide(percent);
                }
            }
        }
        if (percent >= 100f && bannerHeight <= 0f && state == State.HIDDEN
                && sliderView.getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }

    private void setVisibility(int visibility) {
        sliderView.setVisibility(visibility);
        log("onVisibilityChanged: " + visibility);
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listener instanceof Listener.Visibility) {
                ((Listener.Visibility) listener).onVisibilityChanged(visibility);
            }
        }
    }

    private void log(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }

    /** Dragging the view itself moves it; on release it settles shown or hidden. */
    private class DragListener implements View.OnTouchListener {
        private final int touchSlop = ViewConfiguration.get(sliderView.getContext()).getScaledTouchSlop();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    touchStartTranslation = currentOffset();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dy = (event.getRawY() - touchStartY) * direction;
                    if (!dragging && Math.abs(dy) > touchSlop) {
                        dragging = true;
                        if (animator != null) {
                            animator.cancel();
                            animator = null;
                        }
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (dragging) {
                        float offset = Math.max(0f, Math.min(hiddenOffset(), touchStartTranslation + dy));
                        moveTo(offset);
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        if (lastPercent > 50f) {
                            hide();
                        } else {
                            show();
                        }
                        return true;
                    }
                    return false;
                default:
                    return dragging;
            }
        }
    }
}
