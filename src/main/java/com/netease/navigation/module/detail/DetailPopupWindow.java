/*
 * A right-side slide-in popup that shows a detail record and closes when the user flings it to the
 * right. The constructor inflates the layout, sizes the window and fills its views from a
 * DetailInfo. Every touch in the window goes through a PopupTouchListener, which passes it to this
 * class's GestureDetector. The detector then calls back into the gesture methods below, and
 * onFling decides whether to dismiss.
 */
package com.netease.navigation.module.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.NavigationConfig;

public class DetailPopupWindow extends PopupWindow implements OnGestureListener {

    /**
     * Smallest rightward travel, in pixels, between the down and up events for a fling to count.
     */
    private int minFlingDistance = 20;
    /**
     * At zero, any nonzero horizontal fling speed passes the check.
     */
    private int minFlingVelocity = 0;
    private View contentView;
    /**
     * Package-private because PopupTouchListener reads it to pass each touch on.
     */
    GestureDetector gestureDetector;

    /**
     * initView must run before bindData, because bindData looks up its views inside the
     * contentView that initView inflates.
     */
    public DetailPopupWindow(Context context, View view, DetailInfo info) {
        super(context);
        initView(context, view);
        bindData(context, info);
    }

    private void initView(Context context, View view) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.final_page_detail_popup_win, null);
        setContentView(contentView);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        int clientWidth = metrics.widthPixels;
        // The popup takes 80% of the display width, e.g. 1080 px gives 864 px, so part of the
        // screen beneath stays visible on the left.
        int width = clientWidth * 80 / 100;
        int height = metrics.heightPixels;
        // With both modes 0, the explicit width and height set next decide the window size.
        setWindowLayoutMode(0, 0);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setAnimationStyle(R.style.tyleFinalPopupAnimRight);

        setOutsideTouchable(false);
        // Focusable plus a non-null background lets the popup take focus and close on the back
        // key.
        setFocusable(true);
        gestureDetector = new GestureDetector(this);
        setTouchInterceptor(new PopupTouchListener(this));
    }

    /**
     * The event is logged before the window is placed, docked to the right edge of the window that
     * holds the given view.
     */
    public void show(View view) {
        NavigationConfig.logEvent(view.getContext(), "official_presentation", "official_presentation");
        showAtLocation(view, Gravity.RIGHT, 0, 0);
    }

    private void bindData(Context context, DetailInfo info) {
        ((TextView)contentView.findViewById(R.id.final_page_detail_title)).setText(info.title);
        ((RatingBar)contentView.findViewById(R.id.final_page_ratingbar)).setRating(info.rating);
        ((TextView)contentView.findViewById(R.id.final_page_grade_num)).setText("(" + DataUtil.capCount999(info.gradeCount) + ")");
        String size = context.getString(R.string.final_page_detail_size) + info.size;
        ((TextView)contentView.findViewById(R.id.final_page_detail_size)).setText(size);
        String version = context.getString(R.string.final_page_detail_version) + info.version;
        ((TextView)contentView.findViewById(R.id.final_page_detail_version)).setText(version);
        String author = context.getString(R.string.final_page_detail_author) + info.author;
        ((TextView)contentView.findViewById(R.id.final_page_detail_author)).setText(author);
        // Rows with no text are hidden with GONE, so they take no space in the layout.
        if (!TextUtils.isEmpty(info.sfw)) {
            String sfw = context.getString(R.string.final_page_detail_sfw) + info.sfw;
            ((TextView)contentView.findViewById(R.id.final_page_detail_sfw)).setText(sfw);

        } else {
            ((TextView)contentView.findViewById(R.id.final_page_detail_sfw)).setVisibility(View.GONE);
        }

        // The heading is made visible only together with non-empty body text, so a heading never
        // stands alone.
        if (!TextUtils.isEmpty(info.abstractText)) {
            ((TextView)contentView.findViewById(R.id.final_page_detail_abs_title)).setVisibility(View.VISIBLE);
            ((TextView)contentView.findViewById(R.id.final_page_detail_abs)).setText(info.abstractText);
        } else {
            ((TextView)contentView.findViewById(R.id.final_page_detail_abs_title)).setVisibility(View.GONE);
            ((TextView)contentView.findViewById(R.id.final_page_detail_abs)).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.description)) {
            ((TextView)contentView.findViewById(R.id.final_page_detail_desc_title)).setVisibility(View.VISIBLE);
            ((TextView)contentView.findViewById(R.id.final_page_detail_desc)).setText(info.description);
        } else {
            ((TextView)contentView.findViewById(R.id.final_page_detail_desc_title)).setVisibility(View.GONE);
            ((TextView)contentView.findViewById(R.id.final_page_detail_desc)).setVisibility(View.GONE);
        }
    }

    //-------------------------------------for GestureDetector OnGestureListener

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false does not stop gesture tracking, since the interceptor feeds the detector
        // every event anyway.
        return false;
    }

    // A mostly horizontal fling to the right closes the window
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a rightward move counts. With a down at x=100 and an up at x=150, dx is 50, which
        // is above 20.
        if (e2.getX() - e1.getX() > minFlingDistance && Math.abs(velocityX) > minFlingVelocity) {
            // The move must also be more horizontal than vertical. For example, a dx of 50 with a
            // dy of 30 dismisses, but a dy of 60 does not.
            if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                dismiss();
            }
        }
        // False is returned even after dismissing, so the detector's result does not claim the
        // event.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
