package com.minofen.appbasemodule.ui;

import android.support.v4.app.FragmentActivity;

/** Builds an ActivityBase's root fragment and puts it in place (see AbstractFragmentFactory). */
public interface IFragmentFactoryBase {
    FragmentBase createFragment(String key);

    void initActivity(FragmentActivity activity, FragmentBase fragmentBase, boolean isBackStack);
}
