/*
 * Builds the model object for one app section from a JSON URL on a background thread, saves it to
 * a cache file named after the section key, and reports the outcome through a listener. The
 * constructor stores the inputs and takes the context from AppContext. run() picks the model class
 * by comparing the type string with AppSections constants and constructs it with the URL and
 * context. It then writes the object through FileSystemAccessor with one retry and finally calls
 * onCacheReady. Any exception goes to onException, which calls onCacheError instead. Both
 * callbacks fire only when a listener was given and submitCallback is true, and they run on this
 * worker thread, not the main thread.
 */
package com.zalralor.cache;

import android.content.Context;

import com.zalralor.constants.AppSections;
import com.zalralor.events.OnNetworkDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.AthleteModel;
import com.zalralor.models.AttendeesModel;
import com.zalralor.models.BadgesModel;
import com.zalralor.models.BadgesPreviewModel;
import com.zalralor.models.CategoriesModel;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DiscographyModel;
import com.zalralor.models.ExtrasModel;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.FeaturesModel;
import com.zalralor.models.FriendsModel;
import com.zalralor.models.GeoLocationsModel;
import com.zalralor.models.HomePhotosModel;
import com.zalralor.models.ItemsModel;
import com.zalralor.models.LinksModel;
import com.zalralor.models.LivestreamModel;
import com.zalralor.models.LocationsModel;
import com.zalralor.models.MenusItemDataModel;
import com.zalralor.models.MenusModel;
import com.zalralor.models.MenusSectionModel;
import com.zalralor.models.MessagesModel;
import com.zalralor.models.MusicModel;
import com.zalralor.models.NewsModel;
import com.zalralor.models.PhotocardsModel;
import com.zalralor.models.PhotosModel;
import com.zalralor.models.PlaylistModel;
import com.zalralor.models.RecentActivityModel;
import com.zalralor.models.StoreModel;
import com.zalralor.models.TopUsersModel;
import com.zalralor.models.TourGoingUsersModel;
import com.zalralor.models.TourModel;
import com.zalralor.models.TourPhotosModel;
import com.zalralor.models.UpdatesModel;
import com.zalralor.models.UserProfileModel;
import com.zalralor.models.UstreamModel;
import com.zalralor.models.VideosModel;

/**
 * Primary thread for pulling data from a network URL into memory and onto disk
 * 
 */
public class DataThreadNetwork extends Thread {

	public static final String TAG = DataThreadNetwork.class.getName();

	private String url;
	private Context context;
	private OnNetworkDataReadyListener callback;
	/**
	 * Section identifier; used as the cache file name and passed back unchanged in both callbacks.
	 */
	private Integer key;
	/**
	 * Stays null until run() matches the type; a type matching no branch leaves it null when it is
	 * written and handed to the callback.
	 */
	private Object dataModel;
	private String type;
	/**
	 * Checked together with a non-null callback, so a caller can pass a listener yet still
	 * suppress both success and error notifications.
	 */
	private boolean submitCallback;
	/**
	 * Opaque value echoed back in both callbacks so the caller can match a result to its request.
	 */
	private Object transactionId;

    /**
     *
     * @param url
     *            the URL that points to JSON
     * @param type
     *            the app section type, which selects the model class
     *            representing the JSON structure
     * @param callback
     *            optional callback
     * @param key
     *            identifier for the app section being pulled in
     */
	public DataThreadNetwork(String url, String type,
			OnNetworkDataReadyListener callback, Integer key,
			boolean submitCallback, Object transactionId) {
		// Thread name joins the class name and section type; a type value of news gives a name
		// ending in "->news", which identifies the section in thread listings.
		super(StringHelper.build(TAG, "->", type));
		this.url = url;
		this.context = AppContext.get();
		this.type = type;
		this.callback = callback;
		this.key = key;
		this.submitCallback = submitCallback;
		this.transactionId = transactionId;
	}

