/*
 * Builds a help screen that explains login, inviting friends and, when the configuration lists any
 * check-in services, checking in, and wires buttons and sections to act on those features.
 * onCreate themes each panel, creates the share and optional check-in listeners and hands the
 * share section a runnable that calls the share listener. The profile and invite buttons first
 * check the network, then open either the account screen or the invite screen. Results from
 * screens started with the SHARE or CHECKIN request codes come back through onActivityResult,
 * which passes the chosen account type to the matching listener.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnCheckinClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.BeveledImageButton;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ShareAppSection;

public class RecentActivityHelp extends AbstractFragmentActivity implements OnUserActionSharing {
    public static final String TAG = RecentActivityHelp.class.getName();

    private PreferenceManager prefMan;
    private OnShareClickListener shareClickListener;
    private OnCheckinClickListener checkinClickListener;

    /**
     * Created when the activity is constructed but only dereferences shareClickListener when run,
     * so onCreate must assign that listener before the share section can fire this runnable.
     */
    private Runnable shareRunnable = new Runnable() {
        public void run() {
            shareClickListener.execute();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_activity_help);

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();

        // Read later by InviteButtonRunnable and onActivityResult to check login state.
        prefMan = new PreferenceManager(context);

        configActionBar(getString(R.string.help));

        HeaderTextView useApp = (HeaderTextView) findViewById(R.id.use_app_header);
        useApp.setText(getString(R.string.use_this_app));

        RelativeLayout useThisSection = (RelativeLayout) findViewById(R.id.use_this_app_container);
        ViewBuilder.rowColorNoHighlight(useThisSection, 1, hasBackgroundImage());

        RelativeLayout logInto = (RelativeLayout) findViewById(R.id.login_container);
        logInto.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());

        ImageView logIntoImg = (ImageView) findViewById(R.id.login_icon);
        logIntoImg.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.account_icon, false));

        TextView logIntoTxt = (TextView) findViewById(R.id.login_txt);
        ViewBuilder.bodyText(logIntoTxt, getString(R.string.activity_help_login_text));

        RelativeLayout inviteFriends = (RelativeLayout) findViewById(R.id.invite_container);
        inviteFriends.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());

        ImageView inviteFriendsImg = (ImageView) findViewById(R.id.invite_icon);
        inviteFriendsImg.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.invite_icon, false));

        TextView inviteFriendsTxt = (TextView) findViewById(R.id.invite_txt);
        ViewBuilder.bodyText(inviteFriendsTxt, getString(R.string.activity_help_invite_text));

        LinearLayout buttons = (LinearLayout) findViewById(R.id.button_container);
        buttons.setPadding(0, 0, 0, 0);

        BeveledImageButton myProfileBtn = (BeveledImageButton) findViewById(R.id.my_profile_button);
        // The runnable is what the button runs when pressed; the icon is set after ViewBuilder has
        // configured the button.
        ViewBuilder.button(myProfileBtn, myProfileBtn.getButtonText(), getString(R.string.my_profile), new MyProfileButtonRunnable());
        myProfileBtn.setIcon(R.drawable.account_beveled);

        BeveledImageButton inviteBtn = (BeveledImageButton) findViewById(R.id.invite_button);
        ViewBuilder.button(inviteBtn, inviteBtn.getButtonText(), getString(R.string.invite_friends), new InviteButtonRunnable());
        inviteBtn.setIcon(R.drawable.invite_beveled);

        // The check-in panel is only styled and made clickable when at least one check-in service
        // is configured; otherwise checkinClickListener stays null, and onActivityResult relies on
        // that to ignore CHECKIN results.
        if (confMan.getCheckinServices().size() > 0) {
            RelativeLayout checkin = (RelativeLayout) findViewById(R.id.checkin_container);
            checkin.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
            
            checkinClickListener = new OnCheckinClickListener(this);
            checkin.setOnClickListener(checkinClickListener);

            ImageView checkinImg = (ImageView) findViewById(R.id.checkin_icon);
            checkinImg.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.checkin_icon, false));

            TextView checkinTxt = (TextView) findViewById(R.id.checkin_txt);
            ViewBuilder.bodyText(checkinTxt, getString(R.string.activity_help_checkin_text));
        }

        // Created before section.init below, so shareRunnable has a listener to call as soon as
        // the section can trigger it.
        shareClickListener = new OnShareClickListener(this, confMan.getBandId(), this);
        shareClickListener.setItemTitle(confMan.getAppName());
        shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(""));

        ShareAppSection section = (ShareAppSection) findViewById(R.id.share_app_section);
        section.setParentHasBackgroundImage(hasBackgroundImage());
        section.init(shareRunnable);
    }

    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getMoreBackgroundUrl();
    }

    /**
     * Opens the account screen, or shows a short offline toast instead when Utils reports no
     * network.
     */
    private class MyProfileButtonRunnable implements Runnable {
        public void run() {
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(context, UserAccount.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Chooses where an invite leads: the friend invite screen needs a linked account, so without
     * one the user is sent to the account screen.
     */
    private class InviteButtonRunnable implements Runnable {
        public void run() {
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
            } else {
                Intent intent;

                // Either flag is enough; for example, a user logged in to Facebook only still
                // reaches FriendsInvite.
                if (prefMan.getBooleanPreference("isLoggedInTwitter")
                        || prefMan.getBooleanPreference("isLoggedInFacebook")) {
                    intent = new Intent(RecentActivityHelp.this, FriendsInvite.class);

                } else {
                    intent = new Intent(RecentActivityHelp.this, UserAccount.class);
                }

                startActivity(intent);
            }
        }
    }

    /**
     * Required by OnUserActionSharing; this screen has nothing to update after a share.
     */
    @Override
    public void onItemShared() {
        // do nothing
    }

    /**
     * Routes the account type picked in another screen back to whichever listener started it, by
     * request code; unknown codes fall through and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String checkinService;

        switch (requestCode) {
            case RequestCodes.SHARE:
                // A share result is dropped unless the user is logged in, and also when the extra
                // is missing or empty.
                if (prefMan.isLoggedIn()) {
                    if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
                        String shareType = data.getStringExtra(IntentExtras.get("accountType"));
                            if (!Utils.isEmpty(shareType)) {
                                shareClickListener.socialShare(shareType);
                            }
                    }
                }
                break;

            case RequestCodes.CHECKIN:
                // Null when no check-in services were configured in onCreate, so a CHECKIN result
                // is ignored in that case.
                if (checkinClickListener!=null) {
                    if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
                        checkinService = data.getStringExtra(IntentExtras.get("accountType"));
                        if (!Utils.isEmpty(checkinService)) {
                            checkinClickListener.checkin(checkinService);
                        }
                    }
                }
                break;
        }
    }
}
