/*
 * Shows CashItem records in a RecyclerView, one item_cash row each with info, formatted time and
 * amount. The itemType passed to setItemType decides how the amount is built. Type 2 turns cents
 * into yuan with two decimals; any other type appends the unit from PrefController to the raw
 * text. The list passed to the constructor is stored as given.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.CashItem;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Rows of the gold log (item type 1, amounts in coins) or the cash log (item type 2, amounts in
 * cents shown as yuan).
 */
public class CashAdapter extends RecyclerView.Adapter<CashAdapter.VHCash> {
    private final LayoutInflater inflater;
    private final List<CashItem> cashItems;
    /**
     * The pattern 0.00 keeps two decimals and a leading digit, so 5 cents prints 0.05.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private int itemType = 1;

    public CashAdapter(Context context, List<CashItem> cashItems) {
        this.inflater = LayoutInflater.from(context);
        this.cashItems = cashItems;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public VHCash onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHCash(inflater.inflate(R.layout.item_cash, parent, false));
    }

    @Override
    public void onBindViewHolder(VHCash holder, int position) {
        CashItem item = cashItems.get(position);
        holder.tvInfo.setText(item.info);
        long time = NumberUtils.parseLong(item.ctime, 0);
        // ctime is unix seconds; if it is unparsable or zero, the time text is empty.
        holder.tvTime.setText(time > 0 ? Utils.getDateToString(time * 1000, "yyyy-MM-dd HH:mm") : "");
        if (itemType == 2) {
            // For example, amount "1250" gives 1250 / 100F = 12.5, printed as 12.50元. A
            // non-numeric amount falls back to 0 and prints 0.00元.
            holder.tvAmount.setText(decimalFormat.format(NumberUtils.parseInt(item.amount, 0) / 100F) + "元");
        } else {
            // The amount text is shown unchanged, followed by the unit string.
            holder.tvAmount.setText(item.amount + PrefController.getUnit());
        }
    }

    @Override
    public int getItemCount() {
        return Utils.checkCollect(cashItems, 0) ? cashItems.size() : 0;
    }

    class VHCash extends RecyclerView.ViewHolder {
        TextView tvInfo;
        TextView tvTime;
        TextView tvAmount;

        VHCash(View itemView) {
            super(itemView);
            tvInfo = itemView.findViewById(R.id.tv_cash_info);
            tvTime = itemView.findViewById(R.id.tv_cash_time);
            tvAmount = itemView.findViewById(R.id.tv_cash_amount);
        }
    }
}
