/*
 * Shows the signed-in user's profile page, filling name, phone, level, avatar, balance, deposit,
 * points and verification status from cached DBOperation records in loadViewData, with entries
 * that open related screens. Network work in run() is chosen by the shared currType field, and
 * run() posts the response state to handler, which reads the same currType and the shared data to
 * update views, store message counts or start a follow-up request. Callers set currType before
 * calling loadData, because both run() and handler read it afterwards. Changing the avatar goes
 * from camera or gallery, through RotaPictureActivity, to an upload.
 */
package com.evrorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.unit.FileUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.ImageUnit;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.SharedPreferUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;
import com.evrorix.widget.PullToRefreshLayout;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息中心
 * */
public class CUUserCenter extends BaseFragment {

	/**
	 * Values for currType. ReLoadData and PullGetInfo both make run() log in again; each of the
	 * others maps to one server call or to the avatar upload.
	 */
	private final static int UPHeadImg = 0x00;
	private final static int PullGetInfo = 0x01;
	private final static int ReLoadData = 0x02;
	private final static int GetUserAmount = 0x04;
	private final static int AccountINFO = 0x07;
	private final static int GetMessage = 0x09;

	private LinearLayout integral_layout;
	private LinearLayout number_layout;
	private LinearLayout upUserInfo_layout;
	private LinearLayout price_layout;
	private LinearLayout layout_authentication;
	private ImageButton backBtn;
	private Button sureBtn;
	private LinearLayout input_payaccount_layout;
	private TextView titleTxt;
	private TextView user_name;
	private TextView user_tel;
	private TextView user_level;
	private TextView user_area;
	private TextView user_amount;
	private TextView user_integral;
	private TextView input_earnest;
	private TextView input_integer;
	private TextView txt_authentication;
	private LinearLayout input_earnest_layout;
	private LinearLayout input_integer_layout;
	private LinearLayout input_feedback_layout;

	private ImageView headImg;// 用戶头像
	private BitmapManager bmpManager;
	private PullToRefreshLayout refresh_view;

	private File pictureFile;// 相机拍照文件
	private String fileName;// 拍照存储的文件名字
	private String imgPath;
	private File newFile;// 拍照裁剪生产的文件
	private String headUrl;// 用户头像URL
	/**
	 * Written by run() and read by handler after the message arrives; the initial instance keeps
	 * it non-null before the first request.
	 */
	private DataInfo data = new DataInfo();// 请求网络返回的数据
	/**
	 * Shared by onClick, onActivityCreated, PullListener, run() and handler; if it is changed
	 * before handler runs, the response is handled under the newer kind.
	 */
	private int currType = GetUserAmount;
	/**
	 * Set to 1 by a refresh click and reset to 0 by every handler message, so further refresh
	 * clicks are ignored until a response arrives.
	 */
	private int doubleClick = 0;// 控制双击
	private String code = "";

