/*
 * Supplies the four dashboard tabs to a pager. It builds a fresh New, Hot, You or All message
 * fragment for each page and takes each page's label from a fixed title array. Each of the four
 * getters fetches the fragment the base adapter holds for its page and, when one exists, detaches
 * and re-attaches it so its view is rebuilt before returning it.
 */
package com.galrabex.ui.dashboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galrabex.bean.Campus;
import com.galrabex.core.FragmentStatePagerAdapter;

public class DashboardAdapter extends FragmentStatePagerAdapter {
  private FragmentManager fm;
  /**
   * Must match the length of tabTitles and the cases in getItem, because getPageTitle indexes the
   * array directly.
   */
  final int PAGE_COUNT = 4;

  private String tabTitles[] = new String[] { "New", "Hot", "You", "All" };

  private Campus campus;

  public DashboardAdapter(FragmentManager fragmentManager, Campus sharedCampus) {
    super(fragmentManager);
    this.fm = fragmentManager;
    this.campus = sharedCampus;
  }

  @Override
  public int getCount() {
    return PAGE_COUNT;
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = null;
    // Positions outside 0 to 3 fall through to default and yield null.
    switch (position) {
      case 0:
        fragment = new NewMessageFragment();
        break;
      case 1:
        fragment = new HotMessagesFragment();
        break;
      case 2:
        fragment = new MyMessageFragment();
        break;
      case 3:
        fragment = new AllMessageFragment();
        break;
      default:
        break;
    }
    return fragment;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    return tabTitles[position];
  }

  public NewMessageFragment getNewMessageFragment() {
    Fragment fragment = mFragments.get(0);
    // Null means the pager has not created this page yet, so there is nothing to refresh.
    if (fragment == null) {
      return null;
    } else {
      // Detaching destroys the fragment's view and attaching recreates it, so the page redraws;
      // commit is asynchronous, so the rebuild happens after this method returns.
      fm.beginTransaction().detach(mFragments.get(0)).attach(mFragments.get(0)).commit();
      return (NewMessageFragment) fragment;
    }
  }

  public HotMessagesFragment getHotMessageFragment() {
    Fragment fragment = mFragments.get(1);
    if (fragment == null) {
      return null;
    } else {
      fm.beginTransaction().detach(mFragments.get(1)).attach(mFragments.get(1)).commit();
      return (HotMessagesFragment) fragment;
    }
  }

  public MyMessageFragment getMyMessageFragment() {
    Fragment fragment = mFragments.get(2);
    if (fragment == null) {
      return null;
    } else {
      fm.beginTransaction().detach(mFragments.get(2)).attach(mFragments.get(2)).commit();
      return (MyMessageFragment) fragment;
    }
  }

  public AllMessageFragment getAllMessageFragment() {
    Fragment fragment = mFragments.get(3);
    if (fragment == null) {
      return null;
    } else {
      fm.beginTransaction().detach(mFragments.get(3)).attach(mFragments.get(3)).commit();
      return (AllMessageFragment)fragment;
    }
  }
}
