/*
 * Shows a list of image URLs as square grid cells and loads each one through a BitmapManager built
 * with a placeholder bitmap and the given width and height. Callers fill or replace the URL list
 * with addNeedsInfoList, which redraws every time. The cell side is a third of the width passed
 * in, unless a positive listWidth was given, in which case that value is used as the side.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.unit.net.BitmapManager;

import java.util.ArrayList;

public class LoadGridViewAdapter extends MyAdapter {

    private ArrayList<String> urlList = new ArrayList<String>();
    private ImgHolder holder = null;

    private BitmapManager bmpManager;
    private Bitmap deafult;
    /**
     * w is the width passed to either constructor. listWidth stays 0 with the three-argument
     * constructor, so cells then fall back to w/3.
     */
    private int w,listWidth = 0;
    private Context mContext;

    public LoadGridViewAdapter(Context context, int width, int height) {
        super(context);
        this.w=width;
        this.mContext = context;
        deafult = BitmapFactory.decodeResource(context.getResources(),R.drawable.nopic);
        bmpManager =new BitmapManager(deafult,width,height);
    }

    public LoadGridViewAdapter(Context context, int width, int height,int listWidth) {
        super(context);
        this.w=width;
        this.listWidth = listWidth;
        this.mContext = context;
        deafult = BitmapFactory.decodeResource(context.getResources(),R.drawable.nopic);
        bmpManager =new BitmapManager(deafult,width,height);
    }
    @Override
    public int getCount() {
        return urlList.size();
    }

    @Override
    public String getItem(int position) {
        return urlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String url = getItem(position);
        if (convertView == null) {
            holder = new ImgHolder();
            convertView = mInflater
                    .inflate(com.evrorix.ui.R.layout.gridview_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.gridview_img);
            convertView.setTag(holder);
        }
        holder = (ImgHolder) convertView.getTag();
        // The integer division happens before widening to float, so w=100 gives 33, not 33.33.
        float imgw = w/3, imgh = w/3;
        if(listWidth > 0){
            imgw = listWidth;
            imgh = listWidth ;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) imgw, (int) imgh);
        holder.img.setLayoutParams(layoutParams);
        holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
        if (urlList != null && urlList.size() > 0) {
            int setwidth = (int) imgw;
            int setheight = (int) imgh;
            // load at least 200px wide, keeping the aspect ratio
            if (setwidth < 200) {
                // Height is scaled by the same factor. A 150px cell becomes 200 wide and
                // 150*200/150 = 200 high, while a 240px cell (w=720) is requested unchanged.
                setheight = setheight * 200 / setwidth;
                setwidth = 200;
            }
            // The requested decode size can exceed the cell size; the FIT_XY scale type set above
            // stretches the result to fill the cell.
            bmpManager.loadCutPic(mContext,url, holder.img , setwidth , setheight);
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    (int) imgw, (int) imgh);
            holder.img.setLayoutParams(layoutParams);
            holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.img.setImageBitmap(deafult);
        }
        return convertView;
    }

    class ImgHolder {
        TextView title;
        ImageView img;
    }

    /**
     * When update is 1 the list is replaced; any other value appends. A null or empty list still
     * notifies, so update 1 with null clears the grid.
     */
    public void addNeedsInfoList(ArrayList<String> arraylist, int update) {
        if (update == 1) {
            urlList.clear();
        }
        if (arraylist != null && !arraylist.isEmpty()) {
            for (String info : arraylist) {
                urlList.add(info);
            }
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }
}
