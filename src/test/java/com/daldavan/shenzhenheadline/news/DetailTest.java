/*
 * Tests the news detail screen against the test backend: opening it from the feed with the user's
 * parameters, the reading-reward bridge, likes, collecting, comments and sharing. open builds
 * NewsDetailActivity on a link under a given extra key. loaded then fires the WebView client's
 * page-start callback, which Robolectric's WebView does not call by itself, and treats the reward
 * counter reading 5 as ready. count tallies the backend list entries for one infoId, so each
 * action is checked by the records it left in the backend.
 */
package com.daldavan.shenzhenheadline.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.CommentActivity;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.NewsDetailActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

public class DetailTest extends BackendCase {

    /** The detail screen of a link, its page started loading in the WebView as the engine does. */
    private static NewsDetailActivity open(String extra, String link) {
        prepareDevice();
        // The extra key differs by entry: news links use link and column links use info_link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra(extra, link);
        return loaded(Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get());
    }

    private static NewsDetailActivity loaded(NewsDetailActivity detail) {
        WebView web = detail.findViewById(R.id.wvNewsDetail);
        // Only the start callback is fired, with the URL the activity asked the WebView to load.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // The left reward counter reading 5 is the sign that the detail finished its setup.
        until(() -> "5".equals(((TextView) detail.findViewById(R.id.ctv_left_reward_count)).getText().toString()));
        return detail;
    }

    private static int count(String list, String infoId) {
        int n = 0;
        // Every element in the list must carry an infoId, which is compared as a string.
        for (JsonElement e : backend.list(list)) if (e.getAsJsonObject().get("infoId").getAsString().equals(infoId)) n++;
        return n;
    }

    /** A news row opens the detail on its link with the user's parameters, whose page holds the item; the detail info shows. */
    @Test
    public void newsRowOpensTheDetailWithTheUserAndItsInfo() throws Exception {
        logIn();
        // One comment by another user, stamped a minute ago in epoch seconds, and one collect by
        // user 1001 are seeded for item 101.
        backend.list("comments").add(new JsonParser().parse("{\"id\":\"9001\",\"type\":\"1\",\"infoId\":\"101\",\"parent\":\"0\","
                + "\"userId\":\"1002\",\"content\":\"地铁方便多了\",\"cTime\":\"" + (System.currentTimeMillis() / 1000 - 60) + "\"}"));
        backend.list("collects").add(new JsonParser().parse("{\"userId\":\"1001\",\"type\":\"1\",\"infoId\":\"101\"}"));
        backend.state.remove("served");
        ListView list = FeedTest.page(FeedTest.home().get().findViewById(R.id.vpHome), 0).findViewById(R.id.lv_news);
        until(() -> list.getChildCount() > 1);
        // Row 0 is the list header, so the first news item is row 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        NewsDetailActivity detail = loaded(next(NewsDetailActivity.class));
        String url = shadowOf((WebView) detail.findViewById(R.id.wvNewsDetail)).getLastLoadedUrl();
        // The loaded link adds newsid 101 and uid 1001 along with the did parameter.
        assertTrue(url, url.startsWith(backend.url() + "/new/newshow.php?newsid=101&uid=1001&did=860000000000001"));
        // The page is fetched from the backend over HTTP to check that it holds the item's
        // headline and body.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h1>深圳地铁新线路今日开通</h1>") && page.contains("<p>新线路全长约三十公里，今日起载客运营</p>"));
        // The bubble counts the one seeded comment, and the star shows the seeded collect.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_bubble)).getText().toString());
        assertEquals(R.mipmap.ic_star_checked, shadowOf(((ImageView) detail.findViewById(R.id.ivCollect)).getDrawable()).getCreatedFromResId());
    }

    /** The page's reward bridge updates the detail's reward view and, through its events, the home tab's. */
    @Test
    public void readingRewardBridgeUpdatesTheRewardViews() throws Exception {
        logIn();
        HomeActivity home = FeedTest.home().get();
        NewsDetailActivity detail = open("link", backend.url() + "/new/newshow.php?newsid=102");
        // The bridge method is called directly with three values; 4 and 260 of them are the ones
        // expected on screen.
        detail.BJTTchangeJl(4, 30, 260);
        // Two seconds of main-looper time let the posted view updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[4, 260]", texts(detail.findViewById(R.id.rl_left_reward)).toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_state_counter).getVisibility());
        assertTrue(texts(home.findViewById(android.R.id.tabs)).containsAll(Arrays.asList("4", "260")));
        // The state counter must be hidden once 30 more seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_state_counter).getVisibility());
    }

