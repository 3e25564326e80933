/*
 * Lists payment accounts and lets the user either pick one or, through a two-option dialog, make
 * it the default or delete it. addInfoList fills the list and skips accounts already held, by
 * equality or by ID. getView binds each row and attaches a click handler whose behaviour depends
 * on the mode passed to the constructor. A dialog choice records the request kind in the type
 * field and starts a RequestThread. That thread calls the server, stores the reply in dataInfo and
 * posts its state to the handler, which notifies the click listener when the state is non-zero.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.bean.DataInfo;
import com.evrorix.bean.PayAccountInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.unit.net.BitmapManager;
import com.evrorix.unit.net.RequestUrl;
import com.evrorix.widget.MyDialogSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付账户列表适配器
 */
public final class CUAmountBankAdapter extends MyAdapter {
    /**
     * Which request the last dialog choice started: 0 sets the default account, 1 deletes it. Each
     * RequestThread takes its own copy when it is made.
     */
    private int type;
    // 内容
    private ArrayList<PayAccountInfo> mList = new ArrayList<PayAccountInfo>();
    /**
     * IDs of the accounts in mList, kept in step with it so that addInfoList also drops an
     * incoming account whose ID is already present even when it is a different object.
     */
    private ArrayList<Integer> mListKey = new ArrayList<Integer>();
    /**
     * Latest server reply; the worker thread writes it before posting its state to the handler.
     */
    private DataInfo dataInfo = new DataInfo();
    private float pxdp;
    /**
     * Row click mode: 1 passes the tapped account to the item listener as a selection, and any
     * other value opens the default/delete dialog.
     */
    private int mtype;
    private OnMyClickListener clickListener;
    private OnMyItemClickListeners itemListener;
    private BitmapManager bmpManager;
    /**
     * Account type labels from the PayAccountType array, loaded by the first row that needs them
     * and indexed by account type.
     */
    private String[] areas;
    /**
     * Runs on the thread that created the adapter and reads the state the worker thread sent.
     * A state of 0 is ignored; any other state reports success to the listener for both request
     * types.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            } else {
                switch (type) {
                    case 0:
                        clickListener.onMyClick("操作成功！");
                        break;
                    case 1:
                        clickListener.onMyClick("操作成功！");
                        break;
                }
            }
        }
    };

    /**
     * The type parameter here becomes the row click mode in mtype; it is not the request-kind
     * field of the same name.
     */
    public CUAmountBankAdapter(Context context, float pxdp, OnMyClickListener listener, OnMyItemClickListeners itemListener, int type) {
        super(context);
        this.pxdp = pxdp;
        mtype = type;
        clickListener = listener;
        this.itemListener = itemListener;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.headimg));
        mList.clear();
        mListKey.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PayAccountInfo getItem(int position) {
        // Positions at or past the end give null instead of throwing; getView dereferences the
        // item, so it relies on being asked only for positions below getCount.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PayAccountInfo item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cu_amount_bank_item, null);
            ListHolder holder = new ListHolder();
            holder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
            holder.bank_type = (TextView) convertView.findViewById(R.id.bank_type);
            holder.bank_id = (TextView) convertView.findViewById(R.id.bank_id);
            holder.bank_img = (ImageView) convertView.findViewById(R.id.bank_img);
            convertView.setTag(holder);
        }
        ListHolder holder = (ListHolder) convertView.getTag();
        // cu_amount_bank_item
        holder.bank_img.setVisibility(View.GONE);
        holder.bank_name.setText(item.getBankName());
        holder.bank_type.setVisibility(View.GONE);
        holder.bank_type.setTextColor(context.getResources().getColor(R.color.text_title));
        String isdefault = "";
        // A default account adds the default marker text and turns the type label red.
        if (item.getIsDefault() == 1) {
            isdefault = "默认支付方式";
            holder.bank_type.setTextColor(context.getResources().getColor(R.color.red_make));
        }
        String bankNubmer = item.getAccountID();
        // Type 2 accounts show only the last four characters of the ID. For example, an ID ending
        // in 1234 shows as "**** **** **** 1234". The label is areas[2] followed by the default
        // marker.
        if (item.getAccountType() == 2) {
            holder.bank_id.setText("**** **** **** " + bankNubmer.substring(bankNubmer.length() - 4));
            if (areas == null || areas.length == 0) {
                areas = context.getResources().getStringArray(R.array.PayAccountType);
            }
            holder.bank_type.setVisibility(View.VISIBLE);
            holder.bank_type.setText(areas[item.getAccountType()] + isdefault);
        } else {
            holder.bank_id.setText(bankNubmer);
            if (item.getIsDefault() == 1) {
                holder.bank_type.setVisibility(View.VISIBLE);
                holder.bank_type.setText(isdefault);
            }
        }
        // A new listener is set on every bind, so a click always refers to the account this row
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection mode passes the account ID with isSelect true instead of opening the
                // dialog.
                if (mtype == 1) {// 1是选择
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSelect", true);
                    itemListener.onMyItemClick(item.getId(), bundle);
                } else {
                    String[] areas = new String[]{"设置为默认账户", "删除账户"};
                    MyDialogSelect dialog = new MyDialogSelect(context, "设置", areas, new OnMyItemClickListener() {

                        @Override
                        public void onMyItemClick(int position) {
                            // Choice 0 makes this account the default and any other choice deletes
                            // it. type is set before the thread is built because the thread's
                            // constructor copies it.
                            if (position == 0) {
                                type = 0;
                                new RequestThread(item.getId()).start();
                            } else {
                                type = 1;
                                new RequestThread(item.getId()).start();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });
        return convertView;
    }

    // 添加信息
    public void addInfoList(List<PayAccountInfo> list, Boolean isFresh) {
        // A refresh clears both lists, so the new page replaces the old rows instead of being
        // appended.
        if (isFresh) {
            mList.clear();
            mListKey.clear();
        }
        // Null or empty input still notifies the list, so a refresh with nothing leaves an empty
        // list on screen.
        if (null != list && !list.isEmpty()) {
            for (PayAccountInfo inviteInfo : list) {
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
        TextView bank_name;
        TextView bank_type;
        TextView bank_id;
        ImageView bank_img;
    }

    /**
     * 多线程访问网络查询
     */
    private class RequestThread extends Thread {
        int id;
        int value;

        /**
         * Copying type here fixes this thread's request kind, even if a later dialog choice
         * changes the field before run starts.
         */
        public RequestThread(int id) {
            this.id = id;
            value = type;
        }

        @Override
        public void run() {
            // Both requests send the account ID under the key "bankID"; only the action name
            // differs.
            switch (value) {
                case 0:
                    String[] values = {"bankID", id + ""};
                    dataInfo = RequestUrl.common(context, "payaccountsetdefault", values);
                    break;
                case 1:
                    String[] value = {"bankID", id + ""};
                    dataInfo = RequestUrl.common(context, "payaccountdelete", value);
                    break;
            }
            // If value is neither 0 nor 1, dataInfo keeps its previous value and that state is
            // posted again.
            handler.sendEmptyMessage(dataInfo.getState());
        }
    }
}
