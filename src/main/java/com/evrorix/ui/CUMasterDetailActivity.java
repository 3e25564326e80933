/*
 * Shows one worker's or company's profile on a two-page ViewPager: an info page filled from a
 * CUMasterInfo and a paged, pull-to-refresh comment list. onCreate reads the extras in setView,
 * builds the pages in initView and initviewPager, then fills the profile in loadView; when only an
 * id arrives, the profile is requested first. Requests go through loadData and run, which picks
 * the "worder_info" or "assess_list" call from currType and passes the reply state to handler.
 * handler reads the shared data field and, using listType, fills either the profile or the comment
 * adapter. loadState, pageIndex and totalPage together gate load-more paging.
 */
package com.evrorix.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.adapter.CUCommentAdapter;
import com.evrorix.bean.CUCommentInfo;
import com.evrorix.bean.CUMasterInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CUMasterDetailActivity extends BaseActivity{

	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	/**
	 * Reply of the last request; run writes it and handler reads it back, so this one field
	 * carries each result from request to screen.
	 */
	private DataInfo data=new DataInfo();
	
	private ViewPager viewPager;//页卡内容
	private PagerAdapter viewPagerAdapter;
	private List<View> pageViews;
	private View leftView;
	private View rightList;
	private TextView detail, quote;
	private ImageView currentImg;
	
	static final int STATE_IDLE=1;
	static final int STATE_LOAD=2;
	/**
	 * Selects the request run makes: GetInfo at start and on the info page, ListInfo once the
	 * comment page is selected or a refresh starts.
	 */
	private int currType=GetInfo;
	/**
	 * Last selected page, so onPageSelected knows which way to slide the indicator.
	 */
	private int currIndex = 0;
	private final static int LEFT=0;
	private final static int Right=1;
	/**
	 * Read from the "userType" extra; the value 2 switches the labels from worker wording to
	 * company wording.
	 */
	private int userType=1;
	private String userStr="师傅";
	private CUMasterInfo masterInfodetail;
	
	private BitmapManager bmpManager;
	private ArrayList<CUCommentInfo> CUCommentInfoList=new ArrayList<CUCommentInfo>();
	private CUCommentInfo _CUCommentInfo=new CUCommentInfo();
	private CUCommentAdapter commentAdapter;
	private RefreshListView listView;
	/**
	 * STATE_LOAD while a load-more is in flight; the scroll listener starts a new one only from
	 * STATE_IDLE.
	 */
	private int loadState;
	/**
	 * Page sent as now_page, starting at 1; totalPage is the page count taken from the last list
	 * reply.
	 */
	private int pageIndex=1;
	private int pageSize=10;
	private int totalPage;
	private View listView_footer;
	private TextView listView_footer_more;
	private ProgressBar listView_footer_ProgressBar;
	/**
	 * How the next list reply is applied: INITLIST, REFRESH or LOADMORE.
	 */
	private int listType;
	private static final int GetInfo=0;
	private static final int ListInfo=1;
	private static final int INITLIST = 1;
	private static final int REFRESH = 2;
	private static final int LOADMORE = 3;
	private CUMasterInfo masterInfo;
	private String  orderId;
	
	private TextView muser_name,muser_addrs,
	muser_task,muser_acceptnum,muser_comment,
	muser_real,muser_memo,muser_class,muser_addr,
	muser_tel,muser_emali;	
	private ImageView muser_suc,muser_head;
	private Button quote_btn;
	/**
	 * User id sent as "wid" in both requests.
	 */
	private int muserID=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_master_detail_layout);
		// setView runs first because it binds the title and header views and may finish the
		// activity, which is why isFinishing is checked before the rest.
		setView(); 
		if (isFinishing()) {
			return;
		}
		// initView inflates leftView, which initviewPager searches, and loadView writes views
		// bound by both, so this order is required.
		initView();
		initviewPager();
		loadView();
	}
	
	/**
	 * Reads the extras and binds the shared views. With no serialized info and no positive "id",
	 * the activity finishes, and onCreate stops there.
	 */
	private void setView(){
		masterInfo=(CUMasterInfo)getIntent().getSerializableExtra("CUMasterInfo");
		muserID=getIntent().getIntExtra("id", muserID);
		if(masterInfo == null && muserID<=0){
			finish();
		}else{
			// With only an id, an empty profile stands in and loadData(0) asks for the full one;
			// handler later replaces masterInfo with the reply.
			if(masterInfo == null){
				masterInfo = new CUMasterInfo();
				loadData(0);
			}else{
				// A passed profile's uid takes precedence over any "id" extra.
				muserID=masterInfo.getUid();
			}
			userType=getIntent().getIntExtra("userType", userType);
			
			if(userType==2){
				userStr="企业";
			}
			
			backBtn=(ImageButton)findViewById(R.id.top_layout_back);
			sureBtn=(Button)findViewById(R.id.top_layout_sure);
			titleTxt=(TextView)findViewById(R.id.top_layout_title);
			titleTxt.setText(userStr+"详情");
			backBtn.setOnClickListener(this);
			sureBtn.setOnClickListener(this);
			
			viewPager=(ViewPager)findViewById(R.id.detali_viewpager);
			detail=(TextView)findViewById(R.id.title_two_left);
			quote=(TextView)findViewById(R.id.title_two_right);
			currentImg=(ImageView)findViewById(R.id.title_two_img);
			// The tab indicator spans half the screen width and is 8 px tall; onPageSelected
			// slides it between the two halves.
			currentImg.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth/2, 8));
			detail.setText(userStr+"介绍");
			quote.setText("评价");
			detail.setOnClickListener(this);
			quote.setOnClickListener(this);
			// Image loader that shows the loading drawable until the head image arrives.
			bmpManager=new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.loading), mScreenWidth,mScreenHeight);
			
			muser_name = (TextView) findViewById(R.id.muser_name);
			muser_addrs = (TextView) findViewById(R.id.muser_addrs);
			muser_task = (TextView) findViewById(R.id.muser_task);
			muser_acceptnum = (TextView) findViewById(R.id.muser_acceptnum);
			muser_comment = (TextView) findViewById(R.id.muser_comment);
			
			muser_suc = (ImageView) findViewById(R.id.muser_suc);
			muser_head = (ImageView) findViewById(R.id.muser_head);
		}		
	}
	
	private void initView(){
		leftView=getLayoutInflater().inflate(R.layout.cu_master_detail_left_layout, null);
		rightList=getLayoutInflater().inflate(R.layout.refresh_right_layout, null);
		listView=(RefreshListView)rightList.findViewById(R.id.invite_right_listview);
		pageViews=new ArrayList<View>();
		pageViews.add(0, leftView); 
		pageViews.add(1, rightList); 
		setPageChange();
	}
	
	private void loadView(){
		// Runs once from onCreate with the passed or empty profile, then again from handler after
		// a profile reply.
		if(masterInfo != null){
			// The chat button is made visible for another user's profile while the message server
			// is open, and hidden on one's own profile.
			if(masterInfo.getUid()!=MyApplication.uid){
				if(MyApplication.messageServerOpen)
				sureBtn.setVisibility(View.VISIBLE);
			}else{
				sureBtn.setVisibility(View.GONE);
			}
			muser_name.setText(masterInfo.getUsername());
			// The address is set only when both province and city are present, joined by a dot, so
			// province A and city B give "A.B".
			if (!(StringUnit.isNullOrEmpty(masterInfo.getProvince()))
					&& !(StringUnit.isNullOrEmpty(masterInfo.getCity())))
				muser_addrs
						.setText(
								masterInfo.getProvince()
										+ "."
										+ masterInfo.getCity());
			muser_task.setText(masterInfo.getService());
			muser_acceptnum.setText(masterInfo
					.getSuccess_orders_num() + "");
			// A score of 0 or less shows as 100%; otherwise it is rounded, so 87.6 shows as 88%.
			if (masterInfo.getScore() <= 0.0) {
				muser_comment.setText("100%");
			} else {
				muser_comment.setText(Math.round(masterInfo
						.getScore()) + "%");
			}

			muser_memo.setText(masterInfo
					.getWorder_remarks());
			// Either a company or a real-name check gives the verified icon; a company also shows
			// its company name in place of the user name.
			if (masterInfo.getIs_company() == 1
					|| masterInfo.getIs_real() == 1) {
				muser_suc
						.setImageResource(R.drawable.stateover);
				muser_real.setText("已认证");
				if (masterInfo.getIs_company()== 1) {
					muser_real.setText("已认证企业");
					muser_name
							.setText(masterInfo.getCompany_name());
				}
				
			} else {
				muser_suc.setImageResource(R.drawable.statenormal);
			}
			muser_class.setText(masterInfo.getService());
			muser_addr.setText(masterInfo.getAddress());
			muser_tel.setText(masterInfo.getPhone());
			muser_emali.setText(masterInfo.getEmail());
			
			// The head image loads only when a URL exists, in its small-image form at pxFromDp
			// square.
			String imgStr=masterInfo.getHead_img();
			if(!StringUnit.isNullOrEmpty(imgStr)){
				bmpManager.loadCutPic(this,
						StringUnit.getSmallImgUrl(imgStr), muser_head,
						pxFromDp, pxFromDp);
			}
		}	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
			if(masterInfo!=null){
				if(MyApplication.messageServerOpen){
					Intent intent=new Intent(this, ChatLsitActivity.class);
					// The chat title prefers the company name and falls back to the user name when
					// that is empty; the account is sent as the uid in text form.
					String name=masterInfo.getCompany_name();
					if(name.length()<=0){
						name=masterInfo.getUsername();
					}
					intent.putExtra("name",name );
					intent.putExtra("account", masterInfo.getUid()+"");
					startActivity(intent);
				}
			}
			break;
		case R.id.title_two_left:
			// Tab taps only change the page; onPageSelected does the styling and the loading.
			viewPager.setCurrentItem(0);
			break;
		case R.id.title_two_right:
			viewPager.setCurrentItem(1);
			break;
		}
	}
	
	@Override
	public void run() {
		// Builds the request for currType, stores its reply in data, then sends the reply state to
		// handler as msg.what.
		switch(currType){
		case GetInfo:
			String[] values = { "wid",muserID+"" };
			data = RequestUrl
					.common(this, "worder_info", values);
			// On a timeout message, logs in again with the stored account and password and repeats
			// the request once if login returns state 1.
			if (!(StringUnit.isEmpty(data.getMessage()))
					&& (data.getMessage()).contains("超时")) {
				data = RequestUrl.login(this,
						userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this,
							"worder_info", values);
				}
			}
			break;
		case ListInfo:
			String[] values2 = { "now_page", pageIndex + "", "page_num", pageSize + "", "wid",muserID+"" };
			data = RequestUrl.common(this, "assess_list", values2);
			
			// For the list request, the retry also requires the first reply to have state 0.
			if ((data.getState() == 0)
					&& !(StringUnit.isEmpty(data.getMessage()))
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(this,
						userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(this, "assess_list",
							values2);
				}
			}
			break;
		}
		handler.sendEmptyMessage(data.getState());
	}
	
	/**
	 * Dismisses the progress dialog, then applies data according to currType.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (loading != null)
				loading.dismiss();
			if(currType==GetInfo){
				// A new CUMasterInfo is filled from the JSON in data and only then replaces
				// masterInfo, so a parse error leaves the shown profile unchanged.
				try {
					CUMasterInfo _masterInfo=new CUMasterInfo();
					JSONObject json=new JSONObject(data.getData());
					JsonData.convertJsonToModel(_masterInfo, json);
					masterInfo=_masterInfo;
					masterInfodetail = _masterInfo;
					loadView();
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				if(currType==ListInfo){
					if (msg.what == 0) {
						showText(data.getMessage());
						// A failed pull or load-more ends as a reply would, so the list can load
						// again.
						loadEnded();
					}else{
						CUCommentInfoList.clear();
						CUCommentInfoList = JsonData.getCommentInfos(
								CUMasterDetailActivity.this,
								data.getData());
						// The reply's message text is read as a number and turned into totalPage
						// by StringUnit.getSize together with pageSize.
						totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
						if (msg.what == 0) {
							if (listType == INITLIST) {
								if (loading != null)
									loading.dismiss();
								commentAdapter.addInfoList(
										CUCommentInfoList, 1);
							}
							if (data != null) {
								String getmsg = data.getMessage();
								if (!StringUnit
										.isNullOrEmpty(getmsg)) {
									showText(getmsg);
								} else {
									showText("没有数据！");
								}
							}
						} else {
							switch (listType) {
							case INITLIST:
								if (loading != null)
									loading.dismiss();
								// Setting this back to STATE_IDLE re-enables the scroll-to-end
								// load-more trigger.
								loadState = STATE_IDLE;
								// Flag 1 is passed for first-page results.
								commentAdapter.addInfoList(
										CUCommentInfoList, 1);
								listView.setSelection(0);
								break;
							case REFRESH:
								// Ends the pull header, stamping it with the refresh time.
								listView.onRefreshComplete(getString(R.string.refresh_update_time)
										+ DateUnit
										.getCurrtentTime(DateUnit.TIMEFORMAT));
								listView.setSelection(0);
								commentAdapter.addInfoList(
										CUCommentInfoList, 1);
								loadState = STATE_IDLE;
								break;
							case LOADMORE:
								listView_footer_more
										.setText(R.string.load_more);
								listView_footer_ProgressBar
										.setVisibility(View.GONE);
								// Flag 0 is passed for pages added by load-more.
								commentAdapter.addInfoList(
										CUCommentInfoList, 0);
								loadState = STATE_IDLE;
								break;
							}
						}
					}
				}else{
					if (msg.what == 0) {
						showText(data.getMessage());
					}else{
						finish();
					}
				}
				
			}
		}
	};
	
	/**
	 * Restarts the comment list from page 1 with the progress dialog; used on each comment-page
	 * visit and after a comment action.
	 */
	private void loadListData(){
		listType=INITLIST;
		pageIndex=1;
		loadData(R.string.progress_loading);
	}
	
	/**
	 * Request without the progress dialog, used by pull-to-refresh and load-more. It is skipped
	 * when there is no connection, and the pull or the load-more ends here.
	 */
	private void refresh(){
		if (NetWork.haveNetworkConnection(getApplicationContext())) {
			currType=ListInfo;
			loadData(0);
		} else {
			showText(R.string.open_net);
			loadEnded();
		}
	}

	/**
	 * Binds the info-page fields inside leftView, so it must run after initView inflates that
	 * view.
	 */
	private void initviewPager(){
		muser_memo= (TextView) leftView.findViewById(R.id.muser_memo);
		muser_real = (TextView) leftView.findViewById(R.id.muser_real);
		muser_class = (TextView) leftView.findViewById(R.id.muser_class);
		muser_addr = (TextView) leftView.findViewById(R.id.muser_addr);
		muser_tel = (TextView) leftView.findViewById(R.id.muser_tel);
		muser_emali = (TextView) leftView.findViewById(R.id.muser_emali);
		
	}
