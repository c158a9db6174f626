/*
 * Plain holder with a getter and setter for each field and no checks, so any value, null included,
 * is stored as given.
 */
package com.daldavan.shenzhenheadline.utils.widget.gridview;

/**
 * A news channel as ChannelManage stores it; selected is 1 for a chosen tab, 0 otherwise.
 */
public class Channel {
    private String name;
    private String type;
    private String channel_id;
    /**
     * Held as a String, not a boolean; nothing here parses it.
     */
    private String hasBanner;
    /**
     * Defaults to 0, so a new Channel counts as not selected.
     */
    private int selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getHasBanner() {
        return hasBanner;
    }

    public void setHasBanner(String hasBanner) {
        this.hasBanner = hasBanner;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
