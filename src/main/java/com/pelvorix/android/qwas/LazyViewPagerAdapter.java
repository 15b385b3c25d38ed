/*
 * A PagerAdapter that builds each page's view on first request through the subclass's createView
 * and caches it by position. A page the pager asks for again is returned from the cache rather
 * than rebuilt. Destroying a page clears its slot, so it is recreated next time. State saving and
 * restoring do nothing.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class LazyViewPagerAdapter extends PagerAdapter {

  private Context context;
  /**
   * Views indexed by page position; null marks a page that was never built or has been destroyed.
   */
  private ArrayList<View> views;
  private View primaryView;

  public LazyViewPagerAdapter(Context ctx) {
    views = new ArrayList<View>();
    primaryView = null;
    context = ctx;
  }

  protected Context getContext() {
    return context;
  }

  public abstract View createView(int position);

  @Override public void destroyItem(View container, int pos, Object object) {
    View view = (View) object;
    views.set(pos, null);
    ((ViewPager) container).removeView(view);
  }

  @Override public void finishUpdate(ViewGroup container) {}

  @Override public Object instantiateItem(View container, int pos) {
    View view;
    if (views.size() > pos && (view = views.get(pos)) != null)
      return view;

    view = createView(pos);
    // Pads the list with nulls so that set(pos) is in range. For example, requesting page 3 with
    // an empty list adds four nulls, then fills index 3.
    while (views.size() <= pos)
      views.add(null);
    views.set(pos, view);
    ((ViewPager) container).addView(view, 0);
    return view;
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return object == view;
  }

  @Override public void restoreState(Parcelable state, ClassLoader loader) {}

  @Override public Parcelable saveState() {
    return null;
  }

  @Override public void setPrimaryItem(ViewGroup container, int pos, Object object) {
    View view = (View) object;
    if (view != primaryView)
      primaryView = view;
  }

  @Override public void startUpdate(ViewGroup container) {}
}
