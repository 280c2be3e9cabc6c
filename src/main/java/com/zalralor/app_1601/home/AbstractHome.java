/*
 * Base home-screen activity that loads the home photo list, shows it through a chosen display
 * strategy, and runs a chain of startup prompts. onCreate requests the gallery data.
 * OnGalleryDataReadyListener stores the rows in homePhotos. It makes sure the first image is
 * cached before initHomeStrategy runs, prefetches the other images on a background thread, and
 * schedules the action modal once that image is cached. The prompt chain runs from
 * checkForBatchDownload to the offline-caching dialog or homePrompts, then to the push dialog,
 * then to mailingListPrompt; each dialog button posts the next step. The media player service
 * binding is held in static fields shared by every instance.
 */
package com.zalralor.app_1601.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.c2dm.C2DMessaging;
import com.zalralor.app_1601.C2DMConfig;
import com.zalralor.app_1601.MailingList;
import com.zalralor.app_1601.R;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.dialogs.ActionModalDialog;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.HomePhotosModel;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.widget.MoroWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHome  extends AbstractFragmentActivity {

    /**
     * Log tag, also used to name the background image-prefetch thread.
     */
    public static final String TAG_ABSTRACT_HOME   = AbstractHome.class.getName();
    
    /**
     * Dialog ids passed to showDialog; onCreateDialog maps each id to its builder method.
     */
    private static final int DIALOG_MAILING        = 0;
    private static final int DIALOG_PUSH           = 1;
    private static final int DIALOG_ACTION_MODAL   = 2;
    private static final int DIALOG_EXIT_APP       = 3;
    private static final int DIALOG_PROMPT_FOR_OFFLINE = 4;
    
    /**
     * Delay in milliseconds between a prompt dialog's answer and the next prompt in the chain.
     */
    private static final int PROMPT_DELAY = 500;
    
    
    /**
     * Static, so getMediaStreamer and isMediaStreamerBound work without an instance; any
     * instance's onDestroy resets both fields for all callers.
     */
    private static MediaPlayerService mediaPlayerService = null;
    private static boolean mediaPlayerServiceBound = false;
    
    protected NotificationManager noteMan;
    protected PreferenceManager prefMan;
    
    protected RelativeLayout windowContainer;
    protected ImageView searchButton;
    private DataRow actionModal;
    
    protected boolean regularPromptsFinished = false;
    
    private IHomeStrategy homeStrategy;
    
    /**
     * Filled in onDataReady. The same list object is handed to the strategy, so the strategy sees
     * whatever rows it currently holds.
     */
    private ArrayList<DataRow> homePhotos = new ArrayList<DataRow>();
    
    
    /**
     * Binding callbacks for MediaPlayerService; the cast requires the service to return a
     * MediaStreamerBinder from onBind.
     */
    private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {
        
        public void onServiceConnected(ComponentName className, IBinder service) {
            
            MediaPlayerService.MediaStreamerBinder  binder = (MediaPlayerService.MediaStreamerBinder)service;
            mediaPlayerService = binder.getService();
            mediaPlayerServiceBound = true;
        }
        
        
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared here; mediaPlayerService keeps its last reference until
            // onDestroy nulls it.
            mediaPlayerServiceBound = false;
        }
    };
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate( savedInstanceState);
    	
    	
        // prefMan must exist before onStart and the dialog builders read it; onCreate always runs
        // before them.
        prefMan = new PreferenceManager( context);
    	
    	noteMan = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
    	
    	
    	// Asynchronous; the rows arrive later in OnGalleryDataReadyListener.onDataReady.
    	getHomeGallery();
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        
        
        // The player service is bound only when the "is_player_include" preference is true;
        // otherwise the static accessors keep returning null and false.
        if(prefMan.getBooleanPreference("is_player_include")){
            // initialize the streaming media service
            Intent intent = new Intent( this, MediaPlayerService.class);
            bindService( intent, mediaPlayerServiceConnection, BIND_AUTO_CREATE);
        }
    }
    
    
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // The home item is expected to exist in the menu built by the parent class; it is relabelled
        // as the share entry.
        menu.findItem( MenuHelper.MENU_HOME).setTitle(R.string.share_app)
                 .setIcon(R.drawable.ic_menu_share);
        
        return super.onPrepareOptionsMenu( menu);
    }
    
    
    /**
     * With managed dialogs, Android calls this only the first time an id is shown and then reuses
     * the dialog. On pre-Froyo devices, or for an unknown id, it returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
            
        switch (id) {
            case DIALOG_MAILING:
                dialog = createMailingListDialog();
                break;
            
            case DIALOG_PUSH:
                if(Versions.minFroyo()) {
                    dialog = createPushNotificationsDialog();
                }
                break;
                
            case DIALOG_ACTION_MODAL:
                dialog = createActionModalDialog();
                break;
                
            case DIALOG_EXIT_APP:
                dialog = createExitAppDialog();
                break;    
                
            case DIALOG_PROMPT_FOR_OFFLINE:
                dialog = createBatchOfflineDialog();
                break;    
        }
        
        return dialog;
    }
    
    

    /**
     * "is_already_run" is set when the dialog is built, before the user answers, so
     * mailingListPrompt will not offer it again whichever button is chosen. A non-empty custom
     * message from the configuration replaces the default header text.
     */
    private Dialog createMailingListDialog() {
        
        prefMan.setBooleanPreference( "is_already_run", true);
        
        
        String msg = getString( R.string.mailing_list_header);
        
        String cmsg = confMan.getMailingListCustomMessage();
        if(!Utils.isEmpty( cmsg))
            msg = cmsg;
        
        
        Dialog dialog = new AlertDialog.Builder(this)
            .setIcon( R.drawable.icon)
            .setTitle( R.string.mailing_list)
            .setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent( context, MailingList.class);
                    startActivity( intent);
                }
            })
            .setNegativeButton( R.string.no_thanks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismissDialog(DIALOG_MAILING);
                }
            })
           .setMessage( msg)
           .create();
        
        return dialog;
    }
    
    


    /**
     * Both buttons store the choice in "declined_push" and then post mailingListPrompt, so the
     * mailing-list prompt follows either answer. Only Yes registers with C2DM.
     */
    private Dialog createPushNotificationsDialog() {
        
        Dialog dialog = new AlertDialog.Builder(this)
        .setIcon( R.drawable.icon)
        .setTitle( R.string.push_settings)
        .setMessage( String.format(getString(R.string.push_message), confMan.getBandName()))
        .setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                prefMan.setBooleanPreference( "declined_push",false);
                registerC2DUser();
                
                handler.postDelayed(mailingListPrompt, PROMPT_DELAY);
                
            }
        })
        .setNegativeButton( R.string.no_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                prefMan.setBooleanPreference("declined_push", true);
                
                dismissDialog(DIALOG_PUSH);
                
                handler.postDelayed(mailingListPrompt, PROMPT_DELAY);
                
            }
        })
        .create();
        
        return dialog;
        
    }
    
    

    /**
     * The "do not show" checkbox state is saved on both buttons. For example, ticking it and
     * pressing No stores true, so the next back press quits through onBackPressed without asking.
     */
    private Dialog createExitAppDialog() {
        
     // inflate the dialog from xml
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate( R.layout.do_not_show_checkbox, null);
        
        // keep a reference to the checkbox so we can determine if it was checked
        final CheckBox chkBox = (CheckBox) rl.findViewById(R.id.chk_do_not_show);
        
        Dialog dialog = new AlertDialog.Builder(this)
        .setIcon( R.drawable.icon)
        .setTitle( R.string.exit)
        .setView(rl)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
                    prefMan.setBooleanPreference("exitAutomatically", chkBox.isChecked());
                    
                    quitApplication();
                    
            }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
                prefMan.setBooleanPreference("exitAutomatically", chkBox.isChecked());
                dialog.dismiss();
            }
        })
        .create();
        
        return dialog;
    }
    
    

    /**
     * Finishes the activity and cancels notifications. The process is killed only when no
     * MoroWidgetProvider widgets are placed; with one or more widgets it stays alive so they keep
     * working.
     */
    private void quitApplication() {
        
     // clean-up notifications
        noteMan.cancelAll();
        
        finish();
        
        // check to see if the widget is there and if not then exit the system
        AppWidgetManager manager = AppWidgetManager.getInstance( context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName( context, MoroWidgetProvider.class));
        
        // Zero widget ids means nothing else needs the process.
        if(appWidgetIds.length == 0)
            System.exit(0);
    }
    
    


    /**
     * Stores the answer in "runBatchDownload" and then posts homePrompts either way to continue
     * the chain. After a No, checkForBatchDownload shows this dialog again on later launches until
     * the batch is marked finished.
     */
    private Dialog createBatchOfflineDialog() {
        
        Dialog dialog = new AlertDialog.Builder(this)
            .setIcon( R.drawable.icon)
            .setTitle( R.string.offline_caching)
            .setMessage( R.string.offline_caching_question)
            .setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    prefMan.setBooleanPreference("runBatchDownload", true);
                    
                    BatchDownloadManager.getInstance().start( AbstractHome.this);
                    
                    handler.postDelayed(homePrompts, PROMPT_DELAY);
                    
                }
            })
            .setNegativeButton( R.string.no_thanks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    
                    prefMan.setBooleanPreference("runBatchDownload", false);
                    
                    dialog.dismiss();
                    
                    handler.postDelayed(homePrompts, PROMPT_DELAY);
                    
                }
            })
            .create();
        
        return dialog;
    }
    
    

    /**
     * Built from the actionModal row captured in onDataReady. Because managed dialogs are cached,
     * init only sees the row present when the dialog is first shown.
     */
    private ActionModalDialog createActionModalDialog() {
        
        ActionModalDialog dialog =  new ActionModalDialog(this, R.style.MoroActionModalDialogStyle);
        
        dialog.init(actionModal);
        
        return dialog;
    }
    
    
    
    
    /**
     * Shows the action modal five seconds after it is requested, through showHomeDialog so a
     * missing window token is retried.
     */
    private void processActionModal() {
        handler.postDelayed( new Runnable() {

            public void run() {
                showHomeDialog(DIALOG_ACTION_MODAL);
                
            }
        }, 5000L);
    }


    /**
     * The final argument is one minute in milliseconds. Results and errors come back through
     * OnGalleryDataReadyListener.
     */
    private void getHomeGallery() {
        Logger.logd( TAG_ABSTRACT_HOME, "Retrieving home gallery...");
        
        DataAccess.getInstance()
                .getData( confMan.getHomePicturesUrl(), 
                         true, 
                         AppSections.HOME, 
                         new OnGalleryDataReadyListener(), 60 * 1000L);
    }
    
    
    
    /**
     * Unbinds only if the service is currently bound, then resets the shared static fields so
     * getMediaStreamer returns null afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // clean-up notifications
        noteMan.cancelAll();
        noteMan.cancel( BatchDownloadManager.TAG.hashCode());
        
        ImageAccess.getInstance().clearLivestreamCache(context);
        
        if(mediaPlayerServiceBound){
            unbindService( mediaPlayerServiceConnection);
            Logger.logi( TAG_ABSTRACT_HOME, "unbindService()");
            
            mediaPlayerServiceBound = false;
            mediaPlayerService = null;
        }
    }
    
    
    /**
     * Recycling is delayed by two seconds and happens only if isPaused is still set when the delay
     * ends, so a quick pause and resume keeps the strategy's views.
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        handler.postDelayed( new Runnable() {
            public void run() {
                if(isPaused && homeStrategy != null)
                    homeStrategy.recycle();
            }
        }, 2000);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Skipped until initialized is set, either by homeStrategyRunnable or by an empty photo
        // list. In the empty case homeStrategy stays null, so the null check is needed.
        if(initialized && homeStrategy != null)
            homeStrategy.resume();
    }





    @Override
    public void onBackPressed() {

        // Defaults to false, so the exit dialog is shown until the user ticks its checkbox.
        boolean autoExit = prefMan.getBooleanPreference("exitAutomatically", false);
        
        if(autoExit)
            quitApplication();
        else   
            showDialog( DIALOG_EXIT_APP);
    }
    
    @Override
    protected String getBackgroundImageUrl() {
        // Returns an empty string when the configuration is not available.
        return confMan == null ? "" : confMan.getLauncherBackgroundUrl();
    }
    
    
    
    /**
     * May return null before onServiceConnected has run, or after onDestroy.
     */
    public static MediaPlayerService getMediaStreamer() {
        return mediaPlayerService;
    }
    
    
    public static boolean isMediaStreamerBound() {
        return mediaPlayerServiceBound;
    }
    
    
    
    
    
    /**
     * Receives the home gallery data and starts strategy setup, action-modal scheduling and image
     * prefetching.
     */
    private class OnGalleryDataReadyListener extends OnDataReadyAdapter {
        
        
        /**
         * Runs only after the first photo is cached. It is posted directly or handed to
         * ImageAccess as the completion callback. initialized is set after init, so onResume never
         * resumes a half-built strategy.
         */
        private Runnable homeStrategyRunnable = new Runnable() {
            public void run() {
                initHomeStrategy();
                
                initialized = true;
            }
        };
        
        /**
         * Runs on its own thread. It waits half a second, then skips row 0, which onDataReady
         * already handles. It gathers every remaining image URL not yet cached and requests them
         * in one batch.
         */
        private Runnable subsequentHomeImages = new Runnable() {
            
            public void run() {
                ImageAccess images = ImageAccess.getInstance();
                
                try {
                    Thread.sleep( 500);
                } catch (InterruptedException e) {}
                
                
                List<String> urls = new ArrayList<String>(homePhotos.size());
                
                int index = 0;
                for(DataRow row : homePhotos) {
                  if(index++ == 0)
                      continue;
                  
                  String url = row.getValue( R.string.K_IMG);
                  
                  if(!images.exists( url))
                      urls.add( url);
                }
                
                if(!urls.isEmpty())
                    images.put( urls, context, true);
            }
        };
        
        
        @Override
        public void onDataReady(Object data) {
        	// The cast requires the request in getHomeGallery to deliver a HomePhotosModel.
        	HomePhotosModel dataModel = (HomePhotosModel) data;
        	
        	ImageAccess images = ImageAccess.getInstance();
        	
        	// Clearing first means a repeated delivery replaces the rows instead of appending to
        	// them.
        	homePhotos.clear();
        	homePhotos.addAll( dataModel.getData());
        	
        	// No photos means no strategy. initialized is still set so the rest of the screen
        	// treats setup as done.
        	if(homePhotos.isEmpty()) {
        		
        		initialized = true;
        		
        	} else {
        		
        	    String firstUrl = homePhotos.get(0).getValue( R.string.K_IMG);
        	    
        		// The first image is needed before the strategy is built: if cached, setup is
        		// posted at once; otherwise it runs when the download completes.
        		if(images.exists( firstUrl)) {
        			
        		    handler.post( homeStrategyRunnable);
        		    
        		} else 
        			images.put( firstUrl, context, true, homeStrategyRunnable);
        		
        		
        		// action Modal
        		actionModal = dataModel.getModalDataRow();
        		// The modal is shown only if the data has one and its K_ID has not been viewed.
        		// Its K_ONE_X image is cached before processActionModal schedules the dialog.
        		if(actionModal != null && !LockedContentManager.getInstance().hasBeenViewed( actionModal.getValue(R.string.K_ID))) {
        		    
        		    String url = actionModal.getValue( R.string.K_ONE_X);
        		    
        		    if(images.exists( url)) {
        		        
        		        processActionModal();
        		        
        		    } else {
        		       
        		        images.put( url, context, true, new Runnable() { public void run() { processActionModal(); }});
        		    }
        		    
        		}
        		
        		
        		// With three photos, for example, the thread fetches photos two and three; with
        		// one photo there is nothing more to prefetch.
        		if(homePhotos.size() > 1)
        		    ThreadFactory.newThread( subsequentHomeImages, 
        		            StringHelper.build( TAG_ABSTRACT_HOME, "->", "subsequentHomeImages")).start();
            }
        }
        
        
        @Override
        public void onDataError(Exception e) {
            Logger.loge( TAG_ABSTRACT_HOME, "ERROR: Home gallery");
        }
    };
    
    
    
    /**
     * Chooses the display from "kHomeViewStyle", which defaults to "default". A single photo
     * always gets GalleryStrategy. "coverflow" is matched in any case, but "slideshow" only in
     * exact lowercase, so "SlideShow" falls through to GalleryStrategy.
     */
    private void initHomeStrategy() {
        
        String style = confMan.getValue("kHomeViewStyle", "default");
        
        if(style.equalsIgnoreCase( "default") || homePhotos.size() == 1)
            homeStrategy = new GalleryStrategy( context, this, homePhotos);
        else if(style.equalsIgnoreCase( "coverflow"))
            homeStrategy = new CoverFlowStrategy( context, this, homePhotos);
        else if(style.equals( "slideshow"))
            homeStrategy = new SlideShowStrategy( context, this, homePhotos);
        else
            homeStrategy = new GalleryStrategy( context, this, homePhotos);
        
        homeStrategy.init();
    }
    
    
    
    /**
     * Coverflow gets a plain black background; every other style gets the themed window
     * background.
     */
    protected void initWindowContainer() {
        windowContainer = (RelativeLayout) findViewById( R.id.window_container);
        
        boolean coverflow = confMan.getValue("kHomeViewStyle").equalsIgnoreCase("coverflow");
        
        if(coverflow)
            windowContainer.setBackgroundColor( Color.BLACK);
        else    
            ViewBuilder.windowBackground( windowContainer);
        
    }
    
    
    
    /**
     * Search is hidden when there is no configuration or the tier is zero or below. Otherwise the
     * button opens the platform search.
     */
    protected void initSearchControls() {
        searchButton = (ImageView) findViewById( R.id.search);
        
        if(confMan == null || confMan.getTier() <= 0) {
            searchButton.setVisibility( View.GONE);
            
        } else {
            searchButton.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    onSearchRequested();
                }
            });
        }
    }
    
   
    
    /**
     * Sends the registration request for this app's sender id; the resulting registration id is
     * read later through C2DMessaging.getRegistrationId.
     */
    private void registerC2DUser() {
        C2DMessaging.register( context, C2DMConfig.C2DM_SENDER);
    }
    
    
    /**
     * First step of the prompt chain. The offline decision is made only when the network is up,
     * offline mode is not "none", and the batch has not finished. If the user already agreed, the
     * download starts and this pass ends without the push and mailing prompts. In every other case
     * homePrompts runs directly.
     */
    protected Runnable checkForBatchDownload = new Runnable() {
        
        public void run() {
            
            boolean clientUsesBatch = !confMan.getValue("kOfflineMode", "none").equals("none");
            boolean runBatch = prefMan.getBooleanPreference( "runBatchDownload");
            boolean finishedBatch = prefMan.getBooleanPreference( "batchDownloadFinished", false);
            
            if(Utils.isNetworkUp() && clientUsesBatch && !finishedBatch) {
                if(runBatch)
                    BatchDownloadManager.getInstance().start( AbstractHome.this);
                else
                    showHomeDialog(DIALOG_PROMPT_FOR_OFFLINE);
            } else
                homePrompts.run();
            
        }
    };
    
    
    
    /**
     * With no registration id, the push dialog is shown unless push was declined.
     * Already-registered users who have not declined are re-registered once, tracked by
     * "push_updated_33". Every branch that does not show the push dialog posts mailingListPrompt.
     */
    protected Runnable homePrompts = new Runnable() {
        
        public void run() {
            
            if(Versions.minFroyo()) {
                String id = C2DMessaging.getRegistrationId( context);
                boolean declinedPush = prefMan.getBooleanPreference( "declined_push");
                
                
                // setup push notifications -- only applies to SDK versions >= 8
                if(Utils.isEmpty(id)) {
                    if (!declinedPush) {
                        showHomeDialog(DIALOG_PUSH);
                    } else {
                        handler.post(mailingListPrompt);
                    }
                } else {
                    if(!declinedPush && !prefMan.getBooleanPreference( "push_updated_33")) {
                        // re-register existing push users once
                        registerC2DUser();
                        
                        prefMan.setBooleanPreference( "push_updated_33", true);
                    }
                    
                    handler.post(mailingListPrompt);
                }
            } else {
                // push not supported
                handler.post(mailingListPrompt);
            } 
        }
    };
    
    
    /**
     * showDialog can throw BadTokenException when the activity window is not ready yet; in that
     * case the same dialog is tried once more after three seconds.
     */
    private void showHomeDialog(final int dialogId) {
        try {
            showDialog(dialogId);
            
        } catch (WindowManager.BadTokenException bte) {
            handler.postDelayed( new Runnable() {
    
                public void run() {
                    showDialog(dialogId);
                    
                }
            }, 3000);
        }
    }




    /**
     * Last step of the chain. The mailing-list dialog appears only if the configuration enables
     * it, it has never been built before ("is_already_run"), and the network is up.
     */
    private Runnable mailingListPrompt = new Runnable() {
        
        public void run() {
            boolean hasMailingList = confMan.isMailingList();
            boolean alreadyRun = prefMan.getBooleanPreference( "is_already_run");
            boolean isNetworkUp = Utils.isNetworkUp();
            
            if(hasMailingList && !alreadyRun && isNetworkUp) {
                showHomeDialog(DIALOG_MAILING);
            }
        }
        
    };
}
