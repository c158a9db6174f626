/*
 * Checks three screens on their own: the picture preview, built from an explicit intent, and the
 * search and must-read screens, built after configured() and filled from the backend of
 * BackendCase.
 */
package com.daldavan.shenzhenheadline.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.MustReadActivity;
import com.daldavan.shenzhenheadline.ui.activity.PicturePreviewActivity;
import com.daldavan.shenzhenheadline.ui.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class ListsTest extends BackendCase {

    /** The preview opens on the given picture and pages through the others. */
    @Test
    public void picturePreviewPagesFromTheGivenIndex() {
        // With three links and image_index 1 the indicator reads 2/3, the index plus one over the
        // count; paging to index 2 gives 3/3.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(backend.url() + "/img/a.png", backend.url() + "/img/b.png", backend.url() + "/img/c.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicturePreviewActivity.class)
                .putStringArrayListExtra("image_urls", urls).putExtra("image_index", 1);
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        TextView indicator = preview.findViewById(R.id.indicator);
        assertEquals("2/3", indicator.getText().toString());
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
    }

    /** A search finds the news whose title holds the keyword; a keyword nothing holds says there is none. */
    @Test
    public void searchFindsTitlesWithTheKeywordOrSaysThereIsNone() throws Exception {
        // configured() comes before the activity is built, so the screen starts with it in effect.
        configured();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.etSearch);
        ListView list = search.findViewById(R.id.lvNews);
        box.setText("深圳");
        // The search is started by the keyboard's search action on the box, not by a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> list.getAdapter().getCount() > 0);
        assertTrue(texts(list).contains("深圳湾公园迎来观鸟季"));
        // A title without the keyword must be left out, not only the matching one included.
        assertFalse(texts(list).contains("前海片区发布人才新政"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        box.setText("火星");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty result must clear the earlier rows and show the toast checked next.
        until(() -> list.getAdapter().getCount() == 0);
        assertEquals("没有更多数据了", toast());
    }

    /** The must-read screen shows the weather header and the must-read news. */
    @Test
    public void mustReadShowsTheWeatherAndTheMustReadNews() throws Exception {
        configured();
        MustReadActivity must = Robolectric.buildActivity(MustReadActivity.class).setup().get();
        ListView list = must.findViewById(R.id.lvNews);
        // the news and the weather come in two answers
        until(() -> list.getAdapter().getCount() == 3
                && "24~31℃ 多云".equals(((TextView) must.findViewById(R.id.tv_temperature)).getText().toString()));
        // Both titles are read after the wait that also covers the weather answer.
        assertTrue(texts(list).contains("今日必读：天气与出行提示"));
        assertTrue(texts(list).contains("今日必读：本周政策速览"));
    }
}
