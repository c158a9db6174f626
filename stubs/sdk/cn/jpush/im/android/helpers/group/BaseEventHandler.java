package cn.jpush.im.android.helpers.group;

import cn.jpush.im.api.BasicCallback;

import java.util.List;

// Stand-in for the IM SDK's base of the sync and event handlers: the hooks that each handler overrides
// (contact sync, server events, group events), doing nothing by default.
public abstract class BaseEventHandler {
    protected boolean isResponse;
    protected boolean needFullUpdate;

    protected void handleResponse(String key, List<cn.jpush.im.android.proto.message.sync.ContactSyncMessage> messages, int eventType) {
    }

    protected void executeRequest(List<cn.jpush.im.android.proto.message.sync.ContactSyncMessage> messages, BasicCallback callback) {
    }

    protected void processEvents(List<cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage> events, BasicCallback callback) {
    }

    protected void handleEventBatch(String description, List<cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage> events, int length) {
    }

    protected void onEventsReceived(String uuid, List<cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage> events, int flag) {
    }

    protected void prepareSync(List<cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage> events, BasicCallback callback) {
    }
}
