/*
 * Static helpers that keep one provider row per share account type (1, 3, 4 and 5) at
 * ShareAccountListUri, and read or change each row's bind state, display logo and name, and
 * selection flags. initShareAccounts seeds the four rows first. Every other method then updates or
 * queries rows by their integer type column. syncBindUsers is the bulk path: the bind code hands
 * it the server's user list, it rewrites each row through saveBindInfo, and it then reapplies the
 * single logo and name choices. Logo and name selection stay exclusive across rows because the
 * column is cleared everywhere before it is set on one row; comment selection is per row.
 */
package com.netease.navigation.module.setting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.BindParams;
import com.netease.navigation.base.constant.types.BindUserInfo;
import com.netease.navigation.base.constant.types.StringTriple;
import com.netease.navigation.base.provider.ShareAccountListUri;
import com.netease.navigation.http.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareAccountDao {
	/**
	 * Projection used by most queries, and the cursor index reads below depend on this order:
	 * getInt(1) is bind_status, getInt(4) comment_select_status, getString(5) logo, getString(6)
	 * name, getInt(7) type, getString(8) type_name and getString(10) token. account_order is
	 * written and sorted on but is not part of it.
	 */
	public static final String[] columns = { "_id",
			"bind_status",
			"logo_select_status",
			"name_select_status",
			"comment_select_status", "logo",
			"name", "type",
			"type_name", "type_logo",
			"token", "bind_loading_status" };

	/**
	 * Bulk-inserts four unbound rows, one per type, with empty logo, name and token and every
	 * status flag at 0. The three resource arrays are read by slot, so each needs at least four
	 * entries in slot order. The method does no check of its own for rows already present.
	 */
	public static void initShareAccounts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues[] values = new ContentValues[4];
		String[] accountNames = context.getResources().getStringArray(
				R.array.share_account_array);
		TypedArray accountLogos = context.getResources().obtainTypedArray(
				R.array.share_image_array);
		int[] shareTypesOrder = context.getResources().getIntArray(
				R.array.share_order_array);
		int index = 0;
		// type 2 gets no row, so the types after it move down one slot
		for (int i = 1; i <= 5; i++) {
			if (i != 2) {
				// Slot mapping traced: type 1 gives 0, 3 gives 1, 4 gives 2 and 5 gives 3. This
				// fills values without gaps, and the same slot picks the logo, name and order
				// entries.
				if (i == 1) {
					index = i - 1;
				} else {
					index = i - 2;
				}
				values[index] = new ContentValues();
				values[index].put("bind_status",
						0);
				values[index].put("logo_select_status",
						0);
				values[index].put("name_select_status",
						0);
				values[index].put("comment_select_status",
						0);
				values[index].put("bind_loading_status",
						0);
				values[index].put("type_logo",
						accountLogos.getResourceId(index, 0));
				values[index].put("token", "");
				values[index].put("logo", "");
				values[index].put("name", "");
				values[index].put("type", i);
				values[index].put("type_name",
						accountNames[index]);
				values[index].put("account_order",
						shareTypesOrder[index]);
			}
		}
		// The typed array is recycled only after every logo id has been read, since it must not be
		// read once recycled.
		accountLogos.recycle();
		resolver.bulkInsert(ShareAccountListUri.uri, values);
	}

	/**
	 * Rewrites the row of the given type. When bindStatus is 1 it stores logo, name and token and
	 * marks the row's comment as selected. For any other status it only resets the flags, so the
	 * old logo, name and token stay in the row. Logo and name selection are always cleared here,
	 * which is why syncBindUsers reapplies them afterwards.
	 */
	public static void saveBindInfo(Context context, int type, String logo,
			String name, String token, int bindStatus) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();
		value.put("bind_status", bindStatus);
		value.put("logo_select_status", 0);
		value.put("name_select_status", 0);
		value.put("bind_loading_status",
				0);
		if (bindStatus == 1) {
			value.put("logo", logo);
			value.put("name", name);
			value.put("comment_select_status",
					1);
			value.put("token", token);
		} else {
			value.put("comment_select_status",
					0);
		}
		// The selection is built by concatenation, so type 3 gives "type=3"; a type with no row
		// updates nothing.
		resolver.update(ShareAccountListUri.uri, value, "type"
				+ "=" + type, null);
	}

	/**
	 * Returns true only when a row for the type exists and its bind_status (column 1 of columns)
	 * is 1; a missing row or a null cursor gives false.
	 */
	public static boolean isBind(Context context, int type) {
		boolean isBind = false;
		Cursor cursor = context.getContentResolver().query(
				ShareAccountListUri.uri, columns,
				"type" + "=" + type, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isBind = cursor.getInt(1) == 1;
			}
			cursor.close();
		}
		return isBind;
	}

	/**
	 * Clears logo_select_status on every row, then writes selectStatus to the given type's row, so
	 * at most one row carries the flag when selectStatus is 1. Swapping the two updates would wipe
	 * the value just set.
	 */
	public static void setLogoSelected(Context context, int type,
			int selectStatus) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();
		value.put("logo_select_status", 0);
		resolver.update(ShareAccountListUri.uri, value, null, null);
		value.put("logo_select_status", selectStatus);
		resolver.update(ShareAccountListUri.uri, value, "type"
				+ "=" + type, null);
	}

	/**
	 * Returns the logo of the first row whose logo flag is 1, or an empty string when no row is
	 * flagged; setLogoSelected keeps the flag on a single row.
	 */
	public static String getSelectedLogo(Context context) {
		String logo = "";
		Cursor cursor = context.getContentResolver().query(
				ShareAccountListUri.uri, columns,
				"logo_select_status=1", null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				logo = cursor.getString(5);
			}
			cursor.close();
		}
		return logo;
	}

	/**
	 * Same clear-then-set order as setLogoSelected, applied to name_select_status.
	 */
	public static void setNameSelected(Context context, int type,
			int selectStatus) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();
		value.put("name_select_status", 0);
		resolver.update(ShareAccountListUri.uri, value, null, null);
		value.put("name_select_status", selectStatus);
		resolver.update(ShareAccountListUri.uri, value, "type"
				+ "=" + type, null);
	}

	/**
	 * Returns column 6 (name) of the flagged row, or an empty string when no row is flagged.
	 */
	public static String getSelectedName(Context context) {
		String name = "";
		Cursor cursor = context.getContentResolver().query(
				ShareAccountListUri.uri, columns,
				"name_select_status=1", null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(6);
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * selection names a flag column: "logo_select_status" gives "logo_select_status=1 and
	 * bind_status=1", and the first matching row's type is returned. If no row matches, it falls
	 * back to the lowest bound type through type ASC, so with rows 3 and 5 bound it returns 3.
	 * With nothing bound it returns 0.
	 */
	public static int getDefaultShareType(Context context, String selection) {
		int type = 0;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ShareAccountListUri.uri, columns,
				selection + "=1 and bind_status=1", null, null);
		if (cursor != null && cursor.moveToFirst()) {
			type = cursor.getInt(7);
		} else {
			// The first cursor is closed before the fallback query replaces it; the close at the
			// end only handles whichever cursor is current.
			if (cursor != null) {
				cursor.close();
			}
			cursor = resolver.query(ShareAccountListUri.uri, columns,
					"bind_status=1",
					null, "type ASC");
			if (cursor != null && cursor.moveToFirst()) {
				type = cursor.getInt(7);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return type;
	}

	/**
	 * Looks up the row first so that the return value tells whether the type exists.
	 * comment_select_status is updated only then, and an unknown type returns false.
	 */
	public static boolean setCommentSelected(Context context, int type,
			int selectStatus) {
		boolean isSetted = false;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ShareAccountListUri.uri, columns,
				"type" + "=" + type, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			ContentValues value = new ContentValues();
			value.put("comment_select_status", selectStatus);
			resolver.update(ShareAccountListUri.uri, value, "type"
					+ "=" + type, null);
			isSetted = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isSetted;
	}

	/**
	 * Marks comment selection on every bound row in one update; unbound rows keep their current
	 * flag.
	 */
	public static void selectAllComments(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();
		value.put("comment_select_status",
				1);
		resolver.update(ShareAccountListUri.uri, value, "bind_status=1", null);
	}

	/**
	 * True when any row has the logo flag. The bind code pairs it with hasNameSelected to decide
	 * whether a default logo and name must be requested.
	 */
	public static boolean hasLogoSelected(Context context) {
		boolean isSelected = false;
		Cursor cursor = context.getContentResolver().query(
				ShareAccountListUri.uri, columns,
				"logo_select_status=1", null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isSelected = true;
			}
			cursor.close();
		}
		return isSelected;
	}

	public static boolean hasNameSelected(Context context) {
		boolean isSelected = false;
		Cursor cursor = context.getContentResolver().query(
				ShareAccountListUri.uri, columns,
				"name_select_status=1", null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isSelected = true;
			}
			cursor.close();
		}
		return isSelected;
	}

	/**
	 * Reads comment_select_status (column 4) of the type's row; false when the row is missing.
	 */
	public static boolean isCommentSelected(Context context, int type) {
		boolean isSelected = false;
		Cursor cursor = context.getContentResolver().query(
				ShareAccountListUri.uri, columns,
				"type" + "=" + type, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isSelected = cursor.getInt(4) == 1;
			}
			cursor.close();
		}
		return isSelected;
	}

	/**
	 * Joins the types of rows whose comment flag is 1 into a comma list with a trailing comma. The
	 * list follows the provider's row order, since no sort is given: rows 1 and 4 flagged give
	 * "1,4,". Types other than 1, 3, 4 and 5 are skipped, and no flagged row gives an empty
	 * string.
	 */
	public static String getShareTargets(Context context) {
		String shareTo = "";
		Cursor cursor = context.getContentResolver().query(
				ShareAccountListUri.uri, columns, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int type = cursor.getInt(7);
					if (cursor.getInt(4) == 1) {
						switch (type) {
						case 1:
							shareTo += "1,";
							break;
						case 3:
							shareTo += "3,";
							break;
						case 4:
							shareTo += "4,";
							break;
						case 5:
							shareTo += "5,";
							break;
						default:
							break;
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		Logger.error("shareTo " + shareTo);
		return shareTo;
	}

	/**
	 * Resets bind state, flags, logo and name on every row in one update; token, type and the
	 * display columns stay. Returns true only if the query before the update found at least one
	 * row.
	 */
	public static boolean clearBindInfo(Context context) {
		boolean isCleared = false;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ShareAccountListUri.uri, columns, null,
				null, null);
		ContentValues value = new ContentValues();
		value.put("bind_status", 0);
		value.put("logo_select_status", 0);
		value.put("name_select_status", 0);
		value.put("bind_loading_status",
				0);
		value.put("logo", "");
		value.put("name", "");
		value.put("comment_select_status",
				0);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				resolver.update(ShareAccountListUri.uri, value, null, null);
				isCleared = true;
			}
			cursor.close();
		}
		return isCleared;
	}

	/**
	 * Builds a StringTriple from the type's token, name and type_name columns; null when no row
	 * exists for the type.
	 */
	public static StringTriple getBindUserInfo(Context context, int type) {
		StringTriple triple = null;
		Cursor cursor = context.getContentResolver().query(
				ShareAccountListUri.uri, columns, "type" + "=" + type,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				triple = new StringTriple();
				triple.token = cursor.getString(10);
				triple.name = cursor.getString(6);
				triple.typeName = cursor.getString(8);
			}
			cursor.close();
		}
		return triple;
	}

	/**
	 * Sets bind_loading_status on one type's row; setAllBindLoading writes the same column on
	 * every row.
	 */
	public static void setBindLoading(Context context, int type, int loadingStatus) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();
		value.put("bind_loading_status", loadingStatus);
		resolver.update(ShareAccountListUri.uri, value, "type"
				+ "=" + type, null);
	}

	public static void setAllBindLoading(Context context, int loadingStatus) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues value = new ContentValues();
		value.put("bind_loading_status", loadingStatus);
		resolver.update(ShareAccountListUri.uri, value, null, null);
	}

	/**
	 * Applies a server bind list to all four rows. A default unbound entry per type is built
	 * first, so types absent from the list end up unbound. Each user in the list then overwrites
	 * its slot, and finally every entry is written via saveBindInfo. bindUsers is cast to a list
	 * of BindUserInfo, so any other element type fails with ClassCastException.
	 */
	public static void syncBindUsers(List bindUsers, Context context,
			int logoSelectType, int nameSelectType) {
		List<BindParams> params = new ArrayList<BindParams>();
		// initialize
		for (int i = 1; i <= 5; i++) {
			if (i != 2) {
				BindParams bindParams = new BindParams();
				bindParams.logo = "";
				bindParams.name = bindParams.token = "";
				bindParams.type = i;
				bindParams.logoType = bindParams.nameType = 0;
				bindParams.bindStatus = 0;
				bindParams.logoSelectStatus = 0;
				bindParams.nameSelectStatus = 0;
				params.add(bindParams);
			}
		}

		for (BindUserInfo info : (List<BindUserInfo>) bindUsers) {
			if (info.userId > 0 && info.userId <= 5) {
				// Same slot mapping as initShareAccounts: userId 1 goes to index 0, 3 to 1, 4 to 2
				// and 5 to 3. The logo column is fed from info.phone.
				BindParams bindParams = params
						.get(info.userId == 1 ? (info.userId - 1)
								: (info.userId - 2));
				bindParams.logo = info.phone;
				bindParams.name = info.nickname;
				bindParams.token = info.token;
				bindParams.type = info.userId;
				bindParams.bindStatus = 1;
				// Only the user whose id equals the server's chosen logo or name type gets that
				// flag, so at most one entry is marked for each.
				if (logoSelectType == info.userId) {
					bindParams.logoSelectStatus = 1;
					bindParams.logoType = logoSelectType;
				}
				if (nameSelectType == info.userId) {
					bindParams.nameSelectStatus = 1;
					bindParams.nameType = nameSelectType;
				}
			}
		}
		for (BindParams bindParams : params) {
			saveBindInfo(context, bindParams.type, bindParams.logo, bindParams.name,
					bindParams.token, bindParams.bindStatus);
			// saveBindInfo clears its row's logo and name flags, so the choice is reapplied right
			// after that row is saved. setLogoSelected's clear of all rows also drops any earlier
			// flag.
			if (bindParams.logoSelectStatus == 1) {
				setLogoSelected(context, bindParams.logoType, bindParams.logoSelectStatus);
			}
			if (bindParams.nameSelectStatus == 1) {
				setNameSelected(context, bindParams.nameType, bindParams.nameSelectStatus);
			}
		}

	}
	
	/**
	 * Lists every row as a map with "title" (type_name) and "image" (the type_logo resource id),
	 * ordered by account_order. The two-column projection is why indices 0 and 1 are used. The
	 * list comes back empty when the query yields no cursor.
	 */
	public static ArrayList getShareItems(Context context) {
		ArrayList shareItems = new ArrayList();
		Cursor cursor = context.getContentResolver().query(ShareAccountListUri.uri, 
				new String[] { "type_name", "type_logo" }, 
				null, null, "account_order");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap map = new HashMap();
				map.put("title", cursor.getString(0));
				map.put("image", cursor.getInt(1));
				shareItems.add(map);
			}	
			cursor.close();
		}
		return shareItems;
	}
}
