/*
 * Robolectric tests of the community post screens, run against the backend object the base classes
 * provide. Each test logs user 1001 in, drives the activities by clicks, and reads lists through
 * SocialCase's row helpers. It polls with until wherever a screen or the backend changes after a
 * click, since those changes are not immediate. Checks go both ways: what the screens show, and
 * what landed in backend lists such as posts, follows and comments. The local helpers section and
 * post open a section screen for a column type and look a post up by title.
 */
package com.daldavan.shenzhenheadline.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.CommentActivity;
import com.daldavan.shenzhenheadline.ui.activity.DiscloseActivity;
import com.daldavan.shenzhenheadline.ui.activity.InformationActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FootPrintActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PostsTest extends SocialCase {

    /**
     * Builds and sets up (create, start, resume) an InformationActivity whose title_type extra is
     * the section type; the tests pass 2 or 3 and then read its iv_info list.
     */
    private static InformationActivity section(int type) {
        return Robolectric.buildActivity(InformationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InformationActivity.class).putExtra("title_type", type)).setup().get();
    }

    /**
     * Scans the backend's posts list for an exact title and gives the first match or null, so
     * tests can poll it both to see a post arrive and to see one deleted.
     */
    private static JsonObject post(String title) {
        for (JsonElement e : backend.list("posts")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A section shows its banner and posts; following the poster, liking a post and replying to its comments go to the stand-in. */
    @Test
    public void aSectionShowsBannerAndPostsAndTheUserFollowsAndLikes() throws Exception {
        loggedIn();
        InformationActivity info = section(3);
        ListView list = info.findViewById(R.id.iv_info);
        until(() -> shows(list, "周末约羽毛球") && shows(list, "便民信息"));
        // Taps the follow button inside that post's row; the wait then checks both that the
        // backend recorded user 1001 following author 1003 and that the row now shows the followed
        // label.
        row(list, "周末约羽毛球").findViewById(R.id.info_btv_attention).performClick();
        until(() -> backend.list("follows").toString().contains("{\"userId\":\"1001\",\"author\":\"1003\"")
                && shows(list, "已关注"));
        TextView like = row(list, "周末约羽毛球").findViewById(R.id.tv_like);
        // The like count is kept as text before the tap so the change can be detected, then
        // checked to be exactly one more, e.g. 5 becomes 6.
        String before = like.getText().toString();
        like.performClick();
        // The row and its tv_like are looked up again on each poll instead of reusing like, since
        // the list may rebind its row views when the data changes.
        until(() -> !((TextView) row(list, "周末约羽毛球").findViewById(R.id.tv_like)).getText().toString().equals(before));
        assertEquals(String.valueOf(Integer.parseInt(before) + 1),
                ((TextView) row(list, "周末约羽毛球").findViewById(R.id.tv_like)).getText().toString());

        // Seeds one comment on post 303 (type 3, parent 0, by user 1002) before opening the
        // comment screen; the comments list must hold only this one, so after the reply its size
        // is 2 and index 1 is the new comment.
        backend.list("comments").add(new JsonParser().parse("{\"id\":\"9001\",\"type\":\"3\",\"infoId\":\"303\",\"parent\":\"0\","
                + "\"userId\":\"1002\",\"content\":\"算我一个\",\"cTime\":\"1700000000\"}"));
        row(list, "周末约羽毛球").findViewById(R.id.tvDiscloseComment).performClick();
        replyToTheFirst(next(CommentActivity.class).findViewById(R.id.lvComment), "算我一个", "好");
        until(() -> backend.list("comments").size() == 2);
        JsonObject written = backend.list("comments").get(1).getAsJsonObject();
        // The reply must carry the same type and infoId as the post, showing it was attached to
        // post 303 of section 3.
        assertEquals("3", written.get("type").getAsString());
        assertEquals("303", written.get("infoId").getAsString());
    }

    /** From a section, a submission with a picture is posted to it and to the user's posts; an empty title is refused first. */
    @Test
    public void aSubmissionWithAPictureIsPostedToTheSectionAndAnEmptyTitleIsRefused() throws Exception {
        loggedIn();
        InformationActivity info = section(2);
        // The next-step control opens the submission screen, which shows a dialog at once;
        // confirming it unchanged keeps its preset choice, which the later asserts expect to be
        // column 2, subcolumn 12.
        info.findViewById(R.id.ctv_next_to_do).performClick();
        DiscloseActivity disclose = next(DiscloseActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWheelConfrim).performClick();
        View form = disclose.findViewById(R.id.baseLayout);
        ((EditText) form.findViewById(R.id.etContent)).setText("周末出一张旧书桌");
        // Submitting with content but no title must be refused with the title toast before
        // anything is posted.
        form.findViewById(R.id.tvRight).performClick();
        assertEquals("请输入正确的标题", toast());

        RecyclerView pictures = disclose.findViewById(R.id.rv_choose_pic);
        // The add tile sits in the first child of the picture list; the wait below ends once the
        // adapter holds two items after the pick.
        pickPicture(disclose, pictures.getChildAt(0).findViewById(R.id.ivUpload));
        until(() -> pictures.getAdapter().getItemCount() == 2);
        ((EditText) form.findViewById(R.id.etPlateTitle)).setText("旧书桌转让");
        form.findViewById(R.id.tvRight).performClick();
        until(() -> post("旧书桌转让") != null);
        JsonObject posted = post("旧书桌转让");
        assertEquals("2", posted.get("columnId").getAsString());
        assertEquals("12", posted.get("subcolumn").getAsString());
        assertEquals(1, posted.getAsJsonArray("picurls").size());
        assertTrue(backend.uploads.containsKey(posted.getAsJsonArray("picurls").get(0).getAsString().replaceAll(".*/", "")));

        // A fresh section screen and the user's own posts screen both load from the backend, so
        // both must list the new post.
        ListView list = section(2).findViewById(R.id.iv_info);
        until(() -> shows(list, "旧书桌转让"));
        ListView mine = Robolectric.buildActivity(FootPrintActivity.class).setup().get().findViewById(R.id.lvFootPrint);
        until(() -> shows(mine, "旧书桌转让"));
    }

    /** My posts lists the user's posts; ticking one and deleting removes it. */
    @Test
    public void myPostsListsTheUsersPostsAndDeletesATickedOne() throws Exception {
        loggedIn();
        FootPrintActivity footPrint = Robolectric.buildActivity(FootPrintActivity.class).setup().get();
        ListView list = footPrint.findViewById(R.id.lvFootPrint);
        until(() -> shows(list, "深圳湾的日落"));
        // Checked right after the wait, once the list has loaded: a post by another user must not
        // be among the user's own posts.
        assertFalse(shows(list, "二手自行车低价转让"));
        // The first tvRight tap comes before any tick so that the rows' cb_info boxes can be used;
        // the second tap, after the tick, deletes.
        footPrint.findViewById(R.id.tvRight).performClick();
        row(list, "深圳湾的日落").findViewById(R.id.cb_info).performClick();
        footPrint.findViewById(R.id.tvRight).performClick();
        // Waits for both the backend removal and the list refresh, since either may lag the other.
        until(() -> post("深圳湾的日落") == null && !shows(list, "深圳湾的日落"));
    }

    /** Ticking two of my posts and deleting removes both. */
    @Test
    public void myPostsDeletesEveryTickedOne() throws Exception {
        loggedIn();
        for (String[] mine : new String[][]{{"398", "梧桐山看云海"}, {"399", "大鹏古城一日游"}}) {
            // Each extra post is a deep copy of the first seeded post with only id, userid and
            // title replaced, so it keeps every other field and belongs to user 1001.
            JsonObject added = backend.list("posts").get(0).getAsJsonObject().deepCopy();
            added.addProperty("id", mine[0]);
            added.addProperty("userid", "1001");
            added.addProperty("title", mine[1]);
            backend.list("posts").add(added);
        }
        FootPrintActivity footPrint = Robolectric.buildActivity(FootPrintActivity.class).setup().get();
        ListView list = footPrint.findViewById(R.id.lvFootPrint);
        until(() -> shows(list, "梧桐山看云海") && shows(list, "大鹏古城一日游"));
        footPrint.findViewById(R.id.tvRight).performClick();
        row(list, "梧桐山看云海").findViewById(R.id.cb_info).performClick();
        row(list, "大鹏古城一日游").findViewById(R.id.cb_info).performClick();
        // One delete tap must remove both ticked posts, not just the last one ticked.
        footPrint.findViewById(R.id.tvRight).performClick();
        until(() -> post("梧桐山看云海") == null && post("大鹏古城一日游") == null
                && !shows(list, "梧桐山看云海") && !shows(list, "大鹏古城一日游"));
    }
}