    /** A like is sent once and counted; opened again, the item shows as liked and a second like is refused. */
    @Test
    public void likeCountsOnceAndASecondLikeIsRefused() throws Exception {
        logIn();
        String link = backend.url() + "/new/columnshow.php?id=301";
        // The like is sent for column item 301, opened through info_link.
        open("info_link", link).findViewById(R.id.iv_like).performClick();
        until(() -> count("likes", "301") == 1);
        NewsDetailActivity again = open("info_link", link);
        // On the second opening, the like icon is already set from the backend's record.
        assertEquals(R.mipmap.ic_has_liked, shadowOf(((ImageView) again.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
        again.findViewById(R.id.iv_like).performClick();
        // One second of looper time gives the refusal time to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("您已经点过赞了!", toast());
        // The backend still holds a single like, so no second like was recorded.
        assertEquals(1, count("likes", "301"));
    }

    /** The collect button collects the item and, pressed again, takes it back. */
    @Test
    public void collectTogglesTheCollection() throws Exception {
        logIn();
        NewsDetailActivity detail = open("link", backend.url() + "/new/newshow.php?newsid=103");
        detail.findViewById(R.id.ivCollect).performClick();
        until(() -> count("collects", "103") == 1);
        // Each toggle is checked both in the backend and by its toast.
        until(() -> toastIs("收藏成功！"));
        detail.findViewById(R.id.ivCollect).performClick();
        until(() -> count("collects", "103") == 0);
        until(() -> toastIs("取消收藏！"));
    }

    /** A tap on the news list's header, beside its entries, opens nothing. */
    @Test
    public void aTapOnTheListHeaderOpensNothing() throws Exception {
        ListView list = FeedTest.page(FeedTest.home().get().findViewById(R.id.vpHome), 0).findViewById(R.id.lv_news);
        until(() -> list.getChildCount() > 1);
        // Clicking the header at position 0 must start no activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** With no comments yet, a tap on the list's placeholder row opens no replies. */
    @Test
    public void theNoCommentsRowOpensNothing() throws Exception {
        logIn();
        open("link", backend.url() + "/new/newshow.php?newsid=105").findViewById(R.id.ivComment).performClick();
        ListView comments = next(CommentActivity.class).findViewById(R.id.lvComment);
        // While no comment exists, the placeholder is the list's only row.
        until(() -> texts(comments).toString().contains("暂无评论"));
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An empty comment is refused; a written one is posted and listed; a comment's replies open in reply mode. */
    @Test
    public void commentsAreWrittenListedAndRepliedTo() throws Exception {
        logIn();
        NewsDetailActivity detail = open("link", backend.url() + "/new/newshow.php?newsid=104");
        detail.findViewById(R.id.tvWriteComment).performClick();
        // The writing box is the latest dialog shown.
        Dialog write = ShadowDialog.getLatestDialog();
        write.findViewById(R.id.btnSend).performClick();
        assertEquals("请填写评论内容", toast());
        ((EditText) write.findViewById(R.id.etComment)).setText("注意安全");
        write.findViewById(R.id.btnSend).performClick();
        until(() -> count("comments", "104") == 1);

        detail.findViewById(R.id.ivComment).performClick();
        replyToTheFirst(next(CommentActivity.class).findViewById(R.id.lvComment), "注意安全", "收到");
        // The reply is stored as a second comment on item 104, whose content starts with the reply
        // text and a //@ marker.
        until(() -> count("comments", "104") == 2);
        assertTrue(backend.list("comments").get(backend.list("comments").size() - 1).getAsJsonObject()
                .get("content").getAsString().startsWith("收到 //@"));
    }

    /** Sharing to Weibo goes through the Weibo stand-in and its success reaches share_statu; WeChat, not installed, sends nothing. */
    @Test
    public void shareToWeiboIsRecordedAndWeChatWithoutTheAppSendsNothing() throws Exception {
        logIn();
        NewsDetailActivity detail = open("link", backend.url() + "/new/newshow.php?newsid=105");
        detail.findViewById(R.id.ivShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.llWeChat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With WeChat not installed, two seconds pass and the backend still holds no share.
        assertEquals(0, backend.list("shares").size());

        // The Weibo uid property is set only around this share and cleared in finally. System
        // properties are global to the JVM, so a failing wait cannot leave it set for later tests.
        System.setProperty("headline.weibo.uid", "5001");
        try {
            detail.findViewById(R.id.ivShare).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.llWeiBo).performClick();
            until(() -> backend.list("shares").size() == 1);
        } finally {
            System.clearProperty("headline.weibo.uid");
        }
        assertEquals("分享成功！", toast());
        // The recorded share names item 105's link and a mood of 3.
        assertTrue(backend.list("shares").get(0).getAsJsonObject().get("link").getAsString().contains("newsid=105"));
        assertEquals("3", backend.list("shares").get(0).getAsJsonObject().get("mood").getAsString());
    }
}
