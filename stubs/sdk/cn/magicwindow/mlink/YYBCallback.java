// Stand-in for MagicWindow's deferred-link (YYB) callback (cn.magicwindow).
package cn.magicwindow.mlink;

import android.content.Context;

public interface YYBCallback {
    void onFailed(Context context);

    void onSuccess();
}
