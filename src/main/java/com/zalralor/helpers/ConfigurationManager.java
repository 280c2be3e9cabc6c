/*
 * Reads a property-list asset once into a process-wide instance and answers lookups over its
 * top-level keys, building addresses on the content server from them. getConfig opens and parses
 * the asset and keeps the result in a static field. Later getters read values, rows, string lists
 * and colours from that one dictionary. Addresses that start with "/" pass through absolute, which
 * puts the server address in front. Every endpoint getter goes through url, which adds the band id
 * and the device id, computed once. Instance methods assume getConfig has already returned
 * non-null, since it returns null without a context or a readable asset.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.Controllers;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.PropertyListParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's configuration, read once from the asset configuration/config.plist: the content server's address,
 * the band, the tier, tabs, launcher, colours, backgrounds and services. Every get...Url builds the address of
 * one endpoint of the content server: server_url + "/" + endpoint + "?band_id=..&device_id=.." and the
 * arguments given; an argument that is null is left out.
 */
public class ConfigurationManager {
	public static final String TAG = ConfigurationManager.class.getName();

	public static final String CONFIG_ASSET = "configuration/config.plist";

	/** Detail controllers (the targets of moro:// links, favourites and search rows) and the activities that show them. */
	public static final Map<String, String> detailControllersToActivities = new HashMap<String, String>();

	static {
		// Several controllers share one preview section (directory, item and speakers all open
		// ITEMS_PREVIEW), so this map cannot be inverted without losing entries.
		detailControllersToActivities.put(Controllers.DETAIL_DIRECTORY, AppSections.ITEMS_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_DISC, AppSections.DISCOGRAPHY_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_FEATURES, AppSections.FEATURE_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_ITEM, AppSections.ITEMS_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_LOCATIONS, AppSections.LOCATIONS_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_MENUS, AppSections.MENUS_ITEM_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_MUSIC, AppSections.MUSIC_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_NEWS, AppSections.NEWS_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_PHOTO, AppSections.PHOTOS_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_SESSION, AppSections.SESSIONS_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_SPEAKERS, AppSections.ITEMS_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_TOUR, AppSections.TOUR_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_TWITTER, AppSections.TWITTER_PREVIEW);
		detailControllersToActivities.put(Controllers.DETAIL_VIDEO, AppSections.VIDEOS_PREVIEW);
		detailControllersToActivities.put(Controllers.COMMENTS_REPLIES, AppSections.COMMENTS_REPLIES);
		detailControllersToActivities.put(Controllers.MESSAGE_REPLIES, AppSections.MESSAGE_REPLIES);
	}

	/**
	 * Set only after a successful parse; a failed load leaves it null, so a later call reads the
	 * asset again.
	 */
	private static ConfigurationManager instance;

	/**
	 * The application context where the given context has one; it is used for preferences,
	 * resources and the device id.
	 */
	private final Context context;
	private final NSDictionary config;
	private final Hashtable<String, String> controllerToSection = new Hashtable<String, String>();
	private final Hashtable<String, String> sectionToController = new Hashtable<String, String>();
	/**
	 * Filled lazily by getDeviceId under the instance lock; null until the first call.
	 */
	private String deviceId;

	private ConfigurationManager(Context context, NSDictionary config) {
		this.context = context;
		this.config = config;
		// The two arrays are paired by index and the loop stops at the shorter one, so surplus
		// entries are dropped; for a controller listed twice, controllerToSection keeps the
		// section put last.
		String[] controllers = SectionHelper.buildControllerArray();
		String[] sections = SectionHelper.buildActivityArray();
		for (int i = 0; i < controllers.length && i < sections.length; i++) {
			controllerToSection.put(controllers[i], sections[i]);
			// Two sections have two controllers each (UserAccount, MailingList): the first one listed is kept.
			if (!sectionToController.containsKey(sections[i])) sectionToController.put(sections[i], controllers[i]);
		}
	}

