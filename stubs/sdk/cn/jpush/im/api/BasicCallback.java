package cn.jpush.im.api;

// Stand-in for the IM SDK's result callback: gotResult(code, message), code 0 on success. It is called
// on the main thread unless made with runInUIThread false.
public abstract class BasicCallback {
    private final boolean runInUIThread;

    public BasicCallback() {
        this(true);
    }

    public BasicCallback(boolean runInUIThread) {
        this.runInUIThread = runInUIThread;
    }

    public boolean isRunInUIThread() {
        return runInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage);
}
