package com.zalralor.batchdownload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.actionbarsherlock.R;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Offline caching: downloads the data of the configured tabs' sections (first page, all
 * categories) into the disk cache that the screens read, plus the home photos and the tab
 * images into the image cache, one transaction after the other on a BatchDownloadThread. A
 * notification (id TAG.hashCode()) shows the progress. When every transaction succeeded the
 * batchDownloadFinished preference is set, so the home screen does not offer it again.
 */
public class BatchDownloadManager {

	public static final String TAG = BatchDownloadManager.class.getName();

	private static final String CHANNEL_ID = "batch_download";
	/**
	 * Sixty seconds. DataAccess gets this limit and the wait in fetch uses it too, so a
	 * transaction that never answers counts as failed after a minute.
	 */
	private static final long TRANSACTION_TIMEOUT = 60 * 1000L;

	private static final BatchDownloadManager INSTANCE = new BatchDownloadManager();

	/**
	 * Read and written only while holding this object's lock, both in start and in the batch
	 * thread's finally block.
	 */
	private boolean running = false;

	private BatchDownloadManager() {
	}

	public static BatchDownloadManager getInstance() {
		return INSTANCE;
	}

	/** Starts the batch unless one is already running. */
	public synchronized void start(Activity activity) {
		if (running)
			return;
		// Set before the thread starts and cleared in its finally block, so a batch that throws
		// can still be started again.
		running = true;

		// The application context, so the batch thread does not keep the activity alive.
		final Context context = activity.getApplicationContext();
		// DataAccess makes its handler on the thread that first uses it: the UI thread here, not the batch thread.
		DataAccess.getInstance();
		new BatchDownloadThread(new Runnable() {
			public void run() {
				try {
					runTransactions(context);
				} catch (Exception e) {
					Logger.loge(TAG, StringHelper.build("Batch download failed: ", String.valueOf(e.getMessage())));
				} finally {
					synchronized (BatchDownloadManager.this) {
						running = false;
					}
				}
			}
		}).start();
	}

	public synchronized boolean isRunning() {
		return running;
	}

	private void runTransactions(Context context) {
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		PreferenceManager prefMan = new PreferenceManager(context);

		// url -> data type, in tab order, home photos first
		List<String[]> transactions = new ArrayList<String[]>();
		List<String> images = new ArrayList<String>();
		transactions.add(new String[] {confMan.getHomePicturesUrl(), AppSections.HOME});

		Hashtable<String, String> sections = confMan.getControllerToSectionMap();
		for (DataRow tab : confMan.getTabData()) {
			// A tab whose controller maps to no section gives a null section and no transaction,
			// but its images are still queued.
			String section = sections.get(tab.getValue("kTabController"));
			String url = sectionUrl(confMan, section);
			if (url != null) {
				// Every categories section is stored under the single CATEGORIES type.
				transactions.add(new String[] {url, section.contains(AppSections.CATEGORIES) ? AppSections.CATEGORIES : section});
			}
			addImage(images, tab.getValue("button_image_url"));
			addImage(images, tab.getValue("icon_image_url"));
		}

		// One step per transaction plus one for the images: home and three sections give 4
		// transactions and a total of 5.
		int total = transactions.size() + 1;
		int done = 0;
		int failed = 0;
		// Runs one at a time, home first, so the home photos are in images before the image step.
		for (String[] transaction : transactions) {
			notifyProgress(context, done, total);
			List<DataRow> rows = fetch(transaction[0], transaction[1]);
			// Null means failed, timed out or interrupted. A failed home transaction queues no
			// home photos.
			if (rows == null) {
				failed++;
			} else if (AppSections.HOME.equals(transaction[1])) {
				for (DataRow row : rows)
					addImage(images, row.getValue(R.string.K_IMG));
			}
			done++;
		}

		notifyProgress(context, done, total);
		// Images go last because the home rows add to the list.
		ImageAccess.getInstance().put(images, context, false);
		done++;

		// The image step is not counted in failed, so only the data transactions decide this.
		if (failed == 0)
			prefMan.setBooleanPreference(PreferenceManager.BATCH_DOWNLOAD_FINISHED, true);
		// total - 1 is the number of data transactions.
		Logger.logi(TAG, StringHelper.build("Batch download done, ", String.valueOf(failed), " failed of ", String.valueOf(total - 1)));
		// With done == total the notification stops being ongoing, so the user can dismiss it.
		notifyProgress(context, done, total);
	}

