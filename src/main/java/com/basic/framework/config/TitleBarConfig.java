/*
 * Plain holder for the title bar's background colour id, back-button drawable (as a resource id or
 * a Drawable) and title text size. Each constructor fills a different subset; fields it does not
 * set stay at 0 or null. The setters return this, so a config can be built as a chain and then
 * handed to FrameworkConfig.init. This class does not choose between the drawable id and the
 * Drawable when both are set; it only stores them.
 */
package com.basic.framework.config;

import android.graphics.drawable.Drawable;

public class TitleBarConfig {
    private int backgoundColorId;
    private int backBtnDrawableId;
    private Drawable backBtnDrawable;
    private float titleTextSize;

    public TitleBarConfig(Drawable backBtnDrawable) {
        this.backBtnDrawable = backBtnDrawable;
    }

    /**
     * A lone int here is the back-button drawable id, not a colour; the background colour stays 0.
     */
    public TitleBarConfig(int backBtnDrawableId) {
        this.backBtnDrawableId = backBtnDrawableId;
    }

    /**
     * The int titleTextSize is widened to the float field, for example 18 is stored as 18.0f.
     */
    public TitleBarConfig(int backgoundColorId, int backBtnDrawableId, Drawable backBtnDrawable, int titleTextSize) {
        this.backgoundColorId = backgoundColorId;
        this.backBtnDrawableId = backBtnDrawableId;
        this.backBtnDrawable = backBtnDrawable;
        this.titleTextSize = titleTextSize;
    }

    public TitleBarConfig(int backgoundColorId, Drawable backBtnDrawable, int titleTextSize) {
        this.backgoundColorId = backgoundColorId;
        this.backBtnDrawable = backBtnDrawable;
        this.titleTextSize = titleTextSize;
    }

    public TitleBarConfig(int backgoundColorId, int backBtnDrawableId) {
        this.backgoundColorId = backgoundColorId;
        this.backBtnDrawableId = backBtnDrawableId;
    }

    public TitleBarConfig(int backgoundColorId, int backBtnDrawableId, int titleTextSize) {
        this.backgoundColorId = backgoundColorId;
        this.backBtnDrawableId = backBtnDrawableId;
        this.titleTextSize = titleTextSize;
    }

    /**
     * Each setter returns this, for example new
     * TitleBarConfig(id).setTitleTextSize(16f).setBackgoundColorId(color).
     */
    public TitleBarConfig setBackgoundColorId(int backgoundColorId) {
        this.backgoundColorId = backgoundColorId;
        return this;
    }

    public TitleBarConfig setBackBtnDrawableId(int backBtnDrawableId) {
        this.backBtnDrawableId = backBtnDrawableId;
        return this;
    }

    public TitleBarConfig setBackBtnDrawable(Drawable backBtnDrawable) {
        this.backBtnDrawable = backBtnDrawable;
        return this;
    }

    public TitleBarConfig setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public int getBackgoundColorId() {
        return backgoundColorId;
    }

    public int getBackBtnDrawableId() {
        return backBtnDrawableId;
    }

    public Drawable getBackBtnDrawable() {
        return backBtnDrawable;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }
}
