/*
 * Base for screen fragments: it wraps each subclass layout in a shared BaseLayout with the title
 * bar hidden, runs lazyLoad once, and passes permission, progress and success/failure calls on to
 * the hosting BaseActivity. onCreateView builds the wrapper once and fills it through a ViewStub,
 * whose inflate listener calls initView and then init. setUserVisibleHint, onResume and onVisible
 * share the isVisible and isInit flags to decide when lazyLoad runs. The title-bar helpers at the
 * end act on the cached wrapper, so onCreateView must have run before they are used.
 */
package com.basic.framework.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.basic.framework.R;
import com.basic.framework.Util.permission.PermissionInfo;
import com.basic.framework.mvp.view.BaseView;
import com.basic.framework.widget.custom.BaseLayout;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Last value passed to setUserVisibleHint.
     */
    protected boolean isVisible;// 是否可见
    /**
     * Set once lazyLoad has run, so onVisible and onResume never run it a second time.
     */
    protected boolean isInit;// 是否初始化
    private AppCompatImageView ivNodata;
    private int layoutId;
    /**
     * Wrapper view built on the first onCreateView and reused after that; it stays null until
     * then.
     */
    private BaseLayout baseView;
    protected BaseActivity baseActivity;

    protected BaseActivity getHoldingActivity(){
        return baseActivity;
    }

    /**
     * The cast below throws ClassCastException unless the host activity is a BaseActivity, even
     * though the other methods check with instanceof first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    /**
     * 获取页面布局文件id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化布局文件
     *
     * @param rootView
     * @param savedInstanceState
     */
    protected abstract void initView(View rootView, Bundle savedInstanceState);

    /**
     * 初始化控件
     */
    protected abstract void init();

    public void checkSelfPermission(PermissionInfo permissionInfo) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).checkSelfPermission(permissionInfo);
        }
    }

    /**
     * Results are handed to the activity's permission helper, so a settings screen opened from
     * this fragment still reaches that helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).getPermissionHelp().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The wrapper is made once per fragment instance. On later calls, such as a ViewPager
     * rebuilding the view, the cached wrapper is returned, so initView and init do not run again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        if (baseView == null) {
            baseView = new BaseLayout(getHoldingActivity());
            // Looked up on the wrapper itself, so showNoDataView works whatever layout the
            // subclass supplies.
            ivNodata = baseView.findViewById(R.id.iv_nodata);
            layoutId = getLayoutId();
            baseView.hideTitle();
            baseView.isAssit = false;
            // A getLayoutId of 0 falls back to R.layout.defult_fragment. The listener fires only
            // when the stub inflates, so subclass setup runs after its views exist.
            baseView.setContentView(layoutId == 0 ? R.layout.defult_fragment : layoutId, new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View view) {
                    // The whole wrapper is passed rather than the inflated view, so lookups in
                    // initView search the title bar as well as the content.
                    initView(baseView, savedInstanceState);
                    init();
                }
            });
        }else{
            // A view can have only one parent, so the cached wrapper is detached before it is
            // returned again. removeAllViews also clears any other children of that parent.
            ViewGroup parent= (ViewGroup) baseView.getParent();
            if(parent!=null){
                parent.removeAllViews();
            }
        }

        return baseView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Example: a ViewPager page that is off-screen gets false, then true when swiped to while
        // resumed, and that call triggers lazyLoad. A call made before the fragment is resumed
        // goes to onInvisible even when the value is true.
        if (isResumed() && isVisible) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a fragment that is already marked visible when it resumes, such as the first page
        // of a pager; isInit stops a second load after later resumes.
        if (getUserVisibleHint() && !isInit) {
            onVisible();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets isInit after lazyLoad returns, so an exception in lazyLoad leaves it unset and the next
     * visibility change tries again.
     */
    protected void onVisible() {
        if (!isInit) {
            lazyLoad();
            isInit = true;
        }
    }

    protected void onInvisible() {

    }

    protected abstract void lazyLoad();

    /**
     * This method and the three progress methods below do nothing when the host is not a
     * BaseActivity.
     */
    @Override
    public void onFailure() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onFailure();
        }
    }

    @Override
    public void onSuccess() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onSuccess();
        }
    }

    @Override
    public void showProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress();
        }
    }

    @Override
    public void hideProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgress();
        }
    }

    /**
     * Returns the host activity, so this is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isFinish() {
        return getActivity().isFinishing();
    }

    public void startAc(byte action) {
        startAc(action, null);
    }

    public void startAc(byte action, Bundle extras) {

    }

    public void startAcForResult(byte action, int requestCode) {
        startAcForResult(action, requestCode, null);
    }

    public void startAcForResult(byte action, int requestCode, Bundle extras) {

    }

    @Override
    public void showProgress(boolean force) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress(force);
        }
    }

    /**
     * Returns false when the host is not a BaseActivity.
     */
    @Override
    public boolean isShowProgress() {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).isShowProgress();
        }
        return false;
    }

    @Override
    public void isMaxListCount(boolean max) {

    }

    /**
     * Needs onCreateView to have run, because ivNodata is set only there.
     */
    @Override
    public void showNoDataView(boolean visible) {
        ivNodata.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //------------------------baseLayout操作------------------------------------
    public void hideBackBtn() {
        // This method and the helpers below use baseView without a null check, so they need the
        // view to have been created.
        baseView.hideBackBtn();
    }

    public void showBackBtn() {
        baseView.showBackBtn();
    }


    public void hideTitle() {
        baseView.hideTitle();
    }

    public void showTitle() {
        baseView.showTitle();
    }

    public void setTitle(String title) {
        baseView.setTitle(title);
    }

    /**
     * getString needs the fragment to be attached to resolve the resource.
     */
    public void setTitle(int res) {
        baseView.setTitle(getString(res));
    }

    public void setRightBtn(String title) {
        baseView.setRightBtn(title);
    }

    public void setRightBtn(int res) {
        baseView.setRightBtn(getString(res));
    }

    public String getRightBtnText() {
        return baseView.getRightBtnText();
    }

    public BaseLayout getBaseView(){
        return baseView;
    }

    public void setRightBtn(String title, View.OnClickListener onClickListener) {
        baseView.setRightBtn(title, onClickListener);
    }

    public void setRightBtn(View.OnClickListener onClickListener) {
        baseView.setRightBtn(onClickListener);
    }
}
