/*
 * Holds everything one generic dialog needs: cover image id, title, body text and two buttons.
 * Each button's label and click listener are set together through one setter, so a label can't be
 * changed without also passing a listener. A null listener is stored as given.
 */
package com.garmetro.jktt.bean;

import android.view.View;

/**
 * 通用对话框内容：封面图（0 为无）、标题、内容、左右按钮文字与点击
 */
public class CustomDialogBean {

    private int coverId;
    private String title;
    private String content;
    private String leftButton;
    private String rightButton;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    public int getCoverId() {
        return coverId;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLeftButton() {
        return leftButton;
    }

    /**
     * Replaces both the left label and its listener; passing null for both clears the button.
     */
    public void setLeftButton(String leftButton, View.OnClickListener listener) {
        this.leftButton = leftButton;
        this.leftClickListener = listener;
    }

    public String getRightButton() {
        return rightButton;
    }

    public void setRightButton(String rightButton, View.OnClickListener listener) {
        this.rightButton = rightButton;
        this.rightClickListener = listener;
    }

    public View.OnClickListener getLeftClickListener() {
        return leftClickListener;
    }

    public View.OnClickListener getRightClickListener() {
        return rightClickListener;
    }
}
