/*
 * Backs the description list with at most one row, a BUY action row that shows only when a buy URL
 * is set; tapping it opens the URL with ACTION_VIEW. setBuyUrl has to be called before the list
 * asks for its count, and VideosPreviewDescription calls it before attaching the adapter.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.MoroToast;

public class VideosPreviewDescriptionListAdapter extends AbstractListAdapter {

    public static final String TAG = VideosPreviewDescriptionListAdapter.class.getName();
    private String buyUrl;
    /**
     * Built once and returned for every position, since the list never has more than one row.
     */
    private View buyView;
    private int rowCnt;

    public VideosPreviewDescriptionListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(buyView == null) {
            buyView = getBuyButtonRowView(parent, position);
        }
        return buyView;
    }

    @Override
    public int getCount() {
        // A null or empty buy URL gives zero rows; any other value gives exactly one.
        if (Utils.isEmpty(buyUrl)) {
            return 0;
        } else {
            rowCnt = 1;
            return rowCnt;
        }
    }

    private View getBuyButtonRowView(ViewGroup parent, int position) {
        //buy button
        View rowView = mInflater.inflate(R.layout.action_row, parent, false);
        ActionRowViewHolder vh = new ActionRowViewHolder();
        // The holder tag marks this view as the buy row for onItemClick.
        rowView.setTag(vh);
        //find child views
        vh.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
        vh.actionText = (TextView) rowView.findViewById(R.id.action_text);
        vh.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
        //populate binding actions
        ViewBuilder.actionRow(rowView, context.getString(R.string.BUY), R.drawable.buy_icon, position);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.actionIcon.getLayoutParams();
        // Resizes the icon to 35 wide by 25 high in pixels by editing the params object the view
        // already uses.
        lp.height = 25;
        lp.width = 35;
        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View rowView, int position, long id) {
        // Clicks on any view without this holder are ignored.
        if (rowView.getTag() instanceof ActionRowViewHolder) {
            Uri uri = Uri.parse(buyUrl);
            if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // When no app can open the URL, a short link_dead toast is shown instead.
                MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
            }
        }
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }
}
