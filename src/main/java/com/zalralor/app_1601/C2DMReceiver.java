/*
 * Handles push events from the C2DM base receiver. Registering sends the device id, the band id
 * and the token by HTTP POST to the configured push save URL, on a new thread. Unregistering sends
 * the device and band ids to the delete URL in the same way. onMessage turns an incoming message
 * into a status bar notification that opens NotificationServicePopup with the message's fields.
 * Errors are shown as a long toast, posted through a Handler created in the constructor.
 */
package com.zalralor.app_1601;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;
import com.zalralor.views.MoroToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class C2DMReceiver extends C2DMBaseReceiver {

    public static final String  TAG = C2DMReceiver.class.getName();
    private Handler             handler;
    
    
    
    public C2DMReceiver() {
        super(C2DMConfig.C2DM_SENDER);
        // A Handler created with no arguments is bound to the looper of the thread running the
        // constructor, and onError posts the toast through it.
        handler = new Handler();
    }
    

    /**
     * Called when registration or messaging fails.
     */
    @Override
    public void onError(final Context context, final String error) {
        handler.post(new  Runnable() {
            public void run() {
                MoroToast.makeText(StringHelper.build(getString(R.string.push_error),
                        "\n\n", error), Toast.LENGTH_LONG);
            }
        });
    }

    
    
    
    /**
     * Called when a registration token has been received.
     */
    @Override
    public void onRegistered(final Context context, final String registrationId) throws IOException {
        try {
            // AppContext is created from the application context when none exists, because the
            // configuration is read through it just below.
            if (AppContext.get() == null) {
                new AppContext(getApplicationContext());
            }
            final ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
            final String dataSource = confMan.getPushServiceSaveUrl();
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device_id", confMan.getDeviceId()));
            params.add(new BasicNameValuePair("band_id", confMan.getBandId()));
            params.add(new BasicNameValuePair("token", registrationId));
            final HttpClient httpClient = HttpClient.getInstance(context);
            // The POST runs on its own thread so this callback returns at once. The catch below
            // only covers building the request, not failures inside postRequest.
            Thread pushThread = ThreadFactory.newThread(new Runnable() {
                public void run() {
                    httpClient.postRequest(dataSource, params);
                }
            }, StringHelper.build(TAG, "->onRegistered().pushServiceSave"));
            pushThread.start();
            
        } catch (Exception e) {
            Logger.loge(TAG, "An error occured while sending push registrationId to server for onRegistered()");
        }
    }

    
    
    
    @Override
    public void onUnregistered(final Context context) {
        // Same flow as onRegistered, but it posts to the delete URL and sends no token.
        try {
            if (AppContext.get() == null) {
                new AppContext(getApplicationContext());
            }
            final ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
            final String dataSource = confMan.getPushServiceDeleteUrl();
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device_id", confMan.getDeviceId()));
            params.add(new BasicNameValuePair("band_id", confMan.getBandId()));
            final HttpClient httpClient = HttpClient.getInstance(context);
            final Thread pushThread = ThreadFactory.newThread(new Runnable() {
                public void run() {                  
                    httpClient.postRequest(dataSource, params);
                }
            }, StringHelper.build(TAG, "->onUnregistered().pushServiceDelete"));
            pushThread.start();
            
        } catch (Exception e) {
            Logger.loge(TAG, "An error occured while sending push registrationId to server for unregistered()");
        }
    }


    
    
    /**
     * Called when a cloud message has been received.
     */
    @Override
    protected void onMessage(final Context context, final Intent intent) {

        try {
            // getExtras() is used without a null check. A missing bundle throws, the outer catch
            // logs it, and no notification is shown.
            final String message = intent.getExtras().getString(C2DMConfig.C2DM_MESSAGE_EXTRA);
            final String title = intent.getExtras().getString(C2DMConfig.C2DM_TITLE_EXTRA);            
            final String action = intent.getExtras().getString(C2DMConfig.C2DM_ACTION_EXTRA); 
            final String queueId = intent.getExtras().getString(C2DMConfig.C2DM_QUEUE_ID);        
            
            String appName = "";
            // Takes the app_name string resource first and reads CFBundleDisplayName from the
            // bundled plist only when that string is empty. Any failure is logged and the
            // notification still goes out.
            try {
                appName = getString(R.string.app_name);
                if (Utils.isEmpty(appName)) {
                    final InputStream is = context.getResources().getAssets().open("configuration/infoplist.xml", 0);
                    final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(is);
                    appName = rootDict.objectForKey("CFBundleDisplayName").toString();
                }
            } catch (Exception e) {
                Logger.loge(TAG, e.getMessage());
            }       
            
            // The app name fills the placeholder of push_notification_from and becomes the ticker
            // and body text, while the message itself is the notification's title line.
            final CharSequence notificationText = String.format(
                    getString(R.string.push_notification_from), appName);
            final CharSequence notificationLabel = message;
                    
            final Intent noteIntent = new Intent(this, NotificationServicePopup.class);
            noteIntent.putExtra(IntentExtras.get("message"), message);
            noteIntent.putExtra(IntentExtras.get("title"), title);            
            noteIntent.putExtra(IntentExtras.get("action"), action);
            noteIntent.putExtra(IntentExtras.get("queueId"), queueId);
            // The popup receives the same TAG.hashCode() value that notify uses below as the
            // notification id.
            noteIntent.putExtra(IntentExtras.get("id"), TAG.hashCode());
            
            // Request code 0 and only FLAG_IMMUTABLE mean later messages may reuse an earlier
            // PendingIntent and its extras.
            final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, noteIntent, PendingIntent.FLAG_IMMUTABLE);
                       
            final Notification notification = new Notification(
                    R.drawable.icon, notificationText, System.currentTimeMillis());
            
            notification.setLatestEventInfo(this, notificationLabel, notificationText, contentIntent);          
            
            // Send the notification.
            final NotificationManager noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // A fixed id means each new message replaces the notification already showing instead
            // of adding another one.
            noteMan.notify(TAG.hashCode(), notification);
            
        } catch (Exception e) {
            Logger.loge(TAG, e.getMessage());
        }
    }
}
