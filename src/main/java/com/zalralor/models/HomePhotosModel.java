/*
 * Downloads a binary property list from the given URL and parses it into a root dictionary. Each
 * dictionary in its home-photos array becomes a DataRow in the inherited dataRows list, and each
 * row's image URL is then rewritten to a size based on the device. An optional modal dictionary is
 * parsed into a separate DataRow. Static helpers sort TransitionType values into families and map
 * text to a transition, falling back to DefaultFade.
 */
package com.zalralor.models;

import android.content.Context;

import com.actionbarsherlock.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.PropertyListParser;

public class HomePhotosModel extends AbstractDataRowModel{
	
	public static final String TAG = HomePhotosModel.class.getName();
	
	public static final long serialVersionUID = 1L;
	
	/**
	 * Each of these constants is a string resource id, not a key; Keys.get turns it into the
	 * dictionary key string, as the constructor does with HOME_PHOTOS and MODAL.
	 */
	public static final int TITLE = R.string.K_TITLE;
	public static final int ACTION_TITLE = R.string.K_ACTION_TITLE;
	public static final int HOME_PHOTOS = R.string.K_HOME_PHOTOS;
	public static final int PUB_DATE = R.string.K_PUB_DATE;
	public static final int GUID = R.string.K_GUID;
	public static final int ONE_X = R.string.K_ONE_X;
	public static final int TWO_X = R.string.K_TWO_X;
	public static final int HEIGHT = R.string.K_HEIGHT;
	public static final int WIDTH = R.string.K_WIDTH;
	public static final int DETAIL_TEXT = R.string.K_DETAIL_TEXT;
	public static final int IMG = R.string.K_IMG;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int ACTION_URL = R.string.K_ACTION_URL;
	public static final int URL = R.string.K_URL;
	public static final int ID = R.string.K_ID;
	public static final int LOCKED_PHOTO_ALPHA= 235;
	public static final int MODAL = R.string.K_MODAL;
	
	/**
	 * Stays null when the root dictionary has no modal entry, so getModalDataRow can return null.
	 */
	private DataRow modalDataRow;
	
	
	/**
	 * The isReveal, isSimple, isMove and isLaunch helpers split these values into disjoint
	 * families; DefaultFade belongs to the simple family.
	 */
	public static enum TransitionType {
		DefaultFade,
		ShiftLeft,
		ShiftRight,
		RevealFromRight,
		RevealFromLeft,
		RevealFromTop,
		RevealFromBottom,
		MoveInFromLeft,
		MoveInFromRight,
		MoveInFromTop,
		MoveInFromBottom,
		LaunchClose,
		LaunchOpen;
		
	}
	
	/**
	 * Set in the constructor before convertImageUrls runs, because both URL rewriters read these
	 * fields.
	 */
	private int deviceWidth;
	private int deviceHeight;
	
