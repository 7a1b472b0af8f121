/*
 * Builds a screen shell inside this LinearLayout from base_title_layout. The shell holds a toolbar
 * title bar with left, center and right slots, a ViewStub that receives the page content, a
 * no-network panel and a no-data image. init finds the views, applies the shared TitleBarConfig,
 * and on KitKat and later makes the status bar translucent and grows the toolbar beneath it.
 * Callers then fill the content with one setContentView call and adjust the slots with the
 * setters. After content inflation, and each time the title is shown, assist attaches a
 * StatusBarFitHelp whose keyboard open and hide events are relayed to the listener held in
 * iOnkeybordListener.
 */
package com.basic.framework.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basic.framework.R;
import com.basic.framework.Util.LoggerUtils;
import com.basic.framework.Util.ScreenUtil;
import com.basic.framework.Util.SoftkeyboardUtil.StatusBarFitHelp;
import com.basic.framework.config.FrameworkConfig;
import com.basic.framework.config.TitleBarConfig;

import java.lang.reflect.Field;

/**
 * 重写基类小标题
 */

public class BaseLayout extends LinearLayout  {

    Toolbar toolbar;
    ViewStub viewStub;
    TextView tvTitle;
    FrameLayout customLayout;
    FrameLayout leftStub;
    /**
     * Holds a caller view placed by setRightView; rightBtn is hidden whenever this slot is used.
     */
    FrameLayout rigtStub;
    TextView rightBtn;
    AppCompatButton tvConnectedNetwork;
    LinearLayout llNoNetwork;
    AppCompatImageView ivNodata;
    /**
     * 默认可以做软键盘适配
     */
    public boolean isAssit=true;


