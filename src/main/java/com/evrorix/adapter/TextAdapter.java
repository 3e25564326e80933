/*
 * Shows a list of strings as menu rows whose text size is given in sp. Each row's background
 * depends on the type and on optional per-row selection flags. A tap on a row reports its position
 * to the click listener.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrorix.imp.OnMyItemClickListener;
import com.evrorix.ui.R;

import java.util.ArrayList;

public class TextAdapter extends ArrayAdapter<String> {
    /**
     * The same list is handed to the ArrayAdapter superclass, so getCount follows it.
     */
    private ArrayList<String> mArrayData = null;
    private float textSize;
    private LayoutInflater layoutInflater;
    private OnMyItemClickListener clickListener;
    /**
     * Per-position selection flags, set only by the second constructor; the list must be at least
     * as long as the data for get(position) to work.
     */
    private ArrayList<Boolean> Selected = null; 	
	 /**
	  * 0 gives parent-style backgrounds that can show selection, and any other value gives
	  * child-style ones. The second constructor leaves this at 0.
	  */
	 private int type = 0;
	        
	    public TextAdapter(Context context, ArrayList<String> arrayData, float textSize,int type,
    		OnMyItemClickListener clickListener) {
        // The resource id passed here is a string id, but the overridden getView below never uses
        // it.
        super(context, R.string.no_data, arrayData);
        this.mArrayData = arrayData;
        this.textSize = textSize;
        this.clickListener = clickListener;  
        this.type = type;
        this.layoutInflater = LayoutInflater.from(context);	       
    }
	    
	    public TextAdapter(Context context, ArrayList<String> arrayData, float textSize,ArrayList<Boolean> selected,
			OnMyItemClickListener clickListener) {
		super(context, R.string.no_data, arrayData);
		this.mArrayData = arrayData;
		this.textSize = textSize;
		this.Selected = selected;
		this.clickListener = clickListener;

		this.layoutInflater = LayoutInflater.from(context);
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
        	convertView = layoutInflater.inflate(R.layout.choose_menu_item, parent, false);
            TxtHolder txtHolder = new TxtHolder();
            txtHolder.nameTxt = (TextView)convertView.findViewById(R.id.choose_menu_item_txt);
            convertView.setTag(txtHolder);
        }

        TxtHolder txtHolder = (TxtHolder)convertView.getTag();
        txtHolder.nameTxt.setText(mArrayData.get(position));
        // Sizing in SP makes the text follow the user's font scale.
        txtHolder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);	  
        
        if(this.type == 0){
        	// The background is set on every bind because recycled rows keep their previous
        	// background.
        	convertView.setBackgroundResource(R.drawable.choose_menu_parent_item);
        	if (Selected != null) {// 需要默认选中
        		if (Selected.get(position)) {
        			convertView.setBackgroundResource(R.drawable.choose_item_selected);
        		} else {
        			convertView.setBackgroundResource(R.drawable.choose_menu_parent_item);
        		}
        	} 
        }else{
        	convertView.setBackgroundResource(R.drawable.choose_menu_child_item);
        }
        convertView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only the position is reported; the listener looks up the string itself.
                clickListener.onMyItemClick(position);
            }
        });

        return convertView;
    }

    static class TxtHolder {
        TextView nameTxt;
    }
}