	public HomePhotosModel(String url, final Context context) throws Exception {
		//Load the plist data into a byte array
		HttpClient client = HttpClient.getInstance(context);
		// Any download or parse failure leaves the constructor through its throws Exception
		// clause, so no half-built model is returned.
		byte[] binaryData = client.getBinaryBytes(url);
		
		//Parse the binary plist
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		
		// The casts expect a dictionary at the root and an array under the home-photos key; any
		// other shape makes the constructor throw ClassCastException.
		NSObject[] photos = ((NSArray)rootDict.objectForKey(Keys.get(HOME_PHOTOS))).getArray();
		NSDictionary modal = (NSDictionary) rootDict.objectForKey(Keys.get(MODAL));
		
		//get the device width and height used to build the image url
		deviceWidth = Utils.getDeviceWidth(context);
		deviceHeight = Utils.getDeviceHeight(context);
		
		for(NSObject photo: photos){
			NSDictionary dict = (NSDictionary)photo;
			// Every array entry must be a dictionary; each one becomes one DataRow, and rows keep
			// the array's order.
			dataRows.add(NSUtils.parseDict(dict));
		}
		
		// Runs only after every row has been added, since it rewrites the image URL of each row in
		// dataRows.
		convertImageUrls();
		
		NSUtils.nullArray(photos);
		
		if (modal != null) {			
			// The index is reset before the recursive parse fills modalDataRow, so the modal parse
			// starts from a fresh index.
			NSUtils.resetIndex();
			modalDataRow = new DataRow(15);			
			NSUtils.parseDictRecursive(modal, modalDataRow);
		}
		
		// Recycled only after the photos array and the modal dictionary have both been read out of
		// it.
		rootDict.recycle();
		System.gc();
		
	}
	
	
	//Update the URLs for the images
	private void convertImageUrls(){
		// Chooses one rewrite for all rows from the kHomeViewStyle setting: "coverflow", in any
		// case, caps the size at half the device size, and any other value scales to 70%.
		String url;
		int imgKeyIdx;
		String imgKey = Keys.get(IMG);
		ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
		boolean isCoverflow = confMan.getValue("kHomeViewStyle").equalsIgnoreCase("coverflow");

		for(DataRow row: dataRows){
			url = row.getValue(imgKey);
			if(!isCoverflow){
				url = getScaledImageUrl(url);
			}else{
				url = capSizeForImageUrl(url);
			}
			imgKeyIdx = row.getIndex(imgKey);
			// The rewritten URL goes straight into the row's values array at the IMG key's
			// position, replacing the old URL in place.
			row.values[imgKeyIdx] = url;
		}
	}
	
	/**
	 * Rewrites the image URL so that the size segment is 70% of the width and height
	 * of the device and the format segment asks for a scaled png.
	 */
	private String getScaledImageUrl(String url){
		StringBuffer newUrl = new StringBuffer();
		
		if(!Utils.isEmpty(url)){
			try{
				// The URL is split on "/", segment 1 is emptied and segments 4 and 5 are replaced.
				// A URL with fewer than six segments throws ArrayIndexOutOfBoundsException, which
				// the catch below turns into the original URL.
				String[] urlSplit = url.split("/");
				double width = deviceWidth *.7;
				double height = deviceHeight *.7;
				urlSplit[1]="";
				// Fractions are cut off by the int cast; for a 480x800 device this gives 336-560.
				urlSplit[4] = String.valueOf((int)width)+"-"+String.valueOf((int)height);

				ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
				
				if("bottom".equals(confMan.getHomeGalleryStyle()) || 
						"top".equals(confMan.getHomeGalleryStyle())) {
					// A "bottom" or "top" gallery style asks for "swpng"; every other style asks
					// for "spng".
					urlSplit[5] = "swpng";
				} else {					
					urlSplit[5] = "spng";
				}
				
				String joiner = "";
				int count = 0;
				// The first segment is appended with no slash and each later one with a leading
				// "/", so the rebuilt URL keeps the same number of segments.
				for(String item: urlSplit){
					if(count++ >0){
						joiner="/";
					}
					newUrl.append(joiner+item);
				}		
				
				return newUrl.toString();
			}catch(Exception e){
				Logger.loge(TAG, "failed to manipulate home photos URL: "+url);
				//be polite and return the original url
				return url;
			}
		}
		return url;
	}
	
	/**
	 * Rewrites the image URL so that the image is capped at half of the width and height
	 * of the device when either of its dimensions reaches that size.
	 */
	private String capSizeForImageUrl(String url){
		StringBuffer newUrl = new StringBuffer();
		
		if(!Utils.isEmpty(url)){
			try{
				String[] urlSplit = url.split("/");
				// Segment 4 must hold two numbers joined by "-". A non-numeric part makes
				// Integer.valueOf throw NumberFormatException, and the catch then returns the
				// original URL.
				String[] sizeSplit = urlSplit[4].split("-");
				long width = (new Double(deviceWidth *.5)).longValue();
				long height = (new Double(deviceHeight *.5)).longValue();
				// If either dimension reaches its cap, both dimensions are replaced. On a 480x800
				// device the caps are 240 and 400: "300-100" becomes "240-400", while "200-300"
				// stays as it is.
				if (Integer.valueOf(sizeSplit[0]) >= width || Integer.valueOf(sizeSplit[1]) >= height) {
					sizeSplit[0] = String.valueOf(width);
					sizeSplit[1] = String.valueOf(height);

				}
				urlSplit[1]="";
				urlSplit[4] = sizeSplit[0] + "-" + sizeSplit[1];
				// Unlike getScaledImageUrl, the format is "spng" whatever the gallery style.
				urlSplit[5] = "spng";
				
				String joiner = "";
				int count = 0;
				for(String item: urlSplit){
					if(count++ >0){
						joiner="/";
					}
					newUrl.append(joiner+item);
				}		
				
				return newUrl.toString();
			}catch(Exception e){
				Logger.loge(TAG, "failed to manipulate home photos URL: "+url);
				//be polite and return the original url
				return url;
			}
		}
		return url;
	}


