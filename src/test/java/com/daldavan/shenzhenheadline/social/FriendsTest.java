/*
 * Exercises finding friends, their filters and name search, a found user's profile actions and the
 * follows and fans lists, each test after loggedIn() or logInWithIm() from SocialCase. Filters are
 * driven by item clicks on GridViews found by their tags inside ll_friend_filter, and results are
 * read through rows() on the lists. The profile test also checks the backend's reports list and
 * the toasts.
 */
package com.daldavan.shenzhenheadline.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.FindFriendActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.AttentionActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FriendsTest extends SocialCase {

    /** Find friends shows the banner and the users, filters them by sex and searches one by name. */
    @Test
    public void findFriendsShowsBannerAndUsersFiltersAndSearches() throws Exception {
        loggedIn();
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ListView list = find.findViewById(R.id.lv_friends);
        // The first rows hold the banner title and both users, and one more name must be absent.
        until(() -> rows(list).contains("找朋友") && rows(list).contains("小南") && rows(list).contains("阿福"));
        assertFalse(rows(list).contains("深小头"));

        find.findViewById(R.id.ll_filter).performClick();
        GridView sex = find.findViewById(R.id.ll_friend_filter).findViewWithTag("性别");
        // The click passes a null view, so the filter handler must work from the position alone;
        // position 2 keeps one user and drops the other once tv_filter_search runs.
        sex.performItemClick(null, 2, 2);
        find.findViewById(R.id.tv_filter_search).performClick();
        until(() -> !rows(list).contains("阿福"));
        assertTrue(rows(list).contains("小南"));

        find.findViewById(R.id.ll_precision).performClick();
        // The precise search opens a second FindFriendActivity, taken with next(), so its list is
        // separate from the first screen's.
        FindFriendActivity search = next(FindFriendActivity.class);
        EditText name = search.findViewById(R.id.etSearch);
        name.setText("阿福");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.lv_friends);
        until(() -> rows(found).contains("阿福"));
        assertFalse(rows(found).contains("小南"));
    }

    /** A hobby picked a second time is unpicked, so the next search takes any hobby again. */
    @Test
    public void aHobbyPickedTwiceIsUnpicked() throws Exception {
        loggedIn();
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ListView list = find.findViewById(R.id.lv_friends);
        until(() -> rows(list).contains("小南") && rows(list).contains("阿福"));
        find.findViewById(R.id.ll_filter).performClick();
        GridView sex = find.findViewById(R.id.ll_friend_filter).findViewWithTag("性别");
        sex.performItemClick(null, 2, 2);
        find.findViewById(R.id.tv_filter_search).performClick();
        until(() -> !rows(list).contains("阿福"));

        find.findViewById(R.id.ll_filter).performClick();
        // Position 0 undoes the earlier sex choice, and two clicks at hobby position 1 pick then
        // unpick it; both users returning shows neither filter remains.
        sex.performItemClick(null, 0, 0);
        GridView hobby = find.findViewById(R.id.ll_friend_filter).findViewWithTag("兴趣爱好");
        hobby.performItemClick(null, 1, 1);
        hobby.performItemClick(null, 1, 1);
        find.findViewById(R.id.tv_filter_search).performClick();
        until(() -> rows(list).contains("小南") && rows(list).contains("阿福"));
    }

    /** Opening a found user shows his profile, where report reaches the stand-in and add-friend invites him in IM. */
    @Test
    public void aFoundUsersProfileReportsHimAndSendsAFriendRequest() throws Exception {
        logInWithIm();
        asImUser("1002", "小南", () -> { });
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ListView list = find.findViewById(R.id.lv_friends);
        until(() -> rows(list).contains("小南"));
        tap(list, "小南");
        FragmentContainerActivity profile = next(FragmentContainerActivity.class);
        assertTrue(texts(profile.getWindow().getDecorView()).contains("小南"));

        // The same button opens a dialog both times: tvChoosePic sends the report, stored with
        // objId 1002, and tvGetPhoto sends the friend request.
        profile.findViewById(R.id.ivActionRightTwo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoosePic).performClick();
        until(() -> backend.list("reports").toString().contains("\"objId\":\"1002\""));
        until(() -> toast().startsWith("已收到您的举报"));

        profile.findViewById(R.id.ivActionRightTwo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGetPhoto).performClick();
        // The expected toast starts with a space, and toastIs gets it as written.
        until(() -> toastIs(" 请求已发送!"));
    }

    /** Follows and fans lists whom the user follows on opening and, on the other tab, his fans. */
    @Test
    public void followsAndFansListTheFollowedAndTheFans() throws Exception {
        loggedIn();
        AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("Attention_type", 1)).setup().get();
        ListView list = attention.findViewById(R.id.lvAttention);
        until(() -> rows(list).contains("小南"));
        assertFalse(rows(list).contains("阿福"));
        attention.findViewById(R.id.rbFans).performClick();
        until(() -> rows(list).contains("阿福"));
        assertFalse(rows(list).contains("小南"));
    }
}
