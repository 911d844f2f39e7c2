/*
 * TextView that does its own truncation. It keeps the full text and, on the first draw after the
 * text or maxLines changes, lays the text out with StaticLayout. If the layout runs past maxLines,
 * it swaps in a shorter copy ending in "...".
 */
package com.netease.navigation.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动省略textview
 *
 */
public class EllipsizingTextView extends TextView {
	private boolean ellipsized;
	private boolean needUpdate;
	/**
	 * -1 means no line limit, which turns truncation off.
	 */
	private int maxLines = -1;
	private String fullText;

	/**
	 * Set while ellipsizeText calls setText, so onTextChanged does not record the shortened copy
	 * as new full text.
	 */
	private boolean setText;

	private float spacingMulti = 1.0f;
	private float spacingAdd = 0f;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		needUpdate = true;
	}
 
	@Override
	public int getMaxLines() {
		return maxLines;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.spacingAdd = add;
		this.spacingMulti = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		super.onTextChanged(text, start, before, after);
		if (!setText) {
			fullText = text.toString();
			needUpdate = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (needUpdate) {
			// Clears the built-in ellipsize so that it does not also shorten the text.
			super.setEllipsize(null);
			ellipsizeText();
		}

		super.onDraw(canvas);
	}

	private void ellipsizeText() {
		String text = fullText;
		int maxLines = this.maxLines;

		if (maxLines != -1) {
			Layout layout = makeLayout(text);
			if (layout.getLineCount() > maxLines) {
				// Offset just past the last character of the final allowed line; with maxLines 2
				// it is the end of line index 1.
				int lastCharShown = layout.getLineEnd(maxLines - 1);
				text = fullText.substring(0, lastCharShown);
				// Lays the text out again with one extra character appended to test whether the
				// kept text fills the last line exactly; if it spills over, one more character is
				// dropped before the dots are added.
				layout = makeLayout(text + "-");
				if (layout.getLineCount() > maxLines) {
					text = text.substring(0, lastCharShown - 1);
				}

				text += "...";
				ellipsized = true;
			}
		}
		// setText is skipped when the text is already showing, which avoids a redundant update.
		if (!text.equals(getText())) {

			setText = true;
			try {
				setText(text);
			} finally {
				setText = false;
			}
		}
		needUpdate = false;
	}

	private Layout makeLayout(String text) {
		TextPaint paint = getPaint();
		// Lines wrap at the content width, which is the view width minus the left and right
		// padding.
		int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		StaticLayout layout = new StaticLayout(text, paint, maxWidth,
				Layout.Alignment.ALIGN_NORMAL, spacingMulti, spacingAdd, false);
		return layout;
	}
}
