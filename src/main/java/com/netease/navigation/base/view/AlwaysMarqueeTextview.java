/*
 * TextView that always reports itself as focused, so a marquee ellipsize keeps scrolling while
 * another view has focus. Focus-loss events are not passed to TextView, so they cannot stop the
 * scrolling.
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextview extends TextView {

	public AlwaysMarqueeTextview(Context context) {
		this(context, null);
	}

	public AlwaysMarqueeTextview(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AlwaysMarqueeTextview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
