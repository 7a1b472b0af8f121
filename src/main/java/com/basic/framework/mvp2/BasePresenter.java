package com.basic.framework.mvp2;

/**
 * 持有视图的 presenter，bind 到 unbind 之间 view 可用
 */
public abstract class BasePresenter<V extends BaseView> {

    protected V view;

    public void bind(V view) {
        this.view = view;
    }

    public void unbind() {
        this.view = null;
    }
}