	public DataRow getModalDataRow() {
		return modalDataRow;
	}
	
	public static  boolean isReveal(TransitionType transition) {
		// A null transition throws NullPointerException here and in the other three family tests.
		return transition.equals(TransitionType.RevealFromLeft) 
				|| transition.equals(TransitionType.RevealFromRight)
				|| transition.equals(TransitionType.RevealFromTop)
				|| transition.equals(TransitionType.RevealFromBottom);
	}
	
	public static  boolean isSimple(TransitionType transition) {
		return transition.equals(TransitionType.DefaultFade) 
				|| transition.equals(TransitionType.ShiftLeft)
				|| transition.equals(TransitionType.ShiftRight);
	}
	
	public static  boolean isMove(TransitionType transition) {
		return transition.equals(TransitionType.MoveInFromBottom) 
				|| transition.equals(TransitionType.MoveInFromLeft)
				|| transition.equals(TransitionType.MoveInFromRight)
				|| transition.equals(TransitionType.MoveInFromTop);
	}
	
	public static  boolean isLaunch(TransitionType transition) {
		return transition.equals(TransitionType.LaunchClose) 
				|| transition.equals(TransitionType.LaunchOpen);
	}
	
	/**
	 * Matching ignores case. Any unknown text, including "DefaultFade" itself, gives DefaultFade,
	 * and a null attrVal throws NullPointerException.
	 */
	public static TransitionType getTransitionTypeFromString(final String attrVal) {
		TransitionType transition;
		
		if (attrVal.equalsIgnoreCase("ShiftLeft")) {
			transition = TransitionType.ShiftLeft;			
		} else if (attrVal.equalsIgnoreCase("ShiftRight")) {
			transition = TransitionType.ShiftRight;
		} else if (attrVal.equalsIgnoreCase("RevealFromRight")) {
			transition = TransitionType.RevealFromRight;			
		} else if (attrVal.equalsIgnoreCase("RevealFromLeft")) {
			transition = TransitionType.RevealFromLeft;						
		} else if (attrVal.equalsIgnoreCase("RevealFromTop")) {
			transition = TransitionType.RevealFromTop;			
		} else if (attrVal.equalsIgnoreCase("RevealFromBottom")) {
			transition = TransitionType.RevealFromBottom;			
		} else if (attrVal.equalsIgnoreCase("MoveInFromBottom")) {
			transition = TransitionType.MoveInFromBottom;			
		} else if (attrVal.equalsIgnoreCase("MoveInFromTop")) {
			transition = TransitionType.MoveInFromTop;												
		} else if (attrVal.equalsIgnoreCase("MoveInFromLeft")) {
			transition = TransitionType.MoveInFromLeft;												
		} else if (attrVal.equalsIgnoreCase("MoveInFromRight")) {
			transition = TransitionType.MoveInFromRight;												
		} else if (attrVal.equalsIgnoreCase("LaunchClose")) {
			transition = TransitionType.LaunchClose;												
		} else if (attrVal.equalsIgnoreCase("LaunchOpen")) {									
			transition = TransitionType.LaunchOpen;												
		} else {
			transition = TransitionType.DefaultFade;
		}
		
		return transition;
	}
	
}
