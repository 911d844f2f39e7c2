/*
 * Inflates one guide page per position from a layout and fills its title and text from two
 * parallel string-resource arrays. The inflated view itself is the page key.
 */
package com.netease.navigation.module.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.navigation.R;

/**
 * Pages of the first-run guide; dragging past the last one starts the first load
 * (TabPageScrollListener).
 */
class GuidePagerAdapter extends PagerAdapter {
  /**
   * TITLES and TEXTS are indexed together and getCount uses TITLES, so both must keep the same
   * length.
   */
  private static final int[] TITLES = {R.string.main_guide_title0, R.string.main_guide_title1,
      R.string.main_guide_title2};
  private static final int[] TEXTS = {R.string.main_guide_text0, R.string.main_guide_text1,
      R.string.main_guide_text2};
  private final LayoutInflater inflater;

  GuidePagerAdapter(Context context) {
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return TITLES.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The page is inflated with attachToRoot false and then added by hand, so it is the returned
    // object that destroyItem later removes.
    View page = inflater.inflate(R.layout.main_guide_page, container, false);
    ((TextView) page.findViewById(R.id.guide_title)).setText(TITLES[position]);
    ((TextView) page.findViewById(R.id.guide_text)).setText(TEXTS[position]);
    container.addView(page);
    return page;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
