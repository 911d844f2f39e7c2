/*
 * Orders folder items for PackageChangeReceiver: items with an immovable flag go last, installed
 * items come before uninstalled ones, and ties fall back to ascending folder_order.
 */
package com.netease.navigation.module.navigation;

import java.util.Comparator;
import java.util.HashMap;

class FolderOrderComparator implements Comparator {

	final PackageChangeReceiver receiver;

	FolderOrderComparator(PackageChangeReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public int compare(Object object1, Object object2) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item1 = (HashMap<String, Object>)object1;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> item2 = (HashMap<String, Object>)object2;
		return compareItems(item1, item2);
	}

	public int compareItems(HashMap<String, Object> item1, HashMap<String, Object> item2) {
		Boolean immovable1 = (Boolean) item1.get("immovable");
		Boolean immovable2 = (Boolean) item2.get("immovable");
		// Any non-null immovable flag counts, whatever its value; two flagged items compare equal,
		// so the stable Collections.sort keeps their relative order.
		if (immovable2 != null) return immovable1 != null ? 0 : -1;
		if (immovable1 != null) return 1;
	    Integer install1 = (Integer) item1.get("install");
	    Integer install2 = (Integer) item2.get("install");
	    if (!install1.equals(install2)) {
	        // Subtracting install1 from install2 puts higher values first; for example, 1 against
	        // 0 gives -1, so the installed item sorts ahead.
	        return install2 - install1;
	    }
	    Integer order1 = (Integer) item1.get("folder_order");
	    Integer order2 = (Integer) item2.get("folder_order");
	    return order1.intValue() - order2.intValue();
	}

}
