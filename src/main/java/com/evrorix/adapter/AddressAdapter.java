/*
 * Binds a list of contact maps to address book rows, showing each map's "name" and "ItemPhone"
 * values. The list from the constructor is kept as given, not copied. getView inflates a row only
 * when no recycled view is passed, and it caches the row's two text views in a tagged holder.
 */
package com.evrorix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrorix.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通讯录列表适配器
 */
public class AddressAdapter extends BaseAdapter {
    private AddressHolder holder;
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, String>> listItem;

    public AddressAdapter(Activity context, ArrayList<HashMap<String, String>> itemList) {
        listItem = itemList;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return listItem.size();
    }

    public Object getItem(int position) {
        return listItem.get(position);
    }

    public long getItemId(int position) {
        // IDs are just positions, so an entry's ID shifts when earlier entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only once per inflated view.
        if (null == convertView) {
            holder = new AddressHolder();
            convertView = mInflater.inflate(R.layout.address_book_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.address_book_list_item_name);
            holder.number = (TextView) convertView.findViewById(R.id.address_book_list_item_number);
            convertView.setTag(holder);
        }
        holder = (AddressHolder) convertView.getTag();
        holder.name.setText(listItem.get(position).get("name").toString());
        holder.number.setText(listItem.get(position).get("ItemPhone").toString());
        return convertView;
    }

    class AddressHolder {
        TextView name;
        TextView number;
    }
}
