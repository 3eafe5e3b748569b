/*
 * Shows terms passed in as JSON as tappable items, each of which opens that term's page through
 * npAccount.showWeb. onCreate parses the "termsList" extra and picks the portrait or landscape
 * layout. It then adds one item per term through addDSItem: a single column in portrait, and
 * alternating left and right columns in landscape. Last, it estimates the content height and
 * centres the list when that height fits on the screen.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.listener.NPSingleClickListener;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPGetTermsListResultSet;
import kr.co.callalin.npaccount.resultset.NPTerm;
import kr.co.callalin.util.DeviceUtil;

public class NPTermsListActivity extends Activity {
	private NPGetTermsListResultSet termsList;
	private NPAccount npAccount;
	/**
	 * The number of parsed terms, used both for the item loops and for the height estimate.
	 */
	private int itemCount;

	private LinearLayout leftItemList;
	private LinearLayout rightItemList;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		npAccount = NPAccount.getInstance();

		String tmpTermsList;
		String title = getIntent().getStringExtra("title");

		tmpTermsList = getIntent().getStringExtra("termsList");
		// An empty "termsList" extra skips everything, including setContentView.
		if (!tmpTermsList.equals("")) {
			termsList = new Gson().fromJson(tmpTermsList, NPGetTermsListResultSet.class);
			itemCount = termsList.terms.size();

			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				setContentView(R.layout.plate_portrait);
				leftItemList = (LinearLayout) findViewById(R.id.plate_terms);
				// leftItemList is used twice: first to paint the plate_terms container black, then
				// reassigned to the column that receives the items.
				leftItemList.setBackgroundColor(Color.BLACK);
				leftItemList = (LinearLayout) findViewById(R.id.plate_item);
				boolean isPortrait = true;
				for (int iCount = 0; iCount < itemCount; iCount++) {
					addDSItem(leftItemList, DeviceUtil.dipToPix(this, 283.0), termsList.terms.get(iCount), iCount, isPortrait);
				}
			} else {
				setContentView(R.layout.plate_landscape);
				leftItemList = (LinearLayout) findViewById(R.id.plate_terms);
				leftItemList.setBackgroundColor(Color.BLACK);
				leftItemList = (LinearLayout) findViewById(R.id.plate_item_left);
				rightItemList = (LinearLayout) findViewById(R.id.plate_item_right);
				contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
				boolean isPortrait = false;
				for (int iCount = 0; iCount < itemCount; iCount++) {
					// Even indices go to the left column and odd ones to the right, so terms 0, 2
					// and 4 go left and 1 and 3 go right.
					if (iCount % 2 == 0)
						addDSItem(leftItemList, DeviceUtil.dipToPix(this, 233.0), termsList.terms.get(iCount), iCount, isPortrait);
					else
						addDSItem(rightItemList, DeviceUtil.dipToPix(this, 233.0), termsList.terms.get(iCount), iCount, isPortrait);
				}
			}

			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(title);

			RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.backBtn);
			// The back button is hidden, so onCloseBtnClick is the way out.
			backBtn.setVisibility(View.GONE);
			
			int screenHeight = DeviceUtil.getScreenHeight(this.getWindowManager());
			
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// Each item takes 72 dp: 52 dp of height plus a 20 dp bottom margin. Five items
				// give 45 + 20 + 360 = 425 dp. If the screen is taller, the column gets a fixed
				// 283 dp width at full height, centred.
				int contentSize = DeviceUtil.dipToPix(this, 45.0) + DeviceUtil.dipToPix(this, 20.0) + DeviceUtil.dipToPix(this, 72.0)*itemCount;
				if ( screenHeight > contentSize ) {
					FrameLayout.LayoutParams itemLayoutParams =new FrameLayout.LayoutParams(DeviceUtil.dipToPix(this, 283.0), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
					leftItemList.setLayoutParams(itemLayoutParams);
				}
			} else {
				// Landscape counts rows as Math.round(itemCount / 2f), so 5 items give 3 rows and
				// 4 give 2. When they fit, the whole content layout is centred at its wrapped
				// width.
				int contentSize = DeviceUtil.dipToPix(this, 45.0) + DeviceUtil.dipToPix(this, 20.0) + DeviceUtil.dipToPix(this, 72.0)*Math.round(itemCount/2f);
				if ( screenHeight > contentSize ) {
					FrameLayout.LayoutParams itemLayoutParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
					contentLayout.setLayoutParams(itemLayoutParams);
				}
			}
		}
	}
	
	/**
	 * Builds one 52 dp high, centred TextView of the given pixel width for a term, styled as a
	 * dashboard button, and appends it to linLayout.
	 */
	private void addDSItem(LinearLayout linLayout, int width, final NPTerm termInfo, int iCount, boolean isPortrait)
	{
		TextView v = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, DeviceUtil.dipToPix(this, 52.0));

		if ( isPortrait ) {
			// In portrait only the first item also gets a 20 dp top margin. In landscape items 0
			// and 1 get it, because they start the two columns.
			if ( iCount == 0 )
				params.setMargins(0, DeviceUtil.dipToPix(this, 20.0), 0, DeviceUtil.dipToPix(this, 20.0));
			else
				params.setMargins(0, 0, 0, DeviceUtil.dipToPix(this, 20.0));
		} else {
			if ( iCount == 0 || iCount == 1 )
				params.setMargins(0, DeviceUtil.dipToPix(this, 20.0), 0, DeviceUtil.dipToPix(this, 20.0));
			else
				params.setMargins(0, 0, 0, DeviceUtil.dipToPix(this, 20.0));
		}
		
		params.gravity = Gravity.CENTER;
		v.setBackgroundResource(R.drawable.btn_dashboard_t);
		v.setOnClickListener(new NPSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Opens the term's page at AWS_PAGE_SERVER + "term/text/" + termID, titled with
				// the term's title.
				npAccount.showWeb(NPTermsListActivity.this, termInfo.title, NPRequestType.AWS_PAGE_SERVER + "term/text/" + termInfo.termID);
			}
		});
		v.setGravity(Gravity.CENTER);
		v.setText(termInfo.title);
		v.setTextColor(Color.parseColor("#A6A6A6"));
		v.setTextSize(18);
		linLayout.addView(v, params);
	}
	
	public void onCloseBtnClick(View v) {
		finish();
	}

}
