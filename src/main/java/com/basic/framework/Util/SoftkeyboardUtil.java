/*
 * Hides the soft keyboard, and through StatusBarFitHelp resizes a view to the visible window area
 * while the keyboard is up. A global layout listener compares the visible frame's bottom with the
 * root view's height on each layout pass. When more than a quarter is covered, the view is made to
 * end at the visible bottom and the listener is told it opened. The original layout height is
 * saved on opening and restored on closing. One helper per view is kept in a weak map, so a later
 * assist replaces the earlier listener and takes over its state.
 */
package com.basic.framework.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Map;
import java.util.WeakHashMap;

public class SoftkeyboardUtil {

    /**
     * 关闭软键盘
     */
    public static void closeSoft(Activity activity) {
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 软键盘弹起时把 view 的高度改为可见区域高度(沉浸式状态栏下 adjustResize 不生效)，收起时还原
     */
    public static class StatusBarFitHelp {

        /**
         * 每个 view 当前的帮助类：对同一 view 再次 assist 时，新的接替旧的(旧的监听移除)，监听不叠加
         */
        private static final Map<View, StatusBarFitHelp> HELPS = new WeakHashMap<>();

        private final View view;
        private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        private IOnkeybordListner iOnkeybordListner;
        /**
         * Keyboard state as of the last update; only a change in it calls the listener.
         */
        private boolean open;
        /**
         * Layout height from before the keyboard opened, possibly a constant such as MATCH_PARENT,
         * restored on close.
         */
        private int originalHeight;
        /**
         * Visible-frame bottom at the last update; -1 makes sure the first layout pass is
         * processed.
         */
        private int lastBottom = -1;

        public static StatusBarFitHelp assist(View view) {
            StatusBarFitHelp help = new StatusBarFitHelp(view);
            // put returns the previous helper so its listener can be removed and its open state
            // and saved height copied, keeping a pending restore. The keyboard listener is not
            // copied and must be set again on the returned helper.
            StatusBarFitHelp old = HELPS.put(view, help);
            if (old != null) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(old.layoutListener);
                help.open = old.open;
                help.originalHeight = old.originalHeight;
            }
            return help;
        }

        private StatusBarFitHelp(View view) {
            this.view = view;
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    update(false);
                }
            };
            // Registered at construction, so the helper reacts from the next layout pass on.
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        private void update(boolean force) {
            Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            // Passes where the visible bottom did not move are skipped, so the requestLayout below
            // does not cause endless updates.
            if (!force && r.bottom == lastBottom) {
                return;
            }
            lastBottom = r.bottom;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                return;
            }
            int rootHeight = view.getRootView().getHeight();
            // 被遮住的部分超过根布局高度的 1/4 视为软键盘弹起
            boolean isOpen = rootHeight - r.bottom > rootHeight / 4;
            int height = params.height;
            if (isOpen) {
                // Saves the height only on the closed-to-open change, so resizes while open do not
                // overwrite it.
                if (!open) {
                    originalHeight = params.height;
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Height runs from the view's top on screen to the visible bottom: a view at y 200
                // with bottom 1000 becomes 800 px.
                height = r.bottom - location[1];
            } else if (open) {
                height = originalHeight;
            }
            if (height != params.height) {
                params.height = height;
                view.requestLayout();
            }
            if (isOpen != open) {
                open = isOpen;
                if (iOnkeybordListner != null) {
                    if (isOpen) {
                        iOnkeybordListner.onOpen();
                    } else {
                        iOnkeybordListner.onHide();
                    }
                }
            }
        }

        /**
         * 按当前可见区域重新校准高度
         */
        public void resetLayout() {
            // force bypasses the unchanged-bottom check.
            update(true);
        }

        public boolean isOpen() {
            return open;
        }

        public void setiOnkeybordListner(IOnkeybordListner iOnkeybordListner) {
            this.iOnkeybordListner = iOnkeybordListner;
        }

        public interface IOnkeybordListner {
            void onOpen();

            void onHide();
        }
    }
}
