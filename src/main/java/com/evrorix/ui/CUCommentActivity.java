/*
 * Lets the user rate a worker on an order and submit that rating. The order id, the worker name
 * and a comma-separated image list arrive as intent extras, and without a positive id the screen
 * closes at once. Four rating bars fill the fields one to four, and the three comment buttons set
 * score. The submit button checks these in save, then run builds the request and passes the
 * returned state to handler. On state 1, handler shows the outcome and finishes with RESULT_OK.
 */
package com.evrorix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrorix.adapter.LoadGridViewAdapter;
import com.evrorix.bean.DataInfo;
import com.evrorix.unit.CommonUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.RequestUrl;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class CUCommentActivity extends BaseActivity {
	/**
	 * Values of currType; run and handler branch on it, and only SaveComment sends a request.
	 */
	private static final int GetMasterInfo = 0;
	private static final int SaveComment = 1;
	private DataInfo data = new DataInfo();
	private ImageButton backBtn;
	private Button sureBtn;
	private TextView titleTxt;
	private String content;
	private int currType = GetMasterInfo;
	/**
	 * Result code given to setResult; 0 equals Activity.RESULT_CANCELED, and it becomes RESULT_OK
	 * only after a successful save.
	 */
	private int isResult = 0;
	private int id = 0;
	/**
	 * Score sent to the server as a string; "0" means no comment button has been picked, which
	 * save rejects.
	 */
	private String score = "0";
	private TextView comment_good, comment_general, comment_bad,user_Name;
	private EditText input_memo;
	/**
	 * Comment button chosen last (1 bad, 2 general, 3 good), 0 before any choice; selectComment
	 * uses it to reset that button's icon.
	 */
	private int lastScore = 0;
	/**
	 * Ratings start at 5, so submitting without touching the bars sends full marks; a bar dragged
	 * to 0 sets its field to 0 and save then refuses.
	 */
	private int one=5, two=5, three=5,four=5;
	private RatingBar ratingbar1,ratingbar2,ratingbar3,ratingbar4;
	private GridView gridView;
	private LoadGridViewAdapter adapter;
	/**
	 * Full-size image URLs opened by PhotosActivity; kept index-aligned with smallurlList, whose
	 * thumbnails the grid shows.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> smallurlList = new ArrayList<String>();
	private ArrayList<String> smallurlList1 = new ArrayList<String>();
	private BitmapManager bmpManager;
	/**
	 * Thumbnail size in pixels, used as both the grid height and the column width.
	 */
	private int height = 100;
	private LinearLayout orderbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_comment_layout);
		setView();
		// finish() in setView does not end onCreate, and the rating bars are only looked up for a
		// positive id, so without this return loadViewData would use null views.
		if (id <= 0) {
			return;
		}
		loadViewData();
		loadImageListData();
	}

	private void setView() {
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);

		// A missing extra falls back to the current id of 0, which closes the screen.
		id = getIntent().getIntExtra("id", id);
		if (id <= 0) {
			setResult(isResult);
			finish();
		} else {
			titleTxt.setText("评价师傅");
			user_Name = (TextView) findViewById(R.id.user_Name); 
			input_memo = (EditText) findViewById(R.id.input_memo);
			headimg = (ImageView) findViewById(R.id.user_head);
			comment_good = (TextView) findViewById(R.id.comment_good);
			comment_general = (TextView) findViewById(R.id.comment_general);
			comment_bad = (TextView) findViewById(R.id.comment_bad);
			ratingbar1 = (RatingBar) findViewById(R.id.ratingbar1);
			ratingbar2 = (RatingBar) findViewById(R.id.ratingbar2);
			ratingbar3 = (RatingBar) findViewById(R.id.ratingbar3);
			ratingbar4 = (RatingBar) findViewById(R.id.ratingbar4);
			orderbox = (LinearLayout) findViewById(R.id.orderbox);
			bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.loading),mScreenWidth,mScreenHeight);
			String userName = getIntent().getStringExtra("name");
			if(!StringUnit.isNullOrEmpty(userName)){
				// Removes 师傅 from the passed name because the hint and title below add it back
				// after the name.
				userName = userName.replace("师傅", "");
				input_memo.setHint("请对"+userName+"师傅的服务进行评价");
				titleTxt.setText("评价"+userName+"师傅");
			}
		}
	}

	/**
	 * Fills the grid from the "imglist" extra; when it is empty or missing, the image box is
	 * hidden. The lists are cleared first so a repeat call does not duplicate entries.
	 */
	private void loadImageListData() {
		smallurlList1.clear();
		urlList.clear();
		smallurlList.clear();
		gridView = (GridView) findViewById(R.id.up_img_gridview);
		String imglist = getIntent().getStringExtra("imglist");
		if(!StringUnit.isNullOrEmpty(imglist)){
			orderbox.setVisibility(View.VISIBLE);
			// split drops trailing empty strings, so "a.jpg,b.jpg," gives two URLs; each URL and
			// its thumbnail URL are added at the same index.
			String[] urls = imglist.split(",");
			if (urls != null && urls.length>0) {
				for (int i = 0; i < urls.length; i++) {
					urlList.add(urls[i]);
					smallurlList.add(StringUnit.getSmallImgUrl(urls[i]));
				}
			}
			setGridView();
		}else{
			orderbox.setVisibility(View.GONE);
		}
	}

	// 单行横向排列的图片 GridView
	public void setGridView() {
		// A fixed 999-pixel width with height-wide columns and height*10 (1000) columns keeps the
		// thumbnails in a single row instead of wrapping.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(999, height);
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(height);
		gridView.setNumColumns(height * 10);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(1);
		adapter = new LoadGridViewAdapter(this, mScreenWidth, mScreenHeight,
				height);
		gridView.setAdapter(adapter);
		// The grid shows thumbnails only; a click maps its position back into urlList.
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new GridViewClickListener());
	}
	//	添加Gridview监听
	@SuppressWarnings("rawtypes")
	private class GridViewClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long ids) {
			// Passes the whole full-size list plus the tapped position, so the viewer can open at
			// that image.
			Intent picintent = new Intent();
			picintent.putStringArrayListExtra("urlList", urlList);
			picintent.putExtra("index", position);
			picintent.setClass(CUCommentActivity.this, PhotosActivity.class);
			startActivity(picintent);
		}
	}
	private ImageView headimg;
	private void loadViewData() {
		// Each listener truncates the float rating to int, so a half-star value such as 3.5 is
		// stored as 3.
		ratingbar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				one = (int) rating;
			}
		});
		ratingbar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				two = (int) rating;
			}
		});
		ratingbar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				three = (int) rating;
			}
		});
		ratingbar4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				four = (int) rating;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(isResult);
			finish();
			break;
		case R.id.btn_submit:
			// Submitting needs a logged-in user; otherwise the login flow is opened and nothing is
			// saved.
			if (MyApplication.LOGINTYPE) {
				currType = SaveComment;
				save();
			} else {
				CommonUnit.loginAccount(CUCommentActivity.this);
			}
			break;
		case R.id.comment_good:
			// Button ids map to pj 3, 2 and 1; selectComment turns these into scores 5, 3 and 1.
			selectComment(3);
			break;
		case R.id.comment_general:
			selectComment(2);
			break;
		case R.id.comment_bad:
			selectComment(1);
			break;
		}
	}

	/**
	 * @Description: 选择评论
	 * @param pj
	 *            评价状态：1差评；2中评；3好评；
	 */
	@SuppressWarnings("deprecation")
	private void selectComment(int pj) {
		// First resets every label colour and the previous choice's icon to its unselected
		// variant, then highlights the new one; picking the same button twice resets it and
		// selects it again.
		comment_good.setTextColor(getResources().getColor(R.color.text_title));
		comment_general.setTextColor(getResources().getColor(
				R.color.text_title));
		comment_bad.setTextColor(getResources().getColor(R.color.text_title));
		switch (lastScore) {
		case 1:
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.commentbadb);
			// / 这一步必须要做,否则不会显示.
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			comment_bad.setCompoundDrawables(null, null, null, drawable1);
			break;
		case 2:
			Drawable drawable2 = getResources().getDrawable(
					R.drawable.commentgeneralb);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
					drawable2.getMinimumHeight());
			comment_general.setCompoundDrawables(null, null, null, drawable2);
			break;
		case 3:
			Drawable drawable3 = getResources().getDrawable(
					R.drawable.commentgoodb);
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
					drawable3.getMinimumHeight());
			comment_good.setCompoundDrawables(null, null, null, drawable3);
			break;
		}
		// Example: choosing general after good restores the good icon via lastScore 3, then sets
		// score to "3" and gives general its selected icon and green text.
		switch (pj) {
		case 1:
			score = "1";
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.commentbad);
			// / 这一步必须要做,否则不会显示.
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			comment_bad.setCompoundDrawables(null, null, null, drawable1);
			comment_bad.setTextColor(getResources().getColor(R.color.green));
			break;
		case 2:
			score = "3";
			Drawable drawable2 = getResources().getDrawable(
					R.drawable.commentgeneral);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
					drawable2.getMinimumHeight());
			comment_general.setCompoundDrawables(null, null, null, drawable2);
			comment_general
					.setTextColor(getResources().getColor(R.color.green));
			break;
		case 3:
			score = "5";
			Drawable drawable3 = getResources().getDrawable(
					R.drawable.commentgood);
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
					drawable3.getMinimumHeight());
			comment_good.setCompoundDrawables(null, null, null, drawable3);
			comment_good.setTextColor(getResources().getColor(R.color.green));
			break;
		}
		// Recorded last so the next call knows which icon to reset.
		lastScore = pj;
	}

	@Override
	public void run() {
		// values alternates keys and values; content is sent as typed and may be empty.
		if (currType == SaveComment) {
			String[] values = { "id", id + "", "type", "usercomment", "score",
					score, "one", one + "", "two", two + "","four", four + "", "three", three + "",
					"content", content, };
			data = RequestUrl.common(CUCommentActivity.this,
					RequestUrl.headHssOrder, "UserSetOrderStatus", values,
					0);
			// A reply whose message contains 超时 leads to a new login with the stored account and
			// password, and if that returns state 1 the same request is retried once.
			if (!StringUnit.isEmpty(data.getMessage())
					&& data.getMessage().contains("超时")) {
				data = RequestUrl.login(CUCommentActivity.this,
						userInfo.getUserAccount(), userInfo.getPwd(), 1);
				if (data.getState() == 1) {
					data = RequestUrl.common(CUCommentActivity.this,
							RequestUrl.headHssOrder, "UserSetOrderStatus",
							values, 0);
				}
			}
		}
		// The state becomes msg.what to carry the result to handler; data stays in the field so
		// handler can read its message.
		handler.sendEmptyMessage(data.getState());
	}

	/**
	 * Created during field setup on the main thread, so handleMessage runs there and may touch
	 * views and finish the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (currType == SaveComment) {
				// State 1 means success; any other value shows the server's message and keeps the
				// screen open for another try.
				if (msg.what == 1) {
					showText("评价成功，谢谢您的参与！订单已完成");
					isResult = Activity.RESULT_OK;
					setResult(isResult);
					finish();
				} else {
					showText(data.getMessage(), false);
				}
			} else if (currType == GetMasterInfo) {
				if (msg.what != 1) {
					showText(data.getMessage(), false);
				}
			}
		}
	};

	private void save() {
		content = input_memo.getText().toString();
		// The checks run in order and stop at the first missing value, so only one prompt shows at
		// a time.
		if (one == 0) {
			showText("请选择服务态度！", false);
		} else if (two == 0) {
			showText("请选择服务质量！", false);
		} else if (three == 0) {
			showText("请选择守时程度！", false);
		} else if (four == 0) {
			showText("请选择服务价格！", false);
		} else if (StringUnit.isEmpty(score) || score.equals("0")) {
			showText("请选择您对师傅的评价！", false);
		} else {
			// Reached only when all four ratings are non-zero and a comment button has been
			// chosen.
			loadData(R.string.progress_submiting);
		}
	} 

	@Override
	public void onBackPressed() {
		// Set before super, which finishes the activity; without it the caller gets the default
		// cancelled result.
		setResult(isResult);
		super.onBackPressed();
	}
}
