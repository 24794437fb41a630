/*
 * Hooks an activity implements; BaseActivity's onCreate calls the last three in declared order.
 */
package com.valsario.arabic.dictionary.Activities.Basic.Interfaces;

import android.view.ViewGroup;

public interface BasicLogicDelegates {
    String getAssetsContent(String fileName);
    void connectLayouts(ViewGroup view);
    void bindActions();
    void initDatas();
}
