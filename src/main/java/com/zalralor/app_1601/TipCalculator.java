/*
 * Tip calculator screen. The check amount field and the tip and split spinners each trigger
 * calculate, which recomputes the tip and total and rebuilds one table row per person, sharing the
 * leftover cents among the rows. The selected tip reaches calculate through the tipPercVal string,
 * and calculate stores the split count in splitWays. The share menu item builds its email body
 * only when tapped, reading the figures back from the views and from the rows calculate last
 * built, so a share shows whatever is on screen at that moment.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.Menu;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.ImageAccess;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.CurrencyTextView;
import com.zalralor.views.MoroToast;

import java.text.NumberFormat;

public class TipCalculator extends AbstractFragmentActivity implements OnUserActionSharing{
	
	public static final String TAG = TipCalculator.class.getName();
	private NumberFormat currFormat;
	private TextView totalAmount;
	private Spinner splitAmount;
	private TableLayout itemTable;
	private CurrencyTextView checkAmountEdit;
	/**
	 * Overwritten from the check field on every calculate run and read only inside calculate.
	 */
	private Float checkAmount;
	private TableLayout checkTable;
	private TableLayout splitTable;
	private TextView checkLabel;
	private TextView tipLabel;
	private TextView tipAmountEdit;
	private Spinner tipPercSpn;
	private Float tipPercentage;
	/**
	 * Integer part of the selected tip entry as a digit string, set only by
	 * TipPercentageSelectedListener; until the first selection it is null, and calculate cannot
	 * get past its tip parse.
	 */
	private String tipPercVal;
	private TextView splitLabel;
	private TextView totalLabel;
	/**
	 * Number of people: calculate sets it to the split spinner position plus one, and getEmailBody
	 * reads it to know how many rows to list.
	 */
	private Integer splitWays;
	private String itemAmtStr;
	private ImageView background;
	/**
	 * Created with the activity, so runnables posted here run on the thread that built it, where
	 * the views may be touched.
	 */
	private Handler handler = new Handler();
	private TextView information;
	private String name;
	private Context context;
	private OnShareClickListener shareClickListener;
	private LinearLayout receiptBody;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_calculator);
		context = getApplicationContext();
		// Locale currency format shared by every amount calculate writes, so the tip, total and
		// split rows all use the same formatting.
		currFormat = NumberFormat.getCurrencyInstance();
		name = confMan.getBandName();
		
		configActionBar();
		
		background = (ImageView) findViewById(R.id.background_image);
		this.getBackground();
		
		information = (TextView) findViewById(R.id.information);
		information.setText(name);
		
		checkTable = (TableLayout) findViewById(R.id.check_table);
		checkTable.setBackgroundDrawable(ThemeManager.getTransparentDrawableWithRoundCorners(confMan.getListColorEven(),
				confMan.getListColorEven(), 7f, confMan.getListColorEven(), 0, 175));
		
		checkLabel = (TextView) findViewById(R.id.check_label);
		checkLabel.setTextColor(ThemeManager.getListTextColorTitle());
		
		checkAmountEdit = (CurrencyTextView) findViewById(R.id.check_amount);
		checkAmountEdit.setBackgroundColor(Color.TRANSPARENT);
		checkAmountEdit.setTextColor(ThemeManager.getListTextColorTitle());
		// Numeric keyboard that also accepts a decimal point.
		checkAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		checkAmountEdit.addTextChangedListener(new TextWatcherAdapter() {
			public void afterTextChanged(Editable s) {
				// Recalculates on every keystroke, so partial input also goes through calculate;
				// if parsing fails there, the exception is caught and the figures from the last
				// successful run stay on screen.
				calculate();
			}
		});
		
		tipLabel = (TextView) findViewById(R.id.tip_label);
		tipLabel.setTextColor(ThemeManager.getListTextColorTitle());
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		tipPercSpn = (Spinner) findViewById(R.id.tip_percentage);
		tipPercSpn.setBackgroundColor(Color.TRANSPARENT);
		tipPercSpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.tip_percentage, android.R.layout.simple_spinner_item, 2));
		tipPercSpn.setOnItemSelectedListener(new TipPercentageSelectedListener());
		tipPercSpn.setPrompt(getString(R.string.tip_percentage));
		// Preselects the seventh entry of the tip array; the selected listener reports it, and
		// that is what sets tipPercVal.
		tipPercSpn.setSelection(6);
		
		tipAmountEdit = (TextView) findViewById(R.id.tip_amount);
		
		splitTable = (TableLayout) findViewById(R.id.split_table);
		splitTable.setBackgroundDrawable(ThemeManager.getTransparentDrawableWithRoundCorners(confMan.getListColorEven(),
				confMan.getListColorEven(), 7f, confMan.getListColorEven(), 0, 175));
		
		splitLabel = (TextView) findViewById(R.id.split_label);
		splitLabel.setTextColor(ThemeManager.getListTextColorTitle());
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		splitAmount = (Spinner) findViewById(R.id.split_amount);
		splitAmount.setBackgroundColor(Color.TRANSPARENT);
		splitAmount.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.calc_split, android.R.layout.simple_spinner_item, 2));
		splitAmount.setOnItemSelectedListener(new SplitSelectedListener());
		// The split spinner gets no explicit selection, so it starts at position 0, which
		// calculate treats as one way.
		splitAmount.setPrompt("Ways");
		
		itemTable = (TableLayout) findViewById(R.id.item_table);
		
		totalLabel = (TextView) findViewById(R.id.total_label);
		totalLabel.setTextColor(Color.BLACK);
		
		totalAmount = (TextView) findViewById(R.id.total_amount);
		totalAmount.setGravity(Gravity.CENTER);
		totalAmount.setTextColor(Color.parseColor("#FFCC1100"));
		
		receiptBody = (LinearLayout) findViewById(R.id.receipt_body);
		receiptBody.setBackgroundResource(R.drawable.receipt_body);
		
		configActionBar();
		// Fills the tables once at startup; if no tip has been delivered yet, the parse in
		// calculate throws and is swallowed, and the listener's later call fills them.
		calculate();
	}
	
	
	/**
	 * A configured image URL is drawn from the image cache: the draw is posted at once when the
	 * image is already cached, otherwise drawBackground is handed to ImageAccess.put as its
	 * callback. With no URL, the theme's window background goes on both the container and the
	 * scroll view.
	 */
	private void getBackground(){
		
		String bgUrl = confMan.getTipcalcBackgroundUrl();
		ImageAccess cache = ImageAccess.getInstance();
		if(!Utils.isEmpty(bgUrl)){
			if(cache.exists(bgUrl)){
				handler.post(drawBackground);
			}else{
				ImageAccess.getInstance().put(bgUrl, context, true, drawBackground);
			}
		}else{
			
			final RelativeLayout content = (RelativeLayout) findViewById(R.id.window_container);
			content.setBackgroundDrawable(ThemeManager.getWindowBackground());
			final ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroller);
			scrollView.setBackgroundDrawable(ThemeManager.getWindowBackground());
		
		}
	}
	
	
	/**
	 * Shows the configured image behind the content, cropped to fill the view, and gives the
	 * scroll view a themed list-state drawable; it touches views, so it must run on the UI thread.
	 */
	private Runnable drawBackground = new Runnable() {
		
		@Override
		public void run() {
			
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			background.setImageBitmap(ImageAccess.getInstance().getImage(confMan.getTipcalcBackgroundUrl(), context));
			background.setVisibility(View.VISIBLE);
			
			final ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroller);
			
			scrollView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 130, false));
		}
	};
	
	
	/**
	 * Turns the chosen tip entry into a plain integer string for calculate.
	 */
	private class TipPercentageSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    
			// Reads the label at the selected position from the same resource array the adapter
			// was built from, not from the adapter itself.
			tipPercVal = getResources().getStringArray(R.array.tip_percentage)[position];
			
			NumberFormat nf = NumberFormat.getInstance();
			
			try {
				// Integer-only parsing reads the leading number and stops at the first character
				// it cannot use, so a label with a trailing percent sign yields just its number,
				// which is turned back into a string. If parsing fails, the raw label is kept, and
				// calculate's own parse of it may throw.
				nf.setParseIntegerOnly(true);
				Number tipPerc = nf.parse(tipPercVal);
				tipPercVal = tipPerc.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			calculate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
	
		}
	}

	/**
	 * A change in the split count just reruns calculate, which reads the new position itself.
	 */
	private class SplitSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    
			calculate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
	
		}
	}
	/**
	 * Recomputes the tip, total and per-person rows from the three inputs; any exception is
	 * printed and the rest of the run is skipped, so whatever was already on screen from that
	 * point stays.
	 */
	protected void calculate(){
		
		try{
			
			splitWays = splitAmount.getSelectedItemPosition()+1;
			checkAmount = Float.parseFloat(String.valueOf(checkAmountEdit.getAmount()));
			tipPercentage = Float.parseFloat(tipPercVal);
			// The percentage is applied directly: a check of 100 at 15 gives a tip of 15 and a
			// total of 115.
			Float tipAmount = (checkAmount*tipPercentage/100);
			String tipStr = currFormat.format(tipAmount);
			tipAmountEdit.setText(tipStr);
			Float total = checkAmount+tipAmount;
			String totStr = currFormat.format(total);
			totalAmount.setText(totStr);
			
			// Each share is the total in cents divided by the split count and floored to whole
			// cents: 115 split three ways gives floor(11500 / 3) = 3833, i.e. 38.33 each.
			Double itemAmount = Math.floor((total*100)/splitWays)/100;
			
			// Cents the floor left over, rounded to absorb float error: 115 - 3 × 38.33 = 0.01, so
			// remainder is 1.
			long remainder = Math.round((total - (itemAmount*splitWays))*100);
			
			// Old rows are cleared first so each complete run leaves exactly splitWays rows, the
			// count getEmailBody relies on.
			itemTable.removeAllViews();
			
			for (int i =1; i<=splitWays; i++){
	
				try{
			
					// Each row holds three children in a fixed order (number, x button, amount),
					// and getEmailBody reads the amount at index 2, so this order must not change.
					TableRow itemRow = new TableRow(context);
					itemRow.setMinimumHeight(45);
					itemRow.setGravity(Gravity.CENTER_VERTICAL);
					itemRow.setPadding(5, 5, 5, 5);
					itemRow.setMinimumHeight(40);
					
					TextView itemLabel = new TextView(context);
					itemLabel.setTextColor(Color.BLACK);
					itemLabel.setText(Integer.toString(i));
					itemLabel.setPadding(0, 0, 10, 0);
					itemRow.addView(itemLabel);
					
					TextView itemDelete = new TextView(context);
					itemDelete.setTextColor(Color.WHITE);
					itemDelete.setPadding(8, 1, 8, 3);
					itemDelete.setGravity(Gravity.LEFT);
					itemDelete.setBackgroundColor(Color.BLACK);
					itemDelete.setText("x");
				    // Tapping x on any row lowers the split count by one by stepping the spinner
				    // back; at the first position it stays put. Which row is tapped makes no
				    // difference.
				    itemDelete.setOnClickListener(new View.OnClickListener(){
				    	public void onClick(View v){
				    		int currPos = splitAmount.getSelectedItemPosition();
				    		if(currPos > 0){
				    			currPos--;
				    		}
				    		
				    		splitAmount.setSelection(currPos);
				    		calculate();
				    		
				    	}
				    });
	
					itemRow.addView(itemDelete);
					
					TextView itemValue = new TextView(context);
					itemValue.setTextColor(Color.BLACK);
					itemValue.setGravity(Gravity.RIGHT);
					itemValue.setPadding(0, 0, 20, 0);
					

					// spread the leftover cents over the first splits, one cent to a row
					Double rowAmount = itemAmount;
					// In the 115 three-way example, the first row shows 38.34 and the other two
					// show 38.33, so the rows add back up to the total.
					if (remainder > 0){
						rowAmount = itemAmount + .01;
						remainder--;
					}
					
					itemAmtStr = currFormat.format(rowAmount);
					itemValue.setText(itemAmtStr);
					
					itemRow.addView(itemValue);
					itemTable.addView(itemRow);
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Called by the share listener after a share; shows a short confirmation toast.
	 */
	@Override
	public void onItemShared() {
		MoroToast.makeText(R.string.receipt_shared, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Adds an email-only share item; the body set here is replaced in each execute before sharing,
	 * so the email reflects the screen at tap time.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		String itemId = confMan.getBandId();
		shareClickListener = new OnLocalShareClickListener(this, itemId, this);
		shareClickListener.setItemTitle(confMan.getAppName());
		shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(""));
		shareClickListener.setEmailOnly(true);
				
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.share), R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Refreshes the message body from the current screen before handing off to the base share
	 * action, on both the plain and the package-targeted path.
	 */
	private class OnLocalShareClickListener extends OnShareClickListener {

		public OnLocalShareClickListener(Context context, String itemId, OnUserActionSharing callback) {
			super(context, itemId, callback);
		}

		@Override
		public void execute() {
			String emailBody = getEmailBody();
			setMessageBody(emailBody);
			super.execute();
		}
		
		@Override
		public void execute(String pkg) {
			String emailBody = getEmailBody();
			setMessageBody(emailBody);
			super.execute(pkg);
		}
		
	}
	
	
	
	/**
	 * Builds the receipt as an HTML table filled by String.format, then passes it through
	 * Html.fromHtml and toString, which drops the tags and returns plain text.
	 */
	private String getEmailBody() {
		StringBuffer splitBody = new StringBuffer();
		
		// One line per split row, with the amount that row shows.
		for (int i = 1; i<=splitWays; i++){
			// Expects itemTable to hold at least splitWays rows from the last calculate; reading
			// each row's amount view makes the email show the same cent-adjusted shares as the
			// screen.
			splitBody.append("<tr><td><br/> Split "+ i +" - </td><td>"+ ((TextView) ((TableRow) itemTable.getChildAt(i - 1)).getChildAt(2)).getText() +"</td></tr>");
		}
		
		String receiptEmailBody =
        		"Check Details from: %s" +
        		"<hr />" +
        		"<table border=0>" + 
        			"<tr>" + 
        				"<td>Check Amount:</td>" +
        				"<td>%s</td>" +
        			"</tr>" + 
        			"<tr>" + 
        				"<td>Tip Amount:</td>" +
        				"<td>%s</td>" +
        			"</tr>" + 
        			"<tr>" +
        				"<td colpan='2'><br/>Check split %s ways</td>" +
        			"</tr>" +
        			"<br/><br/>" +
        			"%s" +
        			"<tr>" +
        				"<td colspan='2'>" +
        					"<hr />" +
        				"</td>" +
        			"</tr>" + 
        			"<tr>" + 
        				"<td><strong>TOTAL: </strong></td>" +
        				"<td><strong>%s</strong></td>" +
        			"</tr>";
        
        		
		
				// The six placeholders take, in order, the app name, the check amount as the field
				// reports it, the tip text, the split count, the split lines and the total text,
				// each followed by a line break.
				final String emailBody = String.format(receiptEmailBody, confMan.getAppName()+"<br/>", checkAmountEdit.getAmount().toString()+"<br/>",
    			tipAmountEdit.getText().toString()+"<br/>", splitWays.toString()+"<br/>", splitBody.toString()+"<br/>", totalAmount.getText().toString()+"<br/>");
        		                
		return Html.fromHtml(emailBody).toString();
	}


}
