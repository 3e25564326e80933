/*
 * Binds a fixed array of strings to rows inflated from the spinner layout, one row per element,
 * and reuses recycled rows through a holder stored in the view tag. Each row shows its string and
 * a divider line, which is hidden only on the final row.
 */
package com.evrorix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrorix.ui.R;

public class ChoiceAdapter extends MyAdapter {

    private MultiChoiceHolder holder = null;
    private String[] strings;
    
    /**
     * Only the array reference is stored, so its length fixes getCount, and it must be non-null
     * before the adapter is shown.
     */
    public ChoiceAdapter(Context context,String[] strings) {
        super(context);
        this.strings = strings;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return strings.length;
    }

    @Override
    public Object getItem(int position) {
        return strings[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new MultiChoiceHolder();
            convertView = mInflater.inflate(R.layout.spinner_layout,
                    null);
            holder.txt = (TextView) convertView.findViewById(R.id.spinner_layout_txt);
            holder.bLine = convertView.findViewById(R.id.spinner_layout_line);
            convertView.setTag(holder);
        }
        // New and recycled rows both read the holder back from the tag, so they take the same
        // path. Divider visibility is set in both branches because a recycled row may have been
        // the last one before.
        holder = (MultiChoiceHolder) convertView.getTag();
        holder.txt.setText(strings[position]);
        // hide the divider below the last entry
        if(position == (strings.length-1)){
            holder.bLine.setVisibility(View.GONE);
        } else {
            holder.bLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    class MultiChoiceHolder {
        TextView txt;
        View bLine;
    }
}
