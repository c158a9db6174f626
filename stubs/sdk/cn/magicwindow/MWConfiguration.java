// Stand-in for MagicWindow's SDK configuration (cn.magicwindow): nothing to configure.
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {
    public MWConfiguration(Context context) {
    }

    public void setLogEnable(boolean enable) {
    }
}
