/*
 * Shows a form in a RecyclerView with one row per entry in keys, in list order. getItemViewType
 * maps each key to a row kind: free text, a tappable choice, a picture row, or the description
 * banner for key "desc". Titles come from titleArray and current values from listData, both looked
 * up by the same key. Text and choice rows read listData while binding, so setListData must be
 * called before they bind. Taps on choice rows reach onClick, which gets the holder from the view
 * tag and reports its adapter position to the OnItemClickListener.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.utils.Utils;

import java.util.List;

public class InputListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final Context context;

    // item key -> title shown for that item
    private ArrayMap<String, String> titleArray;
    /**
     * Holds the current value for each item key. Text and choice rows read it each time they bind,
     * so a replaced map shows only after rows are rebound.
     */
    private ArrayMap<String, String> listData;
    private OnItemClickListener onItemClickListener;
    /**
     * Item keys in display order. Its size is the item count, and each entry picks both the row
     * type and the map lookups for its row.
     */
    private List<String> keys;

    public void setListData(ArrayMap<String, String> listData) {
        this.listData = listData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ArrayMap<String, String> getListData() {
        return listData;
    }

    public InputListAdapter(Context context, ArrayMap<String, String> titleArray, List<String> keys) {
        this.context = context;
        this.titleArray = titleArray;
        this.keys = keys;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Row kinds match getItemViewType. Any value other than 1, 2 or 3 gets the text-input
        // layout.
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_list_choose_text, parent, false);
                ChooseViewHolder holder = new ChooseViewHolder(view);
                holder.tvTitle = view.findViewById(R.id.tv_item_title);
                holder.tvInput = view.findViewById(R.id.tv_item_input);
                return holder;
            }
            case 2: {
                View view = LayoutInflater.from(context).inflate(R.layout.simple_rv_layout, parent, false);
                InputPicViewHolder holder = new InputPicViewHolder(view);
                holder.tvTitle = view.findViewById(R.id.tv_item_title);
                holder.rvInputPics = view.findViewById(R.id.rv_input_pics);
                return holder;
            }
            // The description row reuses the choice layout with its title strip hidden and its
            // text centred. The text is set once here from the "desc" entry, and onBindViewHolder
            // does nothing for type 3 rows.
            case 3: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_list_choose_text, parent, false);
                view.setBackgroundResource(R.color.bg_activity);
                view.findViewById(R.id.ll_title).setVisibility(View.GONE);
                ChooseViewHolder holder = new ChooseViewHolder(view);
                holder.tvInput = view.findViewById(R.id.tv_item_input);
                holder.tvInput.setGravity(Gravity.CENTER);
                holder.tvInput.setPadding(Utils.dip2px(15), Utils.dip2px(10), Utils.dip2px(15), Utils.dip2px(10));
                holder.tvInput.setText(titleArray.get("desc"));
                return holder;
            }
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_list_input_text, parent, false);
                InputViewHolder holder = new InputViewHolder(view);
                holder.tvTitle = view.findViewById(R.id.tv_item_title);
                holder.etInput = view.findViewById(R.id.tv_item_input);
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String key = keys.get(position);
        switch (getItemViewType(position)) {
            case 0: {
                InputViewHolder vh = (InputViewHolder) holder;
                vh.tvTitle.setText(titleArray.get(key));
                vh.etInput.setTag(R.string.position, vh);
                vh.etInput.setText(listData.get(key));
                // The hint drops the " *" marker from the title, so a title "Name *" gives the
                // input_information hint formatted with "Name".
                vh.etInput.setHint(context.getString(R.string.input_information, titleArray.get(key).replace(" *", "")));

                // Key "15" gets two minimum lines and every other text key gets one. The input
                // type is set on every bind because a recycled holder may have held a different
                // key.
                int minLines = "15".equals(key) ? 2 : 1;
                vh.etInput.setMinLines(minLines);
                if ("5".equals(key)) {
                    vh.etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if ("1".equals(key)) {
                    vh.etInput.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if ("10".equals(key)) {
                    // The email variation is combined with the text class it belongs to.
                    vh.etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    vh.etInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
            break;
            case 1: {
                ChooseViewHolder vh = (ChooseViewHolder) holder;
                vh.tvTitle.setText(titleArray.get(key));
                // The listener and the holder tag are set on each bind; onClick reads the tag to
                // find which row was tapped.
                vh.tvInput.setOnClickListener(this);
                vh.tvInput.setTag(R.string.position, vh);
                // An empty or null value clears the text, so a recycled row shows the choose hint
                // instead of an earlier value.
                if (TextUtils.isEmpty(listData.get(key))) {
                    vh.tvInput.setText(null);
                    vh.tvInput.setHint(context.getString(R.string.choose_information, titleArray.get(key).replace(" *", "")));
                } else {
                    vh.tvInput.setText(listData.get(key));
                }
            }
            break;
            case 2: {
                InputPicViewHolder vh = (InputPicViewHolder) holder;
                // Only the title is bound here; this adapter does not fill the nested picture
                // list.
                vh.tvTitle.setText(titleArray.get(key));
            }
            break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition gives the row's current index even after inserts or removals, where
        // the bound position might be stale. A view without the tag is ignored.
        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) v.getTag(R.string.position);
        if (viewHolder != null) {
            onItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
        }
    }

    // 0: text input, 1: choice, 2: pictures, 3: description
    @Override
    public int getItemViewType(int position) {
        // String switch on the key: the five listed keys become choice rows, "14" the picture row,
        // "desc" the description, and any other key, unknown ones included, a text row.
        switch (keys.get(position)) {
            case "desc": {
                return 3;
            }
            case "8":
            case "13":
            case "4":
            case "6":
            case "9":
            {
                return 1;
            }
            case "14":
            {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Holder for both choice rows and the description row. For the description row tvTitle stays
     * null because its title strip is hidden and never looked up.
     */
    private class ChooseViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvInput;

        private ChooseViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class InputViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        EditText etInput;

        private InputViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class InputPicViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        RecyclerView rvInputPics;

        private InputPicViewHolder(View itemView) {
            super(itemView);
        }
    }
}
