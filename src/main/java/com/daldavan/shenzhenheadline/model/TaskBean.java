/*
 * Plain holder of a title, content and link for one task entry, with a helper that builds a fixed
 * list of three entries.
 */
package com.daldavan.shenzhenheadline.model;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.List;

public class TaskBean {

    public String title, content, link;

    public TaskBean() {
    }

    public TaskBean(String title, String content, String link) {
        this.title = title;
        this.content = content;
        this.link = link;
    }

    /**
     * Returns a new list on each call, and all three entries have an empty link. The first entry
     * embeds the app name through ResLoader, so resources must be loadable when this runs. It
     * needs an instance even though it reads no fields.
     */
    public List<TaskBean> getDefaultList() {
        List<TaskBean> list = new ArrayList<>();
        list.add(new TaskBean("徒弟8日贡献", "邀请好友加入" + ResLoader.getString(R.string.app_name)
                + ",好友使用8天,您将获得6000金币奖励。", ""));
        list.add(new TaskBean("特权师傅4~7倍奖励", "徒弟 每阅读10金币,师傅的30金币,永久有效,无上限。", ""));
        list.add(new TaskBean("邀请朋友圈好友", "对于微信好友,还可以每天发送朋友圈向他们推荐,大家一起赚钱,发送就有基础奖励," +
                "被朋友圈阅读更有额外丰厚奖励。", ""));
        return list;
    }
}
