/*
 * Grid of app and category cells that lets the user drag a cell as a floating, enlarged bitmap
 * copy and drop it on a category to merge. onInterceptTouchEvent records the item under the finger
 * and the raw down point. A long press then shows a context menu through the activity, and if the
 * pressed item matches, beginDrag hides the cell and adds the copy as its own window. While the
 * copy exists, onTouchEvent sends each move to edge scrolling, window movement and target
 * detection, and up or cancel removes the window and runs endDrag. dragPosition, the pressed flag
 * and message 1001 on dragHandler carry state between these steps.
 */
package com.netease.navigation.module.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.http.AppUpdateManager;
import com.netease.navigation.http.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DragGridView extends GridView implements
    AdapterView.OnItemLongClickListener {
  /**
   * Told to scrollUp or scrollDown when a drag reaches the bottom or top; its presence also
   * enables the gesture detector while no drag runs.
   */
  GridDragListener scrollCallback;
  AppGridAdapter adapter;

  /**
   * Adapter position of the dragged or last touched item; it is -1, equal to INVALID_POSITION,
   * when idle.
   */
  int dragPosition;
  int dragTarget;

  MainActivity activity;
  DragGestureListener gestureListener;
  private GestureDetector gestureDetector;
  private ImageView dragImage;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  int numColumns;
  private int dragItemHeight;
  private int currentY;
  private int lastX;
  private int currentX;
  private int dragItemWidth;
  /**
   * When set, the next layoutChildren clears it and runs animateReorder once.
   */
  boolean pendingReorder;

  private int topEdge;
  private int bottomEdge;
  private int touchY;
  private int touchRawX, touchRawY;
  private int lastY;
  private boolean inFolder;
  private int offsetX, offsetY;
  private int[] windowLocation;
  private Vibrator vibrator;
  private ContainerCallback edgeListener;
  /**
   * Taken lazily from the activity's tab host y on the first initDragWindow, and subtracted from
   * every window y.
   */
  private int statusBarHeight;
  private int lastScrollY;
  /**
   * True while a category cell is highlighted as the merge target; endDrag merges only when it is
   * set.
   */
  private boolean pressed;
  private Handler dragHandler = new DragHandler(this);
  private AbsListView.OnScrollListener scrollListener = new GridScrollListener(this);

  public DragGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    activity = (MainActivity) context;
    gestureListener = new DragGestureListener(this);
    // 滑动监听
    gestureDetector = new GestureDetector(context, gestureListener);
    numColumns = context.getResources().getInteger(R.integer.app_grid_num_columns);
    setOnItemLongClickListener(this);
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    dragPosition = -1;

    setOnScrollListener(scrollListener);
  }

  @Override
  protected void layoutChildren() {
    // The base layout runs first, so cells sit at their new places before the reorder animation
    // reads their positions.
    super.layoutChildren();
    if (pendingReorder) {
      pendingReorder = false;
      animateReorder();
    }

    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setPressed(false);
    }
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
    this.adapter = (AppGridAdapter) adapter;
  }

  private void startDrag(Bitmap bm, int x, int y) {
    // Any floating image still attached is removed first, so at most one drag window exists.
    stopDrag();
    setDragAlpha(0.6f);
    initDragWindow(x, y);
    dragImage = new ImageView(getContext());
    dragImage.setImageBitmap(bm);

    windowManager.addView(dragImage, layoutParams);
  }

  /**
   * The window position is the raw finger point minus the grab offset, with y also reduced by the
   * status bar height. Example: raw (300, 500), offset (20, 30) and height 50 put the window at
   * (280, 420).
   */
  public void initDragWindow(int x, int y) {
    if (statusBarHeight == 0)
      statusBarHeight = activity.getTabHostY();
    // 将窗口大小设置为我们自定义的ImageView的宽高
    layoutParams = new WindowManager.LayoutParams();
    // 设置Window的显示位置,默认为屏幕中心
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    layoutParams.x = x - offsetX;// 窗口的左边的坐标位置
    layoutParams.y = y - offsetY - statusBarHeight;// 窗口顶部坐标
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    // 图片之外透明
    layoutParams.format = PixelFormat.TRANSPARENT;
    // windowManager is obtained only here, so startDrag must call this before addView.
    windowManager = (WindowManager) getContext().getSystemService(
        Context.WINDOW_SERVICE);
  }

  private void setDragAlpha(float alpha) {

  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      // onItemLongClick gets no coordinates, so the raw down point is saved here for beginDrag.
      touchRawX = (int) ev.getRawX();
      touchRawY = (int) ev.getRawY();
    }
    int x = (int) ev.getX();
    int y = (int) ev.getY();
    int pos = pointToPosition(x, y);
    // The value is kept unless the grid is idle or the finger is over an item: with dragPosition
    // 5, a touch over a gap (-1) leaves it at 5.
    if (dragPosition == -1 || pos != -1)
      dragPosition = pos;
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (dragImage == null && scrollCallback != null)
      gestureDetector.onTouchEvent(ev);

    int x = (int) ev.getX();
    int y = (int) ev.getY();
    boolean handled = false;
    // With no floating image or no dragged item, the grid handles scroll, click and long press as
    // usual.
    if (dragImage == null || dragPosition == INVALID_POSITION)
      handled = super.onTouchEvent(ev);
    else {
      ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
      // During a drag the parent may no longer intercept, and every event is consumed here.
      switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          // The window is removed first; endDrag then merges if a target is pressed and resets the
          // drag state.
          stopDrag();
          endDrag(x, y);
          break;
        case MotionEvent.ACTION_MOVE:
          // True when the grid has just scrolled at an edge; in that case the below-grid check is
          // skipped and no new target is chosen, since the cells have shifted.
          boolean handledByMenu = scrollNearEdge(x, y);
          if (!handledByMenu)
            checkEdgeScroll((int) ev.getRawY());
          updateDragWindowPosition((int) ev.getRawX(), (int) ev.getRawY());
          updateDragTarget(x, y, handledByMenu);
          activity.pressMenuItemAt(x, layoutParams.y);
          break;
      }
      handled = true;
    }
    return handled;
  }

  /**
   * Compares the raw y with the grid's bottom in window coordinates; dragging an installed item
   * below it calls onClose on the edge listener.
   */
  private void checkEdgeScroll(int y) {
    if (windowLocation == null) {
      windowLocation = new int[2];
      getLocationInWindow(windowLocation);
    }

    if (edgeListener != null && y > (windowLocation[1] + getHeight())
        && adapter.isInstalled(dragPosition))
      edgeListener.onClose();
  }

  private void updateDragWindowPosition(final int x, final int y) {
    layoutParams.alpha = 0.6f;
    layoutParams.x = x - offsetX;
    layoutParams.y = y - offsetY - statusBarHeight;
    windowManager.updateViewLayout(dragImage, layoutParams);
  }

  public void endDrag(int x, int y) {
    // Drops a pending delayed hover message so it cannot fire after the drop.
    dragHandler.removeMessages(1001);
    // 合并到文件夹
    if (pressed) {
      int pos = pointToPosition(x, y);
      if (pos != INVALID_POSITION)
        adapter.mergeItems(dragPosition, pos);
    }

    // Back to -1 so the next touch records whatever item lies under it; the next drop merges
    // only if a move of its own presses a target.
    dragPosition = -1;
    pressed = false;
    // dragPosition is now -1, so the adapter's selection is cleared and all cells are rebound.
    adapter.setSelectedPosition(dragPosition);
    adapter.notifyDataSetChanged();
    if (inFolder) {
      ViewGroup folderLayout = (ViewGroup) getParent();
      folderLayout.findViewById(R.id.folder_up_border).setVisibility(View.INVISIBLE);
      folderLayout.findViewById(R.id.folder_bottom_border).setVisibility(
          View.INVISIBLE);
    }
  }

  /**
   * Does nothing without a floating image, so startDrag and the touch handler can call it at any
   * time.
   */
  private void stopDrag() {
    if (dragImage != null) {
      windowManager.removeView(dragImage);
      dragImage = null;
      setDragAlpha(1f);
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, android.view.View view,
                                 int position, long id) {
    boolean consumed = true;

    if (adapter.isImmovable(position)) {
      consumed = false;
    } else {
      vibrator.vibrate(100);
      // A drag starts only when the pressed item is the one onInterceptTouchEvent recorded under
      // the finger.
      if (position != INVALID_POSITION && position == dragPosition)
        beginDrag(position, touchRawX, touchRawY);

      // The menu opens for every movable item except the recent category, whether or not a drag
      // began.
      if (!adapter.isRecentCategory(position))
        showContextMenu(position);
    }

    return consumed;
  }

  /**
   * Builds the menu as maps that hold an action code, text and image resource ids, and the keys
   * that action needs, then hands the list to the activity. Categories get actions 1 and 10. Other
   * items get 8 when install is 0, 2 and 3 when the soft id is neither empty nor "0", and, when
   * install is 1, one 4 per matching update plus 5.
   */
  @SuppressWarnings("unchecked")
  private void showContextMenu(int position) {
    View itemLayout = null;
    HashMap<String, Object> item = null;
    ArrayList<HashMap<String, Object>> menu = new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> gridItem = (HashMap<String, Object>) adapter.getItem(position);
    // 取消或解散分类
    if (adapter.isCategory(position)) {
      item = new HashMap<String, Object>();
      item.put("action", 1);
      item.put("text", R.string.navigation_menu_disband_folder);
      item.put("image", R.drawable.disband_folder_selector);
      item.put("fid", gridItem.get("fid"));
      menu.add(item);
      // 分类到桌面
      item = new HashMap<String, Object>();
      item.put("action", 10);
      item.put("text", R.string.navigation_menu_sendto_desktop);
      item.put("image", R.drawable.sendto_desktop_folder_selector);
      item.put("fid", gridItem.get("fid"));
      itemLayout = getChildAt(dragPosition
          - getFirstVisiblePosition());
      itemLayout = itemLayout
          .findViewById(R.id.list_item_container);
      View imageView = itemLayout.findViewById(R.id.image);
      imageView.destroyDrawingCache();
      imageView.setDrawingCacheEnabled(true);
      // The icon is captured from its drawing cache and scaled to the system app icon size for the
      // send-to-desktop action.
      Bitmap bitmap = imageView.getDrawingCache();
      int h = (int) this.activity.getResources().getDimension(
          android.R.dimen.app_icon_size);
      bitmap = BitmapUtil.scaleBitmap(bitmap, h, h);
      item.put("desktop_image", bitmap);
      item.put("desktop_text",
          ((TextView) itemLayout.findViewById(R.id.text)).getText()
              .toString());
      menu.add(item);
    } else {
      int install = (Integer) gridItem.get("install");
      String softId = (String) gridItem.get("sid");
      // 忽略推荐
      if (install == 0) {
        item = new HashMap<String, Object>();
        item.put("action", 8);
        item.put("text", R.string.navigation_menu_ignore_recommend);
        item.put("image", R.drawable.ignore_recommend_selector);
        item.put("sid", gridItem.get("sid"));
        menu.add(item);
      }
      // 存在软件ID时才能展示
      if (!TextUtils.isEmpty(softId) && !"0".equals(softId)) {
        // 详细
        item = new HashMap<String, Object>();
        item.put("action", 2);
        item.put("text", R.string.navigation_menu_show_detail);
        item.put("image", R.drawable.show_detail_selector);
        item.put("fid", gridItem.get("fid"));
        item.put("softid", softId);
        menu.add(item);
        // 发表评论
        item = new HashMap<String, Object>();
        item.put("action", 3);
        item.put("text", R.string.navigation_menu_comment);
        item.put("image", R.drawable.comment_selector);
        item.put("softid", softId);
        menu.add(item);
      }
      // 更新或卸载
      if (install == 1) {
        String appId = (String) gridItem.get("ssch");
        // 可更新
        ArrayList<HashMap<String, Object>> notIgnoredList = (ArrayList<HashMap<String, Object>>) AppUpdateManager
            .getNotIgnoredUpdates();
        // One update entry is added per matching package, so a package listed twice yields two
        // update rows.
        for (HashMap<String, Object> map : notIgnoredList) {
          Object pkg = map.get("ssch");
          if (appId.equals(pkg)) {
            item = new HashMap<String, Object>();
            item.put("action", 4);
            item.put("text", R.string.navigation_menu_update);
            item.put("image", R.drawable.update_selector);
            item.put("sid", softId);
            menu.add(item);
          }
        }
        // 卸载
        item = new HashMap<String, Object>();
        item.put("action", 5);
        item.put("text", R.string.navigation_menu_uninstall);
        item.put("image", R.drawable.uninstall_selector);
        item.put("ssch", appId);
        menu.add(item);
      }
    }

    activity.showMenu(menu);
  }

  // 开始拖拽,x,y为长按开始时的位置
  public void beginDrag(int position, int x, int y) {
    if (position != INVALID_POSITION) {
      if (inFolder) {
        ViewGroup container = (ViewGroup) getParent();
        container.findViewById(R.id.folder_up_border).setVisibility(View.VISIBLE);
        container.findViewById(R.id.folder_bottom_border).setVisibility(
            View.VISIBLE);
      }
      // 划分滚动区域,上20,下20滑动
      int height = getHeight();
      // The scroll zones are the top and bottom fifths: a height of 1000 gives topEdge 200 and
      // bottomEdge 800.
      topEdge = height / 5;
      bottomEdge = height * 4 / 5;
      dragTarget = position;
      dragPosition = position;
      adapter.setSelectedPosition(dragPosition);
      // 隐藏被拖拽的
      ViewGroup item = (ViewGroup) getChildAt(dragPosition
          - getFirstVisiblePosition());
      View container = item.findViewById(R.id.drag_item_container);
      dragItemHeight = container.getHeight();
      dragItemWidth = container.getWidth();
      container.destroyDrawingCache();
      container.setDrawingCacheEnabled(true);
      item.setVisibility(View.INVISIBLE);
      int[] loc = new int[2];
      container.getLocationInWindow(loc);
      // The grab offset inside the cell keeps the copy under the same point of the finger; it is
      // measured before scaling.
      offsetX = x - loc[0];// 按下的坐标
      offsetY = y - loc[1];
      Bitmap bm = container.getDrawingCache();
      // The copy is 1.2 times the cell: 100 by 80 becomes 120 by 96.
      bm = BitmapUtil.scaleBitmap(bm, (int) (bm.getWidth() * 1.2f),
          (int) (bm.getHeight() * 1.2f));
      // 放大拖拽项
      startDrag(bm, x, y); // 拖动手指显示占位图片
    }
  }

  /**
   * Scrolls only after the finger moves more than an eighth of the item height since the last
   * scroll, for example 20 px for a 160 px item. Below bottomEdge the selection jumps 8 positions
   * forward, and scrollUp fires if items remain past the last visible one. Above topEdge it jumps
   * 8 back, not below 0, and scrollDown fires only when the grid is already at the top. Returns
   * whether it scrolled.
   */
  private boolean scrollNearEdge(final int x, int y) {
    touchY = y;
    boolean menuTouch = false;
    if (Math.abs(touchY - lastScrollY) > dragItemHeight / 8) {
      lastScrollY = touchY;
      int position = getFirstVisiblePosition();
      if (y > bottomEdge) {
        menuTouch = true;
        setSelection(position + 8);
        if (scrollCallback != null
            && getLastVisiblePosition() < getCount() - 1)
          scrollCallback.scrollUp();
      }
      else if (y < topEdge) {
        menuTouch = true;
        setSelection(Math.max(0, position - 8));
        if (position == 0 && scrollCallback != null)
          scrollCallback.scrollDown();
      }
    }
    return menuTouch;
  }

  /**
   * A move of more than a tenth of the item width or height from the last reference point resets
   * that point and cancels message 1001. As a result, the delayed message survives only while the
   * finger rests; for a 120 px wide item the step is 12 px.
   */
  @SuppressWarnings("unchecked")
  private void updateDragTarget(final int x, final int y,
                                boolean menuTouch) {
    currentX = x;
    currentY = y;

    // 移动超过阈值时取消待处理的消息
    if (Math.abs(currentX - lastX) > dragItemWidth / 10
        || Math.abs(currentY - lastY) > dragItemHeight / 10)
    {
      lastX = currentX;
      lastY = currentY;
      dragHandler.removeMessages(1001);
    }

    if (!menuTouch) {
      int position = pointToPosition(x, y);
      // A target must differ from the dragged item, be valid and movable, and both it and the
      // dragged item must be a category or installed.
      if (dragPosition != position && position != INVALID_POSITION
          && !adapter.isImmovable(position)
          && (adapter.isCategory(position) || adapter.isInstalled(position))
          && (adapter.isCategory(dragPosition) || adapter.isInstalled(dragPosition))) {
        // -1无效, 1延时发送消息, 2放入文件夹
        int dropMode = getDropMode(x, y, position);
        View container = getChildAt(position
            - getFirstVisiblePosition());
        container = container
            .findViewById(R.id.drag_item_container);
        if (dropMode != 2) {
          container.setPressed(false);
          this.pressed = false;
        }
        if (dropMode == 1) {
          // Mode 1 posts message 1001 with the point after 300 ms; further movement cancels it.
          dragHandler.sendMessageDelayed(dragHandler.obtainMessage(
              1001, x, y), 300);
        } else if (dropMode == 2) {
          dragHandler.removeMessages(1001);
          // 添加推荐至最近下载时不处理
          if (adapter.isRecentCategory(position)) {
            container.setPressed(false);
            this.pressed = false;
          } else {
            container.setPressed(true);
            this.pressed = true;
          }
        }
      }
    }
  }

  /**
   * Computes the overlap between the floating rectangle, placed at the window position with the
   * cell size, and the target cell, both with the status bar height removed. Returns -1 if either
   * item is immovable, 2 above 70% overlap when a non-category lands on a category, 1 above 50%,
   * and -1 otherwise. Example: for a 100 by 100 cell with the copy 20 right and 10 down, the
   * overlap is 80 × 90 = 7200, which exceeds 7000, so the result is 2.
   */
  protected int getDropMode(int x, int y, int position) {
    int left = layoutParams.x;
    int top = layoutParams.y;
    View container = getChildAt(position
        - getFirstVisiblePosition());
    container = container.findViewById(R.id.drag_item_container);

    int[] loc = new int[2];
    container.getLocationInWindow(loc);

    int l = loc[0];
    int t = loc[1] - statusBarHeight;
    int r = l + dragItemWidth;
    int b = t + dragItemHeight;
    int h = top < t ? top + dragItemHeight - t : b - top;
    int w = left > l ? r - left : left + dragItemWidth - l;
    int itemArea = dragItemWidth * dragItemHeight;
    int overlapArea = h * w;

    return (adapter.isImmovable(position) || adapter.isImmovable(dragPosition)) ? -1
    : itemArea * 7 < overlapArea * 10 && adapter.isCategory(position) && !adapter.isCategory(dragPosition) ? 2
    : itemArea < overlapArea * 2 ? 1 : -1;
  }

  /**
   * Animates each cell between dragPosition and dragTarget one step, then makes the target the new
   * dragPosition. Example: going from 2 to 5 animates cells 2, 3 and 4 from the places of 3, 4 and
   * 5.
   */
  protected void animateReorder() {
    if (dragTarget > dragPosition) {
      for (int i = dragPosition; i < dragTarget; i++) {
        animateSwap(i, i + 1);
      }
    } else
      for (int i = dragPosition; i > dragTarget; i--)
        animateSwap(i, i - 1);

    dragPosition = dragTarget;
  }

  /**
   * Slides the first cell from the second cell's place back to its own over 400 ms; it is skipped
   * when either cell is off screen, since getChildAt then returns null.
   */
  private void animateSwap(int position1, int position2) {
    View view1 = getChildAt(position1 - getFirstVisiblePosition());
    View view2 = getChildAt(position2 - getFirstVisiblePosition());

    if (view1 != null && view2 != null) {
      TranslateAnimation anim = new TranslateAnimation(view2.getLeft()
          - view1.getLeft(), 0, view2.getTop() - view1.getTop(), 0);
      anim.setDuration(400);
      view1.startAnimation(anim);
    }
  }

  public void setEdgeListener(ContainerCallback edgeListener) {
    this.edgeListener = edgeListener;
  }

  public void setDragImage(ImageView dragImage) {
    this.dragImage = dragImage;
  }

  public ImageView getDragImage() {
    return dragImage;
  }

  public void setDragPosition(int position) {
    this.dragPosition = position;
  }

  public int getDragPosition() {
    return dragPosition;
  }

  @Override
  public int getNumColumns() {
    return numColumns;
  }

  public int getOffsetX() {
    return offsetX;
  }

  public void setOffsetX(int offsetX) {
    this.offsetX = offsetX;
  }

  public int getOffsetY() {
    return offsetY;
  }

  public void setOffsetY(int offsetY) {
    this.offsetY = offsetY;
  }

  /**
   * When true, beginDrag shows and endDrag hides the folder border views in the parent.
   */
  public void setInFolder(boolean inFolder) {
    this.inFolder = inFolder;
  }

  public void setScrollCallback(GridDragListener scrollCallback) {
    this.scrollCallback = scrollCallback;
  }
}
