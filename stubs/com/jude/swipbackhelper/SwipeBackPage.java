/*
 * Wraps the activity's decor content in a FrameLayout that watches touches. A down within edge
 * pixels of the left side starts tracking. A move further right than both the touch slop and its
 * vertical travel starts a drag that shifts the content. A release past sensitivity times the
 * width slides the page out and finishes the activity with no transition; any other release slides
 * it back. With relating on, the page below moves from -relateOffset toward 0 as the drag grows.
 */
package com.jude.swipbackhelper;

// Stand-in written for this project for the swipe-back library com.jude:swipebackhelper,
// which is not served by the registry here: one activity's swipe settings and its touch layer.

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackPage {
    final Activity activity;
    private boolean enable = true;
    private int edge = 50;
    private float sensitivity = 0.5f;
    private boolean relateEnable;
    private int relateOffset = 500;
    private boolean disallowIntercept;
    private SwipeLayout layout;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdge(int edge) {
        this.edge = edge;
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean relateEnable) {
        this.relateEnable = relateEnable;
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int relateOffset) {
        this.relateOffset = relateOffset;
        return this;
    }

    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        return this;
    }

    /** Puts the touch layer between the decor view and its child. */
    void attach() {
        if (layout != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        layout = new SwipeLayout(activity);
        decor.removeView(content);
        layout.addView(content);
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Moves the page below along with this one, from -relateOffset (fraction 0) to 0 (fraction 1). */
    private void relate(float fraction, boolean done) {
        SwipeBackPage previous = SwipeBackHelper.previousOf(this);
        if (!relateEnable || previous == null || previous.layout == null) {
            return;
        }
        View content = previous.layout.getChildAt(0);
        content.setTranslationX(done ? 0 : -relateOffset * (1 - fraction));
    }

    private class SwipeLayout extends FrameLayout {
        private final int touchSlop;
        private float downX, downY;
        private boolean tracking, dragging;

        SwipeLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!enable || disallowIntercept) {
                return super.onInterceptTouchEvent(ev);
            }
            return handle(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!enable) {
                return super.onTouchEvent(ev);
            }
            handle(ev);
            return tracking || dragging;
        }

        /** Returns true once the drag is taken over. */
        private boolean handle(MotionEvent ev) {
            View content = getChildAt(0);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    tracking = downX <= edge;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    if (tracking && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                    }
                    if (dragging) {
                        content.setTranslationX(Math.max(0, dx));
                        relate(Math.max(0, dx) / getWidth(), false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean finish = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getX() - downX > sensitivity * getWidth();
                    if (finish) {
                        content.animate().translationX(getWidth()).setDuration(150).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                relate(1, true);
                                activity.finish();
                                activity.overridePendingTransition(0, 0);
                            }
                        });
                    } else if (dragging) {
                        content.animate().translationX(0).setDuration(150);
                        relate(0, true);
                    }
                    boolean wasDragging = dragging;
                    tracking = false;
                    dragging = false;
                    return wasDragging;
            }
            return dragging;
        }
    }
}
