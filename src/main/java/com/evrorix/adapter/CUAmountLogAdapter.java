/*
 * Lists balance change records, each row showing its reason, its time and a signed amount.
 * Decreases are green and all other amounts are red. The typeID passed to the constructor chooses
 * whether amounts show as whole numbers or through FloatUnit. addInfoList merges new records
 * without repeats by equality or ID, and getView binds them.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrorix.bean.CUAmountLogInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 金额明细列表适配器
 */
public final class CUAmountLogAdapter extends MyAdapter {
    // 内容
    private ArrayList<CUAmountLogInfo> mList = new ArrayList<CUAmountLogInfo>();
    private ArrayList<Integer> mListKey = new ArrayList<Integer>();
    /**
     * 1 shows amounts as truncated integers; any other value formats them with FloatUnit.
     */
    private int typeID=0;
    private float pxdp;
    private OnMyClickListener clickListener;
    private OnMyItemClickListeners itemListener;

    public CUAmountLogAdapter(Context context, float pxdp, OnMyClickListener listener, OnMyItemClickListeners itemListener,int typeID) {
        super(context);
        this.pxdp = pxdp;
        clickListener = listener;
        this.itemListener = itemListener;
        this.typeID=typeID;
        mList.clear();
        mListKey.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CUAmountLogInfo getItem(int position) {
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CUAmountLogInfo item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cu_amount_log_item, null);
            ListHolder holder = new ListHolder();
            holder.proj_name = (TextView) convertView.findViewById(R.id.proj_text);
            holder.proj_date = (TextView) convertView.findViewById(R.id.proj_date);
            holder.proj_price = (TextView) convertView.findViewById(R.id.proj_price);
            convertView.setTag(holder);
        }
        ListHolder holder = (ListHolder) convertView.getTag();
        holder.proj_name.setText(item.getAddFor());
        holder.proj_date.setText(DateUnit.toString(item.getAddTime()));
        String t="+ ";
        // Only negative amounts get the minus sign and green colour; zero shows as "+ " in red.
        // For example, -12.5 becomes "- " with 12.5, which shows as "- 12" when typeID is 1.
        if (item.getAmount()<0) {
            t="- ";
            holder.proj_price.setTextColor(Color.parseColor("#329e4e"));
        } else
            holder.proj_price.setTextColor(context.getResources().getColor(R.color.red_make));
        float amount=Math.abs(item.getAmount());
        // The int cast truncates toward zero, so 12.9 shows as 12.
        if (typeID==1)
            holder.proj_price.setText(t + (int)amount);
        else
            holder.proj_price.setText(t + FloatUnit.toString(amount));
        return convertView;
    }

    // 添加信息
    public void addInfoList(List<CUAmountLogInfo> list, Boolean isFresh) {
        // A refresh clears mList and mListKey together so they stay in step.
        if (isFresh) {
            mList.clear();
            mListKey.clear();
        }
        // Records already present by equality or ID are skipped, and the list is notified even
        // when nothing was given.
        if (null != list && !list.isEmpty()) {
            for (CUAmountLogInfo inviteInfo : list) {
                if (!mList.contains(inviteInfo) && !mListKey.contains(inviteInfo.getId())) {
                    mList.add(inviteInfo);
                    mListKey.add(inviteInfo.getId());
                }
            }
            notifyDataSetChanged();
        } else
            notifyDataSetChanged();
    }

    static class ListHolder {
        TextView proj_name;
        TextView proj_date;
        TextView proj_price;
    }
}
