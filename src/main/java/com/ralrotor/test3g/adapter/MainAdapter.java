/*
 * Feeds MainActivity's list from a list of BaseModel days, binding each day's date, mobile, Wi-Fi
 * and total text into one item_main row. The list passed in is held, not copied, so changes to it
 * show once the adapter is told its data changed.
 */
package com.ralrotor.test3g.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrotor.test3g.R;
import com.ralrotor.test3g.model.BaseModel;

import java.util.ArrayList;

/**
 * List adapter of MainActivity: one row a day with its date, mobile, Wi-Fi and total.
 */
public class MainAdapter extends BaseAdapter {
    private ArrayList<BaseModel> arrayList;
    private Context context;

    public MainAdapter(ArrayList<BaseModel> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the stored day id, not from the position.
        return arrayList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a null convertView inflates a new one, with
        // attachToRoot false because the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main, parent, false);
        }
        BaseModel baseModel = arrayList.get(position);
        ((TextView) convertView.findViewById(R.id.txt_date)).setText(baseModel.getDate());
        ((TextView) convertView.findViewById(R.id.txt_mobile)).setText(baseModel.getMobile());
        ((TextView) convertView.findViewById(R.id.txt_wifi)).setText(baseModel.getWifi());
        ((TextView) convertView.findViewById(R.id.txt_total)).setText(baseModel.getTotal());
        return convertView;
    }
}
