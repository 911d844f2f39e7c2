/*
 * Activity that shows one desktop category as a folder: it reads the category number and title
 * from the launching intent's extras, shows the title, and adds a FolderFragment into its layout.
 * A press outside the window bounds closes it.
 */
package com.netease.navigation.module.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import com.netease.navigation.R;

public class DesktopFolderActivity extends FragmentActivity {

  private String title = "";
  /**
   * Static, so it holds the category of the last opened folder; it is -1 when the extra is
   * missing.
   */
  static int category = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must come before setContentView, since window features cannot be requested once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.desktop_folder_activity);

    Bundle bundle = getIntent().getExtras();
    category = bundle.getInt("desktop_category", -1);
    title = bundle.getString("desktop_text");// 标题,分类名称
    ((TextView) findViewById(R.id.grid_name)).setText(title);

    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    Fragment fragment = new FolderFragment();
    transaction.add(R.id.fragment, fragment);
    transaction.commit();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = false;
    if (event.getAction() == MotionEvent.ACTION_DOWN
        && isTouchOutside(this, event)) {
      finish();
      result = true;
    } else {
      result = super.onTouchEvent(event);
    }
    return result;
  }

  /**
   * Coordinates are relative to the window, so a touch counts as outside when it is negative or
   * beyond the decor view size by more than the touch slop. Example: width 480 and slop 16 make x
   * 497 outside, while x 490 is not.
   */
  private boolean isTouchOutside(Activity activity, MotionEvent event) {
    final int x = (int) event.getX();
    final int y = (int) event.getY();
    final int slop = ViewConfiguration.get(activity)
        .getScaledWindowTouchSlop();
    final View decorView = activity.getWindow().getDecorView();
    return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
        || (y > (decorView.getHeight() + slop));
  }
}
