/*
 * View contract for pages: progress display, success and failure notices, finish state, a list
 * paging limit and an empty-state toggle.
 */
package com.basic.framework.mvp.view;

import android.content.Context;

/**
 * 页面视图接口，网络请求(HttpModelFactory)通过它显示/隐藏进度
 */
public interface BaseView {

    void showProgress();

    void hideProgress();

    void showProgress(boolean isShow);

    boolean isShowProgress();

    Context getContext();

    void onSuccess();

    void onFailure();

    boolean isFinish();

    void isMaxListCount(boolean flag);

    void showNoDataView(boolean flag);
}
