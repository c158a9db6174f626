/*
 * List adapter for TaskBean rows: title and content are rendered from HTML, and tapping a row's
 * detail view opens WebActivity with that task's link. The detail views of all rows share this
 * adapter as their click listener. Each carries its row position in a tag, which onClick uses to
 * look the task up in the same list handed to the base class.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.text.Html;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.TaskBean;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.utils.Utils;

import java.util.List;

public class TaskAdapter extends PekingBaseAdapter<TaskBean> implements View.OnClickListener {

    private Context context;

    private final List<TaskBean> list;

    public TaskAdapter(Context context, @LayoutRes int res, List<TaskBean> list) {
        super(context, res, list);
        this.context = context;
        this.list = list;
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        return new TaskViewHolder(view);
    }

    @Override
    protected void initData(TaskBean entity, PekingViewHolder holder, int i) {
        TaskViewHolder mHolder = (TaskViewHolder) holder;

        mHolder.tvTitle.setText(Html.fromHtml(entity.title));

        mHolder.tvContent.setText(Html.fromHtml(entity.content));

        // The tag is rewritten on each bind, so a recycled row always points at the task it
        // currently shows.
        mHolder.tvDetail.setTag(R.string.position, i);

        mHolder.tvDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ctv_look_detail) {
            int pos = (int) view.getTag(R.string.position);
            if (Utils.checkCollect(list, pos)) {
                String url = list.get(pos).link;
                // Only http and https links start WebActivity, passed as the link extra. Any other
                // value, including an empty one, is ignored.
                if (URLUtil.isNetworkUrl(url)) {
                    context.startActivity(new Intent(context, WebActivity.class).putExtra("link", url));
                }
            }
        }
    }

    class TaskViewHolder extends PekingViewHolder {

        TextView tvTitle;

        TextView tvContent;

        TextView tvDetail;

        public TaskViewHolder(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tv_task_title);

            tvContent = (TextView) view.findViewById(R.id.tv_task_content);

            tvDetail = (TextView) view.findViewById(R.id.ctv_look_detail);
        }
    }
}