	@Override
	public void run() {
		try {
			// Several types share one model class, for example both news types build a NewsModel.
			// Because type.equals is called, a null type throws NullPointerException here, which
			// the generic catch sends to onCacheError.
			if (type.equals(AppSections.BADGES))
				dataModel = new BadgesModel(url, context);

			else if (type.equals(AppSections.BADGES_PREVIEW))
				dataModel = new BadgesPreviewModel(url, context);

			else if (type.equals(AppSections.NEWS)
					|| type.equals(AppSections.NEWS_PREVIEW))
				dataModel = new NewsModel(url, context);

			else if (type.equals(AppSections.FAN_WALL)
					|| type.equals(AppSections.COMMENTS))
				dataModel = new CommentsModel(url, context);

			else if (type.equals(AppSections.DISCOGRAPHY)
					|| type.equals(AppSections.DISCOGRAPHY_PREVIEW))
				dataModel = new DiscographyModel(url, context);

			else if (type.equals(AppSections.PHOTOS))
				dataModel = new PhotosModel(url, context);

			else if (type.equals(AppSections.PHOTOCARDS))
				dataModel = new PhotocardsModel(url, context);

			else if (type.equals(AppSections.MUSIC)
					|| type.equals(AppSections.MUSIC_PREVIEW))
				dataModel = new MusicModel(url, context);

			else if (type.equals(AppSections.HOME))
				dataModel = new HomePhotosModel(url, context);

			else if (type.equals(AppSections.STORE))
				dataModel = new StoreModel(url, context);

			else if (type.equals(AppSections.ROSTER)
					|| type.equals(AppSections.ATHLETE_PROFILE))
				dataModel = new AthleteModel(url, context);

			else if (type.equals(AppSections.ATTENDEES))
				dataModel = new AttendeesModel(url, context);

			else if (type.equals(AppSections.ITEMS)
					|| type.equals(AppSections.ITEMS_PREVIEW))
				dataModel = new ItemsModel(url, context);

			else if (type.equals(AppSections.EXTRAS))
				dataModel = new ExtrasModel(url, context);

			else if (type.equals(AppSections.LINKS))
				dataModel = new LinksModel(url, context);

			else if (type.equals(AppSections.USTREAM))
				dataModel = new UstreamModel(url, context);

			else if (type.equals(AppSections.LIVESTREAM))
				dataModel = new LivestreamModel(url, context);

			else if (type.equals(AppSections.CATEGORIES))
				dataModel = new CategoriesModel(url, context);

			else if (type.equals(AppSections.PLAYLIST))
				dataModel = new PlaylistModel(url, context);

			else if (type.equals(AppSections.FAVORITES))
				dataModel = new FavoritesModel(url, context);

			else if (type.equals(AppSections.LOCATIONS)
					|| type.equals(AppSections.LOCATIONS_PREVIEW))
				dataModel = new LocationsModel(url, context);

			else if (type.equals(AppSections.GEO_LOCATIONS))
				dataModel = new GeoLocationsModel(url, context);

			else if (type.equals(AppSections.MENUS))
				dataModel = new MenusModel(url, context);

			else if (type.equals(AppSections.MENUS_SECTION))
				dataModel = new MenusSectionModel(url, context);

			else if (type.equals(AppSections.MENUS_ITEM_PREVIEW))
				dataModel = new MenusItemDataModel(url, context);

			else if (type.equals(AppSections.USER_PROFILE)
					|| type.equals(AppSections.USER_ACCOUNT))
				dataModel = new UserProfileModel(url, context);

			else if (type.equals(AppSections.FRIENDS))
				dataModel = new FriendsModel(url, context);

			else if (type.equals(AppSections.FEATURES)
					|| type.equals(AppSections.FEATURE_PREVIEW))
				dataModel = new FeaturesModel(url, context);

			else if (type.equals(AppSections.MESSAGES))
				dataModel = new MessagesModel(url, context);

			else if (type.equals(AppSections.RECENT_ACTIVITY))
				dataModel = new RecentActivityModel(url, context);

			else if (type.equals(AppSections.TOP_USERS))
				dataModel = new TopUsersModel(url, context);

			else if (type.equals(AppSections.SESSIONS)
					|| type.equals(AppSections.TOUR)
					|| type.equals(AppSections.TOUR_PREVIEW))
				dataModel = new TourModel(url, context);

			else if (type.equals(AppSections.TOUR_GOING_USERS))
				dataModel = new TourGoingUsersModel(url, context);

			else if (type.equals(AppSections.TOUR_PHOTOS))
				dataModel = new TourPhotosModel(url, context);

			else if (type.equals(AppSections.UPDATES))
				dataModel = new UpdatesModel(url, context);

			else if (type.equals(AppSections.VIDEOS)
					|| type.equals(AppSections.VIDEOS_PREVIEW))
				dataModel = new VideosModel(url, context);

			// The file is named by the key, not the URL; key 7 gives the file name "7", and a null
			// key gives "null".
			String filename = String.valueOf(key);
			FileSystemAccessor files = FileSystemAccessor.getInstance();
			// Exactly one retry is made. If both writes fail, the failure is only logged and the
			// callback below still receives the in-memory model.
			boolean success = files.putObjectToFile(context, filename, dataModel);
			if (!success){
				Logger.loge(TAG, StringHelper.build("FAILURE PUT TO DISK. retrying for type -> ", dataModel.toString()));
				success = files.putObjectToFile(context, filename, dataModel);
				if (!success){
					Logger.loge(TAG, StringHelper.build("aborting for type -> ", dataModel.toString()));
				}
			}
			// FINALLY callback to signify completion
			if (callback != null && submitCallback) {
				// Reached after the disk write whether or not it succeeded, so the listener cannot
				// tell from this call that the cache file exists.
				callback.onCacheReady(dataModel, key, url, type, transactionId);
			}

		} catch (ClassCastException e) {
			// The ClassCastException handler must come before the generic Exception handler; it
			// adds the section type to the log and then takes the same error path.
			Logger.loge(TAG, StringHelper.build("CLASS CAST EXCEPTION for type->", type, " : ",  e.getMessage()));
			onException(e);

		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
			onException(e);
		}
	}

    /**
     * Use the OnNetworkDataReadyListener abstraction for exception handling
     */
	private void onException(Exception e) {
		// Uses the same gate as the success path, so a caller that suppressed success
		// notifications also receives no error.
		if (callback != null && submitCallback) {
			callback.onCacheError(e, key, url, type, transactionId);
		}
	}

}
