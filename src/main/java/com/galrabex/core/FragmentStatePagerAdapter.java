package com.galrabex.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The support library's state pager adapter with its pages' fragments open to subclasses:
 * mFragments has a slot for each page, null until the page is created and after it is destroyed.
 */
public abstract class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    protected ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        fillSlots();
    }

    private void fillSlots() {
        while (mFragments.size() < getCount()) {
            mFragments.add(null);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fillSlots();
        mFragments.set(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (position < mFragments.size()) {
            mFragments.set(position, null);
        }
    }
}
