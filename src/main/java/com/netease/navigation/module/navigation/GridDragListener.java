/*
 * Callbacks a dragging grid uses to ask its container to scroll up or down.
 */
package com.netease.navigation.module.navigation;

public interface GridDragListener {

	void scrollUp();

	void scrollDown();

}
