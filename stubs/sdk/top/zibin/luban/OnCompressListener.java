// Stand-in for Luban's compression listener (top.zibin.luban); callbacks come on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
