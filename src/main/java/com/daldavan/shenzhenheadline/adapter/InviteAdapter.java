/*
 * Lists ItemBean entries as cards whose title and content are rendered from HTML, each with an
 * optional action button. Images in the content HTML are loaded by name from the app's drawable
 * resources through one shared ImageGetter. Button taps go to onClick, which reads the holder
 * stored in the button's tag and passes its current adapter position to the listener if one is
 * set.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.model.ItemBean;
import com.daldavan.shenzhenheadline.utils.Utils;

import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.VHInvite> implements View.OnClickListener {
    private final LayoutInflater inflater;
    private final List<ItemBean> itemBeen;
    private OnItemClickListener onItemClickListener;
    private final Html.ImageGetter imageGetter;

    public InviteAdapter(Context context, List<ItemBean> itemBeen) {
        this.inflater = LayoutInflater.from(context);
        this.itemBeen = itemBeen;
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                try {
                    Resources resources = inflater.getContext().getResources();
                    // The img source is used as a drawable resource name in the app package. If
                    // the lookup or load throws, the stack trace is printed and null is returned
                    // for that image.
                    Drawable drawable = ContextCompat.getDrawable(inflater.getContext(), resources.getIdentifier(source, "drawable", inflater.getContext().getPackageName()));
                    // The drawable gets bounds at its intrinsic size, because a drawable without
                    // bounds takes no space in the rendered text.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public VHInvite onCreateViewHolder(ViewGroup parent, int viewType) {
        VHInvite holder = new VHInvite(inflater.inflate(R.layout.item_rv_invite, parent, false));
        // The click listener is attached once, when the holder is created. The tag set in
        // onBindViewHolder tells onClick which row the button belongs to.
        holder.tvBtn.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(VHInvite holder, int position) {
        holder.tvBtn.setTag(R.string.position, holder);
        ItemBean itemBean = itemBeen.get(position);
        holder.tvTitle.setText(Html.fromHtml(itemBean.title));
        holder.tvContent.setText(Html.fromHtml(itemBean.content, imageGetter, null));
        // An empty or null button label hides the button. Visibility is set in both branches
        // because recycled holders keep the state from their previous item.
        if (TextUtils.isEmpty(itemBean.sBtn)) {
            holder.tvBtn.setVisibility(View.GONE);
        } else {
            holder.tvBtn.setVisibility(View.VISIBLE);
            holder.tvBtn.setText(itemBean.sBtn);
        }
    }

    @Override
    public void onClick(View v) {
        VHInvite viewHolder = (VHInvite) v.getTag(R.string.position);
        Log.d(getClass().getName(), "onItemClick: " + viewHolder.getAdapterPosition());
        if (null != onItemClickListener) {
            onItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // The count is zero unless Utils.checkCollect accepts the list with the argument 0.
        if (Utils.checkCollect(itemBeen, 0)) {
            return itemBeen.size();
        }
        return 0;
    }

    class VHInvite extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvBtn;

        public VHInvite(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvBtn = itemView.findViewById(R.id.tv_btn);
        }
    }
}
