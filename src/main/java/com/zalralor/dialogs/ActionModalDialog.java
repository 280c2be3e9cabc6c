/*
 * Modal dialog that shows one DataRow's image, title, detail text and action button, and reports
 * dismissals and taps. init must run after construction: it inflates the layout and sets modal,
 * which every handler reads. The image loads on a worker thread and is posted back through
 * imageReady. Both buttons end in logViewingAndClose, which marks the item viewed off the main
 * thread and then posts close. close reports the dismissal, dismisses the dialog and schedules
 * recycle two seconds later.
 */
package com.zalralor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.home.HomeUtils;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.Vals;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class ActionModalDialog extends Dialog {
	public static final String TAG = ActionModalDialog.class.getName();
	
	
	private DataRow modal;
	private ImageView image;
	private Bitmap bitmap;
	private LayerDrawable frameDrawable;
	private Button closeButton;
	private Button actionButton;
	
	
	private LockedContentManager contentMan = LockedContentManager.getInstance();
	
	/**
	 * Created at construction, so it posts to the constructing thread's looper. Worker threads use
	 * it to hand results back.
	 */
	private Handler handler = new Handler();
	
	
	
	/**
	 * Runs only after close. It nulls modal, the buttons and the frame, so no other Runnable of
	 * this dialog may run afterwards. Any failure, such as a layer that is not a BitmapDrawable,
	 * is caught and logged.
	 */
	private Runnable recycle = new Runnable() {
		public void run() {
			try {
				//recycle Image 
				((BitmapDrawable)image.getDrawable()).getBitmap().recycle();

				//recycle layers for frame
				int layers = frameDrawable.getNumberOfLayers();
				for(int i=0; i<layers; i++) {
					Drawable d = frameDrawable.getDrawable(i);
					((BitmapDrawable)d).getBitmap().recycle();
				}
				frameDrawable = null;
				
				
				//recycle buttons
				closeButton.setBackgroundDrawable(null);
				closeButton = null;
				actionButton.setBackgroundDrawable(null);
				actionButton = null;
				
				modal = null;
				
				System.gc();
				
			} catch(Exception ex) {
				Logger.loge(TAG, StringHelper.build("ERROR on ActionModalDialog recycle(): ", ex.getMessage()));
			}
		}
	};
	
	
	private Runnable imageReady = new Runnable() {
		public void run() {
			// If the load returned null, the layout's own avatar image stays.
			if(bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
	};
	
	
	private Runnable close = new Runnable() {
		public void run() {
			//track
			trackAction(Vals.POPUP_DISMISSED, modal.getValue(R.string.K_ID));
			
			dismiss();
			// Recycling is deferred 2000 ms on the same handler instead of running during dismiss.
			handler.postDelayed(recycle, 2000);
		}
	};
	
	
	private Runnable executeAction = new Runnable() {
		public void run() {
			
			// modal is read here, before logViewingAndClose starts the chain that ends in recycle
			// nulling it.
			String actionUrl = modal.getValue(R.string.K_ACTION_URL);
			new LaunchActionHelper(AppContext.get(), actionUrl, AppSections.HOME);
			
			//track
			String id = modal.getValue(R.string.K_ID);
			logViewingAndClose(id);
			// close also reports a dismissal, so an action tap sends both a tapped and a dismissed
			// event.
			trackAction(Vals.POPUP_TAPPED, id);
		}
	};
	
	

	
	public ActionModalDialog(Context context) {
		super(context);
	}
	
	public ActionModalDialog(Context context, int theme) {
		super(context, theme);
	}


	/**
	 * Always returns true; the view lookups in the create methods need the layout set on the line
	 * below.
	 */
	public boolean init(DataRow item) {
		setContentView(R.layout.action_modal);
		
		ViewBuilder.dialogDimBehind(this);
		modal = item;
		
		createFrameAndImage();
		createTextViews();
		createButtons();
		
		findViewById(R.id.divider).setBackgroundDrawable(ThemeManager.getWhiteHighlightLine());
		
		//position
		getWindow().getAttributes().y = -20;
		
		return true;
	}
	
	
	private void createFrameAndImage() {
		ImageView frame = (ImageView)findViewById(R.id.avatar_frame);
		frameDrawable = HomeUtils.makeActionModalFrame();
		frame.setBackgroundDrawable(frameDrawable);
		
		//get img
		image = (ImageView)findViewById(R.id.avatar);
		final String url = modal.getValue(R.string.K_ONE_X);
	
		// The worker writes the bitmap field; the handler post delivers it to the handler's thread
		// for setImageBitmap.
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				bitmap = ImageAccess.getInstance().getImage(url, AppContext.get());
				handler.post(imageReady);				
			}
		}, StringHelper.build(TAG, "createFrameAndImage()")).start();
	}
	
	
	private void createTextViews() {
		TextView title = (TextView)findViewById(R.id.title_text);
		ViewBuilder.titleText(title, modal.getValue(R.string.K_TITLE));
		title.setTextColor(ThemeManager.getInfoColor());
		
		
		TextView detail = (TextView)findViewById(R.id.detail_text);
		ViewBuilder.infoText(detail, modal.getValue(R.string.K_DETAIL_TEXT), true);
		detail.setTextColor(ThemeManager.getTitleColor());
	}
	
	
	private void createButtons() {
		closeButton = (Button) findViewById(R.id.close_button);
		closeButton.setBackgroundDrawable(ThemeManager.Button.closeButton());
		closeButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				logViewingAndClose(modal.getValue(R.string.K_ID));
			}
		});
		
		actionButton = (Button) findViewById(R.id.action_button);
		ViewBuilder.button(actionButton, modal.getValue(R.string.K_ACTION_TITLE), 
			new Runnable() {
				public void run() {
					// The action runs 100 ms after the tap, posted on the dialog's handler.
					handler.postDelayed(executeAction, 100);
				}
			}
		);
	}
	
	
	
	/**
	 * Fire-and-forget GET on a new thread; the response string is ignored.
	 */
	private void trackAction(final String src, final String modalId) {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
				String url = confMan.getTrackUrl(src, modalId);
				HttpClient httpClient = HttpClient.getInstance(AppContext.get());
				
				httpClient.makeHttpGetRequestGetString(url);			
			}
		}, StringHelper.build(TAG, "->", "trackAction()")).start();
	}
	
	
	/**
	 * markViewed runs off the handler's thread, and close is posted back only after it returns.
	 */
	private void logViewingAndClose(final String modalId) {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				contentMan.markViewed(modalId);
				handler.post(close);
			}
		}, StringHelper.build(TAG, "->logViewing()")).start();
	}
	
	
	
	
	
}
