// Stand-in for MagicWindow's session tracking (cn.magicwindow): nothing to flush.
package cn.magicwindow;

public class Session {
    public static void onKillProcess() {
    }
}
