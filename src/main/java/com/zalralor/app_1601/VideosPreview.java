/*
 * Shows the detail screen for one video. onCreate reads the video guid and initiator from the
 * intent extras, draws a placeholder header and asks DataAccess for the detail data, with this
 * activity as the callback. onDataReady looks the video up in the returned VideosModel and posts
 * either detailsReady or error. detailsReady applies any pending unlock, reads the lock state,
 * fills the header and stats, and builds a comments tab and a description tab. Tapping the header
 * image opens QRLaunch for a locked video and plays any other video. The comment, share, favorite
 * and like menu actions report back through the OnUserAction callbacks, which reuse the shared
 * shareClickListener.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1601.home.AbstractHome;
import com.zalralor.brightcove.BcPlayer;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.VideosModel;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.MoroToast;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView;

public class VideosPreview extends AbstractFragmentTabActivity implements OnUserActionCommentPost, OnUserActionSharing
, OnUserActionFavorite, OnUserActionLiked {

    public static final String TAG = VideosPreview.class.getName();

    /**
     * Holds the header views found in onCreate, and every later header update goes through these
     * cached references.
     */
    private EnhancedMediaViewHolder vh = new EnhancedMediaViewHolder();
    private VideosModel dataModel;
    /**
     * Set in onDataReady and null until data arrives; the click handlers that read it are attached
     * only in detailsReady.
     */
    private DataRow item;
    private RelativeLayout progress;
    private String itemId;
    private String description;
    private String avatarUrl;
    private String buyUrl;
    /**
     * Taken from the intent extras; the value "unlock" makes checkForUnlock unlock a hidden video.
     */
    private String initiator;
    private PreferenceManager prefMan;
    private LockedContentManager lockedMan;
    private OnCommentClickListener commentClickListener;
    private OnShareClickListener shareClickListener;
    /**
     * Passed to the comment listener; nothing in this class reassigns it, so it is always "0"
     * here.
     */
    private String parentId = "0";
    /**
     * Stays 0 until detailsReady assigns it, so the first initAvatar call in onCreate shows the
     * play icon.
     */
    private int lockStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos_preview);
        lockedMan = LockedContentManager.getInstance();
        //the loading graphic
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initTabHost();
        //cache views
        vh.titleWrapper = (RelativeLayout) findViewById(R.id.title_wrapper);
        vh.titleWrapper.setBackgroundDrawable(ThemeManager.getTransparentTitleBackground());
        // The title and gloss stay hidden until detailsReady has real data to show.
        vh.titleWrapper.setVisibility(View.GONE);
        vh.title = (TextView) findViewById(R.id.title);
        vh.mediaImage = (ThreadedImageView) findViewById(R.id.media_image);
        vh.avatarGloss = (ImageView) findViewById(R.id.avatar_gloss);
        vh.avatarGloss.setBackgroundDrawable(getResources().getDrawable(R.drawable.diagonal_gloss));
        vh.avatarGloss.setVisibility(View.GONE);
        vh.statsContainer = (RelativeLayout) findViewById(R.id.stats_container);
        vh.statsContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.stats_background));
        vh.playImage = (ImageView) findViewById(R.id.play_image);
        vh.playImage.setImageDrawable(getResources().getDrawable(R.drawable.stats_play_icon));
        vh.playCountTxt = (TextView) findViewById(R.id.play_count_text);
        vh.likeImage = (ImageView) findViewById(R.id.like_image);
        vh.likeImage.setImageDrawable(getResources().getDrawable(R.drawable.like_icon_gray));
        vh.likeCountTxt = (TextView) findViewById(R.id.like_count_text);
        vh.commentsImage = (ImageView) findViewById(R.id.comments_image);
        vh.commentsImage.setImageDrawable(getResources().getDrawable(R.drawable.comments_icon_gray));
        vh.commentCountTxt = (TextView) findViewById(R.id.comments_count_text);
        //retrieve the video id from the intent
        itemId = extras.getString(IntentExtras.get("guid"));
        initiator = extras.getString(IntentExtras.get("initiator"));

        // Created only when still null, and onCreateOptionsMenu uses the same check, so both paths
        // share one listener and keep the title and body that detailsReady sets on it.
        if(shareClickListener == null) {
            shareClickListener = new OnShareClickListener(this, itemId, this);
        }
        //setup the action bar title
        configActionBar(getString(R.string.video));
        initAvatar();
        // Runs after initAvatar, so a placeholder header is visible while the data loads.
        getVideoDetail();
    }

    private void getVideoDetail() {
        // The spinner stays visible until detailsReady or error hides it.
        progress.setVisibility(View.VISIBLE);
        String url = confMan.getVideosDetailUrl(itemId);
        // The result comes back through onDataReady or onDataError.
        DataAccess.getInstance().getData(url, false, AppSections.VIDEOS_PREVIEW, this);
    }

    private void initAvatar() {
        // initAvatar runs at start, after the details load and on every configuration change, so
        // it resets the image view each time.
        vh.mediaImage.removeAllViews();
        vh.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        vh.mediaImage.setChildImageSize(50, 50);
        // A locked video (state 1) shows the lock icon, any other the play icon.
        vh.mediaImage.setChildImage(lockStatus == 1 ? R.drawable.lock_icon : R.drawable.play_circle_icon);
        // The header height is 225 in portrait and 135 when Utils reports landscape.
        int height = 225;
        if (Utils.isLandscapeMode(context)) {
            height = 135;
        }
        vh.mediaImage.initFillHorizontal(null, null, height);
        // avatarUrl is still null before the details load, so only the icon shows at that point.
        if (!Utils.isEmpty(avatarUrl)) {
            vh.mediaImage.setImageUrl(avatarUrl);
        }
    }

    @Override
    public void onDataReady(Object data) {
        // The cast expects DataAccess to return a VideosModel for the VIDEOS_PREVIEW section.
        dataModel = (VideosModel) data;
        item = dataModel.getVideo(itemId);
        // A response that lacks this guid is handled like a load error: the spinner hides and the
        // header stays empty.
        if (item != null) {
            handler.post(detailsReady);
        } else {
            handler.post(error);
        }
    }

    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    /**
     * Only hides the spinner; no message is shown and the title stays hidden.
     */
    private Runnable error = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };

    private Runnable detailsReady = new Runnable() {
        @Override
        public void run() {
            // Must run before getItemState, so a video that was just unlocked through the "unlock"
            // initiator reads as unlocked.
            checkForUnlock();
            lockStatus = lockedMan.getItemState(item.getValue(R.string.K_GUID),
                    item.getValue(R.string.K_UNLOCK_GROUP_ID), AppSections.VIDEOS,
                    item.getValue(R.string.K_HIDDEN));
            // In state 1, tapping the header opens QRLaunch instead of playing the video.
            if (lockStatus == 1) {
                vh.mediaImage.setChildImage(R.drawable.lock_icon);
                vh.mediaImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchQR();
                    }
                });
            } else {
                vh.mediaImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo();
                    }
                });
            }

            description = item.getValue(R.string.K_DESCRIPTION);
            buyUrl = item.getValue(R.string.K_BUY_URL);
            // Any buy URL that contains "itunes" becomes "", so the description tab's adapter
            // counts zero rows and shows no buy button.
            if (!Utils.isEmpty(buyUrl)) {
                if (buyUrl.indexOf("itunes") > -1) {
                    buyUrl = "";
                }
            }
            // createTabs reads description and buyUrl, so it must come after they are assigned.
            createTabs();
            String videoTitle = item.getValue(R.string.K_TITLE);
            avatarUrl = item.getValue(R.string.K_FULL_SIZE);
            String playCnt = item.getValue(R.string.K_PLAYS);
            String likeCnt = item.getValue(R.string.K_LIKES);
            String commentCnt = item.getValue(R.string.K_TOTAL_COMMENTS);
            // avatarUrl was set just above, so this call loads the full-size image and the lock or
            // play icon that matches lockStatus.
            initAvatar();
            vh.avatarGloss.setVisibility(View.VISIBLE);
            vh.title.setText(videoTitle);
            vh.titleWrapper.setVisibility(View.VISIBLE);
            vh.playCountTxt.setText(playCnt);
            vh.likeCountTxt.setText(likeCnt);
            vh.commentCountTxt.setText(commentCnt);
            // Gives the shared share listener the title used by later share, like and comment
            // posts.
            shareClickListener.setItemTitle(videoTitle);
            shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(videoTitle));

            progress.setVisibility(View.GONE);
        }
    };

    private void createTabs() {
        //start with comments tab
        mTabHost.setCurrentTab(0);
        mTabHost.clearAllTabs();

        Intent intent = new Intent(context, CommentsList.class);
        intent.putExtra(IntentExtras.get("comment_type"), "video");
        intent.putExtra(IntentExtras.get("guid"), itemId);
        // The comments list reports posted comments back through this receiver.
        intent.putExtra(IntentExtras.get("resultReceiver"), new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                String commentBody = resultData.getString(IntentExtras.get("commentBody"));
                // Only a non-empty body together with result code 120 triggers a "comment" share.
                if(!Utils.isEmpty(commentBody) && 120 == resultCode) {
                    shareClickListener.execute("comment", commentBody);
                }
            }
        });
        TabView tabView = new TabView(this);
        String caption = getString(R.string.comments);
        tabView.init(caption, 0);
        mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));

        //now description
        intent = new Intent(context, VideosPreviewDescription.class);
        // An empty description falls back to the title: with no K_DESCRIPTION and the title
        // "Intro", the tab receives "Intro".
        if (item != null) {
            if (Utils.isEmpty(description)) {
                description = item.getValue(R.string.K_TITLE);
            }
        }
        intent.putExtra(IntentExtras.get("description"), description);
        intent.putExtra(IntentExtras.get("buyUrl"), buyUrl);
        tabView = new TabView(this);
        caption = getString(R.string.description);
        tabView.init(caption, 1);
        mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
        // Selecting the comments tab again after both tabs are added makes it the tab shown.
        mTabHost.setCurrentTab(0);
    }

    private void launchQR() {
        Long videoId;
        try {
            // A missing or non-numeric K_ID makes parsing throw, and the tap then does nothing.
            videoId = Long.parseLong(item.getValue(R.string.K_ID));
        } catch (Exception e) {
            return;
        }
        Intent intent = new Intent(context, QRLaunch.class);
        intent.putExtra(IntentExtras.get("id"), videoId);
        startActivity(intent);
    }

    private void playVideo() {
        String bcToken = item.getValue(R.string.K_BC_TOKEN);
        String bcVideoId = item.getValue(R.string.K_BC_VIDEO_ID);
        String url = item.getValue(R.string.K_URL);
        try {
            // A Brightcove token plus a video id take priority over K_URL; the plain URL is tried
            // only when either one is empty.
            if (!Utils.isEmpty(bcToken) && !Utils.isEmpty(bcVideoId)) {
                // When minHoneycomb is true, the Brightcove player is not started and only a long
                // toast is shown.
                if (Versions.minHoneycomb()) {
                    MoroToast.makeText(getString(R.string.brightcove_unsupported), Toast.LENGTH_LONG);
                } else {
                    Intent intent = new Intent(context, BcPlayer.class);
                    // A non-numeric bcVideoId throws here and ends in the generic error toast
                    // below.
                    intent.putExtra(IntentExtras.get("videoId"), Long.parseLong(bcVideoId));
                    intent.putExtra(IntentExtras.get("APIToken"), bcToken);
                    startActivity(intent);
                    // The music pause and the play logging happen only after startActivity has
                    // returned without throwing.
                    pauseMusic();
                    logVideoPlay();
                }
            } else if (!Utils.isEmpty(url)
                    && Utils.isIntentAvailable(context, Intent.ACTION_VIEW, Uri.parse(url))) {

                Intent videoPlayerIntent;
                if (url.contains("youtube")
                        || url.contains("dailymotion")
                        || url.contains("vimeo")
                        || url.contains("ooyala")) {
                    //video site URL, just send it with Intent.ACTION_VIEW
                    videoPlayerIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    //other URL, treat it as a normal video player
                    videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
                    videoPlayerIntent.setDataAndType(Uri.parse(url), "video/*");
                }
                startActivity(videoPlayerIntent);
                pauseMusic();
                logVideoPlay();
            } else {
                MoroToast.makeText(R.string.error_cannot_play_video, Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            MoroToast.makeText(R.string.error_cannot_play_video, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void handleConfigurationChange() {
        initAvatar();
    }

    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        // Rebuilding the tabs recreates the comments tab, and then the new comment is passed to
        // the share listener.
        createTabs();
        shareClickListener.execute("comment");
    }

    private void logVideoPlay() {
        // The play-count GET runs on a new thread and its response is ignored; it reads item,
        // which is loaded whenever playVideo can be reached.
        Thread thread = ThreadFactory.newThread(
                new Runnable() {
                    @Override
                    public void run() {
                        String url = confMan.getVideoPlaysUrl(item.getValue(R.string.K_ID));
                        HttpClient httpClient = HttpClient.getInstance(context);
                        httpClient.makeHttpGetRequestGetString(url);
                    }
                }
                , StringHelper.build(TAG, "->", "logVideoPlay()")
        );
        thread.start();
    }

    private void pauseMusic() {
        //pause current song, if the case
        if (AbstractHome.isMediaStreamerBound()) {
            AbstractHome.getMediaStreamer().pause();
        }
    }

    private void checkForUnlock() {
        // Unlocks only when the screen was opened with the initiator "unlock", a non-empty guid
        // and K_HIDDEN equal to "1".
        if (!Utils.isEmpty(initiator) && initiator.equals("unlock")) {
            if (!Utils.isEmpty(itemId) && item.getValue(R.string.K_HIDDEN).equals("1")) {
                lockedMan.unlockItem(itemId, item.getValue(R.string.K_UNLOCK_GROUP_ID), AppSections.VIDEOS,
                        item.getValue(R.string.K_UNLOCK_METHOD));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // prefMan and commentClickListener are assigned only in this method, and onActivityResult
        // uses both, so the menu must exist before those results arrive.
        prefMan = new PreferenceManager(context);
        itemId = extras.getString(IntentExtras.get("guid"));
        String controller = "VideoDetailViewController";

        // Clearing first keeps repeated calls from adding the same entries twice.
        menu.clear();

        //comment
        commentClickListener = new OnCommentClickListener(this, itemId, parentId, "video", this);
        MoroMenuItem commentItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon,
                commentClickListener);
        menuHelper.addMenuOption(menu, commentItem);

        //share
        if(shareClickListener == null) {
            shareClickListener = new OnShareClickListener(this, itemId, this);
        }
        MoroMenuItem shareItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon,
                shareClickListener);
        menuHelper.addMenuOption(menu, shareItem);

        //favorite
        MoroMenuItem favoriteItem;
        // For example, itemId "42" gives the key "favortie_VideoDetailViewController_42"; when
        // that preference is true, the favorite icon is drawn with the theme color.
        String favKey = StringHelper.build("favortie", "_", controller, "_", itemId);
        if (prefMan.getBooleanPreference(favKey)) {
            Drawable iconD = ThemeManager.getColoredBitmap(R.drawable.favorite_icon, true);
            favoriteItem = new MoroMenuItem(getString(R.string.favorite), iconD,
                    new OnFavoriteClickListener(this, itemId, controller, this));
        } else {
            favoriteItem = new MoroMenuItem(getString(R.string.favorite), R.drawable.ab_favorite_icon,
                    new OnFavoriteClickListener(this, itemId, controller, this));
        }
        menuHelper.addMenuOption(menu, favoriteItem);

        //like
        OnLikeClickListener likeListener = new OnLikeClickListener(context, itemId, controller, this);
        MoroMenuItem likeItem = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);
        LikeActionHelper likeActionHelper = new LikeActionHelper(context, itemId, controller, likeListener);
        // The like entry shows the helper's own view rather than only the icon.
        likeItem.setView(likeActionHelper.getView());
        menuHelper.addMenuOption(menu, likeItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //comment-pick image from camera roll
            case 118: {
                // An image picked for a comment has its real file path handed to the comment
                // listener for upload.
                if (null != data && null != data.getData()) {
                    //get the path to the image, if the case
                    Uri imageUri = data.getData();
                    commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(imageUri, this));
                }
                break;
            }
            case RequestCodes.SHARE: {
                //social-the callback from a social site login
                if (prefMan.isLoggedIn()) {
                    //share on the account type that was returned
                    if (null != data && data.hasExtra(IntentExtras.get("accountType"))) {
                        String socialAccount = data.getStringExtra(IntentExtras.get("accountType"));
                        if (!Utils.isEmpty(socialAccount)) {
                            shareClickListener.socialShare(socialAccount);
                        }
                    }
                }
                break;
            }
            case RequestCodes.COMMENT: {
                // Posting the comment resumes after login only when the user is logged in.
                if (prefMan.isLoggedIn()) {
                    commentClickListener.execute();
                }
                break;
            }
        }
    }

    @Override
    public void onItemShared() {
    }

    @Override
    public void onFavoriteSuccess(String serverResponse) {
    }

    @Override
    public void onLikedSuccess(String serverResponse) {
        // A successful like is also sent through the share listener as a "like" post.
        shareClickListener.execute("like");
    }
}