	private ArrayList<String> areas = new ArrayList<String>();
	private ArrayList<Integer> areasId = new ArrayList<Integer>();
	/**
	 * True when onCreateView reuses an already inflated view; onActivityCreated then skips
	 * loadViewData and keeps the values already on screen.
	 */
	private boolean reload = false;// 是否重新加载数据
	/**
	 * Receives the state from run() as msg.what: 0 means failure and shows data's message, while
	 * any other value is handled as success by the branch matching currType.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// Cleared on every response, success or failure, so the refresh button works again.
			doubleClick = 0;
			if (msg.what == 0) {
				// A failed pull still has to end the pull animation, marked FAIL.
				if (currType == PullGetInfo) {
					refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				}
				showText(data.getMessage(), false);
			} else if (currType == ReLoadData) {// 重新加载数据
				// For this kind run() only logged in again, so the cached records are reread from
				// DBOperation before redrawing, and the message counts are requested next.
				userInfo = DBOperation.getUserInfo(activity);// 用戶基本信息
				userLocation = DBOperation.getUserLocation(activity);// 用戶定位信息
				userAmount = DBOperation.getUserAmount(activity);// 用戶余额信息
				loadViewData();
				// Switching currType before loadData makes the next response land in the
				// GetMessage branch.
				currType = GetMessage;
				loadData(0);
			} else if (currType == PullGetInfo) {// 下拉获取最新信息
				// Same refresh as ReLoadData, but the pull animation is closed first with SUCCEED.
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
				userInfo = DBOperation.getUserInfo(activity);// 用戶基本信息
				userLocation = DBOperation.getUserLocation(activity);// 用戶定位信息
				userAmount = DBOperation.getUserAmount(activity);// 用戶余额信息
				loadViewData();
				currType = GetMessage;
				loadData(0);
			} else if (currType == UPHeadImg) {// 上传头像
				// Keeps the URL returned by the upload; the image itself was already shown from
				// newFile in onActivityResult.
				headUrl = data.getData();
			} else if (currType == AccountINFO) {// 显示收款银行账号
				Intent intent = new Intent(activity, CUAmountActivity.class);
				intent.putExtra("bankCount", data.getMessage());
				intent.putExtra("info", data.getData());
				startActivity(intent);
			} else if (currType == GetMessage) {// 消息数显示
				// data carries two counts, getData() for all messages and getMessage() for
				// interactive ones; each is stored only when numeric, so a non-numeric value
				// leaves the saved count unchanged.
				if (StringUnit.isNumeric(data.getData())) {
					int allcount = Integer.parseInt(data.getData());
					SharedPreferUnit.setPrefer(activity,
							"handler_message", "all_message", allcount);
				}
				if (StringUnit.isNumeric(data.getMessage())) {
					int count = Integer.parseInt(data.getMessage());
					SharedPreferUnit.setPrefer(activity,
							"handler_interactive", "all_message", count);
				}
			} else if (currType == GetUserAmount) {// 用戶余额信息
				String jsonStr = data.getData();
				if (!StringUnit.isNullOrEmpty(jsonStr)) {
					try {
						// The "0" defaults apply to any key missing from the JSON, so missing
						// fields are shown as zero.
						String amount = "0";
						String earnest = "0";
						String integral = "0";

						JSONObject jsonobj = new JSONObject(jsonStr);
						if (jsonobj.has("UserAmount")) {
							amount = jsonobj.getString("UserAmount");
						}
						if (jsonobj.has("earnestMoney")) {
							earnest = jsonobj.getString("earnestMoney");
						}
						if (jsonobj.has("userIntegral")) {
							integral = jsonobj.getString("userIntegral");
						}
						user_area.setText("诚信保障金：￥"
								+ FloatUnit.toString(earnest));
						user_amount
								.setText("￥ " + FloatUnit.toString(amount));
						user_integral.setText(integral + "个");
						input_integer.setText("" + integral);
						// Compares the server balance with the one derived from the cached record.
						// For example, cached 150 with an active deposit of 50 gives 100, so a
						// server value of "100" keeps the cache while "120" triggers ReLoadData.
						// The comparison is exact float equality.
						if (StringUnit.isFloatNum(amount)) {
							float _amount = userAmount.getUserAmount();
							if (userAmount.getHasEarnest() == 1
									&& userAmount.getEarnestMoney() > 0) {
								_amount = _amount - userAmount.getEarnestMoney();
							}
							if (_amount < 0) {
								_amount = 0f;
							}
							if (StringUnit.toFloat(amount) != _amount) {
								currType = ReLoadData;
								loadData(0);
							}
						}

					} catch (JSONException e) {
						// Parse failures are only printed; views already set before the failure
						// keep their new text.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across recreations of the fragment's view; a second call marks
		// reload instead of inflating again.
		if (view == null) {
			view = inflater.inflate(R.layout.cuusercenter_layout, null);
		} else {
			reload = true;
		}
		// Android refuses to add a view that already has a parent, so the reused view is detached
		// from its old container before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up on every creation, because setView also attaches listeners and
		// builds the BitmapManager.
		setView();
		if (!reload) {
			loadViewData();
		}
		// The balance is fetched from the server on every creation, even when the cached data was
		// not redrawn.
		currType = GetUserAmount;
		loadData(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:// 刷新
			// Ignores repeated taps until handler resets doubleClick.
			if (doubleClick == 0) {
				doubleClick = 1;
				currType = ReLoadData;
				loadData(R.string.progress_refresh);
			}
			break;
		case R.id.top_layout_sure: {// 设置页面
			Intent intent = new Intent(activity, SettingActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.head_img:// 头像更换
			// Set here so that the loadData call from onActivityResult request 3 uploads the
			// cropped image once the picker and crop screens return.
			currType = UPHeadImg;
			upPicture();
			break;
		case R.id.number_layout:
		case R.id.upUserInfo_layout: {// 信息编辑
			Intent intent = new Intent(activity, CUUpdateUserInfo.class);
			startActivity(intent);
		}
			break;
		case R.id.price_layout: {// 用戶余额详情
			Intent intent = new Intent(activity, CUAmountLogList.class);
			intent.putExtra("typeID", 0);
			startActivity(intent);
		}
			break;
		case R.id.integral_layout:
		case R.id.input_integer_layout: {// 用戶积分详情
			Intent intent = new Intent(activity, CUAmountLogList.class);
			intent.putExtra("typeID", 1);
			startActivity(intent);
		}
			break;
		case R.id.layout_authentication:// 身份认证
			// Status 1 and 4, which setIdentity shows as unverified and review failed, open
			// verification with request 9. Status 2 and 3 only show a notice, and other values do
			// nothing.
			switch (userInfo.getStatus()) {
			case 1:
			case 4: {
				Intent intent = new Intent(activity,
						CUAuthenticationActivity.class);
				startActivityForResult(intent, 9);
			}
				break;
			case 2:
				showText("管理员正在审核，请耐心等待！");
				break;
			case 3:
				showText("您已认证过了！");
				break;
			}
			break;
		case R.id.input_payaccount_layout: {// 收款方式
			Intent intent = new Intent(activity, CUAmountActivity.class);
			startActivityForResult(intent, 10);
		}
			break;
		case R.id.input_earnest_layout: {// 保证金
			Intent intent = new Intent(activity, CUAmountEnsureActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.input_feedback_layout: {// 意见反馈
			Intent intent = new Intent(activity, FeedBackActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	/**
	 * 设置控件
	 * */
	private void setView() {
		// The top bar's back button is reused as a refresh button, and its confirm button opens
		// settings.
		backBtn = (ImageButton) findViewById(R.id.top_layout_back);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn.setBackgroundResource(R.drawable.setting);
		sureBtn.setVisibility(View.VISIBLE);
		backBtn.setImageResource(R.drawable.refresh);
		backBtn.setOnClickListener(this);

		titleTxt.setText("个人中心");
		sureBtn.setOnClickListener(this);

		headImg = (ImageView) findViewById(R.id.head_img);
		headImg.setOnClickListener(this);

		user_integral = (TextView) findViewById(R.id.user_integral);
		txt_authentication = (TextView) findViewById(R.id.txt_authentication);

		user_level = (TextView) findViewById(R.id.user_level);
		user_tel = (TextView) findViewById(R.id.user_tel);

		price_layout = (LinearLayout) findViewById(R.id.price_layout);
		price_layout.setOnClickListener(this);

		integral_layout = (LinearLayout) findViewById(R.id.integral_layout);
		integral_layout.setOnClickListener(this);

		number_layout = (LinearLayout) findViewById(R.id.number_layout);
		number_layout.setOnClickListener(this);

		upUserInfo_layout = (LinearLayout) findViewById(R.id.upUserInfo_layout);
		upUserInfo_layout.setOnClickListener(this);

		layout_authentication = (LinearLayout) findViewById(R.id.layout_authentication);
		layout_authentication.setOnClickListener(this);

		input_payaccount_layout = (LinearLayout) findViewById(R.id.input_payaccount_layout);
		input_payaccount_layout.setOnClickListener(this);

		// The default avatar bitmap is decoded from resources and passed to BitmapManager together
		// with the screen size.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.headimg), mScreenWidth,
				mScreenHeight);

