/*
 * Asks the user to confirm before flagging a comment, then sends the flag request on a worker
 * thread. execute(guid) returns early with a toast when offline; otherwise it stores the id and
 * shows the confirm dialog from createDialog. OK dismisses the dialog and calls flagComment, which
 * builds the URL from confMan and commentId and performs a GET. It then posts commentFlagged to
 * handler, so the confirmation toast is shown from the handler's thread rather than the worker.
 */
package com.zalralor.userActions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.HashMap;
import java.util.Map;

public class OnFlagCommentClickListener extends MoroActionListener {

	public static final String TAG = OnFlagCommentClickListener.class.getName();

	private static final int DIALOG_CONFIRM = 1;


	private String commentId;

	/**
	 * Keyed by dialog id; each createDialog call replaces the earlier entry for that id.
	 */
	private Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();


	public OnFlagCommentClickListener(Context context, String commentId) {
		super(context);

		this.commentId = commentId;
	}


	@Override
	public void execute() {
		this.execute(commentId);
	}


	/**
	 * When offline, only a toast is shown and commentId keeps its previous value; when online,
	 * guid becomes the id that flagComment will send.
	 */
	public void execute(String guid) {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
		} else {
			this.commentId = guid;

			this.createDialog(DIALOG_CONFIRM).show();
		}
	}


	/**
	 * Only DIALOG_CONFIRM builds a dialog; any other id stores and returns null.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_CONFIRM:
			dialog = new AlertDialog.Builder(context)
			.setMessage(R.string.flag_message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The dialog is closed before the request starts, so it does not stay open
					// during the network call.
					dialog.dismiss();

					flagComment();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create();
			break;
		}

		dialogs.put(id, dialog);

		return dialog;
	}


	/**
	 * The blocking GET runs on a new named thread. commentId is read when the thread runs, not
	 * when the confirm button is pressed.
	 */
	private void flagComment() {
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {

				String url = confMan.getFlagCommentUrl(commentId);

				HttpClient hc = HttpClient.getInstance(context);
				hc.makeHttpGetRequestGetString(url);
				
				handler.post(commentFlagged);
			}

		}, StringHelper.build(TAG, "->", "flagComment()")).start();
	}


	/**
	 * Posted through handler after the request returns, so the toast is not shown from the worker
	 * thread.
	 */
	private Runnable commentFlagged = new Runnable() {
		@Override
		public void run() {
			MoroToast.makeText(R.string.comment_flagged, Toast.LENGTH_SHORT, 215132);
		}
	};

}
