/*
 * Shows a tabbed list of price categories and relays the item the user finally picks back to its
 * own caller. onCreate wires the header and tabs, builds the page views, attaches the pager
 * adapter and fills the current page from the local database through initViewData. Tapping a
 * category row reads the category id stored in that row's hint and starts CUClassPriceSubSelect
 * with request code 4. When that screen returns RESULT_OK, onActivityResult copies name, cid,
 * count and price into a new result and finishes. classID and CurrView are shared state:
 * initViewData reads both, and the tab and page handlers change them.
 */
package com.evrorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evrorix.bean.ClassPriceModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.StringUnit;

import java.util.ArrayList;
import java.util.List;

public class CUClassPriceSelect extends BaseActivity{

	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	
	private ViewPager viewPager;
	private PagerAdapter viewPagerAdapter;
	private TextView title_one,title_two;
	private ImageView currentImg;
	private List<View> pageViews;
	private DataInfo data = new DataInfo();
	private int currIndex = 0;
	private final static int One = 0;  
    private final static int Two = 1;
    private View ViewOne,ViewTwo,CurrView;
    private LinearLayout contentbox;
	
	private int isResult = 0;
	/**
	 * classID starts at "12", matching the first tab, so the first initViewData call loads that
	 * tab's categories.
	 */
	private String classID="12",name="厨具",className="";
	/**
	 * Starts as an unscaled 50, is scaled in setView, and is later replaced by the tab's measured
	 * height once the tab has been laid out.
	 */
	private int height = 50;
	private int childWidth=0;
	/**
	 * Number of tabs in use; onPageSelected only does its work when this is above 1.
	 */
	private int navCount = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_classprice_layout);
		// setView must run first because initView and setPageChange use the pager and tab views it
		// looks up, and initViewData needs the CurrView that initView sets.
		setView();
		initView();
		setPageChange();
		initViewData();
	}
	
	private void setView() {
		backBtn = (ImageButton)findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText("维修报价");
		backBtn.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager_layout);
		title_one = (TextView) findViewById(R.id.title_one);
		title_two = (TextView) findViewById(R.id.title_two);
		title_one.setOnClickListener(this);
		title_two.setOnClickListener(this);
		currentImg = (ImageView) findViewById(R.id.title_img);
		// Multiplying before dividing keeps precision in integer math: with pxFromDp 150,
		// 50*150/100 gives 75, while 150/100*50 would give 50.
		height = height * pxFromDp/100;
		// The indicator is 2 px wide and one tab high.
		currentImg.setLayoutParams(new FrameLayout.LayoutParams(2, height));
		title_one.setText("商用厨具");
		title_two.setText("家具");
	}
	
	private void initView()	{
		
		// With the second tab hidden, only ViewOne goes into pageViews, so the pager has a single
		// page; ViewTwo is still inflated so the page handler has a view to switch CurrView to.
		title_two.setVisibility(View.GONE);
		navCount = 1;
		ViewOne = getLayoutInflater().inflate(R.layout.public_linearlayout, null);
		ViewTwo = getLayoutInflater().inflate(R.layout.public_linearlayout, null);
		CurrView = ViewOne;
		pageViews = new ArrayList<View>();
		pageViews.add(0, ViewOne);
		setPageChange();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
		case R.id.top_layout_back :
			// isResult is 0, the value of Activity.RESULT_CANCELED, so the caller sees a cancel.
			setResult(isResult);
			finish();
			break;
		case R.id.title_one :	
			classID = "12";
			name = "厨具";
			// The tap only moves the pager; colours, the indicator and the data reload happen in
			// onPageSelected.
			viewPager.setCurrentItem(0);
			break;
		case R.id.title_two :
			classID = "6";
			name = "家具";
			viewPager.setCurrentItem(1);
			break;
		}
	}
	private void setPageChange()  {
		
		// The adapter serves pageViews by index; instantiateItem adds the view and returns it as
		// its own key, which is why isViewFromObject can compare by identity.
		viewPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				
				return view == object;
			}
			
			@Override
			public int getCount() {
				
				return pageViews.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				
				((ViewPager) container).removeView(pageViews.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		};
		
		viewPager.setAdapter(viewPagerAdapter);
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position){
				// initView sets navCount to 1, so with that setting page changes skip all of this
				// block.
				if(navCount>1){
					Animation animation = null;
					
					int h = title_one.getMeasuredHeight();
					// The measured height is 0 before layout, so the scaled default is kept until
					// the tab has been measured.
					if(h>0) height = h;
					
					// The indicator slides by exactly one tab height between the two tabs.
					int one = height * 1; 
					
					switch (position) {
					case 0:
						title_one.setTextColor(getResources().getColor(R.color.green));
						title_two.setTextColor(getResources().getColor(R.color.text_normal));
						if (currIndex == 1)
							animation = new TranslateAnimation(0, 0, one, 0);
						CurrView = ViewOne;
						classID = "12";
						
						break;
					case 1:
						title_one.setTextColor(getResources().getColor(R.color.text_normal));
						title_two.setTextColor(getResources().getColor(R.color.green));
						if (currIndex == 0)
							animation = new TranslateAnimation(0, 0, 0, one);
						CurrView = ViewTwo;
						classID = "6";
						
						break;
					}
					// Fill-after keeps the indicator at its end position instead of snapping back
					// when the animation ends.
					animation.setFillAfter(true);
					animation.setDuration(300);
					currentImg.startAnimation(animation);
					// Data reloads only when the page really changed; CurrView and classID were
					// set in the switch above, so initViewData fills the newly selected page.
					if (currIndex != position) {
						initViewData();
						currIndex = position;
					}
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	@Override
	public void run() { }
	
	private void initViewData(){
		// The numeric check keeps parseInt from throwing on a non-numeric id.
		if(StringUnit.isNumeric(classID)){
			int cid = Integer.parseInt(classID);
			// Top-level categories are fetched with parent 0 and the tab's class id; each is then
			// queried for its children below.
			ArrayList<ClassPriceModel> list = DBOperation.getClassPrice(this, 0, cid);
			// An empty result leaves the previously built rows in place, because clearing only
			// happens inside this branch.
			if(list.size()>0){
				contentbox = (LinearLayout) CurrView.findViewById(R.id.contentbox);
				// Clearing first stops rows from stacking up when the same page is loaded again.
				contentbox.removeViews(0, contentbox.getChildCount());
				contentbox.getWidth();
				for(int i=0;i<list.size();i++){	
					ArrayList<ClassPriceModel> childlist = DBOperation.getClassPrice(this, list.get(i).getId(), -1);
					// a category with no sub-items is skipped
					if(!(childlist.size()>0)) continue;
					TextView txtlayout = new TextView(this);
					txtlayout.setPadding(30, 10, 10, 10);
					txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
					// The row height uses the same pxFromDp*50/100 scaling as the indicator.
					LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, pxFromDp * 50 / 100);
					txtparams.gravity=Gravity.CENTER_VERTICAL;
					txtlayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
					txtlayout.setLayoutParams(txtparams);
					txtlayout.setText(list.get(i).getName());
					txtlayout.setTextSize(16);
					// the category id travels in the hint and is read back on click
					txtlayout.setHint(list.get(i).getId()+"");
					txtlayout.setOnClickListener(new btnOnClickListener());
					contentbox.addView(txtlayout);
					
					// A 1 px divider follows each category row.
					View line = new View(this);
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,1);
					par.setMargins(5, 0, 5, 0);
					line.setBackgroundColor(getResources().getColor(R.color.e2));
					line.setLayoutParams(par);
					contentbox.addView(line);
				}
			}
		}
	}
	
	private class btnOnClickListener implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			TextView tView  = (TextView)v;
			// The hint carries the category id; a row whose hint is not numeric does nothing on
			// tap.
			String cid = tView.getHint().toString();
			if(StringUnit.isNumeric(cid)){
				int _cid = Integer.parseInt(cid);
				Intent intent = new Intent(CUClassPriceSelect.this,CUClassPriceSubSelect.class);
				intent.putExtra("cid", _cid);
				intent.putExtra("title", tView.getText().toString());
				// Request code 4 is the case onActivityResult handles.
				startActivityForResult(intent, 4);
			}
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			// Any other result code leaves this screen open so the user can pick again.
			case 4:	if( resultCode == Activity.RESULT_OK){
						Intent intent = new Intent();
						intent.putExtra("name", data.getStringExtra("name"));
						// Missing extras fall back to 0 for cid and 0f for price.
						intent.putExtra("cid", data.getIntExtra("cid", 0));
						intent.putExtra("count", data.getStringExtra("count"));
						intent.putExtra("price", data.getFloatExtra("price", 0f));
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
					break;
			default:
					break;
		}
	}
}
