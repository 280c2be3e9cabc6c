package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSNumber;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.PropertyListParser;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Joins the mailing list: the address is posted to getSubmitEmailUrl() as "email". An empty or
 * malformed address is refused before posting (error_invalid_email). The server answers a plist
 * with "status" and "message"; on success the screen closes, otherwise its message is shown.
 */
public class MailingList extends AbstractActivity
{
	public static final String TAG = MailingList.class.getName();

	private EditText emailField;
	private View submitButton;
	private View progress;
	private String submitResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailing_list);
		setTitle(R.string.mailing_list);

		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		String msg = getString(R.string.mailing_list_header);
		// confMan can be null here; the configured message replaces the default header only when
		// it is not empty.
		String cmsg = confMan == null ? "" : confMan.getMailingListCustomMessage();
		if (!Utils.isEmpty(cmsg))
			msg = cmsg;
		ViewBuilder.titleText((TextView) findViewById(R.id.mailing_list_message), msg);

		emailField = (EditText) findViewById(R.id.email_edit);
		progress = findViewById(R.id.progress_bar);
		submitButton = findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				submit(emailField.getText().toString());
			}
		});
	}

	/**
	 * Posts the address unless it is empty or malformed, which shows error_invalid_email.
	 * @return true when the address was sent.
	 */
	public boolean submit(String address)
	{
		// A null address counts as empty. Surrounding spaces are trimmed, so they neither fail
		// validation nor get posted.
		final String email = address == null ? "" : address.trim();
		if (Utils.isEmpty(email) || !Validator.validateEmailAddress(email))
		{
			MoroToast.makeText(R.string.error_invalid_email, Toast.LENGTH_SHORT);
			return false;
		}

		// The button stays disabled until emailSubmitted runs, so a second tap cannot post the
		// same address again while a request is out.
		submitButton.setEnabled(false);
		progress.setVisibility(View.VISIBLE);

		ThreadFactory.newThread(new Runnable()
		{
			public void run()
			{
				String url = confMan.getSubmitEmailUrl();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("email", email));
				// This runs on the worker thread. The answer is parked in a field and read only
				// after the handler has run emailSubmitted.
				submitResponse = HttpClient.getInstance(context).postRequest(url, params);
				handler.post(emailSubmitted);
			}
		}, StringHelper.build(TAG, "->", "submit()")).start();
		return true;
	}

	/**
	 * Reads the server's answer: status true closes the screen with a thank-you; otherwise the
	 * server's message (or a generic error) is shown and the address can be corrected.
	 */
	private Runnable emailSubmitted = new Runnable()
	{
		public void run()
		{
			// The button and progress are restored before parsing, so a failed parse still leaves
			// the form usable.
			submitButton.setEnabled(true);
			progress.setVisibility(View.GONE);
			try
			{
				// A null answer, or a root that is not a dictionary, throws here and ends in the
				// generic error below.
				NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(submitResponse.getBytes("UTF-8"));
				NSObject status = rootDict.objectForKey("status");
				NSObject message = rootDict.objectForKey("message");
				// Only an NSNumber that is true counts as success; a missing status or any other
				// type is treated as a failure.
				if (status instanceof NSNumber && ((NSNumber) status).boolValue())
				{
					MoroToast.makeText(R.string.mailing_list_thanks, Toast.LENGTH_LONG);
					finish();
				}
				else if (message != null && !Utils.isEmpty(message.toString()))
				{
					MoroToast.makeText(message.toString(), Toast.LENGTH_LONG);
				}
				else
				{
					MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
				}
			}
			catch (Exception e)
			{
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
			}
		}
	};
}
