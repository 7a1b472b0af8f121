/*
 * Base class for the app's screens: every page is wrapped in a BaseLayout providing the title bar,
 * right button, no-data view and content area, and the subclass's init runs once its content
 * layout is inflated. It owns a CheckPermissionHelp and forwards the permission and
 * activity-result callbacks to it. It shows and hides a progress dialog for the BaseView contract,
 * and closes on request through both an EventBus event and a broadcast. onCreate and onDestroy
 * pair each registration they make, so subclasses must call through to super in both.
 */
package com.basic.framework.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Toast;

import com.basic.framework.R;
import com.basic.framework.Util.MIUIUtils;
import com.basic.framework.Util.SoftkeyboardUtil;
import com.basic.framework.Util.TextUtil;
import com.basic.framework.Util.permission.CheckPermissionHelp;
import com.basic.framework.Util.permission.PermissionInfo;
import com.basic.framework.config.SwipeBackConfig;
import com.basic.framework.mvp.view.BaseView;
import com.basic.framework.widget.custom.BaseLayout;
import com.basic.framework.widget.dialog.BkProgressDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity implements BaseView
{
    /**
     * Set only by listenerKeyDown; while false the back key keeps its normal behaviour.
     */
    private boolean isListenerKeyDown;
    private BkProgressDialog bkProgressDialog;

    public static volatile boolean SWITCH_SHOW_CUN_GUAN_VIEW;//存管视图开关
    public CheckPermissionHelp permissionHelp;

    public CheckPermissionHelp getPermissionHelp()
    {
        return permissionHelp;
    }

    protected BaseLayout baseView;
    /**
     * Window in milliseconds within which a second back press exits; touchTime starts at 0, so the
     * first press always shows the hint.
     */
    private long   waitTime               = 2000;
    private long   touchTime              = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver leaks.
     */
    CustomBroadcastReceiver netWorkChangeBroadcastReceiver = new CustomBroadcastReceiver();
    /**
     * Gates showProgress only; hideProgress does not read it.
     */
    private boolean showProgress          = true;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created first so permission and activity-result callbacks arriving later always find the
        // helper.
        permissionHelp = new CheckPermissionHelp(this);
        baseView = new BaseLayout(this);
        // super is called because this class's setContentView(int) inflates into baseView instead
        // of replacing the content.
        super.setContentView(baseView);
        // Registration lets onEventMainThread receive the finish_activity event posted by the
        // double back press.
        EventBus.getDefault().register(this);
        if (isApplySwipeRightCloseActivity())
        {
            SwipeBackConfig.onCreate(this);
        }
        registerReceiver(netWorkChangeBroadcastReceiver, getIntentFilter());
        initProgress();
        if (isDoSoftKeyboardStatusBar())
        {
            SoftkeyboardUtil.StatusBarFitHelp.assist(baseView);
        }
    }


    public void checkSelfPermission(PermissionInfo permissionInfo)
    {
        permissionHelp.checkSelfPermission(permissionInfo);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on its own request code, so results of other requests pass through
        // unaffected.
        permissionHelp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected boolean isDoSoftKeyboardStatusBar()
    {
        return false;
    }

    /**
     * 是否启用滑动关闭
     *
     * @return true if is enable swipe-close
     */
    public boolean isApplySwipeRightCloseActivity()
    {
        return false;
    }


    private IntentFilter getIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.selmenex.intent.action.safeExit");
        return intentFilter;
    }

    protected abstract void init();

    public void hideBackBtn()
    {
        baseView.hideBackBtn();
    }

    public void showBackBtn()
    {
        baseView.showBackBtn();
    }

    public void hideTitle()
    {
        baseView.hideTitle();
    }

    public void showTitle()
    {
        baseView.showTitle();
    }

    public void setTitle(String mTitle)
    {
        baseView.setTitle(mTitle);
    }

    public void setTitle(String title, int colorRes)
    {
        baseView.setTitle(title, getResources().getColor(colorRes));
    }

    @Override
    public void setTitle(int mTitleResId)
    {
        baseView.setTitle(getString(mTitleResId));
    }

    public void setTitle(int titleRes, int colorRes)
    {
        baseView.setTitle(getString(titleRes), getResources().getColor(colorRes));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        // The subclass layout goes into baseView's stub and init runs from the inflate listener,
        // so views looked up in init already exist; baseView must have been created in onCreate
        // first.
        baseView.setContentView(layoutResID, new ViewStub.OnInflateListener()
        {
            @Override
            public void onInflate(ViewStub stub, View inflated)
            {
                init();
            }
        });
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (isApplySwipeRightCloseActivity())
        {
            SwipeBackConfig.onPostCreate(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Teardown undoes onCreate: the receiver, the progress dialog and the EventBus
        // registration are released before super.onDestroy.
        unregisterReceiver(netWorkChangeBroadcastReceiver);
        if (bkProgressDialog != null)
        {
            bkProgressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (isApplySwipeRightCloseActivity())
        {
            SwipeBackConfig.onDestroy(this);
        }

    }

    public BaseLayout getBaseView()
    {
        return baseView;
    }

    public void setNavigationOnClickListener(View.OnClickListener onClickListener)
    {
        baseView.setNavigationOnClickListener(onClickListener);
    }

    public class CustomBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Actions must match those added in getIntentFilter; the exit action finishes this
            // activity, so one broadcast closes each BaseActivity still registered.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {

            } else if (intent.getAction().equals("com.selmenex.intent.action.safeExit"))
            {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void showProgress()
    {
        // Shown only while the activity is not finishing, display is enabled through
        // showProgress(boolean), and initProgress has created the dialog.
        if (!isFinishing() && showProgress && bkProgressDialog != null)
            bkProgressDialog.show();
    }

    private void initProgress()
    {
        //添加等待圈圈
        if (bkProgressDialog == null)
        {
            bkProgressDialog = BkProgressDialog.getInstance(this);
        }
    }

    @Override
    public void hideProgress()
    {
        //注意在activity销毁时，一定要调用dismiss，否则可能会导致WindowManager销毁后，服务未销毁报错，提示Service has leaked window com.android.internal.policy.impl.PhoneWindow@428ca3c8 that was originally added here
        if (isFinishing())
            return;
        // dismiss runs only on a dialog that exists and is actually showing.
        if (bkProgressDialog != null && bkProgressDialog.isShowing())
            bkProgressDialog.dismiss();
    }

    @Override
    public Context getContext()
    {
        return BaseActivity.this;
    }

    /**
     * EventBus delivers posted String events to this method on the main thread by its name; only
     * finish_activity closes the page, so every registered BaseActivity finishes when it is
     * posted.
     */
    public void onEventMainThread(String event)
    {
        if (TextUtil.isEquals(event, "finish_activity"))
        {
            finish();
        }
    }


    @Override
    public void finish()
    {
        // The soft keyboard is closed first, while this activity's window still exists.
        SoftkeyboardUtil.closeSoft(BaseActivity.this);
        super.finish();
    }

    /*************************************刷新数据**********************************************/

    @Override
    public void onSuccess()
    {
        // Both load outcomes only end the progress indicator.
        hideProgress();
    }

    @Override
    public void onFailure()
    {
        hideProgress();
    }


    @Override
    public boolean isFinish()
    {
        return this.isFinishing();


    }

    /*************************************刷新数据**********************************************/

    public void setRightBtn(String mRightBtnTitle)
    {
        baseView.setRightBtn(mRightBtnTitle);
    }

    public void cancelRightBtn()
    {
        baseView.cancelRightBtn();
    }

    public void setRightView(View view)
    {
        baseView.setRightView(view);
    }

    public void setRightBtn(int resId)
    {
        baseView.setRightBtn(getString(resId));
    }

    public String getRightBtnText()
    {
        return baseView.getRightBtnText();
    }

    public void setRightBtn(String title, View.OnClickListener clickListener)
    {
        baseView.setRightBtn(title, clickListener);
    }

    public void setRightBtn(String title, String textColor, View.OnClickListener clickListener)
    {
        baseView.setRightBtn(title, textColor, clickListener);
    }

    public void setRightBtn(View.OnClickListener clickListener)
    {
        baseView.setRightBtn(clickListener);
    }

    @Override
    public boolean isShowProgress()
    {
        return showProgress;
    }

    @Override
    public void isMaxListCount(boolean flag)
    {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Double back press to exit: with waitTime 2000, a press at time t shows the hint and
        // stores t; a press at t+1500 is inside the window, so finish_activity is posted and the
        // app's exit is called; a press at t+2500 shows the hint again and restarts the window.
        // Returning true consumes the key, so the first press does not close the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && KeyEvent.KEYCODE_BACK == keyCode && isListenerKeyDown)
        {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= waitTime)
            {
                String hintMessage = getResources().getString(R.string.basic_framework_mainactivity_quit_tips);
                Toast.makeText(getContext(), hintMessage, Toast.LENGTH_LONG).show();
                touchTime = currentTime;
            } else
            {
                // Posting the event finishes every BaseActivity registered on EventBus, not only
                // this one.
                EventBus.getDefault().post("finish_activity");
                App.getInstance().exit();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super; the helper ignores every request code but its settings code.
        permissionHelp.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 启用栈页面按监听按键事件
     */
    public void listenerKeyDown()
    {
        isListenerKeyDown = true;
    }

    @Override
    public void showProgress(boolean isShow)
    {
        showProgress = isShow;

    }

    @Override
    public void showNoDataView(boolean flag)
    {
        baseView.showNodataView(flag);

    }

    public void changeActionBarIconTextColorForLightBg()
    {
        // MIUI gets dark status-bar icons through its own window flag; other systems use the
        // platform light-status-bar flag, which takes effect from API 23, together with layout
        // fullscreen so content draws under the status bar.
        if (MIUIUtils.isMIUI())
        {
            MIUISetStatusBarLightMode(this, true);
        } else
        {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 设置顶部文字图标颜色
     *
     * @param activity     The activity.
     * @param darkModeFlag The dark mode flag.
     * @return {@code true}: success<br>{@code false}: fail
     */
    private boolean MIUISetStatusBarLightMode(Activity activity, boolean darkModeFlag)
    {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null)
        {
            // Reflection reaches a MIUI window class and flag that the public SDK lacks; a missing
            // class, field or method throws, is caught, and leaves result false.
            Class clazz = activity.getWindow().getClass();
            try
            {
                int statusBarDarkModeFlag;//文字颜色控制
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is not used for the read.
                statusBarDarkModeFlag = field.getInt(layoutParams);
                Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask: passing the flag as both sets it, while
                // passing 0 with the flag as mask clears it.
                if (darkModeFlag)
                {
                    setExtraFlagsMethod.invoke(window, statusBarDarkModeFlag, statusBarDarkModeFlag);
                } else
                {
                    setExtraFlagsMethod.invoke(window, 0, statusBarDarkModeFlag);
                }
                result = true;

                //同时通过系统API设置状态栏文字颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (darkModeFlag)
                    {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else
                    {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Outside the try, so the colour is set on API 21 and above even when the MIUI
            // reflection failed: white behind dark icons in dark mode, transparent otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (darkModeFlag)
                {
                    window.setStatusBarColor(Color.WHITE);
                } else
                {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
        // True only if the MIUI flag was applied; changeActionBarIconTextColorForLightBg ignores
        // the value.
        return result;
    }
}
