/*
 * Shows the QR scan screen and hands a scan on to be opened. The scan button starts the scanner
 * through IntentIntegrator; onActivityResult stores the returned request code, result code and
 * intent in fields and posts two runnables: one shows the progress panel at once, and the other
 * parses the stored result two seconds later. Non-empty contents go to QRActivityStarter on a
 * worker thread, while null, empty or unparsable results hide the progress panel and show a
 * dead-link toast. The info menu item opens QRHelp.
 */
package com.zalralor.app_1601;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.browserscanner.IntentIntegrator;
import com.zalralor.browserscanner.IntentResult;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.BeveledImageButton;
import com.zalralor.views.MoroToast;

public class QRLaunch extends AbstractFragmentActivity 
{
	public static final String TAG = QRLaunch.class.getName();

	private RelativeLayout progress;
	/**
	 * Kept so the scan button's runnable can pass the Activity; inside that runnable, this refers
	 * to the runnable itself.
	 */
	private Activity thisActivity;
	private BeveledImageButton scanButton;

	// For scan result
	private int requestCode;
	/**
	 * These three fields are written in onActivityResult and read by scanComplete two seconds
	 * later. They hold only the latest result, so a second result arriving within the delay
	 * replaces the first before it is parsed.
	 */
	private int resultCode;
	private Intent resultIntent;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_launch);
		thisActivity = this;

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		if (hasBackgroundImage())
		{
			// With a background image, the scroll view gets a semi-transparent fill of the odd
			// list colour instead of an opaque one.
			findViewById(R.id.scrollview).setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
		}

		configActionBar();

		// QR Code
		final ImageView qrImage = (ImageView) findViewById(R.id.qrcode);
		qrImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code);
		qrImage.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, 50.0f));
		// The source bitmap is this screen's own decoded copy (the resources share theirs with
		// other screens), so it is recycled right after the rounded copy is made.
		bitmap.recycle();

		// Title
		TextView qrTitle = (TextView) findViewById(R.id.qr_scan_title);
		ViewBuilder.titleTextLarge(qrTitle, getString(R.string.qr_scan_question));

		// Description
		TextView desc = (TextView) findViewById(R.id.qr_instructions);
		ViewBuilder.bodyText(desc, getString(R.string.qr_scan_desc));

		// Button
		scanButton = (BeveledImageButton) findViewById(R.id.qr_scan_button);
		// Tapping the button runs ScanButtonRunnable, which starts the scanner.
		ViewBuilder.button(scanButton, scanButton.getButtonText(), getString(R.string.qr_scan_button), new ScanButtonRunnable());
		scanButton.setIcon(R.drawable.qr_beveled);

		// Info
		String qrText = confMan.getValue("QRInfoText");
		// The info text and both dividers appear only when the "QRInfoText" config value is
		// non-empty; otherwise they stay as the layout defines them.
		if (!Utils.isEmpty(qrText))
		{
			// Dividers
			RelativeLayout divider1 = (RelativeLayout) findViewById(R.id.divider_top);
			divider1.setBackgroundDrawable(listDivider);
			divider1.setVisibility(View.VISIBLE);
			RelativeLayout divider2 = (RelativeLayout) findViewById(R.id.divider_bottom);
			divider2.setBackgroundDrawable(listDivider);
			divider2.setVisibility(View.VISIBLE);

			TextView qrInfo = (TextView) findViewById(R.id.qr_info);
			ViewBuilder.bodyText(qrInfo, qrText);
			qrInfo.setVisibility(View.VISIBLE);
		}

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		// The progress panel stays hidden until a scan result arrives; its text is set now, so it
		// already reads "locating content" when onActivityResult shows it.
		progress.setVisibility(View.GONE);

		TextView progressText = (TextView)findViewById(R.id.progress_text);
		progressText.setText(R.string.locating_content);
	}


	/**
	 * Overriden
	 * @see com.zalralor.framework.AbstractFragmentActivity#getBackgroundImageUrl()
	 */
	@Override
	protected String getBackgroundImageUrl()
	{
		return confMan.getMoreBackgroundUrl();
	}


	/**
	 * Overriden
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int incomingRequestCode, int incomingResultCode, Intent intent) 
	{
		// Only a cancelled scan is dropped silently. Any other result code goes on to parsing,
		// where parseActivityResult decides whether there are contents.
		if (incomingResultCode != Activity.RESULT_CANCELED)
		{
			requestCode = incomingRequestCode;
			resultCode 	= incomingResultCode;
			resultIntent = intent;

			handler.post(progressOn);
			// Showing the progress panel is posted separately, so it appears at once instead of
			// after the 2000 ms delay before parsing.
			handler.postDelayed(scanComplete, 2000);
		}
	}


	// Defined runnables

	private Runnable progressOn = new Runnable()
	{
		@Override
		public void run() 
		{
			progress.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable scanComplete = new Runnable()
	{
		@Override
		public void run() 
		{

			try
			{    
				// Any failure while parsing falls into the catch and is shown as a dead link; the URL
				// resolution and launch report their own failures.
				IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultIntent);

				if (scanResult != null && !Utils.isEmpty(scanResult.getContents()))
				{
					Logger.logi(TAG, StringHelper.build(TAG, "QR Scan Complete with contents: ", scanResult.getContents()));
					// QRActivityStarter does its HTTP resolution synchronously, so it runs on a
					// worker thread: network work on the UI thread is refused.
					final String contents = scanResult.getContents();
					ThreadFactory.newThread(new Runnable()
					{
						@Override
						public void run()
						{
							new QRActivityStarter(contents, context);
						}
					}, StringHelper.build(TAG, "->QRActivityStarter")).start();
					// The panel is hidden as soon as the worker thread starts, not when resolution
					// ends; QRActivityStarter shows its own dead-link toast if the URL resolves to
					// nothing.
					progress.setVisibility(View.GONE);
				}

				else
					linkDead();
			}
			catch (Exception e)
			{
				linkDead();
			}
		}
	};
	
	private void linkDead()
	{
		progress.setVisibility(View.GONE);
		MoroToast.makeText(R.string.link_dead, Toast.LENGTH_LONG);
	}
	
	
	
	private class ScanButtonRunnable implements Runnable
	{
		@Override
		public void run() 
		{
			IntentIntegrator.initiateQRCodeScan(context, thisActivity);
		}
	}


	//
	// Options menu
	//


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The info item's listener opens QRHelp when executed.
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.info), R.drawable.ab_info_icon, new OnInfoClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);
		return super.onCreateOptionsMenu(menu);
	}


	private class OnInfoClickListener extends MoroActionListener
	{
		public OnInfoClickListener(Context context)
		{
			super(context);
		}

		@Override
		public void execute()
		{
			Intent qrHelp = new Intent(context, QRHelp.class);
			startActivity(qrHelp);
		}
	}


}
