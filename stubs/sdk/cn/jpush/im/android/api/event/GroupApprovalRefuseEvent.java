package cn.jpush.im.android.api.event;

// Stand-in for the IM SDK's event of a refused request to join a group.
public class GroupApprovalRefuseEvent extends GroupApprovalEvent {

    public static class Builder extends GroupApprovalEvent.Builder {

        public Builder() {
            super(new GroupApprovalRefuseEvent());
        }

        public Builder setFromUsername(String userName) {
            event.fromUsernames.clear();
            event.fromUsernames.add(userName);
            return this;
        }

        @Override
        public GroupApprovalRefuseEvent build() {
            return (GroupApprovalRefuseEvent) event;
        }
    }
}
