/*
 * Serializable response wrapper carrying channel configuration: channel entries, masks, numeric
 * settings, tags and filters. getConstantById lazily builds an id-to-entry index from the config
 * list and answers lookups from it. initChannel converts each config entry into a Channel and
 * records ids whose iFace is getList in Constants.USE_GET_LIST. It then deletes all stored
 * channels through ChannelManage before saving the new list.
 */
package com.daldavan.shenzhenheadline.model;

import android.support.annotation.NonNull;

import com.daldavan.shenzhenheadline.Constants;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;
import com.daldavan.shenzhenheadline.utils.widget.gridview.bean.ChannelManage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelConfigModel implements Serializable {
    private BaseResponseHead head;
    private ChannelConfig body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public ChannelConfig getBody() {
        return body;
    }

    public void setBody(ChannelConfig body) {
        this.body = body;
    }

    public class ChannelConfig implements Serializable {
        public String inteName;
        public List<String> mask;
        public Map<String, Integer> globalVar;
        public Map<String, Integer> specialId;
        public List<ChnConfig> config;
        public ChnConfig must;
        public String sessionK;
        public String shopUrl;
        public List<String> tags;
        public String filterTag;
        public List<String> filterDom;

        /**
         * Filled once, on the first lookup while config is non-null; later changes to config are
         * not reflected.
         */
        private HashMap<String, ChnConfig> map;

        public ChnConfig getConstantById(String channelId) {
            if (map == null) {
                map = new HashMap<>();
            }
            // A repeated channelId overwrites the earlier entry, so the last one wins; with a null
            // config every lookup returns null.
            if (config != null && map.isEmpty()) {
                for (ChnConfig configItem : config) {
                    map.put(configItem.channelId, configItem);
                }
            }
            return map.get(channelId);
        }

        public void initChannel() {
            List<Channel> channelCollect = convertCollect();
            // Conversion runs before deletion, so an exception in convertCollect leaves the stored
            // channels untouched.
            ChannelManage.getManage().deleteAllChannel();
            ChannelManage.getManage().saveChannel(channelCollect);
        }

        @NonNull
        private List<Channel> convertCollect() {
            List<Channel> channelCollect = new ArrayList<>();
            // Requires config and each entry's iFace to be non-null; otherwise a
            // NullPointerException is thrown here.
            for (ChnConfig cnf : this.config) {
                // The match ignores case, so GETLIST also qualifies.
                if (cnf.iFace.equalsIgnoreCase("getList")) {
                    Constants.USE_GET_LIST.add(cnf.channelId);
                }
                Channel channel = new Channel();
                channel.setType(cnf.attr);
                channel.setName(cnf.channelName);
                channel.setChannel_id(cnf.channelId);
                channel.setHasBanner(cnf.rotation);
                channelCollect.add(channel);
            }
            return channelCollect;
        }



        public class ChnConfig implements Serializable {
            public String channelId;
            public String channelName;
            public String rotation;
            public String attr;
            public String iFace;
            public int show;
        }
    }
}
