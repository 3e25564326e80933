/*
 * Builds a menu panel from two ListViews using TextAdapter. When items and itemsVaule are both
 * given, the left list keeps exactly one highlighted row. The right list always shows the same
 * itemsVaule rows, and a tap on one reports the last left position plus its own position. With
 * items only, a left tap reports its position at once. The XML constructors never set items, so
 * those views only inflate the layout.
 */
package com.evrorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrorix.adapter.TextAdapter;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.ViewBaseAction;
import com.evrorix.ui.R;

import java.util.ArrayList;

public class ViewMenu extends RelativeLayout implements ViewBaseAction {

	private ListView regionListView;
	private ListView plateListView;

	private TextAdapter earaListViewAdapter;
	private TextAdapter plateListViewAdapter;

	private ArrayList<String> items;
	private ArrayList<String> itemsVaule;
	
	private int id;
	
	private OnSelectListener mOnSelectListener;
	/**
	 * Stays 0 until a left row is tapped, so a right-row tap before that reports parent 0.
	 */
	private int parentPosition = 0;
	private int childPosition = 0;

	public interface OnSelectListener {
		public void getPosition(int position);
		public void getChildPosition(int position);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public ViewMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ViewMenu(Context context,ArrayList<String> items,ArrayList<String> itemsVaule,int id) {
		super(context);
		this.items = items;
		this.itemsVaule=itemsVaule;
		this.id=id;
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the two lists children of this view, so findViewById on this
		// finds them.
		mInflater.inflate(R.layout.view_menu, this, true);
		regionListView = (ListView) findViewById(R.id.view_menu_listView01);
		plateListView = (ListView) findViewById(R.id.view_menu_listView02);

		// 有数据时设置列表，itemsVaule 不为空时显示二级列表
		if (items != null && items.size() > 0) {
			if (itemsVaule != null) {
				// One flag per left row, all false at first; the same list goes to the adapter and
				// the click callback updates it.
				final ArrayList<Boolean> selected = new ArrayList<Boolean>();
				for (int i = 0; i < items.size(); i++) {
					selected.add(i, false);
				}
				earaListViewAdapter = new TextAdapter(context, items, 17,
						selected,new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								parentPosition = id;
								// Sets the tapped row true and every other row false; e.g. with 3
								// items, a tap on 1 gives [false, true, false].
								for (int j = 0; j < items.size(); j++) {
									if (j == id) {
										selected.set(id, true);
									} else {
										selected.set(j, false);
									}
								}
								earaListViewAdapter.notifyDataSetChanged(); 
							}
						});

				regionListView.setAdapter(earaListViewAdapter);
				// The right list is made visible only when there is second-level data.
				plateListView.setVisibility(View.VISIBLE);
				
				
				plateListViewAdapter = new TextAdapter(context, itemsVaule, 15,
						1,new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								childPosition=id;
								// Both callbacks fire only when a listener is set, parent first
								// and then child.
								if (mOnSelectListener != null) {
									mOnSelectListener
											.getPosition(parentPosition);
									mOnSelectListener
											.getChildPosition(childPosition);
								}
							}
						});
				plateListView.setAdapter(plateListViewAdapter);
			} else {// 反之没有二级列表
				earaListViewAdapter = new TextAdapter(context, items, 17,
						0,new OnMyItemClickListener() {
							@Override
							public void onMyItemClick(int id) {
								parentPosition = id;
								// There is no null check here, so setOnSelectListener must be
								// called before any row in the single-list mode is tapped.
								mOnSelectListener.getPosition(parentPosition);
							}
						});
				regionListView.setAdapter(earaListViewAdapter);
			}
		}
	}

	/**
	 * hide and show from ViewBaseAction do nothing in this view.
	 */
	@Override
	public void hide() {

	}

	@Override
	public void show() {
	}
}