		user_area = (TextView) findViewById(R.id.user_area);
		user_amount = (TextView) findViewById(R.id.user_amount);
		user_name = (TextView) findViewById(R.id.user_name);

		input_earnest = (TextView) findViewById(R.id.input_earnest);
		input_integer = (TextView) findViewById(R.id.input_integer);
		input_earnest_layout = (LinearLayout) findViewById(R.id.input_earnest_layout);
		input_earnest_layout.setOnClickListener(this);

		input_integer_layout = (LinearLayout) findViewById(R.id.input_integer_layout);
		input_integer_layout.setOnClickListener(this);

		input_feedback_layout = (LinearLayout) findViewById(R.id.input_feedback_layout);
		input_feedback_layout.setOnClickListener(this);

		// Pulling the page down goes through PullListener, which selects PullGetInfo.
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnPullRefreshListener(new PullListener());
	}

	/**
	 * 加载数据并显示页面
	 * */
	private void loadViewData() {
		// The real name is preferred; the nickname is shown when the name is null or empty.
		String username = userInfo.getName();
		if (StringUnit.isNullOrEmpty(username)) {
			username = userInfo.getNickname();
		}
		user_name.setText(username);

		String phone = userInfo.getTel();
		user_tel.setText(phone);
		user_level.setText("V" + userAmount.getUserLevelID());

		headUrl = userLocation.getGravaterUrl();

		// The shown balance excludes the deposit only when hasEarnest is 1 and the deposit is
		// positive, and it is clamped at 0. For example, balance 30 with deposit 50 shows ￥0 and a
		// deposit of ￥50.
		float amount = userAmount.getUserAmount();
		float earnest = 0f;
		if (userAmount.getHasEarnest() == 1 && userAmount.getEarnestMoney() > 0) {
			amount = amount - userAmount.getEarnestMoney();
			earnest = userAmount.getEarnestMoney();
		}
		if (amount < 0) {
			amount = 0f;
		}
		user_area.setText("诚信保障金：￥" + FloatUnit.toString(earnest));
		user_amount.setText("￥ " + FloatUnit.toString(amount));
		user_integral.setText(((int) userAmount.getUserIntegral()) + "个");
		input_integer.setText((int) userAmount.getUserIntegral() + "");
		// With no deposit the field shows the 缴纳 label in green instead of an amount.
		if (earnest > 0) {
			input_earnest.setText("￥" + FloatUnit.toString(earnest));
		} else {
			input_earnest.setText("缴纳");
			input_earnest.setTextColor(getResources().getColor(R.color.green));
		}
		setIdentity();
		setGravater();
	}

	/**
	 * 设置头像
	 * */
	private void setGravater() {
		// Nothing is loaded for an empty URL, so the image already in the view stays.
		if (!StringUnit.isEmpty(userLocation.getGravaterUrl())) {
			bmpManager.loadCorPic(activity, userLocation.getGravaterUrl(),
					headImg);
		}
	}

	/**
	 * 设置认证信息
	 */
	private void setIdentity() {
		// Unknown status codes leave the label unchanged.
		switch (userInfo.getStatus()) {
		case 1:
			txt_authentication.setText(R.string.unidentity);
			break;
		case 2:
			txt_authentication.setText(R.string.reviewing);
			break;
		case 3:
			txt_authentication.setText(R.string.have_identity);
			break;
		case 4:
			txt_authentication.setText(R.string.review_fialed);
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// ReLoadData and PullGetInfo skip this block and only log in again with flag 1; handler
		// then rereads the local records.
		if (currType != ReLoadData && currType != PullGetInfo) {
			if (currType == UPHeadImg) {
				data = RequestUrl
						.upPicture(activity, newFile, "user", true, 0);
				// A failure whose message contains "超时" is treated as an expired session: the code
				// logs in again with the stored credentials and repeats the request once, only if
				// that login succeeds. If the login fails, data holds the login result, so handler
				// shows the login message.
				if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					// 账号登录过期
					data = RequestUrl.login(activity, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						// 重新登录成功，再次请求数据
						data = RequestUrl.upPicture(activity, newFile, "user",
								true, 0);
					}
				}
			} else if (currType == AccountINFO) {
				// 获取收款方式
				data = RequestUrl.common(activity, "payaccount",
						null);
				if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					// 账号登录过期
					data = RequestUrl.login(activity, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						// 重新登录成功，再次请求数据
						data = RequestUrl.common(activity,
								"payaccount", null);
					}
				}
			} else if (currType == GetMessage) {
				// Alternating key and value pairs for the request, built from the location values
				// held on MyApplication and application.
				String[] values = new String[] { "userID",
						userInfo.getUserId(), "lng", String.valueOf(MyApplication.lng), "lat",
						String.valueOf(MyApplication.lat), "cityID", String.valueOf(MyApplication.cityID),
						"province", MyApplication.province, "city",
						MyApplication.city, "district", MyApplication.district,
						"street", MyApplication.street, "address",
						MyApplication.address, "derect", String.valueOf(application.derect),
						"radius", String.valueOf(application.radius) };
				data = RequestUrl.common(activity,
						"getmessagecount", values);
				if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					// 账号登录过期
					data = RequestUrl.login(activity, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						// 重新登录成功，再次请求数据
						data = RequestUrl.common(activity,
								"getmessagecount", values);
					}
				}
			} else if (currType == GetUserAmount) {
				data = RequestUrl.common(activity, "getuseramount",
						null);
				if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
						&& data.getMessage().contains("超时")) {
					// 账号登录过期
					data = RequestUrl.login(activity, userInfo.getUserAccount(),
							userInfo.getPwd(), userInfo.getFlag());
					if (data.getState() == 1) {
						// 重新登录成功，再次请求数据
						data = RequestUrl.common(activity,
								"getuseramount", null);
					}
				}
			}
		} else {
			data = RequestUrl.login(activity, userInfo.getUserAccount(),
					userInfo.getPwd(), 1);
		}
		// The state becomes msg.what; handler acts on whatever data and currType hold when it
		// runs.
		handler.sendEmptyMessage(data.getState());
	}

	@Override
	public void onActivityToFragment(String tabID, Bundle data) {

	}

	/**
	 * 上传头像
	 * */
	private void upPicture() {
		String[] items = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(activity, getString(R.string.up_images), items,
				new OnMyItemClickListener() {
					@Override
					public void onMyItemClick(int id) {
						// Item 0 captures a photo into a new temp file with request 1, and item 1
						// picks an existing image with request 2. A null temp file stops with an
						// SD-card error before the camera starts.
						switch (id) {
						case 0: {
							fileName = StringUnit.getTempFileName();
							pictureFile = FileUnit.getImgFilePath(activity,
									fileName);
							if (pictureFile == null) {
								showText(R.string.sdcard_error, false);
								break;
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(pictureFile));
							startActivityForResult(intent, 1);
						}
							break;
						case 1: {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
						}
							break;
						}
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Used by requests 1 and 2 to start RotaPictureActivity with the source path and the
		// target newPath; its result comes back as request 3.
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// 拍照返回的图片
				if (pictureFile == null) {
					// 未能获取，提示手机不支持
					String msg = "拍摄的图像未能获取！原因："
							+ "您的手机不支持，请使用从相册中选择照片";
					// The message is shown both through showText and as a long Toast, and it is
					// also printed when outLog is set.
					showText(msg, false);
					if (MyApplication.outLog) {
						System.out.println("UserinfoActivity :: " + " " + msg);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				} else {
					// The cropped file is named "new_" plus the capture's file name.
					newFile = FileUnit.getImgFilePath(activity, "new_"
							+ fileName);
					intent.setClass(activity, RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());// 裁剪前图片路径
					intent.putExtra("newPath", newFile.getPath());// 裁剪后图片路径
					intent.putExtra("type", 1);
					startActivityForResult(intent, 3);
				}
			}
			break;
		case 2:
			// Only data is checked here, not resultCode. The path comes from the non-standard URI
			// resolver first, and from getAbsoluteImagePath when that returns empty.
			if (data != null) {
				Uri uri = data.getData();
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					imgPath = FileUnit.getAbsoluteImagePath(activity, uri);
				} else {
					imgPath = filepath;
				}
				// A new temp name is generated because this path has no camera file to derive one
				// from.
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(activity, "new_" + fileName);
				if (newFile == null) {
					showText(R.string.sdcard_error, false);
					break;
				}
				intent.setClass(activity, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);// 裁剪前图片路径
				intent.putExtra("newPath", newFile.getPath());// 裁剪后图片路径
				intent.putExtra("type", 1);
				startActivityForResult(intent, 3);
			}
			break;
		case 3:
			try {
				// Shows the cropped image at once, then uploads it with the upload progress text;
				// this relies on currType still being UPHeadImg from the avatar tap. Any exception
				// is swallowed, leaving the old avatar.
				if (resultCode == Activity.RESULT_OK) {
					if (newFile != null) {
						headImg.setImageBitmap(ImageUnit
								.createBitmap(BitmapFactory
										.decodeFile(newFile.getPath())));
						loadData(R.string.progress_uppicture);
					}
				}
			} catch (Exception e) {

			}
			break;
		case 9:
			if (resultCode == Activity.RESULT_OK) {
				// After verification returns OK, the cached records are reread and redrawn.
				userInfo = DBOperation.getUserInfo(activity);// 用戶基本信息
				userLocation = DBOperation.getUserLocation(activity);// 用戶定位信息
				userAmount = DBOperation.getUserAmount(activity);// 用戶余额信息
				loadViewData();
			}
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				userInfo = DBOperation.getUserInfo(activity);// 用戶基本信息
				userLocation = DBOperation.getUserLocation(activity);// 用戶定位信息
				userAmount = DBOperation.getUserAmount(activity);// 用戶余额信息
				loadViewData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * Pull-to-refresh uses the PullGetInfo kind, so handler ends the pull animation with SUCCEED
	 * or FAIL.
	 */
	public class PullListener implements PullToRefreshLayout.OnPullRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			currType = PullGetInfo;
			loadData(0);
		}
	}
}
