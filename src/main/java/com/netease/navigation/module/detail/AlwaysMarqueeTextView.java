/*
 * Text view whose focus check always answers yes, so marquee scrolling can run without the view
 * really holding focus; both constructors only pass their arguments to TextView, which lets
 * layouts inflate it.
 */
package com.netease.navigation.module.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Always reports focus so the marquee keeps scrolling
	@Override
	public boolean isFocused() {
		return true;
	}
}
