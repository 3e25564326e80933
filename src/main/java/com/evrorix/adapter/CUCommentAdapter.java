/*
 * Lists reviews with the reviewer's name, project title, time, content, a rating word and, when an
 * image address exists, a head picture loaded through BitmapManager. addInfoList can clear the
 * list first and then appends every given entry with no duplicate check. The handler forwards
 * dataInfo's message to the click listener whenever it receives any message. RequestThread posts
 * dataInfo's current state to that handler.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.bean.CUCommentInfo;
import com.evrorix.bean.DataInfo;
import com.evrorix.imp.OnMyClickListener;
import com.evrorix.imp.OnMyItemClickListeners;
import com.evrorix.ui.R;
import com.evrorix.unit.DateUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表适配器。
 */
public final class CUCommentAdapter extends MyAdapter {
    // 内容
    private ArrayList<CUCommentInfo> mList = new ArrayList<CUCommentInfo>();
    private DataInfo dataInfo = new DataInfo();
    /**
     * Width and height in pixels, after truncation to int, for the loaded head picture.
     */
    private float pxdp;
    private int type;
    private int size;
    private OnMyClickListener clickListener;
    private OnMyItemClickListeners itemListener;
    private BitmapManager bmpManager;
    /**
     * The listener gets dataInfo's message for every message received, whatever the state is.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clickListener.onMyClick(dataInfo.getMessage());
            if (dataInfo.getState() == 0) {
            } else {
            }
        }
    };

    public CUCommentAdapter(Context context, float pxdp, OnMyClickListener listener, OnMyItemClickListeners itemListener) {
        super(context);
        this.pxdp = pxdp;
        // The BitmapManager is built with the default head drawable, decoded once per adapter.
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.headimg));
        clickListener = listener;
        this.itemListener = itemListener;
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CUCommentInfo getItem(int position) {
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
        final CUCommentInfo item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cu_master_detail_right_item, null);
            ListHolder holder = new ListHolder();
            holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
            holder.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
            holder.comment_detail = (TextView) convertView.findViewById(R.id.comment_detail);
            holder.comment_task = (TextView) convertView.findViewById(R.id.comment_task);
            holder.comment_Score = (TextView) convertView.findViewById(R.id.comment_Score);
            holder.comment_head = (ImageView) convertView.findViewById(R.id.comment_head);
            convertView.setTag(holder);
        }
        ListHolder holder = (ListHolder) convertView.getTag();
        // An empty nickname falls back to the username.
        String name = item.getNickname();
        if (name.length() <= 0)
            name = item.getUsername();
        holder.comment_name.setText(name);
        holder.comment_task.setText("项目：" + item.getTitle());
        // The review time is formatted with the full date pattern from DateUnit.
        holder.comment_date.setText(DateUnit.FormatToDate(item.getPj_time(), DateUnit.FULLFORMAT));
        holder.comment_detail.setText(item.getPj_content());
        String pj = "";
        // Scores 1, 2 and 3 map to the poor, neutral and good labels; any other score leaves the
        // label empty.
        switch (item.getScore()) {
            case 1:
                pj = "差评";
                break;
            case 2:
                pj = "中评";
                break;
            case 3:
                pj = "好评";
                break;
        }
        holder.comment_Score.setText(pj);
        // Only a non-empty address is loaded, using the small image URL that StringUnit derives
        // and a pxdp by pxdp crop.
        String logo = item.getHead_img();
        if (!StringUnit.isNullOrEmpty(logo))
            bmpManager.loadCutPic(context, StringUnit.getSmallImgUrl(logo), holder.comment_head, (int) pxdp, (int) pxdp);
        return convertView;
    }

    // 添加信息
    public void addInfoList(List<CUCommentInfo> list, int isFresh) {
        // isFresh is an int here: only 1 clears the list, and any other value appends.
        if (isFresh == 1) {
            mList.clear();
        }
        if (null != list && !list.isEmpty()) {
            // Entries are appended as given, so a record sent twice appears twice.
            for (CUCommentInfo inviteInfo : list) {
                mList.add(inviteInfo);
            }
            notifyDataSetChanged();
        } else
            notifyDataSetChanged();
    }

    static class ListHolder {
        TextView comment_name;
        TextView comment_date;
        TextView comment_task;
        TextView comment_Score;
        TextView comment_detail;

        ImageView comment_head;
    }

    private class RequestThread extends Thread {
        String id;

        public RequestThread(String id) {
            this.id = id;
        }

        /**
         * Makes no request itself; it posts whatever state dataInfo already holds.
         */
        @Override
        public void run() {
            handler.sendEmptyMessage(dataInfo.getState());
        }
    }
}
