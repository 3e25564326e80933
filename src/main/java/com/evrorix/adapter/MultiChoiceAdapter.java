/*
 * Renders strings as checkable rows. Each position in the string list is paired with the Boolean
 * at the same position in a parallel list, which picks a selected or normal check icon. Rows are
 * recycled through a holder in the view tag, and the bottom divider is hidden only on the last
 * row.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorix.ui.R;

import java.util.ArrayList;

public class MultiChoiceAdapter extends MyAdapter {

    private MultiChoiceHolder holder = null;
    private ArrayList<String> strings;
    private ArrayList<Boolean> multiChoice;
    
    /**
     * Only the references to both lists are stored, so the caller's later changes are seen on the
     * next getView. multiChoice needs at least as many entries as strings because it is indexed by
     * the same position.
     */
    public MultiChoiceAdapter(Context context,ArrayList<String> strings,ArrayList<Boolean> multiChoice) {
        super(context);
        this.strings = strings;
        this.multiChoice = multiChoice;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new MultiChoiceHolder();
            convertView = mInflater.inflate(R.layout.multi_spinner_layout,
                    null);
            holder.txt = (TextView) convertView.findViewById(R.id.multi_spinner_layout_txt);
            holder.bLine = convertView.findViewById(R.id.multi_spinner_layout_bline);
            holder.check=(ImageView)convertView.findViewById(R.id.multi_spinner_layout_check);
            convertView.setTag(holder);
        }
        holder = (MultiChoiceHolder) convertView.getTag();
        holder.txt.setText(strings.get(position));
        if(multiChoice.get(position)){
        	holder.check.setImageResource(R.drawable.check_select);             
           }else{
        	holder.check.setImageResource(R.drawable.check_normal);            
           }
        // hide the divider below the last entry
        if(position == (strings.size()-1)){
            holder.bLine.setVisibility(View.GONE);
        } else {
            holder.bLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    class MultiChoiceHolder {
    	TextView txt;
        View bLine;
        ImageView check;
    }
}
