package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps what the user has unlocked and which one-time modals were seen, in the
 * "locked_content" shared preferences.
 *
 * Item states: 0 the item is not hidden (open to all), 1 hidden and still locked, 2 hidden and
 * unlocked. Group states: 1 locked, 2 unlocked, 3 partially unlocked (the email step of an
 * e4m_share lock is done, the share step is not). A hidden item stays locked until unlockItem
 * records its own unlock or its group's.
 */
public class LockedContentManager {
	public static final String TAG = LockedContentManager.class.getName();

	public static final String PREFERENCES = "locked_content";

	public static final int ITEM_OPEN		= 0;
	public static final int ITEM_LOCKED		= 1;
	public static final int ITEM_UNLOCKED	= 2;

	public static final int GROUP_LOCKED	= 1;
	public static final int GROUP_UNLOCKED	= 2;
	public static final int GROUP_PARTIAL	= 3;

	/**
	 * Item and partial keys are prefix, section, "_" and guid (see itemKey), e.g. "item_s_g".
	 * Group, viewed and inapp keys are the prefix plus the id.
	 */
	private static final String KEY_ITEM	= "item_";
	private static final String KEY_PARTIAL	= "partial_";
	private static final String KEY_GROUP	= "group_";
	private static final String KEY_VIEWED	= "viewed_";
	private static final String KEY_INAPP	= "inapp_";

	private static LockedContentManager instance;

	private LockedContentManager() {
	}

	/**
	 * Holds no state of its own: every read and write goes to the preferences.
	 */
	public static synchronized LockedContentManager getInstance() {
		if (instance == null)
			instance = new LockedContentManager();
		return instance;
	}

	/**
	 * Read when used rather than when made, since getInstance may run before AppContext is set.
	 */
	private SharedPreferences prefs() {
		Context context = AppContext.get();
		if (context == null)
			throw new IllegalStateException("LockedContentManager used before AppContext was set");
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * True once markViewed(id) was called for this id.
	 */
	public boolean hasBeenViewed(String id) {
		if (Utils.isEmpty(id)) return false;
		return prefs().getBoolean(KEY_VIEWED + id, false);
	}

	public void markViewed(String id) {
		if (Utils.isEmpty(id)) return;
		// commit writes before returning, so this blocks the calling thread.
		prefs().edit().putBoolean(KEY_VIEWED + id, true).commit();
	}

	/**
	 * The state of an item: 0 when hidden is not "1", otherwise 2 once the item or its group is
	 * unlocked and 1 until then.
	 */
	public synchronized int getItemState(String guid, String groupId, String section, String hidden) {
		// Any value but "1", null included, leaves the item open.
		if (!"1".equals(hidden))
			return ITEM_OPEN;
		SharedPreferences p = prefs();
		if (p.getBoolean(itemKey(KEY_ITEM, guid, section), false))
			return ITEM_UNLOCKED;
		// Only a fully unlocked group opens the item; a partially unlocked one does not.
		if (!Utils.isEmpty(groupId) && p.getInt(KEY_GROUP + groupId, GROUP_LOCKED) == GROUP_UNLOCKED)
			return ITEM_UNLOCKED;
		return ITEM_LOCKED;
	}

	/**
	 * The state of an unlock group: 1 locked (also for groups never seen), 2 unlocked, 3 partially
	 * unlocked.
	 */
	public synchronized int getGroupState(String groupId) {
		if (Utils.isEmpty(groupId))
			return GROUP_LOCKED;
		return prefs().getInt(KEY_GROUP + groupId, GROUP_LOCKED);
	}

	/**
	 * Records a completed unlock step for the item and its group and returns whether it was
	 * stored. The "e4m_share" method takes two steps: the first (email) leaves the item locked and
	 * its group partially unlocked, the second (share) unlocks it. Any other method unlocks the
	 * item, and its group when it has one, at once.
	 */
	public synchronized boolean unlockItem(String guid, String groupId, String section, String method) {
		// Needs a guid or a group. With neither, nothing is stored and false comes back.
		if (Utils.isEmpty(guid) && Utils.isEmpty(groupId))
			return false;
		SharedPreferences p = prefs();
		SharedPreferences.Editor editor = p.edit();
		boolean hasGroup = !Utils.isEmpty(groupId);

		// Without a group, the two-step state lives in the item's own partial key.
		int groupState = hasGroup ? p.getInt(KEY_GROUP + groupId, GROUP_LOCKED) : GROUP_LOCKED;
		// A group that is already unlocked skips the two steps and is written again as unlocked.
		if ("e4m_share".equals(method) && groupState != GROUP_UNLOCKED) {
			boolean firstStepDone = hasGroup
					? groupState == GROUP_PARTIAL
					: p.getBoolean(itemKey(KEY_PARTIAL, guid, section), false);
			// The first call stores the halfway mark and returns with the item still locked. The
			// next e4m_share call falls through and unlocks it.
			if (!firstStepDone) {
				if (hasGroup)
					editor.putInt(KEY_GROUP + groupId, GROUP_PARTIAL);
				else
					editor.putBoolean(itemKey(KEY_PARTIAL, guid, section), true);
				return editor.commit();
			}
		}

		if (!Utils.isEmpty(guid)) {
			editor.putBoolean(itemKey(KEY_ITEM, guid, section), true);
			// The halfway mark is no longer needed once the item is unlocked.
			editor.remove(itemKey(KEY_PARTIAL, guid, section));
		}
		if (hasGroup)
			editor.putInt(KEY_GROUP + groupId, GROUP_UNLOCKED);
		return editor.commit();
	}

	/**
	 * Records a completed in-app purchase of productId.
	 */
	public synchronized void unlockInApp(String productId, long purchaseTime) {
		if (Utils.isEmpty(productId)) return;
		// Later checks look only at whether the key exists, so any purchaseTime, 0 included,
		// counts as purchased.
		prefs().edit().putLong(KEY_INAPP + productId, purchaseTime).commit();
	}

	/**
	 * True once a purchase of productId was recorded.
	 */
	public boolean isInAppPurchased(String productId) {
		return !Utils.isEmpty(productId) && prefs().contains(KEY_INAPP + productId);
	}

	private static String itemKey(String prefix, String guid, String section) {
		// Null parts become empty, so a null guid in section "s" gives "item_s_", a key shared by
		// every such call.
		return StringHelper.build(prefix, section == null ? "" : section, "_", guid == null ? "" : guid);
	}
}