private void setPageChange() {
		
		// A fixed two-page adapter: each page is the prebuilt view from pageViews, added and
		// removed on demand and used itself as the page key, so isViewFromObject compares
		// identity.
		viewPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				
				return pageViews.size();
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(pageViews.get(arg1));
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(pageViews.get(arg1));
				return pageViews.get(arg1);
			}

		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Indicator slide distance: on a 720 px screen it is 360, so moving to comments slides
			// the indicator from 0 to 360, and moving back slides it from 360 to 0.
			int one = mScreenWidth / 2;// 页卡1 -> 页卡2 偏移量
			int two = mScreenWidth;

			@Override
			public void onPageSelected(int arg0) {
				Animation animation = null;
				switch (arg0) {
				case LEFT:
					// Selecting the info page switches currType back to GetInfo.
					currType=GetInfo;
					detail.setTextColor(getResources().getColor(
							R.color.green));
					quote.setTextColor(getResources().getColor(
							R.color.text_normal));
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, LEFT, LEFT,
								LEFT);
					}
					break;
				case Right:
					currType=ListInfo;
					detail.setTextColor(getResources().getColor(
							R.color.text_normal));
					quote.setTextColor(getResources().getColor(
							R.color.green));
					if (currIndex == 0) {
						animation = new TranslateAnimation(LEFT, one, LEFT,
								LEFT);
					}
					// The first visit to the comment page sets up the adapter and the footer of
					// listView; every visit reloads the first page.
					if (commentAdapter == null) {
						initListView();
					}
					loadListData();
					
					break;
					
				}
				// Saved after the switch so the next selection knows which page it left.
				currIndex = arg0;

				animation.setFillAfter(true);
				animation.setDuration(300);
				currentImg.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	/**
	 * Creates the footer, the comment adapter and the scroll and pull listeners; called on the
	 * first comment-page visit.
	 */
	private void initListView(){
		listView_footer = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		listView_footer_more = (TextView) listView_footer
				.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar = (ProgressBar) listView_footer
				.findViewById(R.id.listview_foot_progress);
		// The space_size80 dimension in pixels, passed to the adapter.
		float pxdp = this.getResources().getDimension(
				R.dimen.space_size80);
		commentAdapter = new CUCommentAdapter(
				CUMasterDetailActivity.this, pxdp,
				new OnMyClickListener() {

					@Override
					public Boolean onMyClick(String data) {
						// A non-empty result from an item action is shown, and the list then
						// reloads from page 1.
						if (!StringUnit.isEmpty(data)) {
							showText(data);
							loadListData();
							return true;
						}
						return false;
					}
				}, new OnMyItemClickListeners() {

					@Override
					public void onMyItemClick(int code, Bundle bundle) {

					}
				});
		listView.addFooterView(listView_footer);
		listView.setAdapter(commentAdapter);

		// Forwards each scroll callback to listView's method of the same name and adds the
		// load-more trigger.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Load-more is checked when scrolling stops with the last item, the footer, in
				// view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view
								.getCount() - 1) {
					listView_footer.setVisibility(View.VISIBLE);
					if (loadState == STATE_IDLE) {
						loadState = STATE_LOAD;
						// Trace: with pageIndex 1 and totalPage 3, reaching the end asks for page
						// 2 as LOADMORE; at pageIndex 3 the footer reads load_over instead, and
						// with totalPage 1 or less its text is hidden.
						if (pageIndex < totalPage) {
							pageIndex++;
							listView_footer_more
									.setText(R.string.progress_loading);
							listView_footer_ProgressBar
									.setVisibility(View.VISIBLE);
							listType = LOADMORE;
							loadState = STATE_LOAD;
							refresh();
						} else {
							loadState = STATE_IDLE;
							listView_footer_ProgressBar
									.setVisibility(View.GONE);
							if (totalPage > 1) {
								listView_footer_more
										.setText(R.string.load_over);
							} else {
								listView_footer_more
										.setVisibility(View.GONE);
							}
						}
					}

				}
			}

			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				listView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		// A pull restarts from page 1 without the dialog; handler then ends the pull in its
		// REFRESH case.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				listType=REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}

	/** Ends a pull or a load-more that got no page, so the list can load again. */
	private void loadEnded() {
		if (listType == REFRESH) {
			listView.onRefreshComplete(getString(R.string.refresh_update_time)
					+ DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
		} else if (listType == LOADMORE) {
			// A failed load-more gives back the page number it took, so the next scroll asks for
			// the same page again.
			pageIndex--;
			listView_footer_more.setText(R.string.load_more);
			listView_footer_ProgressBar.setVisibility(View.GONE);
		}
		loadState = STATE_IDLE;
	}
}
