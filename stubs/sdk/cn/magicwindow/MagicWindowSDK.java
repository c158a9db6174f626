// Stand-in for MagicWindow's SDK entry (cn.magicwindow): no service to start.
package cn.magicwindow;

public class MagicWindowSDK {
    public static void initSDK(MWConfiguration configuration) {
    }
}
