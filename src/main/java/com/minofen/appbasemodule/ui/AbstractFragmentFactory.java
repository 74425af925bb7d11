/*
 * Creates FragmentBase instances by reflection, either from a class or from a class looked up in
 * fragmentMap under a string key, and applies a layout resource when a positive id is given.
 * initActivity then gives the activity the activity_base layout and adds the fragment into that
 * container under its own tag, optionally on the back stack. fragmentMap starts empty, so key
 * lookups yield null fragments until entries are added.
 */
package com.minofen.appbasemodule.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.minofen.appbasemodule.R;

import java.util.HashMap;
import java.util.Map;

///APP应用Fragment的创建
public abstract class AbstractFragmentFactory implements IFragmentFactoryBase {
    /**
     * Maps string keys to fragment classes; protected so subclasses can fill it.
     */
    protected Map<String, Class<?>> fragmentMap;
    public AbstractFragmentFactory() {
        fragmentMap = new HashMap<String, Class<?>>();
    }
    /**
     * Returns null for a null class; if instantiation or the cast fails, the stack trace is
     * printed and null is returned.
     */
    public FragmentBase createFragment(Class<?> name, boolean isBackStack, int layout) {
        if (name == null) {
            return null;
        }
        FragmentBase fragmentBase = null;
        try {
            fragmentBase = (FragmentBase) name.newInstance();
            // Only positive ids are applied, so the -1 passed by the key-only overload leaves the
            // fragment's own layout setting untouched.
            if (layout > 0)
                fragmentBase.setLayout(layout);
            return fragmentBase;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragmentBase;
    }

    public FragmentBase createFragment(String key, int layout) {
        // The "" + key concatenation turns a null key into the string "null" before the lookup.
        return createFragment(fragmentMap.get("" + key), true, layout);
    }
    public FragmentBase createFragment(String key) {
        return createFragment(fragmentMap.get("" + key), true, -1);
    }
    public FragmentBase createFragment(String key, boolean isBackStack, int layout) {
        return createFragment(fragmentMap.get("" + key), true, layout);
    }

    public void initActivity(FragmentActivity activity, FragmentBase fragmentBase, boolean isBackStack) {
        activity.setContentView(R.layout.activity_base);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment tag is used both to add the fragment and to name its back stack entry.
        transaction.add(R.id.activity_base, fragmentBase, fragmentBase.getFragmentTag());
        if (isBackStack)
            transaction.addToBackStack(fragmentBase.getFragmentTag());
        transaction.commit();
    }
}
