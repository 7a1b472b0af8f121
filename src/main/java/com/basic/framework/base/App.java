/*
 * Concrete application class supplying BasicApplication's configuration hooks: no title bar
 * config, no URL address and an empty swipe filter list.
 */
package com.basic.framework.base;

import com.basic.framework.config.TitleBarConfig;

public class App extends BasicApplication
{
    @Override
    protected TitleBarConfig getTitleBarConfig()
    {
        return null;
    }

    @Override
    protected String getUrlAddress()
    {
        return null;
    }

    @Override
    protected Class[] getSwipeFilterActivties()
    {
        return new Class[0];
    }
}
