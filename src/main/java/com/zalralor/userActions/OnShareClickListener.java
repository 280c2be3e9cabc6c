/*
 * Offers the user a chooser dialog and carries out the chosen save or share action for one item.
 * When save is enabled and the type isn't "like", a save-or-share chooser comes first; otherwise
 * the sharing-type chooser lists email, messaging, configured social services, calendar and
 * contacts. An image at imageUrl is written to external storage as PNG on a worker thread and then
 * handed to the MediaScannerConnection. When the scan completes, either a saved toast shows or, if
 * isSaveForShare is set, the sharing chooser reopens so the share can use the saved path. Progress
 * dialogs are kept in a map by id so handler callbacks can dismiss them later.
 */
package com.zalralor.userActions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.DialogOptionsListAdapter;
import com.zalralor.app_1601.FacebookLogin;
import com.zalralor.app_1601.RenrenLogin;
import com.zalralor.app_1601.SocialAccounts;
import com.zalralor.app_1601.WeiboLogin;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OnShareClickListener extends MoroActionListener implements MediaScannerConnection.MediaScannerConnectionClient {

    public static final String TAG = OnShareClickListener.class.getName();

    /**
     * PNG is lossless, so the quality value of 100 passed to compress in saveImage has no effect
     * on the output.
     */
    private static final Bitmap.CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    /**
     * Each createDialog call replaces the entry for its id, so dismissDialog only closes the most
     * recently created dialog of that id. Entries are never removed.
     */
    private Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();
    private DialogOptionsListAdapter optionsListAdapter;
    private String shareTitle;
    private String itemId;
    private String imageUrl;
    private String savedImagePath;
    private String itemTitle;
    private String serverResponse;
    /**
     * "like" skips the save-or-share chooser in determineAction, and "comment" makes email and
     * messaging build their body from shareTitle instead of messageBody.
     */
    private String shareType = "item";
    private String messageBody;
    private MediaScannerConnection mediaScannerConnection;
    private DataRow additionalItem;

    private boolean addSave;
    private boolean addCalendar;
    private boolean addContact;
    private boolean emailOnly;
    private boolean socialOnly;
    /**
     * True while an image is being saved so that it can be shared. It picks the progress dialog
     * and the error message, and it is cleared only after a successful scan in onScanCompleted.
     */
    private boolean isSaveForShare = false;

    private static final int DIALOG_SHARING             = 1;
    private static final int DIALOG_CHOOSE_SHARING_TYPE = 2;
    private static final int DIALOG_CHOOSE_SAVE_OR_SHARE= 3;
    private static final int DIALOG_SAVING              = 4;
    private static final int DIALOG_SCANNING            = 5;
    private static final int DIALOG_APPENDING_IMAGE     = 6;
    private static final int DIALOG_POSTING = 7;

    public static final int SHARING_OPTION_SAVE = 0;
    public static final int SHARING_OPTION_SHARE = 1;

    /**
     * The scanner connection gets this object as its client, so the scan callbacks below drive the
     * end of every save. No callback is set, so a successful share only shows a toast.
     */
    public OnShareClickListener(Context context, String itemId) {
        super(context);
        mediaScannerConnection = new MediaScannerConnection(context, this);
        this.itemId = itemId;
    }

    /**
     * The callback is cast to OnUserActionSharing in the shared runnable and told when a social
     * share succeeds.
     */
    public OnShareClickListener(Context context, String itemId, OnUserActionSharing callback) {
        super(context);
        mediaScannerConnection = new MediaScannerConnection(context, this);
        this.callback = callback;
        this.itemId = itemId;
    }

    /**
     * Unlike execute(String), this overload skips the network check and always uses the "item"
     * type.
     */
    @Override
    public void execute() {
        execute("item", itemTitle);
    }

    /**
     * When offline, only a toast is shown and no dialog opens.
     */
    public void execute(String type) {
        if(!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
        } else {
            execute(type, itemTitle);
        }
    }

    public void execute(String type, String title) {
        shareTitle = title;
        shareType = type;
        determineAction();
    }

    /**
     * For example, addSave true with type "like" goes straight to the sharing-type chooser, while
     * addSave true with type "item" shows Save/Share first.
     */
    public void determineAction() {
        if(isAddSave() && !"like".equals(shareType)) {
            createDialog(DIALOG_CHOOSE_SAVE_OR_SHARE).show();
        } else {
            createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * A non-empty path here makes the click listener skip the pre-save and share this file
     * directly.
     */
    public void setSavedImagePath(String savedImagePath) {
        this.savedImagePath = savedImagePath;
    }

    public void setAdditionalItem(DataRow item) {
        additionalItem = item;
    }

    public void setAddSave(boolean saveOption) {
        addSave = saveOption;
    }

    public boolean isAddSave() {
        return addSave;
    }

    /**
     * With emailOnly set, only the email option is listed, unless socialOnly is also set, in which
     * case the list is empty.
     */
    public void setEmailOnly(boolean sharingOption) {
        emailOnly = sharingOption;
    }

    public boolean isEmailOnly() {
        return emailOnly;
    }

    /**
     * With socialOnly set, email and messaging are left out and the social services, plus calendar
     * and contacts if enabled, remain.
     */
    public void setSocialOnly(boolean sharingOption) {
        socialOnly = sharingOption;
    }

    public boolean isSocialOnly() {
        return socialOnly;
    }

    public void setAddContact(boolean sharingOption) {
        addContact = sharingOption;
    }

    public boolean isAddContact() {
        return addContact;
    }

    public void setAddCalendar(boolean sharingOption) {
        addCalendar = sharingOption;
    }

    public boolean isAddCalendar() {
        return addCalendar;
    }


    /* Dialog Methods ******************************************************************************* */

    public Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_CHOOSE_SHARING_TYPE: {
            // The field is overwritten here because the click listener reads optionsListAdapter to
            // map a tapped index back to its option. It must therefore belong to the chooser
            // currently on screen.
            optionsListAdapter = new DialogOptionsListAdapter(context);
            ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
            if(!isSocialOnly()) {
                options.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(context.getString(R.string.email)), R.drawable.ab_sub_mail));
            }
            if(!isEmailOnly()) {
                if(!isSocialOnly()) {
                    options.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(context.getString(R.string.messaging)), R.drawable.ab_sub_message));
                }
                // Each service's caption is the configured name exactly as given, so the click
                // listener can match it with contains. The icon is looked up by the lowercased
                // name.
                for ( String shareService:confMan.getShareServices() ) {
                    options.add(optionsListAdapter.new OptionItem(shareService, confMan.getSocialIconResId(shareService.toLowerCase())));
                }
                if(isAddCalendar()) {
                    options.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(context.getString(R.string.calendar)), R.drawable.ab_sub_calendar));
                }
                if(isAddContact()) {
                    options.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(context.getString(R.string.contacts)), R.drawable.ab_sub_contacts));
                }
            }
            int dialogTitle = R.string.share;
            optionsListAdapter.setItems(options);
            // Passing -1 preselects nothing, and a tap fires OnShareItemClickListener at once with
            // the tapped index.
            dialog = new AlertDialog.Builder(context)
            .setTitle(dialogTitle)
            .setSingleChoiceItems(optionsListAdapter, -1, new OnShareItemClickListener())
            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .create();
        }
        break;
        case DIALOG_CHOOSE_SAVE_OR_SHARE: {
            optionsListAdapter = new DialogOptionsListAdapter(context);
            ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
            // Save is added at index 0 and Share at index 1, matching SHARING_OPTION_SAVE and
            // SHARING_OPTION_SHARE, which the save-or-share listener compares against.
            options.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(context.getString(R.string.save)), R.drawable.ab_sub_save));
            options.add(optionsListAdapter.new OptionItem(StringHelper.capitalize(context.getString(R.string.share)), R.drawable.ab_sub_share));
            optionsListAdapter.setItems(options);
            dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.save_or_share)
            .setSingleChoiceItems(optionsListAdapter, -1, new OnShareSaveItemClickListener())
            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .create();
        }
        break;
        case DIALOG_SAVING:
            dialog = createProgressDialog(R.string.saving, false);
            break;
        case DIALOG_SHARING:
            dialog = createProgressDialog(R.string.sharing, false);
            break;
        case DIALOG_SCANNING:
            dialog = createProgressDialog(R.string.scanning, false);
            break;
        case DIALOG_APPENDING_IMAGE:
            // This is the only progress dialog the user can cancel. Cancelling it does not stop
            // the worker thread, which still reaches the scanner callbacks.
            dialog = createProgressDialog(R.string.loading, true);
            break;
        case DIALOG_POSTING:
            dialog = createProgressDialog(R.string.posting, false);
            break;
        default:
            break;
        }
        dialogs.put(id, dialog);
        return dialog;
    }

    /**
     * Creates an indeterminate spinner. The cancellable flag decides whether the back button can
     * close it.
     */
    private ProgressDialog createProgressDialog(int textResId, boolean cancellable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(textResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancellable);
        return dialog;
    }

    /**
     * Does nothing if no dialog was recorded for the id.
     */
    private void dismissDialog(int dialogId) {
        Dialog d = dialogs.get(dialogId);
        if ( d != null ) {
            d.dismiss();
        }
    }


    /* Saving, Posting, and Share Methods ******************************************************************************* */

    private void saveImage() {
        // The dialog shown here must match the one onSaveFailed and onScanCompleted dismiss, and
        // both choose it by the same flag.
        if(isSaveForShare) {
            createDialog(DIALOG_APPENDING_IMAGE).show();
        } else {
            createDialog(DIALOG_SAVING).show();
        }

        new Thread(StringHelper.build(TAG, "->", "saveImage()")){
            public void run() {
                try {
                    Date date = new Date() ;
                    // The pattern yields a 14-digit name down to the second, so two saves within
                    // the same second get the same file name.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The folder is named after confMan.getBandName(), which is also the name the
                    // success toast reports.
                    String filepath = StringHelper.build(Environment.getExternalStorageDirectory().toString(), "/", confMan.getBandName(), "/");
                    String filename = StringHelper.build(sdf.format(date), ".png");
                    String fullfilepath = StringHelper.build(filepath, filename);
                    if(Utils.ensureFileExists(fullfilepath)) {
                        OutputStream outstream = new FileOutputStream(fullfilepath);
                        // If the cache returns null, the compress call throws a
                        // NullPointerException, which the catch below turns into the save-failed
                        // path.
                        Bitmap bitmap = ImageAccess.getInstance().getImage(imageUrl, context);
                        boolean success = bitmap.compress(SAVED_IMAGE_COMPRESS_FORMAT, 100, outstream);
                        // The stream is closed before the scanner connects, so the file is
                        // complete when it is scanned.
                        outstream.close();
                        if(success) {
                            // The path is stored before connect() because onMediaScannerConnected
                            // scans whatever savedImagePath holds.
                            savedImagePath = fullfilepath;
                            mediaScannerConnection.connect();
                        } else {
                            saveImageFailed();
                        }
                    } else {
                        saveImageFailed();
                    }
                } catch (Exception e) {
                    // Any exception on the worker ends in the same failure toast and dialog
                    // dismissal.
                    saveImageFailed();
                }
            }
        }.start();
    }

    /**
     * Matches four service names case-insensitively. A logged-in service shows the sharing dialog,
     * shares on a worker thread and posts shared. Otherwise it starts that service's login screen
     * for RequestCodes.SHARE, which needs context to be an Activity. Any other name does nothing.
     */
    public void socialShare(String selectedSharingOption) {
        if(selectedSharingOption.equalsIgnoreCase("twitter")) {
            // Twitter and Facebook check a boolean preference, while Weibo and Renren check a
            // stored token together with its expiry through isLoggedIn.
            if (prefMan.getBooleanPreference("isLoggedInTwitter")) {
                createDialog(DIALOG_SHARING).show();
                new Thread(StringHelper.build(TAG, "->", "share()")) {
                    public void run() {
                        // The response goes into a field that shared reads later on the handler
                        // thread.
                        serverResponse = ShareActionHelper.shareSocial("twitter", shareType, shareTitle, itemId,  savedImagePath);
                        handler.post(shared);
                    }
                }.start();
            } else {
                // Twitter login goes through the SocialAccounts screen, with the account type
                // passed as an extra.
                Intent intentsocialAccounts=new Intent(context,SocialAccounts.class);
                intentsocialAccounts.putExtra(IntentExtras.get("accountType"), "twitter");
                ((Activity) context).startActivityForResult(intentsocialAccounts, RequestCodes.SHARE);
            }
        } else if(selectedSharingOption.equalsIgnoreCase("facebook")) {
            if (prefMan.getBooleanPreference("isLoggedInFacebook")) {
                createDialog(DIALOG_SHARING).show();
                new Thread(StringHelper.build(TAG, "->", "share()")) {
                    public void run() {
                        serverResponse = ShareActionHelper.shareSocial("facebook", shareType, shareTitle, itemId,  savedImagePath);
                        handler.post(shared);
                    }
                }.start();
            } else {
                Intent intentsocialAccounts=new Intent(context,FacebookLogin.class);
                intentsocialAccounts.putExtra(IntentExtras.get("accountType"), "facebook");
                ((Activity) context).startActivityForResult(intentsocialAccounts, RequestCodes.SHARE);
            }
        } else if(selectedSharingOption.equalsIgnoreCase("weibo")) {
            if (prefMan.isLoggedIn("weibo_token", "weibo_exp")) {
                createDialog(DIALOG_SHARING).show();
                new Thread(StringHelper.build(TAG, "->", "share()")) {
                    public void run() {
                        serverResponse = ShareActionHelper.shareSocial("weibo", shareType, shareTitle, itemId,  savedImagePath);
                        handler.post(shared);
                    }
                }.start();
            } else {
                Intent intentsocialAccounts=new Intent(context,WeiboLogin.class);
                intentsocialAccounts.putExtra(IntentExtras.get("accountType"), "weibo");
                ((Activity) context).startActivityForResult(intentsocialAccounts, RequestCodes.SHARE);
            }
        } else if(selectedSharingOption.equalsIgnoreCase("renren")) {
            if (prefMan.isLoggedIn("renren_token", "renren_exp")) {
                createDialog(DIALOG_SHARING).show();
                new Thread(StringHelper.build(TAG, "->", "share()")) {
                    public void run() {
                        serverResponse = ShareActionHelper.shareSocial("renren", shareType, shareTitle, itemId,  savedImagePath);
                        handler.post(shared);
                    }
                }.start();
            }
            else {
                Intent intentsocialAccounts=new Intent(context,RenrenLogin.class);
                intentsocialAccounts.putExtra(IntentExtras.get("accountType"), "renren");
                ((Activity) context).startActivityForResult(intentsocialAccounts, RequestCodes.SHARE);
            }
        }

    }

    /**
     * Runs on the handler after any social share: it closes the sharing dialog and, when the
     * server answered "true", notifies the callback and shows the shared toast.
     */
    private Runnable shared = new Runnable() {
        @Override
        public void run() {
            dismissDialog(DIALOG_SHARING);
            if (!"true".equals(serverResponse)) {
                MoroToast.makeText(R.string.error_could_not_share, Toast.LENGTH_SHORT);
                return;
            }
            if (callback != null) {
                ((OnUserActionSharing) callback).onItemShared();
            }
            MoroToast.makeText(R.string.shared, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Reopens the sharing chooser after a save-for-share. savedImagePath is now set, so choosing a
     * service or email this time shares straight away instead of saving again.
     */
    private Runnable chooseShare = new Runnable() {
        @Override
        public void run() {
            createDialog(DIALOG_CHOOSE_SHARING_TYPE).show();
        }
    };

    /**
     * Called from the worker thread, so the dialog dismissal and toast are posted to the handler.
     */
    private void saveImageFailed() {
        handler.post(new Runnable() {
            public void run() {
                onSaveFailed(R.string.error_save_failed_sdcard);
            }
        });
    }

    private void onSaveFailed(int errorMessageResId) {
        // Dismiss the same progress dialog that saveImage() showed
        if (!isSaveForShare) {
            dismissDialog(DIALOG_SAVING);
        } else {
            dismissDialog(DIALOG_APPENDING_IMAGE);
        }
        MoroToast.makeText(errorMessageResId, Toast.LENGTH_SHORT);
    }

    /**
     * Reads additionalItem, so it must be set before the calendar option is picked. The title
     * joins city and state with a space, and the location joins venue and address the same way.
     */
    private void makeCalendarEvent() {
        ShareActionHelper.createCalendarEvent(StringHelper.build(additionalItem.getValue("city"), " ", additionalItem.getValue("state")),
                additionalItem.getValue("body"),
                StringHelper.build(additionalItem.getValue("venue"), " ", additionalItem.getValue("address")),
                additionalItem.getValue("timestamp"),
                additionalItem.getValue("end"));
    }

    private void addContactEvent() {
        // Uses the additionalItem's name and phone. It is only reached when isAddContact() is
        // true.
        ShareActionHelper.createContactEvent(additionalItem.getValue("name"), additionalItem.getValue("phone"));
    }

    private class OnShareItemClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog_, int whichButton) {
            // whichButton is the tapped row's index in the adapter list.
            DialogOptionsListAdapter.OptionItem option = (DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(whichButton);
            String caption = option.caption;
            // Service captions are compared case-sensitively here, while the email, messaging,
            // contacts and calendar captions are compared ignoring case.
            if(confMan.getShareServices().contains(caption)) {
                // The image is saved first only when there is an image URL and no saved copy yet.
                // saveImage() runs on a background thread and shows the chooser again once the
                // copy is saved, so the service is picked again and shares with the image.
                if(!Utils.isEmpty(imageUrl) && Utils.isEmpty(savedImagePath)) {
                    isSaveForShare = true;
                    saveImage();
                } else {
                    socialShare(caption);
                }
            } else if(caption.equalsIgnoreCase(context.getString(R.string.email))) {
                // Same pre-save as for social services; email is sent once the saved copy exists.
                if(!Utils.isEmpty(imageUrl) && Utils.isEmpty(savedImagePath)) {
                    isSaveForShare = true;
                    saveImage();
                } else if("comment".equals(shareType)) {
                    ShareActionHelper.email(ShareActionHelper.makeShareCommentEmailBody(shareTitle), savedImagePath);
                } else {
                    ShareActionHelper.email(messageBody, savedImagePath);
                }
            } else if(caption.equalsIgnoreCase(context.getString(R.string.messaging))) {
                // Same pre-save as for email; the message is sent once the saved copy exists.
                if(!Utils.isEmpty(imageUrl) && Utils.isEmpty(savedImagePath)) {
                    isSaveForShare = true;
                    saveImage();
                } else if("comment".equals(shareType)) {
                    ShareActionHelper.sms(ShareActionHelper.makeShareCommentEmailBody(shareTitle), savedImagePath);
                } else {
                    ShareActionHelper.sms(messageBody, savedImagePath);
                }
            } else if(caption.equalsIgnoreCase(context.getString(R.string.contacts)) && isAddContact()) {
                addContactEvent();
            } else if(caption.equalsIgnoreCase(context.getString(R.string.calendar))) {
                makeCalendarEvent();
            }
            // The chooser closes after every choice, including when a save has just started.
            dialog_.dismiss();
        }

    }
    private class OnShareSaveItemClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog_, int whichButton) {
            // Any index other than Share, which in practice is Save at 0, does a plain save. Both
            // choices go through saveImage.
            if(whichButton == SHARING_OPTION_SHARE) {
                isSaveForShare = true;
            }
            saveImage();
            dialog_.dismiss();
        }

    }

    /* MediaScannerConnection IMPLEMENTATION ******************************************************************************* */

    @Override
    public void onMediaScannerConnected() {
        // Runs once the connection opens and scans the file written in saveImage, passing no MIME
        // type.
        mediaScannerConnection.scanFile(savedImagePath, null);
    }

    @Override
    public void onScanCompleted(String path, final Uri uri) {
        // Disconnects right away, and each later save connects again in saveImage.
        mediaScannerConnection.disconnect();
        // The scanner calls back on its own thread, so the dialogs, toasts and flag are handled
        // on the handler's thread.
        handler.post(new Runnable() {
            public void run() {
                // A null uri means the scan failed, and the error text depends on whether the save
                // was for sharing.
                if(uri == null) {
                    if(isSaveForShare) {
                        onSaveFailed(R.string.error_append_failed);
                    } else {
                        onSaveFailed(R.string.error_save_failed);
                    }
                } else {
                    if(isSaveForShare) {
                        dismissDialog(DIALOG_APPENDING_IMAGE);
                        // chooseShare is posted rather than run inline, so the flag is already
                        // false when the chooser reappears.
                        handler.post(chooseShare);
                        isSaveForShare = false;
                    } else {
                        // The toast names the same folder, confMan.getBandName(), that saveImage
                        // wrote into.
                        String msg = String.format(context.getString(R.string.image_saved_on_sd), confMan.getBandName());
                        dismissDialog(DIALOG_SAVING);
                        MoroToast.makeText(msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

}
