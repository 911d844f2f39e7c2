/*
 * Lists two attribute resource ids in a fixed order: gravity first, then spacing.
 */
package com.netease.navigation;

public final class AttrIds {
	public static final int[] ids = { R.attr.gravity, R.attr.spacing };
}
