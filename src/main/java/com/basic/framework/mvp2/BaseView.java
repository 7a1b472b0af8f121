package com.basic.framework.mvp2;

public interface BaseView<T extends BasePresenter> {

    /**
     * 创建页面的 presenter，不能返回 null
     */
    T loadPresenter();
}
