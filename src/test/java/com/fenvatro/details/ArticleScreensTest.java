/*
 * Drives the article screens in one pass under Robolectric: a category list opens a list of
 * titles, and a title opens a detail page. Each screen fills its list or WebView asynchronously,
 * so every check on an adapter or on the loaded HTML waits first. Each next screen is taken from
 * the intent the previous screen started.
 */
package com.fenvatro.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatro.bean.ActicleBean;
import com.galbelia.mm.AppTest;
import com.galbelia.mm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest extends AppTest {

    @Test
    public void categoryOpensItsArticlesAndAnArticleShowsItsContent() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityActicleClass.class)
                .putExtra("article", "文章");
        ActivityActicleClass classes = Robolectric.buildActivity(ActivityActicleClass.class, start).setup().get();
        ListView classList = classes.findViewById(R.id.article_list);
        waitFor(() -> classList.getAdapter() != null);
        assertEquals("购物指南", ((ActicleBean) classList.getAdapter().getItem(0)).name);

        // Position 0 is the category just checked, so the title screen must show that same name as
        // its heading.
        classList.performItemClick(null, 0, 0);
        ArticleTitle titles = next(classes, ArticleTitle.class);
        assertEquals("购物指南", ((TextView) titles.findViewById(R.id.title)).getText().toString());
        ListView titleList = titles.findViewById(R.id.article_list);
        waitFor(() -> titleList.getAdapter() != null);
        assertEquals(2, titleList.getAdapter().getCount());

        // Position 1 is the second of the two titles; its detail page must load HTML containing
        // the coupon text and show the matching title.
        titleList.performItemClick(null, 1, 0);
        ArticleDetailActivity detail = next(titles, ArticleDetailActivity.class);
        WebView web = detail.findViewById(R.id.web);
        waitFor(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("优惠券"));
        assertEquals("如何使用优惠券", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }
}
