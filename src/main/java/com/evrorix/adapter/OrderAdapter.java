/*
 * Turns a list of order models into list rows and turns each row's tap into a Bundle request for
 * the item listener. getView reuses a ListHolder kept in each row's tag. For each row it fills the
 * text fields and loads one thumbnail. It then uses main status, status, state and the shipping
 * flag to pick a status label, a status icon and up to two action buttons. Every active button
 * sends a "type" code and the order id through itemListener. addInfoList appends orders and keeps
 * mList and mListKey in step so that duplicates are skipped. Long clicks go on to the outer
 * long-click listener only while canCheckBox is above zero.
 */
package com.evrorix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.OrderUserModel;
import com.evrorix.bean.UserInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.PhotosActivity;
import com.evrorix.ui.R;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.ImagesHandler;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 订单界面
 */
public final class OrderAdapter extends MyAdapter {

	private TextView txtcount;
	/**
	 * Rows in the order they were added; getCount and getItem read only this list.
	 */
	private ArrayList<OrderUserModel> mList = new ArrayList<OrderUserModel>();
	/**
	 * Order ids of the entries in mList, in the same order, so addInfoList can reject an order
	 * whose id is already shown even when it is a different model object.
	 */
	private ArrayList<Integer> mListKey = new ArrayList<Integer>();
	/**
	 * Holds the state and message that the handler reports; a state of 0 makes the handler pass
	 * the message on as it stands.
	 */
	private DataInfo dataInfo = new DataInfo();
	/**
	 * Loads row thumbnails and is built from the nopic drawable bitmap.
	 */
	private BitmapManager bmpManager;
	private OnMyClickListener clickListener;
	private OnMyItemClickListeners itemListener;
	private View.OnLongClickListener longClickListener;
	/**
	 * Screen size in pixels, read once from the activity's display in the constructor.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean isMulChoice = false;
	private UserInfo userInfo;
	/**
	 * Used as both the width and the height passed to loadCutPic for the thumbnail, and in the
	 * button width formula.
	 */
	private float pxdp;
	/**
	 * One eighth of the height given to the constructor, using integer division; for example 800
	 * gives 100 and 810 gives 101.
	 */
	private int size;
	private int canCheckBox = 0;// 编辑标志（0不能编辑；大于0可编辑）
	/**
	 * Selects the branch in RequestThread.run and which success text the handler reports.
	 */
	private int type;
	/**
	 * Only a starting value; the constructor always replaces it with a width based on the screen.
	 */
	private int btnWidth = 100;// 按钮的宽

