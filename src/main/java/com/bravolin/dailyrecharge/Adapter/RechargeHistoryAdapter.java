/*
 * Binds each recharge transaction map to a row showing the mobile number, the operator and type,
 * the amount, the status and the date. A row is inflated once and its views are cached in a Holder
 * kept as the row's tag. Recycled rows therefore skip the view lookups and only have their text
 * reset.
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

public class RechargeHistoryAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> transactionList;

    /**
     * The list is held by reference, so the caller's later changes show once the list view is told
     * the data changed.
     */
    public RechargeHistoryAdapter(Context context, ArrayList<HashMap<String, String>> transactionList ) {
        this.context = context;
        this.transactionList = transactionList;
    }

    @Override
    public int getCount() {
        return transactionList.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so neither items nor ids can be fetched
     * through the adapter.
     */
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
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.recharge_history_dataset, null);
            holder = new Holder();

            holder.tvMobileNumber = (TextView) convertView.findViewById(R.id.tvRechargeHistoryDatasetMobileNumber);
            holder.tvOperator = (TextView) convertView.findViewById(R.id.tvRechargeHistoryDatasetOperator);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvRechargeHistoryDatasetAmount);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvRechargeHistoryDatasetStatus);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvRechargeHistoryDatasetDate);

            convertView.setTag(holder);
        }else {
            // A recycled row already carries the Holder that was attached in the branch above.
            holder = (Holder)convertView.getTag();
        }

        holder.tvMobileNumber.setText(transactionList.get(position).get(Constants.mobile_no));
        // Operator and type are joined with a hyphen, so operator "X" and type "Prepaid" give
        // "X-Prepaid".
        holder.tvOperator.setText(transactionList.get(position).get(Constants.operator_name) + "-" +  transactionList.get(position).get(Constants.type));
        holder.tvAmount.setText(transactionList.get(position).get(Constants.amount));
        holder.tvDate.setText(transactionList.get(position).get(Constants.request_date));
        holder.tvStatus.setText(transactionList.get(position).get(Constants.status));

        return convertView;
    }

    /**
     * Caches the five text views of one row.
     */
    class Holder{
        TextView tvMobileNumber, tvOperator, tvAmount, tvDate, tvStatus;
    }
}