	/**
	 * The one configuration, read from the asset on the first call. A null context falls back to the application
	 * context; null when neither is there yet or the asset cannot be read.
	 */
	public static synchronized ConfigurationManager getConfig(Context ctx) {
		// After the first success every call returns the same object and ignores ctx.
		if (instance != null) return instance;
		Context context = ctx != null ? ctx : AppContext.get();
		// Nothing is cached here, so a later call that has a context can still load the
		// configuration.
		if (context == null) return null;
		InputStream is = null;
		try {
			is = context.getAssets().open(CONFIG_ASSET);
			NSObject root = PropertyListParser.parse(is);
			// A root of any other plist type, such as an array, is logged and rejected, and
			// instance stays null.
			if (!(root instanceof NSDictionary)) {
				Logger.loge(TAG, "The configuration is not a dictionary");
				return null;
			}
			Context appContext = context.getApplicationContext();
			instance = new ConfigurationManager(appContext != null ? appContext : context, (NSDictionary) root);
		} catch (Exception e) {
			// Any failure opening or parsing the asset is only logged; the method then returns
			// instance, which is still null on a first load.
			Logger.loge(TAG, StringHelper.build("Unable to read the configuration: ", String.valueOf(e.getMessage())));
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
		return instance;
	}

	//================================================================================
	// VALUES
	//================================================================================

	/** The configuration's top-level value under key as text, "" when absent. */
	public String getValue(String key) {
		return getValue(key, "");
	}

	public String getValue(String key, String defaultValue) {
		NSObject value = config.objectForKey(key);
		// Dictionaries and arrays are not text values, so a key holding one reads as the default;
		// getValue("tabs") is "" even when tabs are configured.
		if (value == null || value instanceof NSDictionary || value instanceof NSArray) return defaultValue;
		return value.toString();
	}

	private boolean getBoolean(String key) {
		String value = getValue(key).trim();
		// An absent key reads as "", which is false; " YES " trims to YES and is true, while "2"
		// is false because only "1" counts among digits.
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value);
	}

