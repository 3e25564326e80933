/*
 * Shows the money breakdown of one order on two swipeable pages: a "明细" page built from the
 * order's price items and materials, and a "流水" page listing paged amount-log records. Each
 * network request is tagged by setting currType; run() makes the matching call on a worker thread
 * and posts the resulting state to handler, which updates the views on the main thread and then
 * resets currType to FreeTime. customStack keeps requests from overlapping: while currType is
 * taken, a new request waits in a helper thread and retries every 500 ms.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorix.adapter.CUOrderAmountLogAdapter;
import com.evrorix.bean.CUOrderAmountLogModel;
import com.evrorix.bean.DataInfo;
import com.evrorix.bean.MaterialModel;
import com.evrorix.bean.OrderPriceModel;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.JsonData;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited members such as the loading dialog, showText, userInfo, mScreenWidth and
 * loadData; the activity itself is the click listener for the tab titles and the Runnable that
 * worker threads run.
 */
public class CUOrderAmountLogList extends BaseActivity 
{
	private ImageButton backBtn;
	private TextView titleTxt;
	private Button sureBtn;
	private ViewPager viewPager;
	private PagerAdapter viewPagerAdapter;
	private TextView leftTitle,rightTitle;
	private ImageView currentImg;
	private View leftView,rightList;
	private List<View> pageViews;
	
	/**
	 * Holds the request in flight: ListInfo, GetInfo, SaveConfirm, GetOrder, or FreeTime when none
	 * is running. run() and handler both branch on it, so it must stay set until handler has
	 * consumed the reply. tempCurrType is the request that loadListData issues, and page selection
	 * switches it.
	 */
	private int currType=FreeTime,tempCurrType=FreeTime;
	private int orderID=0;
	private OrderUserModel orderInfo;
	/**
	 * Result of the last request; run() writes it on a worker thread and handler reads it after
	 * the message arrives.
	 */
	private DataInfo data=new DataInfo();
	/**
	 * Request codes stored in currType. They share numbers with the listType codes below, but the
	 * two sets live in different fields.
	 */
	private static final int ListInfo=0;
	private static final int GetInfo=1;
	private static final int GetOrder=3;
	/**
	 * Page selected last, LEFT or RIGHT; it picks the direction of the indicator animation.
	 */
	private int currIndex = 0;
	private static final int LEFT =0;
	private static final int RIGHT = 1;
	private Button btn_submit;
	private TextView leftorder_price,order_price;
	private LinearLayout contentbox;
	private LinearLayout infobox,otherbox;
	
	/**
	 * listData holds the raw price-list JSON from GetInfo. otherPrice and otherDetail carry the
	 * type "3" item from loadLeftView into loadOtherView.
	 */
	private String listData,otherPrice,otherDetail;
	/**
	 * Records shown on the log page. An initial load or a refresh replaces them, a load-more adds
	 * to them, and a row click searches them by id.
	 */
	private ArrayList<CUOrderAmountLogModel> CUOrderAmountLogModelList = new ArrayList<CUOrderAmountLogModel>();
	private CUOrderAmountLogModel  _CUOrderAmountLogModel=new CUOrderAmountLogModel ();
	//****listview data****
	private RefreshListView listView;
	private View listView_footer;
	private TextView listView_footer_more;
	private LinearLayout listnotdata,listnotdatabox;
	private TextView listnotdatatext,order_price_ext;
	private ProgressBar listView_footer_ProgressBar;
	private CUOrderAmountLogAdapter orderAdapter;
	private static final int SaveConfirm=2;
	private static final int INITLIST=1;//初始化
	private static final int REFRESH=2;//刷新
	private static final int LOADMORE=3;//获取更多
	private static final int STATE_IDLE = 1;
	private static final int STATE_LOAD = 2;
	/**
	 * STATE_LOAD blocks a second load-more while one is running; handler sets it back to
	 * STATE_IDLE.
	 */
	private int loadState;
	/**
	 * Says which list operation the pending ListInfo request serves (INITLIST, REFRESH or
	 * LOADMORE); handler uses it to choose between replacing and appending.
	 */
	private int listType;
	private int pageSize = 15;
	/**
	 * One-based page number sent with each ListInfo request.
	 */
	private int pageIndex = 1;
	private int totalPage = 0;
	/**
	 * Id of the log record last clicked, set by the item-click callback.
	 */
	private int dataId;
	/**
	 * Marks currType as idle; customStack starts a request directly only while currType equals
	 * this.
	 */
	private static final int FreeTime=-1;
	/**
	 * Price items of the order, kept next to listMaterial so countPrice can total both.
	 */
	private ArrayList<OrderPriceModel> list = null;
	private ArrayList<MaterialModel> listMaterial = new ArrayList<MaterialModel>();
	
