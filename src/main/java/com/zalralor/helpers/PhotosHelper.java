package com.zalralor.helpers;

import com.zalralor.constants.AppSections;
import com.zalralor.models.DataRow;

/**
 * Helpers shared by the photo gallery and grid.
 */
public class PhotosHelper {
	public static final String TAG = PhotosHelper.class.getName();

	/**
	 * True while the photo is hidden and neither it nor its unlock group has been unlocked.
	 */
	public static boolean isLocked(DataRow row) {
		// A null row is treated as not locked.
		if (row == null) return false;
		// The photos section keeps these unlocks apart from items with the same guid in other
		// sections.
		return LockedContentManager.getInstance().getItemState(
				row.getValue("guid"),
				row.getValue("unlock_group_id"),
				AppSections.PHOTOS,
				row.getValue("hidden")) == LockedContentManager.ITEM_LOCKED;
	}
}
