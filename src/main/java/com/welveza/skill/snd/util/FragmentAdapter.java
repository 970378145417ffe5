/*
 * Pager adapter over a caller-owned vector of ClickableFragment objects. Each element is cast to
 * Fragment when the pager asks for a page, and its title comes from a parallel array at the same
 * position. The page count follows the vector size, so the title array needs at least as many
 * entries; setPageTitles replaces the three default titles.
 */
package com.welveza.skill.snd.util;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

public class FragmentAdapter extends FragmentPagerAdapter {

    Vector<ClickableFragment> localFragmentArray;
    FragmentManager mManager;

    private String tabTitles[]= new String[]{"Play Range","Play Multiple","Play Easy"};

    public FragmentAdapter(FragmentManager fm, Vector<ClickableFragment> fragments) {
        super(fm);
        localFragmentArray = fragments;
        this.mManager = fm;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An index past the end of tabTitles throws ArrayIndexOutOfBoundsException, e.g. a fourth
        // fragment with the three default titles.
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Every element must also be a support Fragment, or this cast throws ClassCastException.
        return (Fragment)localFragmentArray.get(position);
    }

    @Override
    public int getCount() {
        return localFragmentArray.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept; only the data set is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    public void setPageTitles(String[] tabTitles) {
        this.tabTitles = tabTitles;
    }
}