	/**
	 * Created on the main thread, so handleMessage runs there. msg.what is the DataInfo state that
	 * run() sent, with 0 meaning failure.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(loading!=null)
				loading.dismiss();//关闭加载层
			if(currType==ListInfo)
			{
				// The total page count comes from the record total that the server returns in the
				// message of a success, split by pageSize. Load-more stops once pageIndex reaches it.
				if(msg.what!=0)
					totalPage = StringUnit.getSize(StringUnit.toInt(data.getMessage()), pageSize);
				// The data is parsed for both outcomes. On failure it may be empty, and the
				// INITLIST branch then installs that result, which clears the list.
				ArrayList<CUOrderAmountLogModel> tempList=JsonData.getOrderAmountModels(CUOrderAmountLogList .this,data.getData());
				if(msg.what==0)//请求失败
				{
					if(listType==INITLIST)//初始化请求数据失败
					{
						CUOrderAmountLogModelList.clear();
						CUOrderAmountLogModelList = tempList;
						orderAdapter.addInfoList(CUOrderAmountLogModelList, true);
					}
					else if(listType==LOADMORE)//加载失败：保留已有数据，底部可再次加载
					{
						// Undoes the pageIndex++ done by the scroll listener, so the next scroll
						// to the bottom asks for the same page again.
						pageIndex--;
						listView_footer_more.setText(R.string.load_more);
						listView_footer_ProgressBar.setVisibility(View.GONE);
						loadState=STATE_IDLE;
					}
					listView.onRefreshComplete(getString(R.string.refresh_update_time)+DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
					listView.setSelection(0);
					if(data!=null)
					{
						String getmsg=data.getMessage();
						// Failure messages containing "没有找到" are not passed to showText; only the
						// empty-list placeholder appears.
						if(!StringUnit.isNullOrEmpty(getmsg)&&getmsg.indexOf("没有找到")==-1)
							showText(getmsg,false);
					}
					// A failed load-more keeps the current rows on screen instead of switching to
					// the placeholder.
					if(listType!=LOADMORE)
						setListDispaly(false,"暂无数据！");
				}
				else//请求成功
				{
					setListDispaly(true);
					// INITLIST and REFRESH replace the whole list and pass true to the adapter;
					// LOADMORE appends the new page to the kept list and passes false.
					switch (listType) 
					{
						case INITLIST://初始化数据
							if(loading!=null)
								loading.dismiss();//关闭加载层
							loadState=STATE_IDLE;//重设加载状态
							CUOrderAmountLogModelList.clear();
							CUOrderAmountLogModelList = tempList;
							orderAdapter.addInfoList(CUOrderAmountLogModelList, true);
						break;
						case REFRESH://刷新
							listView.onRefreshComplete(getString(R.string.refresh_update_time)+DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT));
							listView.setSelection(0);//将ListView定位到头部第一条
							CUOrderAmountLogModelList.clear();
							CUOrderAmountLogModelList = tempList;
							orderAdapter.addInfoList(CUOrderAmountLogModelList, true);//绑定数据
							loadState=STATE_IDLE;//重设加载状态
						break;
						case LOADMORE://加载
							listView_footer_more.setText(R.string.load_more);
							listView_footer_ProgressBar.setVisibility(View.GONE);
							CUOrderAmountLogModelList.addAll(tempList);
							orderAdapter.addInfoList(CUOrderAmountLogModelList, false);//绑定数据
							loadState=STATE_IDLE;//重设加载状态
						break;
					}
				}
			}
			else if(currType==GetInfo)
			{
				if(msg.what!=0)//请求成功
				{
					// A failed GetInfo skips this, so the left page stays empty.
					listData = data.getData();
					loadLeftView();
				}	
			}
			else if(currType==SaveConfirm)
			{
				showText(data.getMessage());
				// Only state 1 counts as a confirmed save; the activity then returns RESULT_OK to
				// its caller and closes.
				if(msg.what==1)
				{
					setResult(RESULT_OK);
					finish();
				}
			}
			else if(currType==GetOrder)
			{
				if(msg.what==1)
				{
					try
					{
						OrderUserModel model=new OrderUserModel();
						JSONArray jsonobj=new JSONArray(data.getData());
						// Only the first object of the returned array is used. An empty array or a
						// parse error leaves orderInfo null, and loadLeftView then draws nothing.
						if(jsonobj.length()>0)
						{
							JSONObject json=jsonobj.getJSONObject(0);
							JsonData.convertJsonToModel(model, json);
							orderInfo=model;
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					showText(data.getMessage());
				}
			}
			// Releasing currType here is what lets a request waiting in customThread start on its
			// next retry.
			currType=FreeTime;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_viewpager_two_layout);
		setView();
		// setView calls finish() and returns early when there is no usable order id, so the rest
		// of the setup is skipped.
		if(isFinishing())
			return;
		initView();
		initLeftView();
		initRightView();
		// When setView has already queued GetOrder, currType is taken, so this GetInfo waits in
		// customThread until the order detail has been handled; loadLeftView then finds orderInfo
		// set.
		customStack(GetInfo, 0);
	}
	private void setView()
	{
		backBtn=(ImageButton)findViewById(R.id.top_layout_back);
		sureBtn=(Button)findViewById(R.id.top_layout_sure);
		titleTxt=(TextView)findViewById(R.id.top_layout_title);
		sureBtn.setText("确认报价");
		sureBtn.setBackgroundResource(0);
		// The order comes either as a serialized "model" extra or as an "orderID" extra. An id of
		// 0 or less, which is also the result when the extra is missing, closes the screen.
		orderInfo=(OrderUserModel)getIntent().getSerializableExtra("model");
		if(orderInfo==null)
		{
			orderID=getIntent().getIntExtra("orderID", 0);
			if(orderID<=0)
			{
				finish();
				return;
			}
			customStack(GetOrder, 0);
		}
		else
		{
			orderID=orderInfo.getId();
		}
		viewPager=(ViewPager)findViewById(R.id.detali_viewpager);
		leftTitle=(TextView) findViewById(R.id.title_two_left);
		rightTitle=(TextView) findViewById(R.id.title_two_right);
		currentImg=(ImageView) findViewById(R.id.title_two_img);
		// The indicator is half the screen wide, the width of one tab, and 8 pixels high.
		currentImg.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth / 2, 8));// 设置滑动条的宽度为屏幕的1/2
		titleTxt.setText("金额明细");
		leftTitle.setText("明细");
		rightTitle.setText("流水");
		leftTitle.setOnClickListener(this);
		rightTitle.setOnClickListener(this);
	}
	private void initView()
	{
		// Both pages are inflated once and kept in pageViews at indexes 0 and 1, matching LEFT and
		// RIGHT; the pager adapter serves these same instances.
		leftView=getLayoutInflater().inflate(R.layout.cu_order_pricedetail_layout, null);
		rightList=getLayoutInflater().inflate(R.layout.cu_order_loglist_layout, null);
		pageViews=new ArrayList<View>();
		pageViews.add(0,leftView);
		pageViews.add(1,rightList);
		setPageChange();
	}
	private void initLeftView()
	{
		leftorder_price=(TextView)leftView.findViewById(R.id.order_price);
		contentbox=(LinearLayout)leftView.findViewById(R.id.contentbox);
		infobox=(LinearLayout)leftView.findViewById(R.id.infobox);
		btn_submit=(Button)leftView.findViewById(R.id.btn_submit);
		otherbox=(LinearLayout)leftView.findViewById(R.id.otherbox);
		// The other-fees box and the submit button stay hidden until loadLeftView finds materials,
		// an other fee or an unconfirmed item.
		otherbox.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);
	}
	/**
	 * Only looks up views. The list adapter, footer and listeners are set up in initListView.
	 */
	private void initRightView()
	{
		listView = (RefreshListView)rightList.findViewById(R.id.data_listview);
		listnotdata=(LinearLayout)rightList.findViewById(R.id.listnotdata);
		listnotdatabox=(LinearLayout)rightList.findViewById(R.id.listnotdatabox);
		listnotdatatext=(TextView)rightList.findViewById(R.id.listnotdatatext);
		order_price=(TextView)rightList.findViewById(R.id.order_price);
		order_price_ext=(TextView)rightList.findViewById(R.id.order_price_ext);
	}
		