	/** The colour under key (#rrggbb or #aarrggbb), or the fallback when absent or not a colour. */
	private int getColor(String key, int fallback) {
		try {
			// An absent key gives "", which parseColor rejects with an exception, so the fallback
			// is used; "#ff0000" gives opaque red 0xFFFF0000.
			return Color.parseColor(getValue(key).trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/** The dictionary under key as a row, its addresses on the content server ("/...") made whole; null when absent. */
	private DataRow getRow(String key) {
		NSObject value = config.objectForKey(key);
		// A missing key and a key holding a non-dictionary both give null; getBandData and
		// getHomeAnimData turn that into an empty row.
		if (!(value instanceof NSDictionary)) return null;
		DataRow row = toRow((NSDictionary) value);
		for (int i = 0; i < row.values.length; i++) row.values[i] = absolute(row.values[i]);
		return row;
	}

	private static DataRow toRow(NSDictionary dict) {
		// Keys and values share an index in the row, in the order allKeys returns them; a null
		// value is stored as "".
		String[] keys = dict.allKeys();
		DataRow row = new DataRow(keys.length);
		for (int i = 0; i < keys.length; i++) {
			NSObject value = dict.objectForKey(keys[i]);
			row.keys[i] = keys[i];
			row.values[i] = value == null ? "" : value.toString();
		}
		return row;
	}

	private ArrayList<String> getStrings(String key) {
		ArrayList<String> list = new ArrayList<String>();
		NSObject value = config.objectForKey(key);
		if (value instanceof NSArray) {
			// Null elements are skipped, so the list can be shorter than the array; a missing or
			// non-array key gives an empty list, never null.
			for (NSObject item : ((NSArray) value).getArray()) {
				if (item != null) list.add(item.toString());
			}
		}
		return list;
	}

	public int getTier() {
		try {
			// The default covers an absent key; a present but non-numeric value such as "pro"
			// reaches the catch and also gives tier 1, which the base activities treat as below 2
			// and lock to portrait.
			return Integer.parseInt(getValue("tier", "1").trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public String getBandId() {
		return getValue("band_id");
	}

	public String getBandName() {
		return getValue("band_name");
	}

	public String getAppName() {
		// Falls back to band_name, which is itself "" when absent.
		return getValue("app_name", getBandName());
	}

	public String getRoadieLink() {
		return absolute(getValue("roadie_link"));
	}

	public String getBaseUrl() {
		return absolute(getValue("base_url"));
	}

	public String getExtrasId() {
		// The default is the text "false", not an empty string.
		return getValue("extras_id", "false");
	}

	public String getHomeGalleryStyle() {
		return getValue("home_gallery_style");
	}

	public String getMailingListCustomMessage() {
		return getValue("mailing_list_message");
	}

	public boolean isMailingList() {
		return getBoolean("mailing_list");
	}

	/** Whether the start-up music plays: the preference Main sets when the music has autoplay tracks (and UserSettings shows). */
	public boolean isMusicAtStartUp() {
		// Reads a stored preference, not the configuration, with a new PreferenceManager on each
		// call.
		return new PreferenceManager(context).getBooleanPreference(PreferenceManager.PREFERENCE_IS_MUSIC_AT_STARTUP);
	}

	/** Settings.Secure.ANDROID_ID, or an id made once and kept in the app's preferences. */
	public synchronized String getDeviceId() {
		// Synchronized on the instance, so concurrent first calls compute and store the id once.
		if (deviceId == null) {
			String id = null;
			try {
				// A lookup failure is only logged and then handled like a missing id.
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				Logger.logd(TAG, "No ANDROID_ID");
			}
			if (id == null || id.length() == 0) {
				SharedPreferences prefs = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
				id = prefs.getString("device_id", "");
				if (id.length() == 0) {
					// A random UUID with its dashes removed is stored with commit, so the same id
					// is found again after a restart; it is used only when ANDROID_ID is null or
					// empty.
					id = UUID.randomUUID().toString().replace("-", "");
					prefs.edit().putString("device_id", id).commit();
				}
			}
			deviceId = id;
		}
		return deviceId;
	}

	public DataRow getBandData() {
		DataRow row = getRow("band");
		return row == null ? new DataRow(0) : row;
	}

	/** The launcher of the pro home, or null when the configuration has none. */
	public DataRow getLauncherData() {
		return getRow("launcher");
	}

	public DataRow getHomeAnimData() {
		DataRow row = getRow("home_anim");
		return row == null ? new DataRow(0) : row;
	}

	/** The tabs in their configured order (kTabController, kTabDisplayName, button_image_url, icon_image_url). */
	public ArrayList<DataRow> getTabData() {
		ArrayList<DataRow> tabs = new ArrayList<DataRow>();
		NSObject value = config.objectForKey("tabs");
		if (value instanceof NSArray) {
			for (NSObject item : ((NSArray) value).getArray()) {
				// Entries that are not dictionaries are skipped, so the result can hold fewer rows
				// than the configured array.
				if (!(item instanceof NSDictionary)) continue;
				DataRow row = toRow((NSDictionary) item);
				for (int i = 0; i < row.keys.length; i++) {
					// Only keys ending in _url are made whole: button_image_url "/b.png" gains the
					// server prefix while kTabDisplayName stays as written.
					if (row.keys[i].endsWith("_url")) row.values[i] = absolute(row.values[i]);
				}
				tabs.add(row);
			}
		}
		return tabs;
	}

	public ArrayList<String> getShareServices() {
		return getStrings("share_services");
	}

	public ArrayList<String> getCheckinServices() {
		return getStrings("checkin_services");
	}

	/** In-app products by the moro:// address they unlock; each holds product, description and price. */
	public Hashtable<String, Hashtable<String, String>> getInAppPurchase() {
		Hashtable<String, Hashtable<String, String>> products = new Hashtable<String, Hashtable<String, String>>();
		NSObject value = config.objectForKey("in_app_purchase");
		if (value instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) value;
			// A product whose value is not a dictionary is skipped, and its null fields are left
			// out of its table.
			for (String url : dict.allKeys()) {
				NSObject item = dict.objectForKey(url);
				if (!(item instanceof NSDictionary)) continue;
				Hashtable<String, String> product = new Hashtable<String, String>();
				for (String key : ((NSDictionary) item).allKeys()) {
					NSObject field = ((NSDictionary) item).objectForKey(key);
					if (field != null) product.put(key, field.toString());
				}
				products.put(url, product);
			}
		}
		return products;
	}

	public Hashtable<String, String> getControllerToSectionMap() {
		// Returns the field itself, so a change by one caller is seen by every later caller; the
		// same holds for the reverse map below.
		return controllerToSection;
	}

	public Hashtable<String, String> getSectionToControllerMap() {
		return sectionToController;
	}

	//================================================================================
	// COLOURS AND RESOURCES
	//================================================================================

	public int getListColorOdd() {
		// Each colour getter passes its own fallback, used when the key is absent or its value is
		// not a colour.
		return getColor("list_color_odd", Color.BLACK);
	}

	public int getListColorEven() {
		return getColor("list_color_even", Color.DKGRAY);
	}

	public int getHeaderColor() {
		return getColor("header_color", Color.BLACK);
	}

	public int getWindowBackground() {
		return getColor("window_background", Color.BLACK);
	}

	public int getNavigationTabColor() {
		return getColor("navigation_tab_color", Color.GRAY);
	}

	public int getListTextColorTitle() {
		return getColor("list_text_color_title", Color.WHITE);
	}

	public int getListTextColorBody() {
		return getColor("list_text_color_body", Color.LTGRAY);
	}

	public int getListTextColorInfo() {
		return getColor("list_text_color_info", Color.LTGRAY);
	}

	/** The string resource named after the display name ("Top Users" → top_users), or -1. */
	public int getSectionTitleResId(String displayName) {
		if (displayName == null) return -1;
		// " Top Users " trims and lower-cases to top_users; only spaces are replaced, so a name
		// with other punctuation may match no resource and give -1.
		return resId(displayName.trim().toLowerCase().replace(' ', '_'), "string");
	}

	/** The drawable that section_icons names for the controller, or -1. */
	public int getSectionIconResId(String controller) {
		NSObject icons = config.objectForKey("section_icons");
		// A null controller, or a configuration without a section_icons dictionary, gives -1
		// before any lookup.
		if (controller == null || !(icons instanceof NSDictionary)) return -1;
		NSObject name = ((NSDictionary) icons).objectForKey(controller);
		return name == null ? -1 : resId(name.toString(), "drawable");
	}

	/** The drawable named after the service ("twitter"), else its large form ("foursquare_large"), else 0. */
	public int getSocialIconResId(String service) {
		if (service == null) return 0;
		int id = resId(service, "drawable");
		// This lookup returns 0 on a miss, unlike the other resource lookups, which return -1.
		if (id < 0) id = resId(StringHelper.build(service, "_large"), "drawable");
		return id < 0 ? 0 : id;
	}

	private int resId(String name, String type) {
		if (name == null || name.length() == 0) return -1;
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		// getIdentifier returns 0 when nothing matches; it is mapped to -1 so callers of resId
		// test id < 0.
		return id == 0 ? -1 : id;
	}

	//================================================================================
	// IMAGES AND BACKGROUNDS
	//================================================================================

	/** The address under key in the backgrounds dictionary, "" when absent. */
	private String getBackground(String key) {
		NSObject backgrounds = config.objectForKey("backgrounds");
		// A missing backgrounds dictionary and a missing key both give an empty address.
		if (!(backgrounds instanceof NSDictionary)) return "";
		NSObject value = ((NSDictionary) backgrounds).objectForKey(key);
		return value == null ? "" : absolute(value.toString());
	}

	public String getLauncherBackgroundUrl() { return getBackground("launcher"); }
	public String getGridBackgroundUrl() { return getBackground("grid"); }
	public String getHeaderLogoUrl() { return getBackground("header_logo"); }
	public String getCategoriesBackgroundUrl() { return getBackground("categories"); }
	public String getCommentsBackgroundUrl() { return getBackground("comments"); }
	public String getEventsBackgroundUrl() { return getBackground("events"); }
	public String getFavoritesBackgroundUrl() { return getBackground("favorites"); }
	public String getLocationsBackgroundUrl() { return getBackground("locations"); }
	public String getMenusBackgroundUrl() { return getBackground("menus"); }
	public String getMoreBackgroundUrl() { return getBackground("more"); }
	public String getMusicBackgroundUrl() { return getBackground("music"); }
	public String getNewsBackgroundUrl() { return getBackground("news"); }
	public String getTipcalcBackgroundUrl() { return getBackground("tipcalc"); }
	public String getTopuserBackgroundUrl() { return getBackground("topuser"); }
	public String getVideosBackgroundUrl() { return getBackground("videos"); }

	public String getApplicationImageUrl(int width, int height) {
		String image = getValue("application_image");
		if (image.length() == 0) return "";
		// "/app.png" at 320 by 480 becomes "<server>/app.png?width=320&height=480"; an address
		// that already holds "?" gets "&" instead.
		return StringHelper.build(absolute(image), image.contains("?") ? "&" : "?", "width=", String.valueOf(width), "&height=", String.valueOf(height));
	}

	//================================================================================
	// CONTENT SERVER
	//================================================================================

	/** The content server's address without a trailing slash. */
	public String getServerUrl() {
		String server = getValue("server_url").trim();
		while (server.endsWith("/")) server = server.substring(0, server.length() - 1);
		return server;
	}

	/** A path starting with "/" is taken as one on the content server. */
	private String absolute(String address) {
		if (address == null) return "";
		// Null becomes ""; full addresses and paths without a leading "/" are returned as given.
		return address.startsWith("/") ? StringHelper.build(getServerUrl(), address) : address;
	}

	/** server/endpoint?band_id=..&device_id=.. followed by the name-value pairs whose value is not null. */
	private String url(String endpoint, String... pairs) {
		StringBuilder sb = new StringBuilder(getServerUrl()).append('/').append(endpoint);
		sb.append("?band_id=").append(encode(getBandId()));
		sb.append("&device_id=").append(encode(getDeviceId()));
		// Arguments are read as name-value pairs, and a trailing name with no value fails the i +
		// 1 < length test; url("news", "page", "2", "category_id", null) gives
		// server/news?band_id=..&device_id=..&page=2 with no category_id.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] == null) continue;
			// Only values are encoded; names are appended as written.
			sb.append('&').append(pairs[i]).append('=').append(encode(pairs[i + 1]));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// Null encodes as empty, so "band_id=" with no value is sent when the configuration
			// lacks band_id.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static String lower(String value) {
		// Keeps null as null, so url drops the pair rather than sending an empty type.
		return value == null ? null : value.toLowerCase();
	}

	public String getBandUrl() { return url("band"); }
	public String getHomePicturesUrl() { return url("homepictures"); }
	public String getCategoriesUrl(String controller) { return url("categories", "controller", controller); }
	public String getNewsUrl(int page, String categoryId) { return url("news", "page", String.valueOf(page), "category_id", categoryId); }
	public String getNewsDetailUrl(String guid) { return url("newsdetail", "guid", guid); }
	public String getMusicUrl(String categoryId, String lock) { return url("music", "category_id", categoryId, "lock", lock); }
	public String getMusicDetailUrl(String id) { return url("musicdetail", "id", id); }
	public String getPlaylistUrl() { return url("playlist"); }
	public String getDiscographyUrl(String categoryId) { return url("discography", "category_id", categoryId); }
	public String getDiscographyDetailUrl(String id) { return url("discographydetail", "id", id); }
	public String getVideosUrl(String categoryId) { return url("videos", "category_id", categoryId); }
	public String getVideosDetailUrl(String id) { return url("videosdetail", "id", id); }
	public String getVideoPlaysUrl(String id) { return url("videoplays", "id", id); }
	public String getPhotosUrl(String categoryId) { return url("photos", "category_id", categoryId); }
	public String getShowPhotosUrl(String showId) { return url("showphotos", "show_id", showId); }
	public String getPostShowUrl(String showId) { return url("postshow", "show_id", showId); }
	public String getToursUrl(String categoryId) { return url("tours", "category_id", categoryId); }
	public String getToursGoingUsersUrl(String id) { return url("toursgoingusers", "id", id); }
	public String getPostGoingUrl(String id) { return url("postgoing", "id", id); }
	public String getLinksUrl(String categoryId) { return url("links", "category_id", categoryId); }
	public String getStoreUrl() { return url("store"); }
	public String getLivestreamChannelUrl() { return url("livestreamchannel"); }
	public String getFeaturesUrl() { return url("features"); }
	public String getFeaturesDetailUrl(String guid) { return url("featuresdetail", "guid", guid); }
	public String getRosterUrl(String categoryId) { return url("roster", "category_id", categoryId); }
	public String getAthleteDetailUrl(String id) { return url("athletedetail", "id", id); }
	public String getExtrasUrl(String id) { return url("extras", "id", id); }
	/** type is the screen's item type code (Items 1, Speakers 5, Directory 6). */
	public String getItemsUrl(int type) { return url("items", "type", String.valueOf(type)); }
	public String getItemsUrl(int type, String categoryId) { return url("items", "type", String.valueOf(type), "category_id", categoryId); }
	public String getItemsDetailUrl(String id) { return url("itemsdetail", "id", id); }
	/** action is list, section (id: the section) or itemDetail (id: the item). */
	public String getMenusUrl(String action, String id) { return url("menus", "action", action, "id", id); }
	public String getLocationsUrl(String lat, String lon, String categoryId) { return url("locations", "lat", lat, "lon", lon, "category_id", categoryId); }
	public String getLocationsGeoUrl(String query) { return url("locationsgeo", "q", query); }
	public String getLocationsDetailUrl(String id) { return url("locationsdetail", "id", id); }
	public String getCheckinLocationsUrl(String serviceType, String limit) { return url("checkinlocations", "service_type", serviceType, "limit", limit); }
	public String getSearchUrl(String query, String type) { return url("search", "q", query, "type", type); }
	public String getTopUsersUrl(String filter) { return url("topusers", "filter", filter); }
	public String getBadgesPreviewUrl(String badgeId) { return url("badgespreview", "id", badgeId); }
	public String getRecentActivityUrl() { return url("recentactivity"); }
	public String getSocialAccountUrl(String userId, String type) { return url("socialaccount", "user_id", userId, "type", type); }
	public String getTwitterAccountUrlByUsername(String username) { return url("twitteraccountbyusername", "username", username); }
	public String getTrackUrl(String src, String id) { return url("track", "src", src, "id", id); }

	/**
	 * n is a page (from 1), or 0 for the whole list; for the fan wall's own list (parent "0") it is the list's sort code
	 * (FanWallListAbstract: -1 nearest, 1 newest), sent as sort: that list is not paged.
	 */
	public String getCommentsUrl(String type, String itemId, String parentId, int n) {
		// sort replaces page only for the fan wall's top-level list; any other type or parent
		// keeps page.
		boolean wall = "fanwall".equalsIgnoreCase(type) && "0".equals(parentId);
		// The wall's nearest sort (-1) is asked for around the device's position.
		boolean nearest = wall && n == -1;
		// lat and lon are null unless nearest, and url drops null values: type "FanWall", parent
		// "0", n -1 gives ...&type=fanwall&item_id=..&parent_id=0&sort=-1&lat=..&lon=.., while n 1
		// gives sort=1 with no position.
		return url("comments", "type", lower(type), "item_id", itemId, "parent_id", parentId, wall ? "sort" : "page", String.valueOf(n),
				"lat", nearest ? String.valueOf(LocationHelper.getLat()) : null, "lon", nearest ? String.valueOf(LocationHelper.getLon()) : null);
	}

	/** The type is lower-cased as the readers of comments lower-case it, so a posted comment is listed. */
	public String getCommentsPostUrl(String type, String itemId, String parentId) {
		return url("commentspost", "type", lower(type), "item_id", itemId, "parent_id", parentId);
	}

	public String getFlagCommentUrl(String id) { return url("flagcomment", "id", id); }
	public String getFavoritesUrl(String action, String itemId) { return url("favorites", "action", action, "id", itemId); }
	/**
	 * The item id is sent under the name guid here, not id.
	 */
	public String getLikeUrl(String action, String itemId, String controller) { return url("like", "action", action, "guid", itemId, "controller", controller); }
	public String getShareUrl() { return url("share"); }
	public String getSharePictureUrl() { return url("sharepicture"); }
	public String getMessagesPostUrl(String userId, String parentId) { return url("messagespost", "user_id", userId, "parent_id", parentId); }
	public String getSubmitEmailUrl() { return url("submitemail"); }
	public String getPushServiceSaveUrl() { return url("pushservicesave"); }
	public String getPushServiceDeleteUrl() { return url("pushservicedelete"); }

	//================================================================================
	// SIGN-IN
	//================================================================================

	public String getCommentsLoginTwitterUrl(String share, String follow) { return url("commentslogintwitter", "share", share, "follow", follow); }
	public String getCommentsLoginResetTwitterUrl() { return url("commentsloginresettwitter"); }
	public String getFacebookLogoutUrl() { return url("facebooklogout"); }
	/**
	 * The endpoint holds a slash and is appended as written, so the address has two path segments
	 * after the server.
	 */
	public String getFacebookLoginUrl() { return url("signin/token", "service", "facebook"); }
	public String getUserProfileUrl(String userId) { return url("userprofile", "user_id", userId); }
	public String getBadgesUrl(String userId) { return url("badges", "user_id", userId); }
	public String getFriendsUrl(String accountType) { return url("friends", "type", accountType); }
	/** GET: the sign-in page, which ends on an address carrying access_token; POST token: sign out. */
	public String getFoursquareLoginUrl() { return url("foursquarelogin"); }
	public String getFoursquareVerifyUrl(String token) { return url("foursquareverify", "token", token); }
	public String getWeiboLoginUrl() { return url("weibologin"); }
	public String getWeiboVerifyUrl(String token) { return url("weiboverify", "token", token); }
	public String getRenrenLoginUrl() { return url("renrenlogin"); }
	/** The token is posted. */
	public String getRenrenVerifyUrl() { return url("renrenverify"); }
}
