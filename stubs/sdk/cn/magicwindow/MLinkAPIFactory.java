// Stand-in for MagicWindow's deep-link API factory (cn.magicwindow).
package cn.magicwindow;

import android.content.Context;

public class MLinkAPIFactory {
    public static MLink createAPI(Context context) {
        return new MLink(context);
    }
}