	/**
	 * 加载数据
	 */
	private void loadLeftView()
	{
		// Needs both the order, for the business and paid totals, and the price-list JSON; if
		// either is missing, nothing is drawn.
		if(orderInfo!=null && !StringUnit.isNullOrEmpty(listData))
		{
			// Both page headers start at the order's business price; countPrice may later replace
			// the left one.
			leftorder_price.setText("￥"+FloatUnit.toString(orderInfo.getBizPrice()));
			order_price.setText("￥"+FloatUnit.toString(orderInfo.getBizPrice()));
			list = JsonData.getOrderPriceModels(CUOrderAmountLogList.this,listData);
			if (list.size()>0)
			{
				for (final OrderPriceModel orderPriceModel:list)
				{
					// Under the skip rule below, an item with info "3" and amount 0 is dropped,
					// while one with info "1" and amount -1 is kept and shown as "未设置". An item
					// with empty info is never dropped.
					float amount = orderPriceModel.getAmount();
					String info = orderPriceModel.getInfo();
					String detail = orderPriceModel.getDetail();
					//info："2"为材料，"3"为其它费用；其余类型金额为0或未设置时不显示
					if( !StringUnit.isNullOrEmpty(info) && !info.equals("1") && !info.equals("2")
							&& (amount==0 || amount==-1) )
						continue;
					
					// For type "2", a detail holding a JSON array becomes material rows and is
					// cleared, so the row shows only the amount. A plain-text detail stays.
					if ("2".equals(info))
					{
						detail =loadCLDetail(detail);
					}
					if ("3".equals(info))
					{
						//load Other Info get price and detail ;load View
						otherPrice = FloatUnit.toString(amount);
						// The other fee gets its own row in infobox through loadOtherView.
						// Clearing detail stops the same text from also being appended to this
						// row's amount.
						otherDetail = detail;
						loadOtherView();
						detail="";
					}
												
					// Each kept item adds one horizontal row to contentbox: the class name on the
					// left, and the amount text right-aligned in a weighted view that fills the
					// rest of the row.
					LinearLayout layout = new LinearLayout(CUOrderAmountLogList.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				    params.setMargins(0, 15,0,15);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					params.gravity = Gravity.CENTER_VERTICAL;
					layout.setLayoutParams(params);
								
					TextView txtlayout = new TextView(CUOrderAmountLogList.this);
					txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
					LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					txtparams.gravity = Gravity.CENTER_VERTICAL;
					txtlayout.setGravity(Gravity.CENTER);
					txtlayout.setLayoutParams(txtparams);
					txtlayout.setText(orderPriceModel.getClassCName());
					txtlayout.setTextSize(14);
					layout.addView(txtlayout);
							
					String money = FloatUnit.toString(orderPriceModel.getAmount());
					
					// An amount of -1 shows "未设置". Otherwise, a detail that differs from the class
					// name is appended after two spaces.
					if (amount==-1)
					{
						money="未设置";
					}
					else if (!StringUnit.isNullOrEmpty(detail) && !detail.equals(orderPriceModel.getClassCName()))
					{
						money += "  "+detail;
					}
					
					// State 0 marks an item the user has not confirmed. It reveals both confirm
					// buttons and appends the previous amount, if above 0, plus "未确认", for example
					// "<amount> 原价<last amount>  未确认".
					if(orderPriceModel.getState()==0)
					{
						btn_submit.setVisibility(View.VISIBLE);
						sureBtn.setVisibility(View.VISIBLE);
						if(orderPriceModel.getLastAmount()>0)
							money += " 原价"+FloatUnit.toString(orderPriceModel.getLastAmount());
						money += "  未确认";
					}
					
					TextView pricelayout = new TextView(CUOrderAmountLogList.this);
					pricelayout.setTextColor(getResources().getColor(R.color.text_normal));
					LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
					priceparams.gravity = Gravity.CENTER_VERTICAL;
					pricelayout.setGravity(Gravity.RIGHT);
					pricelayout.setLayoutParams(priceparams);
					pricelayout.setTextSize(14);
					pricelayout.setText(money);
					layout.addView(pricelayout);		
					contentbox.addView(layout);
				}//end for
			}//end if
			// After the items, a closing row shows "已付费用" in green with the order's instalPrice in
			// the red_make colour.
			LinearLayout layout = new LinearLayout(CUOrderAmountLogList.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		    params.setMargins(0, 15,0,15);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.setLayoutParams(params);
						
			TextView txtlayout = new TextView(CUOrderAmountLogList.this);
			txtlayout.setTextColor(getResources().getColor(R.color.green));
			LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			txtparams.gravity = Gravity.CENTER_VERTICAL;
			txtlayout.setGravity(Gravity.CENTER);
			txtlayout.setLayoutParams(txtparams);
			txtlayout.setText("已付费用");
			txtlayout.setTextSize(16);
			layout.addView(txtlayout);

			TextView pricelayout = new TextView(CUOrderAmountLogList.this);
			pricelayout.setTextColor(getResources().getColor(R.color.red_make));
			LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
			priceparams.gravity = Gravity.CENTER_VERTICAL;
			pricelayout.setGravity(Gravity.RIGHT);
			pricelayout.setLayoutParams(priceparams);
			pricelayout.setTextSize(16);
			pricelayout.setText("￥"+FloatUnit.toString(orderInfo.getInstalPrice()));
			layout.addView(pricelayout);		
			contentbox.addView(layout);
		}
	}
	//加载材料详细
	private String loadCLDetail(String Data)
	{
		// Treats the detail as a material list only when it starts with "[" and ends with "]". The
		// empty check comes first, so substring is never reached with an empty string.
		if(!StringUnit.isNullOrEmpty(Data) && Data.substring(0,1).equals("[") && Data.substring(Data.length()-1).equals("]"))
		{
			listMaterial = JsonData.getMaterialModels(CUOrderAmountLogList.this, Data);
			loadMaterialView();
			// Returning an empty string tells loadLeftView that the detail is already shown as
			// material rows.
			Data = "";
		}
		return Data;
	}
	//统计价格
	private void countPrice()
	{
		// Total for the left page: every price item except type "2" and unset (-1) ones, plus
		// count times unit price for each material. Example: a type "1" item of 100, a type "2"
		// item of 50 and materials 2 × 30 give 100 + 60 = 160, so the material lines stand in for
		// the type "2" amount.
		float price = 0;float tmpPrice = 0;
		if( list!= null && list.size()>0)
			for (final OrderPriceModel orderPriceModel:list)
			{
				float amount = orderPriceModel.getAmount();
				String info = orderPriceModel.getInfo();
				if(info.equals("2") || amount==-1) continue;
				price += amount;
				if(info.equals("2") && amount!=-1) tmpPrice += amount;
			}
		if( listMaterial!= null && listMaterial.size()>0)
			for (final MaterialModel materialModel:listMaterial)
			{
				price += materialModel.getCount()*materialModel.getPrice();
			}
		leftorder_price.setText("￥"+FloatUnit.toString(price));
	}
	//加载材料
	private void loadMaterialView()
	{
		// Clears infobox first. This also removes an other-fee row that loadOtherView added
		// earlier in the same pass, if the type "3" item came before the type "2" one.
		infobox.removeViews(0, infobox.getChildCount());
		if (listMaterial !=null &&listMaterial.size()>0)
		{
			otherbox.setVisibility(View.VISIBLE);
			for (int j=0;j<listMaterial.size();j++)
			{
				MaterialModel model=listMaterial.get(j);
				// The label reads "count * name"; the right column shows count times unit price,
				// and a one-pixel divider follows each row.
				String text = String.format("%s * %s",model.getCount(),model.getName());
				LinearLayout layout = new LinearLayout(CUOrderAmountLogList.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 10,0,10);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				params.gravity = Gravity.CENTER_VERTICAL;
				layout.setLayoutParams(params);
							
				TextView txtlayout = new TextView(CUOrderAmountLogList.this);
				txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
				LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
				txtparams.gravity = Gravity.CENTER_VERTICAL;
				txtlayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				txtlayout.setLayoutParams(txtparams);
				txtlayout.setText(text);
				txtlayout.setTextSize(16);
				layout.addView(txtlayout);
				
				TextView pricelayout = new TextView(CUOrderAmountLogList.this);
				pricelayout.setTextColor(getResources().getColor(R.color.text_normal));
				LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				priceparams.gravity = Gravity.CENTER_VERTICAL;
				priceparams.setMargins(0, 0, 20, 0);
				pricelayout.setGravity(Gravity.RIGHT);
				pricelayout.setLayoutParams(priceparams);
				pricelayout.setTextSize(14);
				pricelayout.setText(FloatUnit.toString(model.getCount()*model.getPrice()));
				layout.addView(pricelayout);	
				
				infobox.addView(layout);
				
				View line = new View(CUOrderAmountLogList.this);
				LinearLayout.LayoutParams par=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
				par.setMargins(5, 0, 5, 0);
				line.setBackgroundColor(getResources().getColor(R.color.e2));
				line.setLayoutParams(par);
				infobox.addView(line);	

			}//End For
			// The total is recomputed only when there is at least one material; otherwise the left
			// header keeps the business price.
			countPrice();
		}//End if
	}
	//加载其它
	private void loadOtherView()
	{
		// Appends without clearing infobox, so the row adds to any material rows. Nothing is drawn
		// until a type "3" item has set otherPrice.
		if (!StringUnit.isNullOrEmpty(otherPrice))
		{
			otherbox.setVisibility(View.VISIBLE);
			String text = otherDetail;
			LinearLayout layout = new LinearLayout(CUOrderAmountLogList.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10,0,10);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.setLayoutParams(params);
						
			TextView txtlayout = new TextView(CUOrderAmountLogList.this);
			txtlayout.setTextColor(getResources().getColor(R.color.text_normal));
			LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
			txtparams.gravity = Gravity.CENTER_VERTICAL;
			txtlayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			txtlayout.setLayoutParams(txtparams);
			txtlayout.setText(text);
			txtlayout.setTextSize(16);
			layout.addView(txtlayout);
			
			TextView pricelayout = new TextView(CUOrderAmountLogList.this);
			pricelayout.setTextColor(getResources().getColor(R.color.text_normal));
			LinearLayout.LayoutParams priceparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			priceparams.gravity = Gravity.CENTER_VERTICAL;
			priceparams.setMargins(0, 0, 20, 0);
			pricelayout.setGravity(Gravity.RIGHT);
			pricelayout.setLayoutParams(priceparams);
			pricelayout.setTextSize(14);
			pricelayout.setText(otherPrice);
			layout.addView(pricelayout);	
			
			infobox.addView(layout);
			
			View line = new View(CUOrderAmountLogList.this);
			LinearLayout.LayoutParams par=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
			par.setMargins(5, 0, 5, 0);
			line.setBackgroundColor(getResources().getColor(R.color.e2));
			line.setLayoutParams(par);
			infobox.addView(line);	

		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// The title-bar confirm button and btn_submit both queue the same SaveConfirm request,
		// which shows a progress message.
		switch (v.getId())
		{
			case R.id.top_layout_back:
				finish();
				break;	
			case R.id.top_layout_sure:
			case R.id.btn_submit:
			{
				customStack(SaveConfirm, R.string.progress_seting);
			}
			break;
			case R.id.title_two_left:
				viewPager.setCurrentItem(LEFT);
				break;
			case R.id.title_two_right:
				viewPager.setCurrentItem(RIGHT);
				break;
		}
	}

	@Override
	public void run() 
	{
		//*****不能用于UI线程*****
		if(currType==ListInfo)
		{
			// Each branch sends its parameters as alternating name and value strings. When a
			// failed reply's message contains "超时", it logs in again with the stored account and
			// repeats the call once if the login returns state 1.
			String[] values={"pageIndex",pageIndex+"","pageSize",pageSize+"","orderid",orderID+""};
			data = RequestUrl.common(this, "orderamountloglist", values);
			if (data.getState()==0 && !StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时"))
			{
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(),userInfo.getFlag());
				if(data.getState()==1)
				{
					data = RequestUrl.common(this, "orderamountloglist", values);
				}
			}
		}
		else if (currType==GetInfo)
		{
			String[] values={"orderID",orderID+""};
			data = RequestUrl.common_user(this, "orderpricelist", values);
			if (data.getState()==0 && !StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时"))
			{
				// This login passes 0 as its last argument. The list and confirm branches pass
				// userInfo.getFlag(), and GetOrder passes 1.
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(),0);
				if(data.getState()==1)
				{
					data = RequestUrl.common_user(this, "orderpricelist", values);
				}
			}
		}
		else if (currType==SaveConfirm)
		{
			String[] values={"id",orderID+"","type","confirmpricedetail"};
			data = RequestUrl.common(this,RequestUrl.headHssOrder, "usersetorderstatus", values, 0);
			if (data.getState()==0 && !StringUnit.isEmpty(data.getMessage())&&data.getMessage().contains("超时"))
			{
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(),userInfo.getFlag());
				if(data.getState()==1)
				{
					data = RequestUrl.common(this,RequestUrl.headHssOrder, "usersetorderstatus", values, 0);
				}
			}
		}
		else if (currType==GetOrder)
		{
			String[] arrValues={"id",orderID+""};
			data = RequestUrl.common_user(this, "getorderdetail", arrValues);
			// Unlike the other branches, GetOrder retries on a "超时" message whatever the state is.
			if (!StringUnit.isEmpty(data.getMessage()) && data.getMessage().contains("超时"))
			{
				data = RequestUrl.login(this, userInfo.getUserAccount(), userInfo.getPwd(),1);
				if(data.getState()==1)
				{
					data = RequestUrl.common_user(this, "getorderdetail", arrValues);
				}
			}
		}
		// The final state, after any retry, becomes msg.what, and handler reads the data this
		// thread stored last.
		handler.sendEmptyMessage(data.getState());
		//******不能用于UI线程******
	}
	/**
	 * 自定义消息传递方法，当前有请求时延后执行
	 * @param cType   请求类型
	 * @param info
	 */
	private void customStack(int cType,int info)
	{
		// Starts the request directly only when no other is in flight. Otherwise a customThread
		// repeats this call every 500 ms until currType is free. Several waiting requests have no
		// fixed order among themselves.
		if(currType!=FreeTime)
		{
			new customThread(cType, info).start();
		}
		else
		{
			currType=cType;
			// currType is set first, because run() and handler both branch on it.
			loadData(info);
		}
	}
	
	private class customThread extends Thread
	{
		//*****不能用于UI线程*****
		private int cType;
		private int info;
		/**
		 * Holds one deferred customStack call; the retry runs on this background thread, not on
		 * the main thread.
		 */
		public customThread(int cType,int info)
		{
			this.cType=cType;
			this.info=info;
		}
		public void run()
		{
			try 
			{
				// An interrupt during the wait drops the request, because the catch only prints
				// the stack trace.
				Thread.sleep(500);
				customStack(cType, info);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			//*****不能用于UI线程*****
		}	
	}
	
	/**
	 * @Description 初始化列表控件
	 * @return void
	 */
	private void initListView(){
		LayoutInflater mInflater = getLayoutInflater();
		listView_footer = mInflater.inflate(R.layout.listview_footer, null);
		listView_footer_more=(TextView)listView_footer.findViewById(R.id.listview_foot_more);
		listView_footer_ProgressBar=(ProgressBar)listView_footer.findViewById(R.id.listview_foot_progress);
		// getDimension returns the space_size80 dimension in pixels for the adapter.
		float pxdp=getResources().getDimension(R.dimen.space_size80);
		orderAdapter = new CUOrderAmountLogAdapter(CUOrderAmountLogList.this, pxdp, 
				new OnMyClickListener()
		{

			// A non-empty text from the adapter is shown and the list is reloaded as INITLIST; the
			// callback always returns false.
			@Override
			public Boolean onMyClick(String text) 
			{
				if(!StringUnit.isEmpty(text))
				{
					showText(text);
					loadListData();
				}
				return false;
			}
		}, 
				new OnMyItemClickListeners()
				{							
					@Override
					public void onMyItemClick(int id, Bundle value) 
					{
						// Finds the clicked record by the "orderID" value in the bundle. A match
						// is kept in _CUOrderAmountLogModel and dataId; no match shows an error
						// message.
						int _orderId = value.getInt("orderID");
						boolean hasOrder = false;
						for(CUOrderAmountLogModel oInfo:CUOrderAmountLogModelList)
						{
							if(oInfo.getId() ==_orderId)
							{
								_CUOrderAmountLogModel = oInfo;
								_orderId=oInfo.getId();
								hasOrder=true;
								break;
							}
						}
						if(!hasOrder)
						{
							showText("选择项出错了，请重新选择订单！!");
						}
						else
						{
							dataId = _orderId;
						}
					}
				});

		// The footer is added before setAdapter, the order that older Android versions require for
		// ListView footers.
		listView.addFooterView(listView_footer);
		listView.setAdapter(orderAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);//把当前滑动状态传给listview
				
				// Load-more fires only when scrolling stops with the last position, the footer
				// row, in view.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
						view.getLastVisiblePosition() == view.getCount() -1){
					listView_footer.setVisibility(View.VISIBLE);		 
					//加载更多功能代码
					if(loadState==STATE_IDLE){
						// Setting STATE_LOAD first keeps later idle scroll events from starting
						// another load while this one runs.
						loadState=STATE_LOAD;
				
						// Example: with totalPage 3 and pageIndex 2, page 3 is requested. At
						// pageIndex 3 nothing is loaded and the footer reads load_over; with a
						// single page the footer text is hidden instead.
						if( pageIndex < totalPage)
						{
						//有下一页就加载下一页的listview数据
							pageIndex++;
							//显示正在加载文字
							listView_footer_more.setText(R.string.progress_loading);
							listView_footer_ProgressBar.setVisibility(View.VISIBLE);
							listType=LOADMORE;
							loadState=STATE_LOAD;
							refresh();
						}
						else
						{
							//最后一页就不显示文字提示
							loadState=STATE_IDLE;
							listView_footer_ProgressBar.setVisibility(View.GONE);
							if( totalPage>1 )
								listView_footer_more.setText(R.string.load_over);
							else
								listView_footer_more.setVisibility(View.GONE);
						}
	
					}
				}
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);//把当前加载状态传给listview
			}
		});
		
		//下拉刷新
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh starts again at page 1, and handler replaces the list.
				listType=REFRESH;
				pageIndex = 1;
				refresh();
			}
		});
	}
	
	/**
	 * 加载初始化数据列表
	 */
	private void loadListData()
	{
		// Issues the request for the current page type (tempCurrType), which is ListInfo once the
		// right page is selected; handler treats the reply as an initial load.
		listType=INITLIST;
		
		customStack(tempCurrType, R.string.progress_loading);
	}
	
	/**
	 * 设置ListView显示隐藏
	 * @param hasData
	 */
	private void setListDispaly(boolean hasData)
	{
		setListDispaly(hasData,"暂无数据!");
	}
	private void setListDispaly(boolean hasData,String textstr)
	{
		// With data, the placeholder is hidden and its tap handler removed. Without data, the
		// placeholder shows the text, and tapping it reloads the list.
		if(hasData)
		{
			listView.setVisibility(View.VISIBLE);
			listnotdata.setVisibility(View.GONE);
			listnotdatabox.setOnClickListener(null);
		}
		else
		{
			listView.setVisibility(View.GONE);
			listnotdata.setVisibility(View.VISIBLE);
			listnotdatatext.setText(textstr);
			listnotdatabox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadListData();
				}
			});
		}
	}
	/**
	 * 执行线程操作
	 */
	private void refresh()
	{
		// Does not go through customStack: it sets currType to ListInfo itself and runs run() on a
		// new thread without a loading dialog. Without a network connection, only a message is
		// shown.
		if(NetWork.haveNetworkConnection(this))//网络通的才行
		{
			currType=ListInfo;
			Thread thread=new Thread(this);
			thread.start();
		}
		else//网络不通
			showText(R.string.open_net,false);
	}
	
	private void setPageChange()
	{
		// Serves the two prepared views. Each view is its own key object, so isViewFromObject
		// compares identity.
		viewPagerAdapter = new PagerAdapter() 
		{
			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return  view == obj;
			}
			
			@Override
			public int getCount() {
				return  pageViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return  pageViews.get(position);
			}	
		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			// one is how far the indicator travels between tabs, half the screen width, matching
			// the width set in setView.
			int one = mScreenWidth / 2;// 滑动条每次移动的距离
			int two = mScreenWidth;
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				Animation animation = null;
				switch (position) {
				case LEFT:
					// Selecting the left page only recolours the titles and moves the indicator;
					// its content is not reloaded.
					tempCurrType = GetInfo;
					leftTitle.setTextColor(getResources().getColor(R.color.green));
					rightTitle.setTextColor(getResources().getColor(R.color.text_normal));
					if (currIndex == RIGHT) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					}
					break;
				case RIGHT:
					tempCurrType = ListInfo;
					leftTitle.setTextColor(getResources().getColor(R.color.text_normal));
					rightTitle.setTextColor(getResources().getColor(R.color.green));
					if (currIndex == LEFT) {
						animation = new TranslateAnimation(0, one, 0, 0);
					}
					// The list is built on the first visit; every visit reloads it from scratch.
					if(orderAdapter==null)
						initListView();
					loadListData();
					break;
			
				default:
					break;
				}
				currIndex = position;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				currentImg.startAnimation(animation);	
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
