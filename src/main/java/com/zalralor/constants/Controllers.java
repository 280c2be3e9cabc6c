/*
 * String names of the app's screen controllers. As interface fields they are implicitly public,
 * static and final, which makes them compile-time constants that can serve as switch labels. The
 * entries fall into three groups: CAT_ names for category screens, DETAIL_ names for single-item
 * screens, and unprefixed names for a section's main screen. Several values use a different word
 * than their field, so code that matches a controller name must use the value, not the field name.
 */
package com.zalralor.constants;

/**
 * Holds all the main view controllers names
 *
 */
public interface Controllers {
	String ABOUT = "AboutViewController";
	String ATTENDEES = "AttendeesViewController";
	String BIO = "BioViewController";
	String CAT_ABOUT = "AboutCategoriesViewController";
	String CAT_ATTENDEES = "AttendeesCategoriesViewController";
	String CAT_BIO = "BioCategoriesViewController";
	String CAT_DIRECTORY = "DirectoryCategoriesViewController";
	String CAT_DISCOGRAPHY = "DiscCategoriesViewController";
	String CAT_EXTRAS = "ExtrasCategoriesViewController";
	String CAT_FANWALL = "FanWallCategoriesViewController";
	String CAT_FAVORITES = "FavoritesCategoriesViewController";
	/**
	 * Home screens use the Band prefix, both here and for HOME.
	 */
	String CAT_HOME = "BandCategoriesViewController";
	String CAT_ITEMS = "ItemsCategoriesViewController";
	/**
	 * Links screens resolve to the Profile controllers, both here and for LINKS.
	 */
	String CAT_LINKS = "ProfileCategoriesViewController";
	String CAT_LOCATIONS = "LocationsCategoriesViewController";
	/**
	 * Mailing-list screens resolve to the Feedback controllers, both here and for MAILINGLIST.
	 */
	String CAT_MAILINGLIST = "FeedbackCategoriesViewController";
	String CAT_MENUS = "MenusCategoriesViewController";
	String CAT_MUSIC = "MusicCategoriesViewController";
	String CAT_NEWS = "NewsCategoriesViewController";
	String CAT_PHOTOCARDS = "PhotocardsCategoriesViewController";
	String CAT_PHOTOS = "PhotosCategoriesViewController";
	String CAT_PLAYLISTS = "PlaylistsCategoriesViewController";
	String CAT_SESSIONS = "SessionsCategoriesViewController";
	String CAT_SPEAKERS = "SpeakersCategoriesViewController";
	String CAT_STORE = "StoreCategoriesViewController";
	String CAT_TOPUSERS = "TopUsersCategoriesViewController";
	/**
	 * The tour category uses the Shows prefix, while TOUR and DETAIL_TOUR use TourBus.
	 */
	String CAT_TOUR = "ShowsCategoriesViewController";
	String CAT_USER_ACCOUNT = "AccountCategoriesViewController";
	String CAT_USTREAM = "UstreamCategoriesViewController";
	String CAT_VIDEOS = "VideosCategoriesViewController";
	String COMMENTS_REPLIES = "CommentsRepliesViewController";
	String DETAIL_DIRECTORY = "DirectoryDetailViewController";
	String DETAIL_DISC = "DiscDetailViewController";
	String DETAIL_FEATURES = "FeaturesDetailViewController";
	String DETAIL_ITEM = "ItemDetailViewController";
	String DETAIL_LOCATIONS = "LocationsDetailViewController";
	String DETAIL_MENUS = "MenusDetailViewController";
	String DETAIL_MUSIC = "MusicDetailViewController";
	String DETAIL_NEWS = "NewsDetailViewController";
	/**
	 * Photo detail drops the Detail word: the value is PhotoViewController.
	 */
	String DETAIL_PHOTO = "PhotoViewController";
	String DETAIL_REVIEWS = "ReviewsDetailViewController";
	String DETAIL_SESSION = "SessionsDetailViewController";
	String DETAIL_SPEAKERS = "SpeakersDetailViewController";
	String DETAIL_TOUR = "TourBusDetailViewController";
	String DETAIL_TWITTER = "TwitterDetailViewController";
	String DETAIL_VIDEO = "VideoDetailViewController";
	String DIRECTORY = "DirectoryViewController";
	String DISCOGRAPHY = "DiscViewController";
	String EXTRAS = "ExtrasViewController";
	String FANWALL = "FanWallViewController";
	String FAVORITES = "FavoritesViewController";
	String FEATURES = "FeaturesViewController";
	String FRIENDS = "FriendsViewController";
	String HOME = "BandViewController";
	/**
	 * Ends in View rather than ViewController.
	 */
	String HOMEFEEDBACK = "HomeFeedbackView";
	String ITEMS = "ItemsViewController";
	String LINKS = "ProfileViewController";
	String LIVESTREAM = "LivestreamViewController";
	String LOCATIONS = "LocationsViewController";
	String MAILINGLIST = "FeedbackViewController";
	String MENUS = "MenusViewController";
	String MESSAGE_REPLIES = "MessageRepliesViewController";
	/**
	 * A plain word with no controller suffix, equal in value to AppSections.MORE.
	 */
	String MORE = "More";
	String MR_WEB_CONTROLLER = "MRWebController";
	String MUSIC = "MusicViewController";
	String MY_ACCOUNT = "MyAccountViewController";
	String NEWS = "NewsViewController";
	/**
	 * This value, ROSTER and USER_ACCOUNT carry MR or MRS prefixes that the other values lack.
	 */
	String PHOTOCARDS = "MRPhotocardsViewController";
	String PHOTOS = "PhotosViewController";
	String PLAYLISTS = "PlaylistsViewController";
	String QR_LAUNCH = "QRCodeViewController";
	String ROSTER = "MRSRosterViewController";
	String SESSIONS = "SessionsViewController";
	String SPEAKERS = "SpeakersViewController";
	String STORE = "StoreViewController";
	String TIP_CALC = "TipCalcViewController";
	String TOP_USERS = "TopUsersViewController";
	String TOUR = "TourBusViewController";
	String USER_ACCOUNT = "MRUserViewController";
	String USTREAM = "UstreamViewController";
	String VIDEOS= "VideosViewController";
}
