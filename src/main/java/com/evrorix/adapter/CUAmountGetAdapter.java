/*
 * Shows withdrawal records, one row each with a date, a description built from the bank name and
 * order number, the amount with a yuan sign, and a state label. addInfoList replaces or extends
 * mList while skipping records already held by equality or ID, then notifies the list so getView
 * rebinds rows from mList.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrorix.bean.CUAmountGetInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.FloatUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录列表适配器
 */
public final class CUAmountGetAdapter extends MyAdapter {
    // 内容
    private ArrayList<CUAmountGetInfo> mList = new ArrayList<CUAmountGetInfo>();
    /**
     * IDs of the records in mList, kept in step with it so a record with a known ID is skipped
     * even when it is a different object.
     */
    private ArrayList<Integer> mListKey = new ArrayList<Integer>();
    private float pxdp;
    private OnMyClickListener clickListener;
    private OnMyItemClickListeners itemListener;

    public CUAmountGetAdapter(Context context, float pxdp, OnMyClickListener listener, OnMyItemClickListeners itemListener) {
        super(context);
        this.pxdp = pxdp;
        clickListener = listener;
        this.itemListener = itemListener;
        mList.clear();
        mListKey.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CUAmountGetInfo getItem(int position) {
        // Positions at or past the end return null; getView dereferences the item and expects a
        // valid position.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CUAmountGetInfo item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cu_amount_log_item, null);
            ListHolder holder = new ListHolder();
            holder.proj_name = (TextView) convertView.findViewById(R.id.proj_text);
            holder.proj_date = (TextView) convertView.findViewById(R.id.proj_date);
            holder.proj_price = (TextView) convertView.findViewById(R.id.proj_price);
            holder.proj_state = (TextView) convertView.findViewById(R.id.proj_state);
            convertView.setTag(holder);
        }
        ListHolder holder = (ListHolder) convertView.getTag();
        holder.proj_date.setText(DateUnit.toString(item.getAddDate()));
        String PayOrderNo = item.getPayOrderNo();
        String BankName = item.getBankName();
        // Codes other than 0, 1, 2, 10, 11 and 12 leave the state label empty.
        String state="";
        // Codes 10, 11 and 12 set the normal price colour and code 0 sets red; codes 1, 2 and any
        // other code leave the price colour as it already is on the view.
        switch (item.getState()) {
            case 10:
                state="已关闭";
                holder.proj_price.setTextColor(context.getResources().getColor(R.color.text_normal));
                break;
            case 11:
                state="已退款";
                holder.proj_price.setTextColor(context.getResources().getColor(R.color.text_normal));
                break;
            case 12:
                state="已删除";
                holder.proj_price.setTextColor(context.getResources().getColor(R.color.text_normal));
                break;
            case 0:
                state="待付款";
                holder.proj_price.setTextColor(context.getResources().getColor(R.color.red_make));
                break;
            case 1:
                state="已提交";
                break;
            case 2:
                state="已付款";
                break;
        }
        holder.proj_state.setText(state);
        holder.proj_state.setVisibility(View.VISIBLE);
        // For bank name B and order number N, the text reads "提现到B，单号：N".
        String desc=String.format("提现到%s，单号：%s",BankName,PayOrderNo);
        holder.proj_name.setText(desc);
        holder.proj_price.setText("￥" + FloatUnit.toString(item.getPayPrice()));
        return convertView;
    }

    // 添加信息
    public void addInfoList(List<CUAmountGetInfo> list, Boolean isFresh) {
        // A refresh empties both lists first, so the given records replace the current ones.
        if (isFresh) {
            mList.clear();
            mListKey.clear();
        }
        // The list is notified even for null or empty input, so a refresh with nothing clears the
        // rows.
        if (null != list && !list.isEmpty()) {
            for (CUAmountGetInfo inviteInfo : list) {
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
        TextView proj_state;
    }
}
