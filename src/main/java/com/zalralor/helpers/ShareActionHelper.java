/*
 * Launches system screens for sharing by email or SMS, adding a calendar event or a contact, and
 * posts shares for social services to a server; it also builds share email bodies from string
 * resources. Every method is static and uses the context and configuration captured once when the
 * class loads, so the app name, share URLs and link all come from that configuration. The four
 * launch methods never throw: they log any failure and show a short toast. shareSocial instead
 * hands a string result back to its caller.
 */
package com.zalralor.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareActionHelper {
	public static final String TAG = ShareActionHelper.class.getName();
	/**
	 * Resolved once at class initialization and shared by every method; confMan below is built
	 * from it, which works because static initializers run in textual order.
	 */
	private static Context context = AppContext.get(); 
	private static ConfigurationManager confMan = ConfigurationManager.getConfig(context);
	
	public static final String SHARE_TYPE_ITEM = "item";
	public static final String SHARE_TYPE_PHOTO = "photo";
	public static final String SHARE_TYPE_LIKE = "like";
	public static final String SHARE_TYPE_COMMENT = "comment";
	public static final String SHARE_TYPE_GOING = "going";
	
	public static void email(String body, String path){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		String subj = context.getString(R.string.share_subject);
		intent.putExtra(Intent.EXTRA_SUBJECT, 
				String.format(subj, confMan.getAppName()));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		
		if(path != null)
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
		
		try{
			// The chooser intent is the one actually started, so it needs the new-task flag too;
			// setting it only on the inner intent would not be enough.
			Intent newIntent = Intent.createChooser(intent, confMan.getAppName());
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}catch(ActivityNotFoundException notFound){
			onEmailError(notFound);
		}catch(Exception e){
			onEmailError(e);
		}
	}
	
	private static void onEmailError(Exception e){
		Logger.loge(TAG, e.getMessage());
		MoroToast.makeText(R.string.error_could_not_share, Toast.LENGTH_SHORT);
	}
	
	public static void sms(String body, String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The chooser here wraps an ACTION_VIEW intent with the MIME type used by messaging apps,
		// with the text in the "sms_body" extra.
		intent.setType("vnd.android-dir/mms-sms");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sms_body", body);
		
		if(path != null)
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
		
		try{
			Intent newIntent = Intent.createChooser(intent, confMan.getAppName());
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}catch(ActivityNotFoundException notFound){
			onSmsError(notFound);
		}catch(Exception e){
			onSmsError(e);
		}
	}
	
	private static void onSmsError(Exception e){
		Logger.loge(TAG, e.getMessage());
		MoroToast.makeText(R.string.error_could_not_share, Toast.LENGTH_SHORT);
	}
	
	public static void createCalendarEvent(String title, 
											String description, 
											String location,
											String timeStart, 
											String timeEnd){
		try{
			Long startTime = DateUtil.getEventTime(timeStart);
			Long endTime = DateUtil.getEventTime(timeEnd);
			//default endTime to 2 hours after startTime
			if(endTime == null && startTime != null)
				endTime = startTime + (1000 * 60 * 60 * 2);
			
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", title);
			if(!Utils.isEmpty(description))
				intent.putExtra("description", description.replaceAll("\\<[^>]*>", ""));
			intent.putExtra("eventLocation", location);
			if(startTime != null)
				intent.putExtra("beginTime", startTime); 
			if(endTime != null)
				intent.putExtra("endTime", endTime); 
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
			MoroToast.makeText(R.string.error_calendar_event,
																Toast.LENGTH_SHORT);
		}  
	}
		
	public static void createContactEvent(String name, String phone){
		try {
			// INSERT_OR_EDIT lets the user either pick an existing contact or create a new one,
			// prefilled with name and phone.
			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("vnd.android.cursor.item/person");
			intent.putExtra("name", name);
			intent.putExtra("phone", phone); 
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
			MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
		}  
	}
	
	/**
	 * Returns two different kinds of result: for a text-only share, whatever postRequest returns;
	 * for an image share, the string "true" or "false". Callers must handle both.
	 */
	public static String shareSocial(String socialService,
												String shareType,
												String itemTitle,
												String itemId, 
												String imagePath){		
												
		PreferenceManager prefMan = new PreferenceManager(context);
		HttpClient httpClient = HttpClient.getInstance(context);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("share_type", shareType));
		params.add(new BasicNameValuePair("app_title", confMan.getAppName()));		
		
		if(!Utils.isEmpty(itemTitle)){
			params.add(new BasicNameValuePair("item_title", itemTitle));
		}
		
		if(!Utils.isEmpty(itemId))
			params.add(new BasicNameValuePair("item_guid", itemId));
			
		params.add(new BasicNameValuePair("post_type", socialService));
		
		// Adds credentials from preferences for each recognized service, matched
		// case-insensitively. Any other value sends only the common parameters.
		if("twitter".equalsIgnoreCase(socialService)){
			params.add(new BasicNameValuePair("twitterusername", prefMan.getStringPreference("twitter_username")));
			params.add(new BasicNameValuePair("twitterpassword", prefMan.getStringPreference("twitter_pass")));		
		}else if("facebook".equalsIgnoreCase(socialService)){			
			params.add(new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid")));
			params.add(new BasicNameValuePair("fbsession", prefMan.getStringPreference("fbsession")));
		}else if("weibo".equalsIgnoreCase(socialService)){
			params.add(new BasicNameValuePair("token", prefMan.getStringPreference("weibo_token")));
		}else if("renren".equalsIgnoreCase(socialService)){
			params.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));
		}
				
		String urlString;
		String s;
		
		if(Utils.isEmpty(imagePath)){			
			urlString = confMan.getShareUrl();
			s = httpClient.postRequest(urlString, params);
		}else{
			urlString = confMan.getSharePictureUrl();	
			
			// The image file is sent as the multipart field "image", together with the same form
			// parameters.
			MultipartPostRequest mpr = 
				new MultipartPostRequest(urlString, params, imagePath, "image");
			MultipartPostRequest.ReturnCode code = mpr.uploadPicture();
			
			// Only HTTP 200 and 201 count as success; any other return code yields "false".
			s = String.valueOf(code == MultipartPostRequest.ReturnCode.http200 || code == MultipartPostRequest.ReturnCode.http201);			
		}
				
		return s;
	}
	
	public static String makeShareCommentEmailBody(String comment){
		String author = 
				Utils.isEmpty(comment) ? confMan.getAppName(): comment;
		
		// Keeps the first 10 characters and adds "...", so "Great show tonight" becomes "Great
		// show...".
		if(author.length() > 10)
			author = StringHelper.build(author.substring(0, 10), "...");
		
		String body = String.format(context.getString(R.string.share_comment_body), 
												author, 
												confMan.getAppName(), 
												confMan.getAppName(), 
												confMan.getRoadieLink());
		// replaceAll turns each non-overlapping pair of spaces into one, so three spaces end up as
		// two.
		return body.replaceAll("  ", " ");
	}
	
	public static String makeShareEmailBody(String itemTitle){
		String body;
		if(Utils.isEmpty(itemTitle))
			body = String.format(context.getString(R.string.share_app_body), 
														confMan.getAppName(), 
														confMan.getAppName(), 
														confMan.getRoadieLink());
		else{
			// Fifteen characters are kept, so "Summer Festival Lineup" becomes "Summer
			// Festival...".
			String title = itemTitle.length() > 15 ? StringHelper.build(itemTitle.substring(0, 15), "...") : itemTitle;
			body = String.format(context.getString(R.string.share_body), title, 
					confMan.getAppName(), 
					confMan.getAppName(), 
					confMan.getRoadieLink());
		}
			return body.replaceAll("  ", " ");
	}
}
