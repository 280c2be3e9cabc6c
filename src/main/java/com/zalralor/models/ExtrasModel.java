package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads the "extras" array. An extra (id, title, url) may hold its own extras under "children",
 * to any depth; the model keeps, for every extra id, the list of its children.
 */
@SuppressWarnings("unchecked")
public class ExtrasModel implements Serializable {

	/**
	 * Every model is Serializable and these ids are fixed at 1L, so a change to a saved field
	 * breaks reading older saved copies.
	 */
	private static final long serialVersionUID = 1L;
	public static final String TAG = ExtrasModel.class.getName();

	public static final String EXTRAS = "extras";
	public static final String CHILDREN = "children";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String URL = "url";

	private String[] keys = {ID, TITLE, URL};

	private Hashtable<String, ArrayList<Hashtable<String, String>>> children =
			new Hashtable<String, ArrayList<Hashtable<String, String>>>();

	public ExtrasModel(final String url, final Context context) throws IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(EXTRAS);
		// An "extras" array with no entries fails the load instead of yielding a model with no
		// children.
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		for (PlistProperties dict : dicts) {
			addChildren(dict);
		}
	}

	/** Files the children of the extra under its id, then does the same for each child. */
	private void addChildren(PlistProperties extra) {
		Object value = extra.getProperty(CHILDREN, null);
		// An extra without a "children" array gets no entry at all, so getChildren has no key for
		// it rather than an empty list.
		if (!(value instanceof Vector)) return;

		ArrayList<Hashtable<String, String>> rows = new ArrayList<Hashtable<String, String>>();
		for (Object child : (Vector<Object>) value) {
			if (!(child instanceof PlistProperties)) continue;
			PlistProperties dict = (PlistProperties) child;
			Hashtable<String, String> row = new Hashtable<String, String>();
			for (String key : keys) {
				Object text = dict.getProperty(key, "");
				// Values that are not strings become "", so every row holds id, title and url as
				// strings.
				row.put(key, text instanceof String ? (String) text : "");
			}
			rows.add(row);
			// Recursion comes before the put below, so a child's list is filed before its
			// parent's, depth first.
			addChildren(dict);
		}
		// When two extras share an id, the later one's list replaces the earlier.
		children.put((String) extra.getProperty(ID, ""), rows);
	}

	public Hashtable<String, ArrayList<Hashtable<String, String>>> getChildren() {
		return children;
	}
}
