// Stand-in for the GDT native express ad view (com.qq.e); never filled by the stand-in ads.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;

public class NativeExpressADView extends View {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }
}