    public BaseLayout(Context context) {
        super(context);
        init();
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Toolbar getToolbar(){
        return toolbar;
    }

    /**
     * Order matters: initView must fill the fields before the listeners and config below touch
     * toolbar and tvTitle.
     */
    private void init() {
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.base_title_layout, this);
        initView(titleView);
        //设置监听
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener set through setNavigationOnClickListener replaces the default back
                // action and receives the toolbar rather than the clicked navigation button.
                // Without one, an Activity context gets onBackPressed and any other context does
                // nothing.
                if (navigationOnClickListener != null) {
                    navigationOnClickListener.onClick(toolbar);
                } else {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).onBackPressed();
                    }
                }

            }
        });
        //获取标题栏配置文件
        try {
            // Any exception while reading or applying the config is printed and ignored, so the
            // layout still builds with its XML defaults.
            TitleBarConfig titleBarConfig = FrameworkConfig.getTitleBarConfig();
            readTitleBarConfig(titleBarConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // The translucent flag lets the window draw under the status bar, so the toolbar
                // is padded down by the bar's height and made taller by the same amount. For
                // example, a 56 px toolbar under a 24 px status bar becomes 80 px, with its
                // content in the lower 56.
                int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
                toolbar.setPadding(0, statusBarHeight, 0, 0);
                toolbar.getLayoutParams().height += statusBarHeight;
            }
        }

        //打开网络设置
        tvConnectedNetwork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the general settings screen above API 10 and the wireless settings screen
                // otherwise.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * 重新校准
     */
    public void resetLayoutHeight() {
        // Delegates to the helper created by assist or setLayoutChange; any exception is printed
        // and swallowed.
        try {
            statusBarFitHelp.resetLayout();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 读取配置
     */
    private void readTitleBarConfig(TitleBarConfig titleBarConfig) throws Exception {
        if (titleBarConfig == null) {
            return;
        }
        Drawable backBtnDrawable = titleBarConfig.getBackBtnDrawable();
        int backgoundColorId = titleBarConfig.getBackgoundColorId();
        int backBtnDrawableId = titleBarConfig.getBackBtnDrawableId();
        float titleTextSize = titleBarConfig.getTitleTextSize();

        // A Drawable from the config takes precedence; the resource id is used only when no
        // Drawable is given, and ids of 0 or below mean unset.
        if (backBtnDrawable != null) {
            toolbar.setNavigationIcon(backBtnDrawable);
        }

        if (backBtnDrawable == null && backBtnDrawableId > 0) {
            toolbar.setNavigationIcon(backBtnDrawableId);
        }

        if (backgoundColorId > 0) {
            // The id is first applied as a background resource; if that throws, it is resolved as
            // a color resource and applied as a plain color.
            try {
                toolbar.setBackgroundResource(backgoundColorId);
            } catch (Exception e) {
                e.printStackTrace();
                toolbar.setBackgroundColor(getResources().getColor(backgoundColorId));
            }

        }

        if (titleTextSize > 0) {
            // The configured size goes through ScreenUtil.px2dip before setTextSize, which takes
            // scaled-pixel units; a size of 0 or less keeps the XML size.
            tvTitle.setTextSize(ScreenUtil.px2dip(getContext(), titleTextSize));
        }

    }

    private void initView(View titleView) {
        toolbar = titleView.findViewById(R.id.toolbar);
        viewStub = titleView.findViewById(R.id.view_stub);
        rightBtn = titleView.findViewById(R.id.right_btn);
        tvTitle = titleView.findViewById(R.id.tv_title);
        customLayout = titleView.findViewById(R.id.custom_layout);
        leftStub = titleView.findViewById(R.id.left_stub);
        rigtStub = titleView.findViewById(R.id.rigt_stub);
        tvConnectedNetwork = titleView.findViewById(R.id.tv_connected_network);
        llNoNetwork = titleView.findViewById(R.id.ll_no_network);
        ivNodata = titleView.findViewById(R.id.iv_nodata);
    }


    /**
     * 创建中间布局
     */
    public void setCenterView(View centerView) {
        // Passing null hides and empties the slot but does not make tvTitle visible again; a
        // non-null view replaces any earlier one and hides tvTitle.
        customLayout.setVisibility(centerView == null ? GONE : VISIBLE);
        customLayout.removeAllViews();
        if (centerView == null) {
            return;
        }
        tvTitle.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = getDefultLayoutParams();
        customLayout.addView(centerView, layoutParams);
        centerView.requestLayout();
    }

    /**
     * Returns a new instance on each call, because a LayoutParams object belongs to the one child
     * it is added with.
     */
    @NonNull
    private FrameLayout.LayoutParams getDefultLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置右按钮
     */
    public void setRightBtn(String title, String textColor, View.OnClickListener navigationOnClickListener) {
        rightBtn.setVisibility(VISIBLE);
        // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
        // for anything it cannot parse, before the text is set.
        rightBtn.setTextColor(Color.parseColor(textColor));
        setRightBtnText(title);
        // A null listener leaves the previously set click listener in place.
        if (navigationOnClickListener != null) {
            rightBtn.setOnClickListener(navigationOnClickListener);
        }

    }


    public void setRightBtn(String title,  View.OnClickListener navigationOnClickListener) {
        rightBtn.setVisibility(VISIBLE);
        setRightBtnText(title);
        if (navigationOnClickListener != null) {
            rightBtn.setOnClickListener(navigationOnClickListener);
        }

    }


    public void setRightBtn(View.OnClickListener navigationOnClickListener) {
        rightBtn.setVisibility(VISIBLE);
        if (navigationOnClickListener != null) {
            rightBtn.setOnClickListener(navigationOnClickListener);
        }

    }

    public void cancelRightBtn(){
        rightBtn.setVisibility(GONE);
    }

    public void setRightBtn(String title) {
        setRightBtnText(title);
    }

    private void setRightBtnText(String title) {
        rightBtn.setVisibility(VISIBLE);
        rightBtn.setText(title);
    }

    public String getRightBtnText() {
        return rightBtn.getText().toString();
    }

    View.OnClickListener navigationOnClickListener = null;

    /**
     * 设置 toolbar
     */
    public void setNavigationOnClickListener(View.OnClickListener navigationOnClickListener) {
        this.navigationOnClickListener = navigationOnClickListener;

    }


    /**
     * 创建 布局
     */
    public void setContentView(int layoutId) {
        // ViewStub.inflate replaces the stub in its parent, so a second setContentView throws
        // IllegalStateException; each BaseLayout takes one content layout.
        if (viewStub != null) {
            inflate(layoutId);
        }
    }

    private void inflate(int layoutId) {
        viewStub.setLayoutResource(layoutId);
        viewStub.inflate();
        assist();
    }

    /**
     * 创建 布局
     */
    public void setContentView(int layoutId, ViewStub.OnInflateListener stateCallBack) {
        if (viewStub != null) {
            // The inflate listener must be registered before inflate runs, since the stub calls it
            // during inflation.
            viewStub.setOnInflateListener(stateCallBack);
            inflate(layoutId);
        }
    }

    public void hideTitle() {
        toolbar.setVisibility(GONE);
    }

    public void showTitle() {
        toolbar.setVisibility(VISIBLE);
        // Runs assist again, so each showTitle, and each setTitle, creates a fresh keyboard helper
        // while the toolbar is visible and isAssit is true; set isAssit to false beforehand to
        // skip this.
        assist();
    }

    StatusBarFitHelp.IOnkeybordListner iOnkeybordListner;

    public BaseLayout setiOnkeybordListner(StatusBarFitHelp.IOnkeybordListner iOnkeybordListner) {
        this.iOnkeybordListner = iOnkeybordListner;
        return this;
    }

    private StatusBarFitHelp statusBarFitHelp;

    /**
     * 适配软键盘弹起的影响
     */
    private void assist() {
        // The helper is created only while the toolbar is set visible and isAssit is true. Otherwise
        // statusBarFitHelp keeps its earlier value, possibly null.
        if (toolbar.getVisibility() == View.VISIBLE&&isAssit) {
            statusBarFitHelp = StatusBarFitHelp.assist(this);
            // The relay reads iOnkeybordListener when an event fires, so a listener set after this
            // call is still reached.
            statusBarFitHelp.setiOnkeybordListner(new StatusBarFitHelp.IOnkeybordListner() {
                @Override
                public void onOpen() {
                    if (iOnkeybordListner != null) {
                        iOnkeybordListner.onOpen();
                    }
                }

                @Override
                public void onHide() {
                    if (iOnkeybordListner != null) {
                        iOnkeybordListner.onHide();
                    }
                }
            });
        }
    }

    /**
     * Unlike assist, attaches the helper regardless of isAssit and toolbar visibility, and
     * installs the given listener first.
     */
    public void setLayoutChange(StatusBarFitHelp.IOnkeybordListner listner) {
        setiOnkeybordListner(listner);
        statusBarFitHelp = StatusBarFitHelp.assist(this);
        statusBarFitHelp.setiOnkeybordListner(new StatusBarFitHelp.IOnkeybordListner() {
            @Override
            public void onOpen() {
                if (iOnkeybordListner != null) {
                    iOnkeybordListner.onOpen();
                }
            }

            @Override
            public void onHide() {
                if (iOnkeybordListner != null) {
                    iOnkeybordListner.onHide();
                }
            }
        });

    }


    /**
     * 设置标题
     */
    public void setTitle(String title) {
        showTitle();
        if (title != null) {
            tvTitle.setText(title);
        }
    }

    public void setTitle(String title, int colorId) {
        showTitle();
        if (title != null) {
            tvTitle.setText(title);
            // colorId goes straight to setTextColor, so it must be a resolved ARGB color, not a
            // resource id; the color is applied only together with a non-null title.
            tvTitle.setTextColor(colorId);
        }
    }

    public void hideBackBtn() {
        try {
            // Toolbar keeps its navigation button in a private field, so it is reached by
            // reflection; INVISIBLE still lets Toolbar lay the button out, so the title keeps its
            // position.
            Field mNavButtonView = Toolbar.class.getDeclaredField("mNavButtonView");
            mNavButtonView.setAccessible(true);
            View navButtonView = (View) mNavButtonView.get(toolbar);
            navButtonView.setVisibility(View.INVISIBLE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void showBackBtn() {
        try {
            Field mNavButtonView = Toolbar.class.getDeclaredField("mNavButtonView");
            mNavButtonView.setAccessible(true);
            View navButtonView = (View) mNavButtonView.get(toolbar);
            navButtonView.setVisibility(View.VISIBLE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置右边控件
     */
    public void setRightView(View centerView) {
        rightBtn.setVisibility(GONE);
        rigtStub.removeAllViews();
        rigtStub.setVisibility(centerView == null ? GONE : VISIBLE);
        if (centerView == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = getDefultLayoutParams();
        rigtStub.addView(centerView, layoutParams);
    }

    /**
     * 设置左边控件
     */
    public void setLeftStub(View leftView) {
        leftStub.removeAllViews();
        boolean isNull = leftView == null;
        leftStub.setVisibility(isNull ? GONE : VISIBLE);
        LoggerUtils.infoN(getClass().getSimpleName(), "isNull:" + isNull);
        if (isNull) {
            return;
        }
        // The back button is hidden so the custom view stands in its place at the left.
        hideBackBtn();
        FrameLayout.LayoutParams layoutParams = getDefultLayoutParams();
        leftStub.addView(leftView, layoutParams);
    }

    /**
     * 显示左边logo
     */
    public void showHengFengLogo(View leftView) {
        // Same as setLeftStub except the back button is left as it is.
        leftStub.removeAllViews();
        boolean isNull = leftView == null;
        leftStub.setVisibility(isNull ? GONE : VISIBLE);
        LoggerUtils.infoN(getClass().getSimpleName(), "isNull:" + isNull);
        if (isNull) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = getDefultLayoutParams();
        leftStub.addView(leftView, layoutParams);
    }

    /**
     * 无网页面展示
     */
    public void notWorkValidate() {
        // After inflation a ViewStub forwards visibility to the inflated content, so these two
        // methods swap the page content and the no-network panel.
        viewStub.setVisibility(View.GONE);
        llNoNetwork.setVisibility(View.VISIBLE);
    }

    /**
     * 取消无网
     */
    public void networkConnected() {
        viewStub.setVisibility(View.VISIBLE);
        llNoNetwork.setVisibility(View.GONE);
    }


    /**
     * 无数据页面
     */
    public void showNodataView(boolean isShow) {
        // Only toggles the image; the content and the no-network panel keep their state.
        ivNodata.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Supplies one view per title slot for a given context.
     */
    public interface ICreateCustomView {

        View getRightView(Context context);

        View getCenterView(Context context);

        View getLeftView(Context context);
    }

    public interface IOnCustomViewCreate {
        void onCustomCreate();
    }


    /**
     * 获取软键盘 状态
     */
    public boolean isSoftKeybordOpen() {
        try {
            // Returns false when the helper throws, including when no helper has been created.
            return statusBarFitHelp.isOpen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
