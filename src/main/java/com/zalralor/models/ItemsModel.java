package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Loads the "items" array (people, products, sessions ...), in feed order. An item may belong to a
 * "group", which the directory screens page through, and may link "extras" (id, title) that its
 * info tab lists.
 */
@SuppressWarnings("unchecked")
public class ItemsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = ItemsModel.class.getName();

	/** The first group, which stands for all items. */
	public static final String ALL_GROUPS = "All";

	public static final String ITEMS = "items";
	public static final String EXTRAS = "extras";
	public static final String ID = "id";
	public static final String IMG = "img";
	public static final String TITLE = "title";
	public static final String SUBTEXT = "subtext";
	public static final String LIKES = "likes";
	public static final String DESCRIPTION = "description";
	public static final String GROUP = "group";

	private String[] keys = {ID, IMG, TITLE, SUBTEXT, LIKES, DESCRIPTION, GROUP};
	/**
	 * Extras of an item keep only id and title, unlike the extras of ExtrasModel.
	 */
	private String[] extraKeys = {ID, TITLE};

	private Hashtable<String, ArrayList<Hashtable<String, String>>> extras =
			new Hashtable<String, ArrayList<Hashtable<String, String>>>();

	public ItemsModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(ITEMS);
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}

		for (int i = 0; i < dicts.size(); i++) {
			PlistProperties dict = dicts.get(i);
			DataRow data = makeRow(dict, keys);
			dataRows.add(data);

			// An item with no "extras" array gets no entry in extras, rather than an empty list.
			Object itemExtras = dict.getProperty(EXTRAS, null);
			if (itemExtras instanceof Vector) {
				ArrayList<Hashtable<String, String>> rows = new ArrayList<Hashtable<String, String>>();
				for (Object extra : (Vector<Object>) itemExtras) {
					if (!(extra instanceof PlistProperties)) continue;
					Hashtable<String, String> row = new Hashtable<String, String>();
					for (String key : extraKeys) {
						Object value = ((PlistProperties) extra).getProperty(key, "");
						// Values that are not strings become "", so every extra row holds both
						// keys.
						row.put(key, value instanceof String ? (String) value : "");
					}
					rows.add(row);
				}
				// Filed under the id as read into the row, so getExtras().get(row.getValue(ID))
				// finds it; items sharing an id keep the later list.
				extras.put(data.getValue(ID), rows);
			}
		}
	}

	/** The item with the id, or null when there is none. */
	public DataRow getItem(String id) {
		for (DataRow row : dataRows) {
			// When ids repeat, the first item in feed order wins.
			if (row.getValue(ID).equals(id)) return row;
		}
		return null;
	}

	/** The extras of each item, by item id. */
	public Hashtable<String, ArrayList<Hashtable<String, String>>> getExtras() {
		return extras;
	}

	/** ALL_GROUPS first, then each group of the items once, in the order they first appear. */
	public List<String> getGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		// A group named "All" in the feed is not added twice, so its items map to position 0 too.
		groups.add(ALL_GROUPS);
		for (DataRow row : dataRows) {
			String group = row.getValue(GROUP);
			// getGroups is rebuilt on each call; contains keeps each group once. Example: items in
			// A, B, A give [All, A, B].
			if (!Utils.isEmpty(group) && !groups.contains(group)) groups.add(group);
		}
		return groups;
	}

	/** The position in getGroups of the group of the item at position; 0 (all) for no group. */
	public int getGroupPositionForItem(int position) {
		// Positions out of range map to 0 rather than throwing.
		if (position < 0 || position >= dataRows.size()) return 0;
		String group = dataRows.get(position).getValue(GROUP);
		if (Utils.isEmpty(group)) return 0;
		// The group comes from the same rows getGroups reads, so indexOf finds it; max keeps the
		// result at 0 or more. Example: [All, A, B], item in B gives 2.
		return Math.max(getGroups().indexOf(group), 0);
	}

	/** The position of the first item of the group; 0 when no item is in it. */
	public int getFirstItemPositionForGroup(String group) {
		for (int i = 0; i < dataRows.size(); i++) {
			// The match is exact, and ALL_GROUPS matches only items whose group is literally
			// "All"; any other miss gives 0, the first item.
			if (dataRows.get(i).getValue(GROUP).equals(group)) return i;
		}
		return 0;
	}
}