	/**
	 * The address of a section's first page for every category, as the section's screen asks for
	 * it; null for sections with nothing to keep offline.
	 */
	private String sectionUrl(ConfigurationManager confMan, String section) {
		if (section == null)
			return null;
		// Categories reads its section's controller from the part of tabType (the section) after "_".
		if (section.contains(AppSections.CATEGORIES))
			return confMan.getCategoriesUrl(confMan.getSectionToControllerMap().get(StringHelper.getSplitStringPart(section, "_", 1)));
		if (section.equals(AppSections.NEWS))
			return confMan.getNewsUrl(1, "0");
		if (section.equals(AppSections.TOUR))
			return confMan.getToursUrl("0");
		if (section.equals(AppSections.DISCOGRAPHY))
			return confMan.getDiscographyUrl("0");
		if (section.equals(AppSections.LINKS))
			return confMan.getLinksUrl("0");
		if (section.equals(AppSections.VIDEOS))
			return confMan.getVideosUrl("0");
		if (section.equals(AppSections.PHOTOS))
			return confMan.getPhotosUrl("0");
		if (section.equals(AppSections.ROSTER))
			return confMan.getRosterUrl("0");
		if (section.equals(AppSections.PLAYLIST))
			return confMan.getPlaylistUrl();
		if (section.equals(AppSections.STORE))
			return confMan.getStoreUrl();
		return null;
	}

	private void addImage(List<String> images, String url) {
		// Skips empty addresses, duplicates within this batch and images already in the image
		// cache.
		if (!Utils.isEmpty(url) && !images.contains(url) && !ImageAccess.getInstance().exists(url))
			images.add(url);
	}

	/**
	 * Fetches one address from the network into the disk cache and waits for it.
	 * @return the rows of the model, or null when the transaction failed or timed out.
	 */
	private List<DataRow> fetch(String url, String type) {
		final CountDownLatch latch = new CountDownLatch(1);
		// Filled by the callback. It stays empty on error or timeout, and fetch then returns null.
		final List<List<DataRow>> result = new ArrayList<List<DataRow>>();

		DataAccess.getInstance().getData(url, true, type, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object entity) {
				List<DataRow> rows = new ArrayList<DataRow>();
				// A model that is not row-based gives an empty list, which still counts as a
				// success.
				if (entity instanceof AbstractDataRowModel)
					rows.addAll(((AbstractDataRowModel) entity).getData());
				result.add(rows);
				latch.countDown();
			}

			@Override
			public void onDataError(Exception e) {
				Logger.loge(TAG, StringHelper.build("Batch transaction failed: ", String.valueOf(e.getMessage())));
				latch.countDown();
			}
		}, TRANSACTION_TIMEOUT, TAG);

		try {
			// The return value is not checked: on timeout the result is empty and fetch returns
			// null.
			latch.await(TRANSACTION_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// An interrupted wait counts as a failed transaction.
			return null;
		}
		return result.isEmpty() ? null : result.get(0);
	}

	@SuppressWarnings("deprecation")
	private void notifyProgress(Context context, int done, int total) {
		NotificationManager noteMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist from API 26. Creating the same channel id again on each call is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			noteMan.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.offline_caching), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.offline_caching))
				.setContentText(StringHelper.build(String.valueOf(done), " / ", String.valueOf(total)))
				.setProgress(total, done, false)
				.setOngoing(done < total);
		// The same id on every call, so each update replaces the previous notification instead of
		// adding one.
		noteMan.notify(TAG.hashCode(), builder.getNotification());
	}
}
