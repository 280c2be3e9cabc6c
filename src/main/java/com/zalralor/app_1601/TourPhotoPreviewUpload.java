/*
 * Shows a picked image with a caption field and uploads both as a multipart POST. onCreate reads
 * the target id and image URI from the extras, takes the orientation from the media store, and
 * builds a scaled, rotated preview. The upload button shows a progress dialog and starts a thread
 * that posts the image. That thread stores whether the server answered 201 in uploaded, then posts
 * uploadDone through handler. uploadDone closes the dialog and either shows an error or finishes
 * with RESULT_OK.
 */
package com.zalralor.app_1601;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TourPhotoPreviewUpload extends AbstractFragmentActivity {

	public static final String 	TAG 				   = TourPhotoPreviewUpload.class.getName();
	/**
	 * Key shared by showDialog, dismissDialog and onCreateDialog.
	 */
	private static final int 	DIALOG_UPLOADING = 1;
	
	private String					id;
	private EditText 				captionTxt;
	private ImageView 				imageView;
	private Bitmap					scaledBitmap;
	private String 					imageUri;
	/**
	 * Stays 0 when the query fails or no value parses, so the preview is then not rotated.
	 */
	private int 					imageOrientationDegrees;
	/**
	 * Written by the upload thread and read by uploadDone only after that thread posts it.
	 */
	private boolean					uploaded;
	private TextView 				captionLabel;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.photo_preview_upload);
	    captionLabel = (TextView) findViewById(R.id.caption_label);
	    captionLabel.setTextColor(ThemeManager.getListTextColorBody());
	    captionTxt = (EditText) findViewById(R.id.caption);
	    imageView = (ImageView) findViewById(R.id.photo);
	    id		  = extras.getString(IntentExtras.get("id"));
	    imageUri  = extras.getString(IntentExtras.get("imageUri"));
	    final Uri imgUri = Uri.parse(imageUri);
	    
	    try {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
			// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
			Cursor cursor = managedQuery(imgUri, proj, null, null, null);
			getColumnData(cursor);
		}
		catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
	    
	    
	    // Must follow getColumnData, since the rotation uses the orientation that method stores.
	    setPicture();
	    ViewBuilder.windowBackground(findViewById(R.id.content));
	    configActionBar(getString(R.string.upload_photo));
	    
	    final TextView caption = (TextView) findViewById(R.id.caption_label);
	    ViewBuilder.titleText(caption, getString(R.string.add_a_caption));
		final Button uploadBtn = (Button) findViewById(R.id.upload_button);
		ViewBuilder.button(uploadBtn, getString(R.string.upload_photo), uploadRunnable);
		
	}
	
	
	
	private Runnable uploadRunnable = new Runnable() { 
		public void run() {
			showDialog(DIALOG_UPLOADING);
		    ThreadFactory.newThread(new Runnable() {
				public void run() {
					final String url = confMan.getPostShowUrl(id);
				    final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				    params.add(new BasicNameValuePair("body", captionTxt.getText().toString()));
				    // The content URI is turned into a file path for the upload; the caption is
				    // sent as the "body" field and the file under "image".
				    final MultipartPostRequest mpr = new MultipartPostRequest(url, params, StringHelper.getRealPathFromURI(Uri.parse(imageUri), getSelf()), "image");
				    // Any return code other than http201 counts as a failed upload.
				    uploaded = mpr.uploadPicture() == MultipartPostRequest.ReturnCode.http201;

				    // The success toast and RESULT_OK follow only a 201 from the server; a failed
				    // upload keeps the screen open for another try.
				    handler.post(uploadDone);
				}
			}, StringHelper.build(TAG, "->", "OnUploadButtonTouchListener")).start();
		}
	};
	
	
	private Runnable uploadDone = new Runnable() { 
		public void run() {
			// The dialog is dismissed on both the failure and the success path.
			dismissDialog(DIALOG_UPLOADING);
			if(!uploaded) {
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
				return;
			}
			MoroToast.makeText(R.string.image_uploaded_successfully, Toast.LENGTH_SHORT);
			// The launching intent is returned as the result, so the caller gets its own extras
			// back.
			setResult(RESULT_OK, getIntent());
			finish();
		}
	};
	
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialogPosting = null;
		switch (id) {
	
		case DIALOG_UPLOADING:
	        dialogPosting = new ProgressDialog(this);
	        dialogPosting.setMessage(getResources().getString(R.string.uploading));
	        dialogPosting.setIndeterminate(true);
	        // Not cancelable, so the dialog stays up until uploadDone dismisses it.
	        dialogPosting.setCancelable(false);
			break;
		default:
			break;
		}
		
		// Unknown ids yield null.
		return dialogPosting;
		
	}
	
	
	private void setPicture() {
		// CENTER applies no view scaling; getScaledBitmap does the sizing.
		imageView.setScaleType(ImageView.ScaleType.CENTER);
	    getBitmap();
		imageView.setImageBitmap(scaledBitmap);
	}
	
	
	private void getBitmap() {
		try {
			// On any exception or OutOfMemoryError, scaledBitmap stays null and the preview shows
			// no image.
			final Bitmap origBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
			scaledBitmap = GraphicsHelper.getScaledBitmap(origBitmap);
			scaledBitmap = GraphicsHelper.rotateBitmap(scaledBitmap, imageOrientationDegrees);
		}
		catch (Exception e){}
		catch (OutOfMemoryError oome) {
			Logger.loge(TAG, "- OutOfMemory - " + oome.getMessage());
		}
		
	}
	
	
	private void getColumnData(Cursor cur){
		// Every row is read in turn, so the last row with a parsable orientation wins; unparsable
		// values keep the previous degrees.
		if (cur.moveToFirst()) {
			int orientationColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
			do {
				try {
					imageOrientationDegrees = Integer.parseInt(cur.getString(orientationColumn));
				}
				catch(Exception e) {}
				
			} while (cur.moveToNext());
		}
		
	}
	
	
	/**
	 * Inside the anonymous Runnable, this refers to the Runnable, so this method supplies the
	 * activity.
	 */
	private TourPhotoPreviewUpload getSelf(){
		return this;
	}
	
	
	
}
