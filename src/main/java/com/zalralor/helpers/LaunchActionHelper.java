package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.billing.InAppPurchase;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.views.MoroToast;

import java.util.Hashtable;

public class LaunchActionHelper {
	public static final String TAG = LaunchActionHelper.class.getName();

	private String contentId		= "";
	private String categoryId		= "0";
	private String commentType		= "fanwall";
	private String itemId			= "0";
	private String activityName;
	private String url;
	private String title;
	private String initiator;
	private String tabType;
	
	private Context context;
	private Hashtable<String, String> sections;
	private ConfigurationManager confMan; 

	public LaunchActionHelper(Context ctx, String url, String initiator) {
		init(ctx, url, initiator, "");
	}
	
	public LaunchActionHelper(Context ctx, String url, String initiator, String title) {
		init(ctx, url, initiator, title);
	}
	
	
	private void init(Context ctx, String p_url, String p_initiator, String p_title) {
		confMan  = ConfigurationManager.getConfig(ctx);
		 sections = confMan.getControllerToSectionMap();
		 context = ctx;
		 url = p_url;
		 title = p_title;
		 initiator = p_initiator;
		 
		 // Must stay last, because run reads url, title, initiator, context and sections, all
		 // assigned above.
		 run();
	}

	private void run() {
		Class<?> activityClass;
		Intent i;
		
		try {
			if (url.contains("moro://")) {
	//--moro:// links
				// A link sold in-app opens the purchase screen until its product is bought.
				Hashtable<String, String> product = confMan.getInAppPurchase().get(url);
				if (product != null && !LockedContentManager.getInstance().isInAppPurchased(product.get("product"))) {
					i= new Intent(context, InAppPurchase.class);
					// NEW_TASK lets startActivity work when context is not an Activity, which
					// Android otherwise rejects.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra(IntentExtras.get("url"), url);
					if (!Utils.isEmpty(title)) i.putExtra(IntentExtras.get("title"), title);
					context.startActivity(i);
					return;
				}
				parseUri();
				if (!Utils.isEmpty(activityName)) {
					// The class is looked up by reflection as the package name, a dot, then
					// activityName, so activityName must be a class name relative to the app
					// package; an unknown name throws and lands in the catch below.
					activityClass= Class.forName(StringHelper.build(context.getPackageName(), ".", activityName));
					i= new Intent(context, activityClass);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra(IntentExtras.get("initiator"), initiator);

					if (AppSections.COMMENTS_REPLIES.equals(activityName)) {
						i.putExtra(IntentExtras.get("commentId"), contentId);
						i.putExtra(IntentExtras.get("itemId"),  itemId);
						i.putExtra(IntentExtras.get("comment_type"), commentType);	
					}
					
					if (AppSections.MESSAGE_REPLIES.equals(activityName)) {
						i.putExtra(IntentExtras.get("parentId"), contentId);
					}

					if (!Utils.isEmpty(contentId)) i.putExtra(IntentExtras.get("guid"), contentId);
					if (!Utils.isEmpty(title)) i.putExtra(IntentExtras.get("title"), title);
					if (!Utils.isEmpty(categoryId)) i.putExtra(IntentExtras.get("categoryId"), categoryId);
					if (!Utils.isEmpty(tabType)) i.putExtra(IntentExtras.get("tabType"), tabType);
					
					context.startActivity(i);		
				} else {
					linkDead();
				}			
			} else {
//--Non-moro:// links
				checkForPlainURL(url);
			}
		} catch(Exception e) {
			// Failures from class lookup, URI parsing and startActivity all end here: the message
			// is logged at debug level and the user sees the dead-link toast.
			Logger.logd(TAG, StringHelper.build("Error starting activity ",e.getMessage()));
			linkDead();
		} 
		
	}
	
	private void linkDead() {
		MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
	}

	private void parseUri() {
		String controller, path, key, val;
		String[] params, parts, paramsInner;
		
		path= StringHelper.removeSpaces(url.substring(7));
		parts= StringHelper.explode(path, "\\?");
		
		controller= parts[0];
		if (parts.length > 1 && !Utils.isEmpty(parts[1])) {
			params= StringHelper.explode(parts[1], "&"); 

			for (String param: params) {
				paramsInner= StringHelper.explode(param, "=");
				key= paramsInner[0];
				// If a parameter has no '=' and explode yields no second element, this throws and
				// run shows the dead-link toast; unhandled keys are ignored and a repeated key
				// keeps its last value.
				val= paramsInner[1];

				if ("category_id".equals(key)) {
					categoryId= val;
				} else if ("guid".equals(key) || "id".equals(key) || "content_id".equals(key)) {
					contentId= val;
				} else if ("type_id".equals(key)) {
					commentType = val;
				} else if ("item_id".equals(key)) {
					itemId = val;
				}
			}
		}
		
		// Detail controllers map straight to an activity; others go through the section map, and a
		// section name containing the categories name opens the categories activity with the
		// original name kept as tabType.
		if (!ConfigurationManager.detailControllersToActivities.containsKey(controller)) {
			activityName= sections.get(controller);
			if (activityName.contains(AppSections.CATEGORIES)) {
				tabType= activityName;
				activityName= AppSections.CATEGORIES;
			}
		} else {
			activityName= ConfigurationManager.detailControllersToActivities.get(controller);
		}
	}
	
	private void checkForPlainURL(String plainUrl) {
		String lUrl	= plainUrl;
		Uri uri;
		
		if (!Utils.isEmpty(lUrl)){
			if (lUrl.indexOf("www.") == 0) lUrl= StringHelper.build("http://",lUrl);
			uri= Uri.parse(lUrl);

			// Launches only when some activity can handle the view intent; otherwise, as with an
			// empty string, the dead-link toast shows.
			if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				linkDead();
			}
		} else {
			linkDead();
		}
	}
	
}
