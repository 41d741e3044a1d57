/*
 * Fills one list row per team member from a list of string maps, showing the value under the
 * firstname key and the value under the mobileno key. Rows are recycled through a Holder stored as
 * the view's tag, so each inflated row looks up its two text views only once.
 */
package com.bravolin.dailyrecharge.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravolin.dailyrecharge.Constants;
import com.bravolin.dailyrecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one team member per map entry: name and mobile number.
 */
public class TeamListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> teamList;

    public TeamListAdapter(Context context, ArrayList<HashMap<String, String>> teamList) {
        this.context = context;
        this.teamList = teamList;
    }

    @Override
    public int getCount() {
        return teamList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are cached in a new Holder. Otherwise the tag set on this branch earlier already holds
        // them.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.team_list_dataset, null);
            holder = new Holder();

            holder.tvName = (TextView) convertView.findViewById(R.id.tvTeamListDatasetName);
            holder.tvMobileNumber = (TextView) convertView.findViewById(R.id.tvTeamListDatasetMobileNumber);

            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }

        // A member map that lacks the key gives null from get, and setText shows null as empty
        // text.
        holder.tvName.setText(teamList.get(position).get(Constants.firstname));
        holder.tvMobileNumber.setText(teamList.get(position).get(Constants.mobileno));

        return convertView;
    }

    class Holder{
        TextView tvName, tvMobileNumber;
    }
}
