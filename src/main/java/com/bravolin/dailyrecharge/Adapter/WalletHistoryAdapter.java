/*
 * Binds wallet history maps to rows that show a credit or debit message and the transaction date.
 * The amount string's first character picks the message, and the sign is then blanked out. Views
 * are cached in a Holder kept as the row's tag, so recycled rows skip the lookups.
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

public class WalletHistoryAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> walletHistoryList;

    public WalletHistoryAdapter(Context context, ArrayList<HashMap<String, String>> walletHistoryList ) {
        this.context = context;
        this.walletHistoryList = walletHistoryList;
    }

    @Override
    public int getCount() {
        return walletHistoryList.size();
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
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.wallet_history_dataset, null);
            holder = new Holder();

            // Each row holds only two views: the credit or debit message and the date.
            holder.tvCreditDebitAmount = (TextView) convertView.findViewById(R.id.tvWalletHistoryCreditDebitAmount);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvWalletHistoryCreditDebitDate);

            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }

        // The sign prefix of the amount tells credit from debit
        if (walletHistoryList.get(position).get(Constants.amount).charAt(0) == '+'){
            // replace turns each '+' into a space, so "+50" gives "Amount Credited  50" with two
            // spaces.
            holder.tvCreditDebitAmount.setText("Amount Credited " + walletHistoryList.get(position).get(Constants.amount).replace('+',' '));
        }else if(walletHistoryList.get(position).get(Constants.amount).charAt(0) == '-'){
            // In the same way "-20" shows as "Amount Debited  20". A first character that is
            // neither sign sets no text here.
            holder.tvCreditDebitAmount.setText("Amount Debited " + walletHistoryList.get(position).get(Constants.amount).replace('-',' '));
        }

        // The date string is shown exactly as stored under the transaction_date key.
        holder.tvDate.setText(walletHistoryList.get(position).get(Constants.transaction_date));

        return convertView;
    }

    class Holder{
        TextView tvCreditDebitAmount, tvDate;
    }
}
