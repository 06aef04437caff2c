/*
 * Base fragment that keeps the host activity as a context and unsubscribes its RxJava
 * subscriptions in onDestroy. It turns resume, pause and user-visible-hint changes into one
 * onVisibilityChanged callback, which counts the fragment as visible only while any parent
 * fragment is user-visible too. Subclasses supply initViews, initListeners and lazyLoad.
 */
package com.garmetro.jktt.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Fragment基类封装
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected Context hostContext;
    /**
     * Subclasses add subscriptions here, and onDestroy unsubscribes each one that is still active.
     */
    protected List<Subscription> subscriptions = new ArrayList<>();
    protected LayoutInflater inflater;
    private Subscription eventSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken in onCreate, so it is null before the fragment is created.
        hostContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause only report a change for the page the user can see, so hidden pages in
        // a pager stay silent.
        if (getUserVisibleHint()) {
            dispatchVisibility(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            dispatchVisibility(false, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
    }

    /**
     * 初始化界面显示相关数据，如：EditText的hint值。
     */
    protected abstract void initViews();

    /**
     * 初始化事件绑定相关
     */
    protected abstract void initListeners();

    public View findView(int id) {
        // Returns null until a subclass assigns rootView.
        if (rootView != null) {
            return rootView.findViewById(id);
        }

        return null;
    }

    public void startActivityFromFragment(Intent intent) {
        // Does nothing when the host is not a BaseActivity.
        if (hostContext instanceof BaseActivity) {
            ((BaseActivity) hostContext).startActivityWithSlide(intent);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes before resume are not sent now; onResume sends them later through the
        // getUserVisibleHint check.
        if (isResumed()) {
            dispatchVisibility(isVisibleToUser, true);
        }
    }

    /**
     * 页面可见性分发
     */
    public void dispatchVisibility(boolean visible, boolean invokeForHint) {
        Fragment parentFragment = getParentFragment();
        // Example: visible=true with a parent whose hint is false gives false. With no parent, the
        // result is visible itself.
        boolean realVisible = visible && ((parentFragment != null &&
                parentFragment.getUserVisibleHint()) || parentFragment == null);
        onVisibilityChanged(realVisible);
    }

    /**
     * 页面可见性更改回调，子类可以重写该方法来处理
     */
    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * 懒加载
     */
    protected abstract void lazyLoad();
}
