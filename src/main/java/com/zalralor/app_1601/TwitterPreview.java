/*
 * Shows one news item as a post with its author header, body, avatar and media player, with its
 * comment list below, and wires comment, share, favorite and like actions to it. onCreate reads
 * guid and newsType from the extras, binds the views and asks DataAccess for the item detail, with
 * this activity as the callback. onDataReady posts newsReady, which fills the views and then calls
 * getComments; that loads comments on a worker thread and posts commentsReady or error back
 * through handler. onCreateOptionsMenu creates commentClickListener and prefMan, which newsReady
 * and onActivityResult then use, so the menu must be built before those run.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.NewsModel;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TwitterPreview extends AbstractFragmentListActivity
    implements OnUserActionCommentPost,
        OnUserActionSharing,
        OnUserActionFavorite,
        OnUserActionLiked {


  /**
   * Used as the name prefix for the comment-loading thread.
   */
  public static final String TAG = TwitterPreview.class.getName();

  private ThreadedImageView avatar;

  private OnCommentClickListener commentClickListener;

  /**
   * Cached in onCreate and passed to the row-coloring calls in newsReady.
   */
  private boolean hasCustomBgImage;

  private ImageView rightArrow;

  private LinearLayout bodyWrapper;

  private RelativeLayout headerWrapper;

  private TextView nickname;

  private TextView twitterPost;

  private TextView timeAgo;

  private RelativeLayout progress;

  /**
   * The row for guid taken from dataModel in onDataReady; newsReady reads all of the post's text
   * from it.
   */
  private DataRow item;

  private NewsModel dataModel;

  private MediaPlayerLayout mediaPlayer;

  /**
   * Set once newsReady has first reattached the media player; after that, onResume reattaches it
   * on each resume.
   */
  private boolean initialized;

  private OnAvatarClickListener profileListener;

  private CommentsListAdapter commentsAdapter;

  /**
   * Replaced on the worker thread in getComments; showComments indexes it by list position.
   */
  private List<DataRow> comments = new ArrayList<>();

  private CommentsModel commentsModel;

  private OnShareClickListener shareClickListener;

  /**
   * Kept so that initAvatar can reload the image after a configuration change; it stays null until
   * the item has loaded.
   */
  private  String avatarUrl;

  private String itemTitle;

  private String guid;

  private String newsType;

  /**
   * Assigned only in onCreateOptionsMenu.
   */
  private PreferenceManager prefMan;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.twitter_preview);
    super.initBackground();
    this.hasCustomBgImage = hasBackgroundImage();

    newsType  = extras.getString(IntentExtras.get("newsType"));
    guid      = extras.getString(IntentExtras.get("guid"));

    // onCreateOptionsMenu has the same null check, so the listener is created once and shared by
    // both.
    if (shareClickListener == null){
      shareClickListener = new OnShareClickListener(this, guid, this);
    }

    // <editor-fold defaultstate="collapsed" desc="Init Views">
    ViewBuilder.windowBackground(findViewById(R.id.window_container));
    progress       = (RelativeLayout) findViewById(R.id.progress_component_large);
    headerWrapper  = (RelativeLayout) findViewById(R.id.header_wrapper);
    nickname       = (TextView) findViewById(R.id.nickname);
    twitterPost    = (TextView) findViewById(R.id.body);
    timeAgo        = (TextView) findViewById(R.id.timeago);
    rightArrow     = (ImageView) findViewById(R.id.right_arrow);
    mediaPlayer    = (MediaPlayerLayout)findViewById(R.id.media_player);
    bodyWrapper    = (LinearLayout)findViewById(R.id.body_wrapper);
    avatar         = (ThreadedImageView)findViewById(R.id.avatar);
    // Portrait size; initAvatar switches between this and a smaller landscape size.
    avatar.init(null, null, 72, 72);
    // </editor-fold>

    commentsAdapter = new CommentsListAdapter(context);
    commentsAdapter.setListHasBackground(hasBackgroundImage());
    ViewBuilder.listView(getListView(), commentsAdapter, this);

    configActionBar(getString(R.string.twitter));
    getNews();
  }

  /**
   * The result arrives through onDataReady or onDataError, and both end by hiding the progress
   * view on the handler.
   */
  private void getNews(){
    progress.setVisibility(View.VISIBLE);
    String url = confMan.getNewsDetailUrl(guid);
    DataAccess.getInstance().getData(url, false, AppSections.NEWS, this);
  }

  private void getComments(){
    progress.setVisibility(View.VISIBLE);

    // The network load runs off the calling thread; views are touched only inside the posted
    // runnables.
    ThreadFactory.newThread(new Runnable() {
      @Override
      public void run() {
        String url = confMan.getCommentsUrl(
                newsType.toLowerCase(), guid, "0", 0);
        try {
          // Any exception while building the model, including a null newsType from toLowerCase,
          // posts error instead of commentsReady.
          commentsModel = new CommentsModel(url, TwitterPreview.this);
          comments.clear();
          // The field now points at the model's list, which commentsReady hands to the adapter and
          // showComments reads from.
          comments = commentsModel.getData();
          handler.post(commentsReady);
        }
        catch(Exception e) {
          handler.post(error);
        }
      }
    }, StringHelper.build(TAG, "->", "getComments()")).start();
  }

  @Override
  public void onDataError(Exception e) {
    handler.post(error);
  }

  @Override
  public void onDataReady(Object data) {
    // The data is cast to NewsModel; the item row is then picked out by the guid from the extras.
    dataModel = (NewsModel)data;
    item = dataModel.getData(guid);
    handler.post(newsReady);
  }

  private Runnable commentsReady = new Runnable() {
    @Override
    public void run() {
      commentsAdapter.setItems(comments, newsType);
      progress.setVisibility(View.GONE);
    }
  };

  /**
   * Given to the header row as its click action; profileListener is assigned later in newsReady,
   * before the header can be tapped.
   */
  private Runnable viewTwitterProfile = new Runnable() {
    @Override
    public void run() {
      profileListener.onClick(headerWrapper);
    }
  };

  private Runnable error = new Runnable() {
    @Override
    public void run() {
      progress.setVisibility(View.GONE);
    }
  };

  private Runnable newsReady = new Runnable() {
    @Override
    public void run() {
      // The row's own type replaces the one from the intent extras. An empty value leaves both
      // the type and the comment listener's type unchanged.
      if ( !Utils.isEmpty(item.getValue("type"))){
        newsType  = item.getValue("type");
        commentClickListener.setCommentType(newsType);
      }

      // Stays empty when the row has no pub_date; otherwise it is the posted label, a space and
      // the elapsed time.
      String date = "";

      if (!Utils.isEmpty(item.getValue("pub_date"))) {

        date = StringHelper.build(getString(R.string.posted), " ",
                DateUtil.getTimeElapsed(item.getValue("pub_date")));
      }
      ViewBuilder.rowColorNoHighlight(bodyWrapper, 1, hasCustomBgImage);
      ViewBuilder.rowColorHighlight(headerWrapper, 0, hasCustomBgImage,
          viewTwitterProfile, rightArrow, Arrays.asList(
              new View[]{nickname}));

      String fullPost = item.getValue("fullpost");
      itemTitle = item.getValue("title");
      ViewBuilder.RtlText(ViewBuilder.titleText(nickname, itemTitle));
      ViewBuilder.RtlText(ViewBuilder.infoText(timeAgo, date, true));
      ViewBuilder.RtlText(ViewBuilder.bodyText(twitterPost, fullPost));

      findViewById(R.id.divider_top)
          .setBackgroundDrawable(listDivider);
      findViewById(R.id.divider_bottom)
          .setBackgroundDrawable(listDivider);

      // avatar
      avatarUrl = item.getValue("thumbnail");
      initAvatar();

      // <editor-fold defaultstate="collapsed" desc="Profile Listener">
      profileListener = new OnAvatarClickListener(context, null, itemTitle);
      // </editor-fold>

      progress.setVisibility(View.GONE);

      // Reattaches only on the first load; a second newsReady leaves the player as it is.
      if (!initialized && mediaPlayer != null) {
        mediaPlayer.reattach();
        initialized = true;
      }
      // The share listener gets its title and email body only once the item has loaded.
      shareClickListener.setItemTitle(itemTitle);
      shareClickListener.setMessageBody(
              ShareActionHelper.makeShareEmailBody(itemTitle));
      // Comments are requested only after the item has loaded, so they use the row's type when it
      // has one.
      getComments();

    }
  };

  @Override
  protected void handleConfigurationChange() {
    initAvatar();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (initialized && mediaPlayer != null) {
      mediaPlayer.reattach();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mediaPlayer != null) {
      mediaPlayer.cleanup();
    }
  }

  /**
   * Rebuilds the avatar at the size for the current orientation. Landscape gives 50x50, hides the
   * time label and removes the body's padding; portrait gives 72x72, shows the label and sets a
   * bottom padding of 10.
   */
  private void initAvatar() {
    if (avatar != null) {
      // Clears the avatar's previous content before init runs again.
      avatar.removeAllViews();
    }

    if (Utils.isLandscapeMode(context)) {
      avatar.init(null, null, 50, 50);
      timeAgo.setVisibility(View.GONE);
      twitterPost.setPadding(0, 0, 0, 0);
    }
    else {
      avatar.init(null, null, 72, 72);
      timeAgo.setVisibility(View.VISIBLE);
      twitterPost.setPadding(0, 0, 0, 10);
    }
    avatar.setRoundedCorner(7.0F);

    // Before the item loads avatarUrl is empty, so only the size and corners change.
    if (!Utils.isEmpty(avatarUrl)) {
      avatar.setImageUrl(avatarUrl);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    showComments(position);
  }

  /**
   * Opens the reply screen for the tapped comment with its id and item id and the current
   * newsType.
   */
  private void showComments(final int position){

    Intent intent = new Intent(context, CommentsReplies.class);
    DataRow row = comments.get(position);

    intent.putExtra(IntentExtras.get("comment_type"), newsType);
    intent.putExtra(IntentExtras.get("commentId"), row.getValue("id"));
    intent.putExtra(IntentExtras.get("itemId"), row.getValue("item_id"));
    startActivity(intent);
  }

  @Override
  public void onCommentPostedSuccessfully(final String commentBody) {
    // Reloads the list so that the new comment appears, then passes the comment text to the share
    // listener.
    getComments();
    shareClickListener.execute("comment", commentBody);
  }

  @Override
  protected String getBackgroundImageUrl() {
    return confMan.getNewsBackgroundUrl();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // login requested before commenting
      case RequestCodes.COMMENT:
        // Continues the comment action only if the login screen left the user logged in.
        if (prefMan.isLoggedIn()){
          commentClickListener.execute();
        }
        break;
      // picture picked from the gallery
      case 118:
        if (data != null && data.getData() != null){
          commentClickListener.setUploadPictureUri(
              StringHelper.getRealPathFromURI(data.getData(), this));
        }
        break;
      // login requested before sharing
      case RequestCodes.SHARE:
        // Shares only when the user is logged in and the result carries a non-empty account type.
        if (prefMan.isLoggedIn()
            && data != null
            && data.hasExtra(IntentExtras.get("accountType"))){
          String shareType = data.getStringExtra(IntentExtras.get("accountType"));
          if (!Utils.isEmpty(shareType)){
            shareClickListener.socialShare(shareType);
          }
        }
      default:
        break;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The prefMan that onActivityResult relies on is created here.
    prefMan = new PreferenceManager(context);

    // Sets newsType and guid from the extras again, so the listeners built below use the intent's
    // values. This replaces any type that newsReady took from the row.
    newsType  = extras.getString(IntentExtras.get("newsType"));
    guid      = extras.getString(IntentExtras.get("guid"));

    // Shared by the favorite key and by the favorite and like listeners.
    final String   controller = "TwitterDetailViewController",
                   favKey;

    MoroMenuItem   comment,
                   share,
                   like,
                   favorite;

    Drawable       icon;

    // Clearing first stops repeated calls from adding the items twice.
    menu.clear();
    // <editor-fold defaultstate="collapsed" desc="Comment">
    commentClickListener = new OnCommentClickListener(this, guid, "0", newsType, this);
    comment =  new MoroMenuItem(
        getString(R.string.comment),
        R.drawable.ab_comment_icon,
        commentClickListener);
    menuHelper.addMenuOption(menu, comment);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Share">
    if (shareClickListener == null) {
      shareClickListener = new OnShareClickListener(this, guid, this);
    }
    share = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
    menuHelper.addMenuOption(menu, share);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Favorite">
    favKey =  StringHelper.build("favortie", "_", controller, "_", guid);

    // A stored true value for this guid shows the colored favorite icon; otherwise the plain
    // drawable is used.
    if (prefMan.getBooleanPreference(favKey)) {
      icon = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true);
      favorite = new MoroMenuItem(getString(R.string.favorite),
          icon, new OnFavoriteClickListener(this, guid, controller, this));
    }
    else {
      favorite = new MoroMenuItem(getString(R.string.favorite),
          R.drawable.ab_favorite_icon, new OnFavoriteClickListener(this, guid, controller, this));
    }
    menuHelper.addMenuOption(menu, favorite);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Like">
    OnLikeClickListener likeListener =  new OnLikeClickListener(context, guid, controller, this);
    like = new MoroMenuItem(getString(R.string.like), R.drawable.ab_like_icon, likeListener);

    LikeActionHelper likeActionHelper = new LikeActionHelper(context, guid, controller, likeListener);
    // The like item shows the helper's view instead of the plain icon.
    like.setView(likeActionHelper.getView());

    menuHelper.addMenuOption(menu, like);
    // </editor-fold>

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onItemShared() {
  }

  @Override
  public void onFavoriteSuccess(String serverResponse) {
  }

  @Override
  public void onLikedSuccess(String serverResponse) {
    // A successful like is passed to the share listener as a like action.
    shareClickListener.execute("like");
  }


}
