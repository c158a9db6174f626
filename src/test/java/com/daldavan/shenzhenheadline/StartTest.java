/*
 * Drives the app's start paths end to end against the class's shared backend: first launch into
 * the guide, a later launch into home, the splash promotion countdown, the guide's invite code and
 * channel choice, the version check, a push notification and deep links. The backend is started
 * once for the class, so changes a test makes to `backend.state` carry over to later tests. The
 * tests therefore reset the keys they touch, such as openScreen, version, served and interests.
 * Each test waits with `until`/`next` because the app's answers come from real HTTP calls.
 */
package com.daldavan.shenzhenheadline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.receiver.PekingPushReceiver;
import com.daldavan.shenzhenheadline.ui.activity.GuideActivity;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.LiveListActivity;
import com.daldavan.shenzhenheadline.ui.activity.NewsDetailActivity;
import com.daldavan.shenzhenheadline.ui.activity.SplashActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.widget.gridview.bean.ChannelManage;

import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends BackendCase {

    /**
     * Marks the app as already launched, so the splash goes on to HomeActivity and skips the
     * guide. `next` fails if any other screen starts first.
     */
    private static HomeActivity laterLaunch() {
        prepareDevice();
        PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(HomeActivity.class);
    }

    @Test
    public void firstLaunchLoadsConfigAndAdsThenOpensTheGuide() {
        prepareDevice();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(GuideActivity.class);
        // The splash has stored the backend's config by now, and ChannelManage holds seven
        // channels from it.
        assertEquals(7, ChannelManage.getManage().getAllChannel().size());
        // The ad impression is reported with slot 1 and the device id that prepareDevice set.
        assertTrue(backend.tracked.contains("/track/ad?slot=1&did=860000000000001"));
    }

    /** A promotion's countdown goes on while the app is in the background, and home opens after it. */
    @Test
    public void aSplashLeftDuringItsCountdownStillOpensHome() {
        prepareDevice();
        PrefController.sharedPref("Peking_cache").edit().putBoolean("isFirst", false).apply();
        // Adds an openScreen promotion with a 3-second countdown. The finally block sets it back
        // to JsonNull so later tests get no promotion.
        backend.state.add("openScreen", new JsonParser().parse("{\"adMood\":1,\"showTime\":\"3\"}"));
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            TextView skip = splash.get().findViewById(R.id.tvTipsNum);
            // The test waits until the countdown has shown 2, so it is part-way through when the
            // app goes to the background.
            until(() -> skip.getText().toString().equals("跳过 2"));
            // Pause and stop, then restart and resume, act as leaving the app and coming back. The
            // countdown must still lead to home.
            splash.pause().stop();
            splash.restart().start().resume();
            next(HomeActivity.class);
        } finally {
            backend.state.add("openScreen", JsonNull.INSTANCE);
        }
    }

    @Test
    public void laterLaunchShowsChannelTabsWithFreeAndMoneyAndTheFirstChannelsNewsUnderTheBannerWithTheLiveEntry() {
        // what earlier tests of this class left: the news served and the channels chosen
        backend.state.remove("served");
        backend.state.remove("interests");
        HomeActivity home = laterLaunch();
        // newsShown leaves out header and footer views, so this waits for exactly ten news rows.
        until(() -> newsShown(home) == 10);
        assertTrue(texts(home.findViewById(R.id.lv_news)).contains("深圳地铁新线路今日开通"));
        // The free and money tabs follow the first channel, ahead of the chosen channels.
        assertEquals("[推荐, 免费, 赚钱, 热点, 视频, 深圳]", tabs(home).toString());
        assertTrue(home.findViewById(R.id.home_banner).isShown());
        // the banner shows the channel's pictures in turn, and a tap opens the shown one on its link
        ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        // First the banner's pages are filled, then the test waits until the first child shows the
        // second picture's caption, which proves the banner rotated.
        until(() -> texts(pages).contains("地铁新线开通"));
        until(() -> texts(pages.getChildAt(0)).contains("前海人才新政"));
        pages.getChildAt(0).performClick();
        // The link carries newsid 102, the item behind the rotated picture.
        assertEquals(backend.url() + "/new/newshow.php?newsid=102", next(NewsDetailActivity.class).getIntent().getStringExtra("link"));
        home.findViewById(R.id.ll_open_live).performClick();
        next(LiveListActivity.class);
    }

    @Test
    public void guideBindsAKnownInviteCodeRefusesAnUnknownOneAndSavesTheChosenChannels() throws Exception {
        prepareDevice();
        Robolectric.buildActivity(SplashActivity.class).setup();
        GuideActivity guide = next(GuideActivity.class);
        EditText invite = guide.findViewById(R.id.etInviteNumber);

        // An unknown code is refused with a toast, and the guide stays on its first page.
        invite.setText("1234");
        guide.findViewById(R.id.ctv_determine).performClick();
        until(() -> toastIs("邀请码不存在"));

        invite.setText("888888");
        guide.findViewById(R.id.ctv_determine).performClick();
        // A known code answers with a dialog naming the code's owner. Confirming it moves the
        // pager to page 1.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog owner = ShadowDialog.getLatestDialog();
        assertEquals("深小头", ((TextView) owner.findViewById(R.id.tv_user_info)).getText().toString());
        owner.findViewById(R.id.tv_dialog_ok).performClick();
        ViewPager pages = guide.findViewById(R.id.vpGuide);
        until(() -> pages.getCurrentItem() == 1);
        // The backend records the binding under the device id that prepareDevice set.
        assertEquals("888888", backend.map("teachers").get("device:860000000000001").getAsString());

        GridView channels = guide.findViewById(R.id.gvChooseChannel);
        List<String> looksChosen = new ArrayList<>();
        // The first two passes tap one channel each. The final null pass taps nothing and only
        // collects the activated names. populateItems runs before every pass so the children
        // reflect the adapter after the previous taps.
        for (String tap : new String[]{"娱乐", "体育", null}) {
            shadowOf(channels).populateItems();
            for (int i = 0; i < channels.getChildCount(); i++) {
                TextView name = (TextView) channels.getChildAt(i);
                if (name.getText().toString().equals(tap)) name.performClick();
                if (tap == null && name.isActivated()) looksChosen.add(name.getText().toString());
            }
        }
        // The four channels chosen by default come first, then the two tapped ones in tap order.
        assertEquals("[推荐, 热点, 视频, 深圳, 娱乐, 体育]", looksChosen.toString());
        guide.findViewById(R.id.btnDone).performClick();
        HomeActivity home = next(HomeActivity.class);
        // The choice is sent as one comma-separated string, in the same order as the grid shows
        // it.
        assertEquals("推荐,热点,视频,深圳,娱乐,体育", backend.map("interests").get("device:860000000000001").getAsString());
        assertEquals("[推荐, 免费, 赚钱, 热点, 视频, 深圳, 娱乐, 体育]", tabs(home).toString());
    }

    @Test
    public void checkVersionOffersANewerVersionOnly() {
        // The version the backend offers at first raises no update dialog. Raising nowVer to 1.1
        // makes a freshly built HomeActivity show it, and the test then sets the value back to
        // 1.0.
        HomeActivity home = laterLaunch();
        until(() -> newsShown(home) > 0);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("版本更新")));

        backend.state.getAsJsonObject("version").addProperty("nowVer", "1.1");
        Robolectric.buildActivity(HomeActivity.class).setup();
        until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("版本更新")));
        backend.state.getAsJsonObject("version").addProperty("nowVer", "1.0");
    }

    @Test
    public void anOpenedPushNotificationOpensTheNewsDetailOnItsLink() {
        // This is the opened-notification intent the push receiver handles. Its extra is a JSON
        // object whose detailLink names the page to open.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"detailLink\":\"" + backend.url() + "/new/newshow.php?newsid=101\"}");
        new PekingPushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        Intent started;
        // Other screens may start before the detail screen, so started intents are drained until a
        // NewsDetailActivity appears.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!NewsDetailActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(backend.url() + "/new/newshow.php?newsid=101", started.getStringExtra("link"));
    }

    @Test
    public void aDeepLinkOpensTheScreenOfItsKeyAndAnUnknownKeyOpensHome() throws Exception {
        prepareDevice();
        // The config is stored first, as a completed splash leaves it, so the deep link is handled
        // without a first-launch detour.
        configured();
        String link = backend.url() + "/new/newshow.php?newsid=102";
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("shenzhenheadline://bj_com?link=" + Uri.encode(link)))).setup();
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        assertEquals(link, detail.getIntent().getStringExtra("link"));

        // A deep link whose key the app does not know falls back to HomeActivity.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("shenzhenheadline://nothing"))).setup();
        next(HomeActivity.class);
    }

    /** How many news rows the first channel's list holds. */
    private static int newsShown(HomeActivity home) {
        ListView news = home.findViewById(R.id.lv_news);
        // Returns 0 until an adapter is set. After that the count excludes header and footer
        // views, such as the banner.
        return news.getAdapter() == null ? 0 : news.getAdapter().getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount();
    }

    /** The names on HomeFragment's channel tabs. */
    private static List<String> tabs(HomeActivity home) {
        List<String> names = new ArrayList<>();
        TabWidget tabs = home.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab uses a custom view, and its name is read from that view's tabName TextView.
            names.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabName)).getText().toString());
        }
        return names;
    }

}