	/**
	 * Reads the user info from the database and the screen metrics on the calling thread, so it
	 * must be given an Activity that already has a window manager.
	 */
	public OrderAdapter(Activity context, float pxdp, OnMyClickListener clickListener,
			OnMyItemClickListeners itemListeners, int height, TextView txtcount,
			View.OnLongClickListener longClickListener, boolean isMulChoice) {
		super(context);
		this.txtcount = txtcount;
		size = height / 8;
		this.isMulChoice = isMulChoice;
		this.pxdp = pxdp;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nopic));
		this.clickListener = clickListener;
		this.itemListener = itemListeners;
		this.longClickListener = longClickListener;
		mList.clear();
		mListKey.clear();
		if (MyApplication.outLog) {
			System.out.println("Application ::  Main--->getId:"
					+ Thread.currentThread().getId());
		}
		userInfo = DBOperation.getUserInfo(context);

		// The metrics come from the activity's default display. The button width below is one
		// third of the screen width minus (int)(3 * pxdp / 100); for example a width of 1080 and a
		// pxdp of 150 give 360 - 4 = 356 pixels.
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;

		// 取得按钮的宽度
		btnWidth = (metric.widthPixels / 3) - ((int) (3 * pxdp / 100));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrderUserModel getItem(int position) {
		// A position at or past the end gives null instead of an IndexOutOfBoundsException.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, not the order id.
		return position;
	}

	/**
	 * Binds one order to a row, inflating the row only when no recycled view is offered. A
	 * recycled view keeps every text, visibility and listener from the order it showed before, so
	 * the steps below set those fields again on each call.
	 */
	@Override
	/*
	 * 采用ViewHolder加快载入速度
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 取得当前子项的数据。
		final OrderUserModel item = getItem(position);
		if (convertView == null) {
			// 获取Inflater
			convertView = mInflater.inflate(R.layout.cuorder_item, null);

			// The holder is built once per inflated row and then read back from the tag on every
			// later bind.
			ListHolder holder = new ListHolder();

			holder.order_infoBox = (LinearLayout) convertView
					.findViewById(R.id.order_infoBox);
			holder.imgbox = (RelativeLayout) convertView
					.findViewById(R.id.imgbox);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			holder.order_typem = (TextView) convertView
					.findViewById(R.id.order_typem);
			holder.order_hubName = (TextView) convertView
					.findViewById(R.id.order_hubName);
			holder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.order_tmall = (TextView) convertView
					.findViewById(R.id.order_tmall);
			holder.order_title = (TextView) convertView
					.findViewById(R.id.order_title);

			holder.order_price = (TextView) convertView
					.findViewById(R.id.order_price);
			holder.order_name = (TextView) convertView
					.findViewById(R.id.order_name);

			holder.order_state = (TextView) convertView
					.findViewById(R.id.order_state);
			holder.order_class = (TextView) convertView
					.findViewById(R.id.order_class);
			holder.order_btnA = (TextView) convertView
					.findViewById(R.id.order_btnA);
			holder.order_btnB = (TextView) convertView
					.findViewById(R.id.order_btnB);
			holder.order_btnC = (TextView) convertView
					.findViewById(R.id.order_btnC);
			holder.order_img = (ImageView) convertView
					.findViewById(R.id.order_img);
			holder.split_btnB = (ImageView) convertView
					.findViewById(R.id.split_btnB);
			holder.split_btnC = (ImageView) convertView
					.findViewById(R.id.split_btnC);
			holder.status_img = (ImageView) convertView
					.findViewById(R.id.status_img);
			holder.status_box = (LinearLayout) convertView
					.findViewById(R.id.status_box);
			holder.imgbox = (RelativeLayout) convertView
					.findViewById(R.id.imgbox);
			holder.btnLayout = (LinearLayout) convertView
					.findViewById(R.id.btnLayout);

			// 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag。
			convertView.setTag(holder);
		}
		// 将对应position的数据显示到ListView中
		ListHolder holder = (ListHolder) convertView.getTag();

		// A single LayoutParams object is shared by the status box and two buttons, giving each a
		// fixed width of btnWidth and the full row height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				btnWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		holder.status_box.setLayoutParams(params);
		holder.order_btnB.setLayoutParams(params);
		holder.order_btnC.setLayoutParams(params);

		// 订单分类
		holder.order_typem.setText(item.getClassIDName());
		holder.order_class.setText(item.getOrderClassName());
		holder.order_hubName.setText("编号：" + item.getOrderID());

		// The date is written only when the title is empty; an order with a title leaves
		// order_status empty.
		if (StringUnit.isNullOrEmpty(item.getTitle()))
			holder.order_status.setText(DateUnit.toStringSmall(item
					.getAddDate()));
		else
			holder.order_status.setText("");

		// The subtitle falls back to the product names when the sub names are null or empty.
		String productNameString = item.getProductNames();
		String orderTitel = item.getProductSubNames();
		if (StringUnit.isNullOrEmpty(orderTitel))
			orderTitel = productNameString;

		holder.order_title.setText(orderTitel);

		// 姓名
		holder.order_name.setText("客户：" + item.getcName() + " | "
				+ item.getcAddress());

		// The tmall label is hidden on every row, whatever the order holds.
		holder.order_tmall.setVisibility(View.GONE);

		// The four image sources are combined into one comma-separated string. Only its first
		// entry becomes the thumbnail, while the whole list goes to PhotosActivity.
		final String imageString = ImagesHandler.GetOrderShowImages(
				item.getProductLogo(), item.getProductImages(),
				item.getShowImgs(), item.getAttImages());
		if (!StringUnit.isNullOrEmpty(imageString)) {
			holder.imgbox.setVisibility(View.VISIBLE);
			String _logo = imageString.split(",")[0];

			String imgurl = StringUnit.imageThumbnaiGet(_logo);

			// The pxdp value is cut to an int and used for both sides of the thumbnail.
			bmpManager.loadCutPic(context, imgurl, holder.order_img, (int) pxdp,
					(int) pxdp);

			if (!StringUnit.isEmpty(imageString)) {
				holder.order_img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent picintent = new Intent();
						// Passes all the image URLs as a string array; index 0 opens the viewer on
						// the first one.
						picintent.putExtra("urlArray", imageString.split(","));
						picintent.putExtra("index", 0); // 序号
						picintent.setClass(context, PhotosActivity.class);
						context.startActivity(picintent);
					}
				});
			}

		} else {
			holder.imgbox.setVisibility(View.GONE);
		}

		// 取得订单状态和价格
		int mstatus = item.getMainStatus();
		int status = item.getStatus();
		int state = item.getState();
		// Any positive HasTran count counts as having a shipping record.
		boolean hasTran = item.getHasTran() > 0 ? true : false;
		// 订单状态和按钮显示
		int statusStr = R.string.status00;
		int stateImg = R.drawable.statewait;

		// Price text: a status below 2 shows "quoting", 2 shows "awaiting the worker's
		// confirmation", and 3 or higher shows the price. Order type 0 uses ShowUserPrice and any
		// other type uses BizPrice; for example status 3, type 1 and BizPrice 120 give "￥"
		// followed by FloatUnit's text for 120.
		if (status < 2) {
			holder.order_price.setText("报价中");
		} else if (status == 2) {
			holder.order_price.setText("师傅确认中");
		} else {
			if (item.getOrderType() == 0) {
				holder.order_price.setText("￥"
						+ FloatUnit.toString(item.getShowUserPrice()));
			} else {
				holder.order_price.setText("￥"
						+ FloatUnit.toString(item.getBizPrice()));
			}
		}

		// Status 0 and 1, status 9, negatives and values above 10 keep the default icon statewait;
		// status 9, negatives and values above 10 also keep the default status00 text.
		switch (status) {
		case 0:
			statusStr = R.string.status00;
			break;// 等待询价
		case 1:
			statusStr = R.string.status01;
			break;// 等待报价
		case 2:
			statusStr = R.string.status02;
			stateImg = R.drawable.state2;
			break;// 确认预约
		case 3:
			statusStr = R.string.status03;
			stateImg = R.drawable.state3;
			break;// 等待支付
		case 4:
			statusStr = R.string.status04;
			stateImg = R.drawable.state4;
			break;// 准备发货
		case 5:
			statusStr = R.string.status05;
			stateImg = R.drawable.state5;
			break;// 安装中
		case 6:
			statusStr = R.string.status06;
			stateImg = R.drawable.state6;
			break;// 售后中
		case 7:
			statusStr = R.string.status07;
			stateImg = R.drawable.state7;
			break;// 售后中
		case 8:
			statusStr = R.string.status08;
			stateImg = R.drawable.state8;
			break;// 订单完成
		case 10:
			statusStr = R.string.status10;
			stateImg = R.drawable.state10;
			break;// 订单完成
		}

		holder.status_img.setImageResource(stateImg);
		// The status text goes into button A, and the branches below may overwrite it for status
		// 1, 4 and 5.
		holder.order_btnA.setText(context.getResources().getString(statusStr));

		// Clearing both listeners stops a recycled row from keeping an earlier order's action; the
		// branches below attach new listeners only to active buttons.
		holder.order_btnB.setOnClickListener(null);
		holder.order_btnC.setOnClickListener(null);

		// Buttons are laid out only for main status 0 or 10; any other main status hides them, as a
		// new row has them.
		if (mstatus == 0 || mstatus == 10) {
			// Edit request, type 0; this one and the ship request pass the row position as the
			// first argument, while the others pass the order id.
			if (status == 0) {
				holder.order_btnB.setVisibility(View.VISIBLE);
				holder.order_btnB.setTextColor(context.getResources().getColor(
						R.color.red_make));
				holder.order_btnB.setText("编辑");
				holder.order_btnB.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putInt("orderID", item.getId());
						itemListener.onMyItemClick(position, bundle);
					}
				});
			} else if (status == 1) {
				// Button A shows the quote count, for example "3人报价".
				holder.order_btnA
						.setText(item.getQuoteNum() + "人报价");
				// The red "choose worker" button works only when at least one quote exists; with
				// zero quotes it is grey and has no listener.
				if (item.getQuoteNum() > 0) {
					holder.order_btnB.setVisibility(View.VISIBLE);
					holder.order_btnB.setTextColor(context.getResources()
							.getColor(R.color.red_make));
					holder.order_btnB.setText("选择师傅");
					holder.order_btnB.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("orderID", item.getId());
							bundle.putInt("type", 5);
							// Choose-worker request, type 5.
							itemListener.onMyItemClick(item.getId(), bundle);
						}
					});
				} else {
					holder.order_btnB.setVisibility(View.VISIBLE);
					holder.order_btnB.setTextColor(context.getResources()
							.getColor(R.color.text_normal));
					holder.order_btnB.setText("选择师傅");
					holder.order_btnB.setOnClickListener(null);
				}
			} else if (status == 2) {
				holder.order_btnB.setVisibility(View.VISIBLE);
				holder.order_btnB.setTextColor(context.getResources().getColor(
						R.color.text_normal));
				holder.order_btnB.setText("支付");
				holder.order_btnB.setOnClickListener(null);
			} else if (status == 3) {
				// The amount due is the displayed price minus InstalPrice; for example 300 - 100 =
				// 200 is sent as "price". When the price is not above InstalPrice, the pay button
				// is grey and does nothing.
				float price = item.getBizPrice();
				if (item.getOrderType() == 0) {
					price = item.getShowUserPrice();
				}
				if (price > item.getInstalPrice()) {
					final float payPrice = price - item.getInstalPrice();
					holder.order_btnB.setVisibility(View.VISIBLE);
					holder.order_btnB.setTextColor(context.getResources()
							.getColor(R.color.red_make));
					holder.order_btnB.setText("支付");
					holder.order_btnB.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("type", 1);
							bundle.putInt("orderID", item.getId());
							bundle.putFloat("price", payPrice);
							itemListener.onMyItemClick(item.getId(), bundle);
						}
					});
				} else {
					holder.order_btnB.setVisibility(View.VISIBLE);
					holder.order_btnB.setTextColor(context.getResources()
							.getColor(R.color.text_normal));
					holder.order_btnB.setText("支付");
					holder.order_btnB.setOnClickListener(null);
				}
			} else if (status == 4 || status == 5) {// 准备发货/安装中
				// With a shipping record, state 0 offers shipping (type 3), state 1 offers
				// confirming arrival (type 4), and state 2 shows an inactive review label.
				if (hasTran) {// 有货品发货记录肯定是快递
					if (state == 0) {
						holder.order_btnA.setText("待发货");
						holder.order_btnB.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources()
								.getColor(R.color.red_make));
						holder.order_btnB.setText("发货");
						holder.order_btnB.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("type", 3);
								bundle.putInt("orderID", item.getId());
								itemListener.onMyItemClick(position, bundle);
							}
						});
					} else if (state == 1) {
						holder.order_btnA.setText("未到货");
						holder.order_btnB.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources()
								.getColor(R.color.red_make));
						holder.order_btnB.setText("到货");
						holder.order_btnB.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("type", 4);
								bundle.putInt("orderID", item.getId());
								itemListener.onMyItemClick(item.getId(), bundle);
							}
						});
					} else if (state == 2) {
						holder.order_btnA.setText("待收货");
						holder.order_btnB.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources()
								.getColor(R.color.text_normal));
						holder.order_btnB.setText("评价师傅");
						holder.order_btnB.setOnClickListener(null);
					}
				} else {
					// Without a shipping record, status 4 text depends on whether a worker
					// (MasterID above zero) is assigned. The review label stays inactive.
					if (status == 4) {
						if (item.getMasterID() > 0) {
							holder.order_btnA.setText("待服务");
						} else {
							holder.order_btnA.setText("派单中");
						}
						holder.order_btnB.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources()
								.getColor(R.color.text_normal));
						holder.order_btnB.setText("评价师傅");
						holder.order_btnB.setOnClickListener(null);
					} else if (status == 5) {
						holder.order_btnA.setText("服务中");
						holder.order_btnB.setVisibility(View.VISIBLE);
						holder.order_btnB.setTextColor(context.getResources()
								.getColor(R.color.text_normal));
						holder.order_btnB.setText("评价师傅");
						holder.order_btnB.setOnClickListener(null);
					}
				}
			} else if (status == 6 || status == 7) {
				// Review request, type 2.
				holder.order_btnB.setVisibility(View.VISIBLE);
				holder.order_btnB.setTextColor(context.getResources().getColor(
						R.color.red_make));
				holder.order_btnB.setText("评价师傅");
				holder.order_btnB.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 2);
						bundle.putInt("orderID", item.getId());
						itemListener.onMyItemClick(item.getId(), bundle);
					}
				});
			} else if (status == 8 || status == 10) {
				// CommentEval from 1 to 5 becomes that many stars; any other value leaves the text
				// as "评价" alone. The green button has no listener because it was cleared above.
				String star = "";
				switch (item.getCommentEval()) {
				case 1:
					star = "★";
					break;
				case 2:
					star = "★★";
					break;
				case 3:
					star = "★★★";
					break;
				case 4:
					star = "★★★★";
					break;
				case 5:
					star = "★★★★★";
					break;
				}
				holder.order_btnB.setVisibility(View.VISIBLE);
				holder.order_btnB.setText("评价" + star);
				holder.order_btnB.setTextColor(context.getResources().getColor(
						R.color.green));
			}

			// Button C is blanked first. For status 4 to 6 it becomes a payment button only when
			// the price exceeds InstalPrice, for example "支付￥200元" after FloatUnit formats the
			// amount. For status 7 and above it shows the OverDate instead.
			holder.order_btnC.setText("");
			if (status >= 4 && status <= 6) {// 4准备发货 5安装中 6售后中
				holder.order_btnC.setVisibility(View.VISIBLE);
				holder.order_btnC.setTextColor(context.getResources().getColor(
						R.color.red_make));
				float price = item.getBizPrice();
				if (item.getOrderType() == 0) {
					price = item.getShowUserPrice();
				}
				if (price > item.getInstalPrice()) {
					final float payPrice = price - item.getInstalPrice();
					holder.order_btnC.setText("支付￥"
							+ FloatUnit.toString(payPrice) + "元");
					holder.order_btnC.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("type", 1);
							bundle.putInt("orderID", item.getId());
							bundle.putFloat("price", payPrice);
							itemListener.onMyItemClick(item.getId(), bundle);
						}
					});
				}
			} else if (status >= 7) {
				holder.order_btnC.setVisibility(View.VISIBLE);
				holder.order_btnC.setTextColor(context.getResources().getColor(
						R.color.green));
				holder.order_btnC.setText(DateUnit.toString(item.getOverDate(),
						DateUnit.SmallForMat));
				holder.order_btnC.setOnClickListener(null);
			}
		} else {
			// INVISIBLE keeps the buttons' space, so row height and alignment stay the same.
			holder.order_btnB.setVisibility(View.INVISIBLE);
			holder.order_btnC.setVisibility(View.INVISIBLE);
		}

		// One listener object per bind is shared by the whole row and the info box.
		longClickListener lcl = new longClickListener();
		convertView.setOnLongClickListener(lcl);
		holder.order_infoBox.setOnLongClickListener(lcl);
		// A tap on the info box asks for the order's details.
		holder.order_infoBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDateil(item);
			}
		});

		return convertView;
	}

	/**
	 * Detail request, type 6, keyed by order id.
	 */
	private void showDateil(OrderUserModel item) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 6);
		bundle.putInt("orderID", item.getId());
		itemListener.onMyItemClick(item.getId(), bundle);
	}

	// 长按时的触发的事件
	private class longClickListener implements View.OnLongClickListener {

		/**
		 * Returns true, consuming the long press, while canCheckBox is 0. Above 0 it hands the
		 * press to the outer listener and returns false.
		 */
		@Override
		public boolean onLongClick(View v) {
			boolean islongClick = true;
			if (canCheckBox > 0) {
				// Here the name resolves to the outer adapter's View.OnLongClickListener field,
				// not to this inner class, because a variable name wins over a type name in an
				// expression.
				longClickListener.onLongClick(v);
				islongClick = false;
			}
			return islongClick;
		}
	}

	// 将条目中的空间都建立为静态内部类
	/**
	 * 采用ViewHolder方式加速载入ListView
	 * */
	static class ListHolder {
		/**
		 * Each field is set once when the row is inflated and reused for every later bind of that
		 * view.
		 */
		LinearLayout order_infoBox;
		CheckBox check;
		TextView order_typem;
		TextView order_hubName;
		TextView order_status;
		TextView order_tmall;
		TextView order_title;
		TextView order_price;
		TextView order_name;
		// 按钮
		TextView order_btnA;
		TextView order_btnB;
		TextView order_btnC;

		TextView order_state;
		TextView order_class;
		ImageView order_img;
		ImageView status_img;
		ImageView split_btnB;// 按钮 分割线
		ImageView split_btnC;
		LinearLayout status_box;
		RelativeLayout imgbox;
		LinearLayout btnLayout;
	}

	/**
	 * Carries an id, an order id and optional values. Its run sends the current dataInfo state as
	 * the message code to the handler.
	 */
	private class RequestThread extends Thread {

		int id;
		int orderID;
		String[] values;

		public RequestThread(int aid, int orderid) {
			id = aid;
			orderID = orderid;
		}

		public RequestThread(int aid, int orderid, String[] values) {
			id = aid;
			orderID = orderid;
			this.values = values;
		}

		public void run() {
			switch (type) {
			default:
				handler.sendEmptyMessage(dataInfo.getState());
				break;
			}
		}
	};

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the adapter, so
	 * handleMessage runs there. It reads dataInfo directly rather than msg.what. Type 1, 2 or 4
	 * gives set_success, and any other type gives submit_success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (MyApplication.outLog)System.out.println("Application :: Handler--->getId:" + Thread.currentThread().getId());
			if (dataInfo.getState() == 0) {
				clickListener.onMyClick(dataInfo.getMessage()); // 提交失败表示
			} else {
				switch (type) {
				case 1:
				case 2:
				case 4:
					clickListener.onMyClick(context.getResources().getString(
							R.string.set_success));
					break;
				default:
					clickListener.onMyClick(context.getResources().getString(
							R.string.submit_success));
				}

			}
		}
	};

	/**
	 * 添加列表
	 * @param list
	 */
	public void addInfoList(List<OrderUserModel> list, Boolean clear) {
		// When clear is true, both lists are emptied together so that ids and rows stay in step.
		if (clear) {
			mList.clear();
			mListKey.clear();
		}
		// It still notifies on a null or empty list so that a clear made just before is redrawn.
		if (list == null || list.isEmpty()){
			notifyDataSetChanged(); 
			return;
		}
		
		for (OrderUserModel inviteInfo : list) {
			// An order is added only when it is neither equal to a shown model nor shares a shown
			// id. For example, adding ids [5, 7, 5] to an empty adapter keeps [5, 7].
			if (!mList.contains(inviteInfo) && !mListKey.contains(inviteInfo.getId())) {
				mList.add(inviteInfo);
				mListKey.add(inviteInfo.getId());
			}
		}
		notifyDataSetChanged();
	}
}
