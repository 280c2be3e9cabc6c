/*
 * Runs the splash-screen startup. After an optional disclaimer dialog and an optional version
 * check against a remote launcher-info endpoint, which can download and install a newer package,
 * it loads the configuration on a worker thread and then starts several asset loaders in parallel.
 * Each loader reports to a shared InitBucket, and a watcher thread polls that bucket once a
 * second. When every registered process is complete, the activity finishes and opens the home
 * screen that the configuration tier selects. Background threads hand work back to the activity by
 * posting Runnables to handler, so steps that touch views or must follow one another run in order
 * on that queue.
 */
package com.zalralor.app_1601;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1601.home.Home;
import com.zalralor.app_1601.home.HomePro;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicModel;
import com.zalralor.views.MoroToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Main extends AbstractActivity  {
	public static final String TAG = Main.class.getName();

	private String packageName;
	
	private String latestVersion;
	
	private String downloadUrl;
	
	/**
	 * Timeout passed to DataAccess.getData for the startup music request in getMusicOptions.
	 */
	private static final int STARTUP_TIMEOUT = 60000;
	
	/**
	 * Replaced in prepareInitProcesses and read by loader threads and the watcher thread, so it is
	 * volatile to make the new instance visible across threads.
	 */
	private volatile InitBucket bucket;
	
	private PreferenceManager prefMan;
	
	/**
	 * Configuration tier, copied from confMan on the initConfig thread before postConfigInit is
	 * posted. Tier 2 adds the grid background and header image processes and selects HomePro.
	 */
	private int tier;
	
	private ImageView splashImage;
	
	private ArrayList<DataRow> homePhotos = new ArrayList<DataRow>();
	
	private RelativeLayout poweredByWrapper;
	
	private TextView poweredByText;
	
	private CachePresent cachePresentObj;
	
	/**
	 * Posted once appInfo has parsed the version reply. It offers the upgrade dialog when
	 * needsUpgrade is true, otherwise it goes straight to configuration loading.
	 */
	private Runnable infoReady = new Runnable() {
		public void run() {
			if (needsUpgrade()) {
				upgradeDialog();
			} else {
				startApplication();
			}
		}
	};
	
	/**
	 * A failed version check does not block startup; it just continues to configuration loading.
	 */
	private Runnable appCheckVersionError = new Runnable() {
		public void run() {
			startApplication();
		}
	};
	
	/**
	 * Used when the download or the installer launch fails: it warns the user, then continues
	 * startup with the installed version.
	 */
	private Runnable appUpdateError = new Runnable() {
		public void run() {
			MoroToast.makeText(R.string.error_save_failed, Toast.LENGTH_LONG);
			startApplication();
		}
	};
	
	/**
	 * Runs on the handler queue after confMan exists. The stats request goes out on its own thread
	 * and is not tracked by the bucket. prepareInitProcesses must run before any loader, because
	 * each loader marks completion on bucket. The watcher starts last, so it only ever polls the
	 * bucket built here.
	 */
	private Runnable postConfigInit = new Runnable() {
		@Override
		public void run() {
			ThreadFactory.newThread(asyncAppStats, StringHelper.build(TAG, "->", "postConfigInit.asyncAppStats")).start();
			//The following must occur after the ConfigManager is created
			prepareInitProcesses();
			getMusicOptions(); //-> MUSIC_AUTOPLAY_LIST, NOTE: This has a hard timeout
			getBandInfo(); // -> BAND_INFO
			checkForDynamicConfig(); // -> DYNAMIC_CONFIG
			getBackgroundImage(); // -> BACKGROUND_IMAGE
			getHeaderImage(); // -> HEADER_IMAGE
			getButtonGridBackground(); // -> BUTTON_GRID_BACKGROUND
			
			//Next, must kick off the watcher thread
			ThreadFactory.newThread(initWatcher, StringHelper.build(TAG, "->", "initWatcher")).start();
		}
	};
	
	/**
	 * Stores whether music exists for startup and for the player, then reports
	 * MUSIC_AUTOPLAY_LIST. On error both flags are set to false.
	 */
	private class OnMusicDataReadyListener extends OnDataReadyAdapter {
		public void onDataReady(final Object data) {
			final MusicModel musicModel = (MusicModel) data;
			final ArrayList<DataRow> startUpPlayList = musicModel.getStartUpMusic();
			
			prefMan.setBooleanPreference("is_music_at_startup", startUpPlayList.size() > 0);
			prefMan.setBooleanPreference("is_player_include", musicModel.getCount() > 0);
			
			bucket.markComplete(InitProcesses.MUSIC_AUTOPLAY_LIST);
		}
		
		public void onDataError(Exception e) {
			prefMan.setBooleanPreference("is_music_at_startup", false);
			prefMan.setBooleanPreference("is_player_include", false);
			Logger.loge(TAG, "Music failed to load. Disregard message if music is disabled for this app.");
			
			bucket.markComplete(InitProcesses.MUSIC_AUTOPLAY_LIST);
		}
	}
	
	/**
	 * Downloads the package at downloadUrl into the download folder of external storage, copying
	 * up to 1024 bytes per read, then opens it with the package installer. The file name is the
	 * text after the last slash, so a path ending in a/b/app.apk is saved as app.apk. Any
	 * IOException, or a failure to launch the installer, posts appUpdateError.
	 */
	private Runnable versionUpdate = new Runnable() {
		public void run() {
			try {
	            URL url = new URL(downloadUrl);
	            HttpURLConnection c = (HttpURLConnection) url.openConnection();
	            c.setRequestMethod("GET");
	            c.setDoOutput(false);
	            c.connect();
	
	            final String appApk = downloadUrl.substring(downloadUrl.lastIndexOf('/')+1);
	            final String PATH = Environment.getExternalStorageDirectory() + "/download/";
	            
	            final File file = new File(PATH);
	            file.mkdirs();
	            final File outputFile = new File(file, appApk);
	            final FileOutputStream fos = new FileOutputStream(outputFile);
	
	            final InputStream is = c.getInputStream();
	
	            byte[] buffer = new byte[1024];
	            int len1 = 0;
	            while ((len1 = is.read(buffer)) != -1) {
	                fos.write(buffer, 0, len1);
	            }
	            fos.close();
	            is.close();
	            c.disconnect();
	
	            try {
		            final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + appApk)), "application/vnd.android.package-archive");
					// Request code 0 is never checked; onActivityResult continues startup whatever
					// the installer returns.
					startActivityForResult(intent, 0);
	            } catch (Exception e) {
	            	Logger.loge(TAG, e.getLocalizedMessage());
					handler.post(appUpdateError);
					return;
	            }
	        } catch (IOException e) {
	        	Logger.loge(TAG, e.getLocalizedMessage());
				handler.post(appUpdateError);
	        }
		}
	};
	
	/**
	 * Fetches launcher info for this app id and expects a comma-separated reply of download URL,
	 * latest version name and package name, in that order. A reply with fewer than three fields
	 * throws an index exception, which the catch turns into appCheckVersionError, as it does for
	 * any network failure.
	 */
	private Runnable appInfo = new Runnable() {
		public void run() {
			try {
			    final String url = StringHelper.build(getString(R.string.launcher_info_url), getString(R.string.app_id));
			    final HttpClient httpClient = HttpClient.getInstance(context);
			    final String[] tokens = httpClient.makeHttpGetRequestGetString(url).split(",");
			    if (null != tokens) {
			    	downloadUrl = tokens[0];
			    	latestVersion = tokens[1];
			    	packageName = tokens[2];
			    	handler.post(infoReady);
			    } else {
			    	handler.post(appCheckVersionError);
			    }
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
				handler.post(appCheckVersionError);
			}
		}
	};
	
	/**
	 * Polls the bucket once a second on its own thread; an interrupt only cuts one sleep short.
	 * Once isComplete holds, it posts displayHome through handler.
	 */
	private Runnable initWatcher = new Runnable() {
		@Override
		public void run() {
			while (!bucket.isComplete()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			
			//All init processes have finished
			logFinish();
			handler.post(displayHome);
		}
	};
	
	/**
	 * Initializes all instances of abstract object needed
	 * for this app to run.
	 */
	private Runnable initConfig = new Runnable() {
		@Override
		public void run() {
			// If confMan is still null after initConfig, the load is treated as failed: the error
			// toast is shown and the app quits.
			initConfig();
			if (null == confMan) {
				handler.post(appInitError);
			} else {
				// tier is read here, before postConfigInit is posted, so prepareInitProcesses and
				// every loader see the final value.
				tier = confMan.getTier();
				//Need to make sure all these steps occur in order
				//after the confMan is created.
				handler.post(postConfigInit);
			}
		}
	};
	
	/**
	 * Displays error message when app fails to initialize
	 */
	private Runnable appInitError = new Runnable() {
		@Override
		public void run() {
			MoroToast.makeText(R.string.error_loading_app, Toast.LENGTH_LONG);
			// The 5000 ms delay keeps the long toast on screen before quitApp ends the process.
			handler.postDelayed(quitApp, 5000);
		}
	};
	
	/**
	 * Shuts down the application
	 */
	private Runnable quitApp = new Runnable() {
		@Override
		public void run() {
			Main.this.finish();
			// finish alone would leave the process running; System.exit(0) ends it at once.
			System.exit(0);
		}
	};
	
	/**
	 * Sends an http request on the band url to record app stats
	 */
	private Runnable asyncAppStats = new Runnable() {
		@Override
		public void run() {
			// The response to the band URL request is discarded, and nothing reports to the
			// bucket.
			final HttpClient httpClient = HttpClient.getInstance(context);
			final String bandUrl = confMan.getBandUrl();
			httpClient.makeHttpGetRequestGetString(bandUrl);
		}
	};
	
	/**
	 * Stops this activity from running and starts the Home Screen
	 */
	private Runnable displayHome = new Runnable() {
		// Finishes the splash, starts the home screen, then writes cachePresentObj to the file
		// cache under the key cachePresent5894 on a separate thread so the write does not hold up
		// the handler queue.
		public void run() {
			Main.this.finish();
			startHomeActivity();
			ThreadFactory.newThread(new Runnable() {
				public void run() {
					final FileSystemAccessor accessor = FileSystemAccessor.getInstance();
					accessor.putObjectToCache(context, "cachePresent5894", cachePresentObj);
				}
			}, StringHelper.build(TAG, "->", "displayHome")).start();
		}
	};
	
	/**
	 * Startup steps that report through InitBucket; the watcher waits only for those added in
	 * prepareInitProcesses.
	 */
	public enum InitProcesses {
		MUSIC_AUTOPLAY_LIST,
		BACKGROUND_IMAGE, 
		BAND_INFO,
		DYNAMIC_CONFIG,
		BUTTON_GRID_BACKGROUND, 
		HEADER_IMAGE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//Force device to portrait orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);
		
		splashImage = (ImageView) findViewById(R.id.splash_image);
		splashImage.setScaleType(ScaleType.FIT_CENTER);
		splashImage.setImageResource(R.drawable.splash);
		
		logStart();
    	DataAccess.setSuspendTimeoutNotifications(true);
		prefMan = new PreferenceManager(context);
		initPoweredByGraphic();
		checkForDisclaimer(); //-> preStartApplication -> startApplication
	}
	
	private void initPoweredByGraphic() {
		final String certType = prefMan.getStringPreference("certType");
		// A stored certType preference takes priority over the cert_type resource. The badge is
		// shown only when the chosen value equals external, ignoring case.
		final boolean isPoweredByEnabled = "external".equalsIgnoreCase(Utils.isEmpty(certType) ? getString(R.string.cert_type) : certType);
		if (isPoweredByEnabled) {
			poweredByWrapper = (RelativeLayout) findViewById(R.id.powered_by);
			poweredByWrapper.setVisibility(View.VISIBLE);
			
			poweredByText = (TextView) findViewById(R.id.powered_by_text);
			poweredByText.setText(getString(R.string.app_powered_by).toUpperCase());
			poweredByText.setTextColor(Color.GRAY);
			poweredByText.setTextSize(9);
			
			final ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
			final LayoutParams progressParams = (LayoutParams) progress.getLayoutParams();
			// LayoutParams margins are in pixels, so this lifts the progress bar by 25 px; the
			// params object is changed in place.
			progressParams.bottomMargin = 25;
		}
	}
	
	private void checkForDisclaimer() {
		//Shown until the disclaimer has been accepted
		boolean hasAcceptedDisclaimer = prefMan.getBooleanPreference("hasAcceptedDisclaimer");
		// The dialog is skipped when the disclaimer was already accepted or when the
		// use_disclaimer resource is false, in any case. Accepting stores the flag and continues;
		// declining stores false and exits the process.
		if (!hasAcceptedDisclaimer && !"false".equalsIgnoreCase(getString(R.string.use_disclaimer))) {
			Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.application_disclaimer_text)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						prefMan.setBooleanPreference("hasAcceptedDisclaimer", true);
						preStartApplication();
					}
				})
				.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						prefMan.setBooleanPreference("hasAcceptedDisclaimer", false);
						dialog.dismiss();
						Main.this.finish();
						System.exit(0);
					}
				})
		    .create();
		    dialog.show();
		} else {
			preStartApplication();
		}
	}
	
	private void preStartApplication() {
		// A check_version resource of false, in any case, skips the remote version check.
		if ("false".equalsIgnoreCase(getString(R.string.check_version))) {
			startApplication();
		} else {
			getAppInfo();
		}
	}
	
	private void getAppInfo() {
		ThreadFactory.newThread(appInfo, StringHelper.build(TAG, "->", "getAppInfo()")).start();
	}
	
	/**
	 * Compares the installed version of packageName with latestVersion through
	 * Utils.compareVersion. If the package is not installed, NameNotFoundException is caught and
	 * an upgrade is requested.
	 */
	public boolean needsUpgrade() {
        
		boolean needsUpdate = false;
	
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			final String currentVersion = info.versionName;
			needsUpdate = Utils.compareVersion(currentVersion, latestVersion);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.loge(TAG, e.getMessage());
			needsUpdate = true;
		}
        
        return needsUpdate;
    }
	
	/**
	 * OK downloads the new package on a worker thread; No thanks continues startup with the
	 * current version.
	 */
	public void upgradeDialog() {
        final String dialogMessage = getString(R.string.application_download_text);
        Dialog dialog = new AlertDialog.Builder(this)
        .setIcon(R.drawable.icon)
        .setMessage(dialogMessage)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getUpdate();
            }
        }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                startApplication();
            }
        }).create();
        
        dialog.show();
    }
	
	private void getUpdate() {
		ThreadFactory.newThread(versionUpdate, StringHelper.build(TAG, "->", "getUpdate()")).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reached when the installer activity returns, whatever the result, so startup carries on.
		startApplication();
	}
	

	/**
	 * Returning false here and in onSearchRequested suppresses the options menu and search on the
	 * splash screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { return false; }
	
	@Override
	public boolean onSearchRequested() { return false; }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the splash bitmap from the view before requesting a garbage collection.
		splashImage.setImageBitmap(null);
		System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// Back ends the whole process, not just the activity, which also stops any running startup
		// threads.
		finish();
		System.exit(0);
	}
	
	private void startApplication() {
		ThreadFactory.newThread(initConfig, StringHelper.build(TAG, "->", "startApplication()")).start();
	}
	
	/**
	 * Creates a fresh bucket and registers the processes the watcher waits for. BACKGROUND_IMAGE
	 * and DYNAMIC_CONFIG are always registered, and tier 2 adds BUTTON_GRID_BACKGROUND and
	 * HEADER_IMAGE, giving 2 or 4. MUSIC_AUTOPLAY_LIST and BAND_INFO are not registered, so their
	 * markComplete calls are ignored.
	 */
	private void prepareInitProcesses() {
		bucket = new InitBucket();
		
		bucket.addProcess(InitProcesses.BACKGROUND_IMAGE);
		bucket.addProcess(InitProcesses.DYNAMIC_CONFIG);
		switch (tier) {
			case 2:
				bucket.addProcess(InitProcesses.BUTTON_GRID_BACKGROUND);
				bucket.addProcess(InitProcesses.HEADER_IMAGE);
				break;
		}
	}

	private void logStart() { Logger.logi(TAG, "********************** BEGINNING INIT **********************"); }
	
	private void logFinish() { Logger.logi(TAG, "************************ END INIT ************************"); }
	
	private void getMusicOptions() {
		Logger.logd(TAG, "Getting music options");
		// Requests music with the arguments 0 and nolock. OnMusicDataReadyListener receives the
		// result, and STARTUP_TIMEOUT bounds the wait.
		final String url = confMan.getMusicUrl("0", "nolock");
		DataAccess.getInstance().getData(url, false, AppSections.MUSIC, new OnMusicDataReadyListener(), STARTUP_TIMEOUT);
	}
	
	private void getBandInfo() {
		Logger.logd(TAG, "Getting band info");
		// An empty bio_img yields an empty URL list, but the bucket and BAND_INFO are still handed
		// to ImageAccess.
		final DataRow item = confMan.getBandData();
		
		final List<String> urls = new ArrayList<String>(1);
		final String val = item.getValue("bio_img");
		if (!Utils.isEmpty(val)) {
			urls.add(val);
		}
		
		ImageAccess.getInstance().put(urls, context, true, bucket, InitProcesses.BAND_INFO);
	}
	
	private void getBackgroundImage() {
		Logger.logd(TAG, "Getting background image");
		final String homeBgUrl = confMan.getLauncherBackgroundUrl();
		
		// With no background URL the step is marked complete at once, so the watcher is not left
		// waiting.
		if (!Utils.isEmpty(homeBgUrl)) {
			final List<String> l = Arrays.asList(homeBgUrl);
			ImageAccess.getInstance().put(l, context, true, bucket, InitProcesses.BACKGROUND_IMAGE);
		} else {
			bucket.markComplete(InitProcesses.BACKGROUND_IMAGE);
		}
	}
	
	private void getButtonGridBackground() {
		Logger.logd(TAG, "Getting button grid background");
		// Outside tier 2, or with no grid URL, the step is marked complete directly. Outside tier
		// 2 the step is not registered, so the mark has no effect.
		if (tier == 2) {
			final String gridBgUrl = confMan.getGridBackgroundUrl();
			if (!Utils.isEmpty(gridBgUrl)) {
				final List<String> l = Arrays.asList(gridBgUrl);
				ImageAccess.getInstance().put(l, context, true, bucket, InitProcesses.BUTTON_GRID_BACKGROUND);
				return;
			}
		}
		
		bucket.markComplete(InitProcesses.BUTTON_GRID_BACKGROUND);
	}
	
	private void getHeaderImage() {
		// Runs on its own thread. It needs tier 2, launcher data and a non-empty
		// header_image_small; otherwise the step is marked complete immediately.
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				Logger.logd(TAG, "Getting header image");
				if (tier == 2 && confMan.getLauncherData() != null) {
					final String headerUrl = confMan.getLauncherData().getValue("header_image_small");
					if (!Utils.isEmpty(headerUrl)) {
						final List<String> l = Arrays.asList(headerUrl);
						ImageAccess.getInstance().put(l, context, true, bucket, InitProcesses.HEADER_IMAGE);
						return;
					}
				}
				
				bucket.markComplete(InitProcesses.HEADER_IMAGE);
			}
		}, StringHelper.build(TAG, "->", "getHeaderImage()")).start();
	}
	
	private void checkForDynamicConfig() {
		final ImageAccess cache = ImageAccess.getInstance();
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				// For tier 2, each tab's button image is fetched with getImage and its icon is
				// queued with put, all before DYNAMIC_CONFIG is reported. The band name is stored,
				// and the step completes, for every tier.
				if (tier == 2) {
					final ArrayList<DataRow> tabs = confMan.getTabData();
					//Preload button backgrounds
					for (DataRow tab : tabs) {
						String bgUrl = tab.getValue("button_image_url");
				        if (!Utils.isEmpty(bgUrl)) {
				        	cache.getImage(bgUrl, context);
				        }
				        bgUrl = tab.getValue("icon_image_url");
				        if (!Utils.isEmpty(bgUrl)) {
				        	final List<String> list = Arrays.asList(bgUrl);
				        	cache.put(list, context, true);
				        }
					}
				}
				
				prefMan.setStringPreference("bandName", confMan.getBandName());
				bucket.markComplete(InitProcesses.DYNAMIC_CONFIG);
			}
		}, StringHelper.build(TAG, "->", "checkForDynamicConfig()")).start();
	}
	
	private void startHomeActivity() {
		Logger.logd(TAG, "Starting home activity");
		Intent homeIntent;
		// Tier 2 opens HomePro and any other tier opens Home. homePhotos travels as a serializable
		// extra under the key from IntentExtras.
		if (tier == 2) {
			homeIntent = new Intent(this, HomePro.class);
		} else {
			homeIntent = new Intent(this, Home.class);
		}
		Bundle extra = new Bundle();
		extra.putSerializable(IntentExtras.get("dataRowObjects"), homePhotos);
		homeIntent.putExtras(extra);
		startActivity(homeIntent);
		
		// Applies the info color from ThemeManager to ActionBar after the home activity has been
		// started.
		preHomeSetup();
	}
	
	private void preHomeSetup() {
		ActionBar.setMoroAltColor(ThemeManager.getInfoColor());
	}
	
	/**
	 * Tracks which registered startup processes have finished. markComplete and isComplete are
	 * synchronized on the bucket, but addProcess is not, so it is called only from
	 * prepareInitProcesses before any loader starts.
	 */
	public static class InitBucket {
		private volatile Set<InitProcesses> toBeCompleted;
		private volatile Set<InitProcesses> completed;
		
		public InitBucket() {
			toBeCompleted = new HashSet<InitProcesses>();
			completed = new HashSet<InitProcesses>();
		}
		
		public synchronized void markComplete(final InitProcesses process) {
			final String message = StringHelper.build("Moro process marked completed: ", process.toString().toLowerCase());
			Logger.logi(TAG, message);
			// Completions for unregistered processes are logged but dropped, and the set ignores
			// duplicates, so completed never exceeds toBeCompleted.
			if (toBeCompleted.contains(process)) {
				completed.add(process);
			}
		}
		
		public void addProcess(final InitProcesses process) {
			toBeCompleted.add(process);
		}
		
		public synchronized boolean isComplete() {
			final StringBuilder sb = new StringBuilder();
			for (final Iterator<InitProcesses> itr = completed.iterator(); itr.hasNext();) {
				sb.append(itr.next().toString().toLowerCase());
				if (itr.hasNext()) {
					sb.append(", ");
				}
			}
			
			Logger.logd(TAG, StringHelper.build("Moro init processes completed: ", String.valueOf(completed.size()), " -> ", sb.toString()));
			
			// Equal sizes mean every registered process is done, because completed holds only
			// registered ones: 4 of 4 for tier 2, otherwise 2 of 2.
			return (completed.size() == toBeCompleted.size());
		}
	}
	
	private static class CachePresent {}
}
