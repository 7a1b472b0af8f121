/*
 * Reports soft keyboard show and hide to a single listener by watching global layouts of its view
 * tree. On each layout pass it subtracts the height of the window's visible frame from the screen
 * height, and treats a gap of at least one third of the screen as an open keyboard. The listener
 * is registered on attach and removed on detach. keybordStatus makes it fire only when the state
 * changes, not on every layout pass.
 */
package com.basic.framework.widget.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.basic.framework.Util.LoggerUtils;
import com.basic.framework.Util.ScreenUtil;

/**
 * 软键盘监听类
 */

public class KeyboardLisenerLayout extends RelativeLayout {


    private IOnKeyboardListener onkeybordListener;
    private int keyboardHeight=0;

    /**
     * One third of the screen height, computed in every constructor; smaller gaps, such as space
     * taken by system bars, count as hidden.
     */
    private int keyMiniHeight = 0;

    /**
     * Starts as hide, so a first layout with no keyboard notifies nothing.
     */
    KeybordStatus keybordStatus = KeybordStatus.hide;

    public KeyboardLisenerLayout(final Context context) {
        super(context);
        keyMiniHeight = ScreenUtil.getScreenHeight(context) / 3;

    }

    public KeyboardLisenerLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        keyMiniHeight = ScreenUtil.getScreenHeight(context) / 3;
    }

    public KeyboardLisenerLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyMiniHeight = ScreenUtil.getScreenHeight(context) / 3;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardLisenerLayout(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        keyMiniHeight = ScreenUtil.getScreenHeight(context) / 3;
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private int oldh;
    private int height;
    private static final int DEFULT_VALUE = 50;

    /**
     * 监听窗口可见区域的变化
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                // Example: a 1920 px screen with a visible frame from 60 to 1100 gives 1920 - 1040
                // = 880, which is at least 640, so the keyboard counts as shown.
                keyboardHeight = ScreenUtil.getScreenHeight(getContext()) - (r.bottom - r.top);
                /**
                 * 判断窗口可见区域大小,并且之前已经通知onKeyboardStateChange(true)
                 */
                boolean isDisplayed = keyboardHeight>=keyMiniHeight;
                if (isDisplayed) {
                    // Repeated layouts in the same state return early, so the listener sees only
                    // transitions.
                    if(keybordStatus ==KeybordStatus.show){
                        return;
                    }
                    keybordStatus = KeybordStatus.show;
                } else {
                    if(keybordStatus ==KeybordStatus.hide){
                        return;
                    }
                    keybordStatus = KeybordStatus.hide;
                }

                LoggerUtils.infoN("KeyboardLisenerLayout","is display="+isDisplayed+"  keyboardHeight:"+keyboardHeight);

                if (onkeybordListener != null) {
                    // The second argument carries the computed gap height.
                    onkeybordListener.onKeyboardStateChange(isDisplayed, keyboardHeight);
                }

            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * 注销界面的监听者
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            getViewTreeObserver()
                    .removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnkeyboardListener(IOnKeyboardListener listener) {
        onkeybordListener = listener;
    }

    public interface IOnKeyboardListener {
        void onKeyboardStateChange(boolean isShow, int widthOrHeight);
    }


    enum KeybordStatus {
        show, hide,
    }
}
