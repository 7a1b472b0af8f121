/*
 * Fragment base that gets its presenter from the subclass's loadPresenter in onCreate and binds it
 * to this view. It unbinds the presenter in onDestroy before the parent's teardown, so the
 * presenter is tied to this fragment's lifetime.
 */
package com.basic.framework.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.basic.framework.mvp2.BasePresenter;
import com.basic.framework.mvp2.BaseView;

public abstract class BaseViewFragment<T extends BasePresenter> extends BaseFragment implements BaseView<T> {

    protected T mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter=loadPresenter();
        mPresenter.bind(this);
    }

    @Override
    public void onDestroy() {
        mPresenter.unbind();
        super.onDestroy();
    }
}
