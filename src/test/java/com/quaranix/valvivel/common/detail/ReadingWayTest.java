package com.quaranix.valvivel.common.detail;

import android.app.Activity;

import com.feijinetwork.xiaoshuo.R;
import com.telrazo.bookshelf.JobTest;
import com.telrazo.bookshelf.view.activity.ReadBookActivity;
import com.telrazo.bookshelf.widget.page.TextPageView;
import com.quaranix.valvivel.home.XHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 6 and the text reader: Recommend -> a TEXT book -> detail -> reading chapter 1, then 2; the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ReadingWayTest extends JobTest {

    private static String pageText(ReadBookActivity reader) {
        TextPageView page = reader.findViewById(R.id.page_view);
        return page.getPageCount() == 0 ? "" : page.getPages().get(0).getText();
    }

    @Test
    public void aRecommendedTextBookOpensItsDetailThenReadsChapterOneAndTwo() throws Exception {
        XHomeActivity home = home(0);
        waitFor(() -> findText(home, "山海行记") != null);
        click(home, "山海行记");
        XBookDetailActivity detail = next(home);
        waitFor(() -> findText(detail, "第2章 过河") != null);
        assertTrue(findText(detail, "青石") != null);
        detail.findViewById(R.id.fl_collect).performClick();
        detail.findViewById(R.id.fl_begin_read).performClick();
        ReadBookActivity reader = next(detail);
        waitFor(() -> pageText(reader).contains("天刚亮"));
        reader.findViewById(R.id.tv_next).performClick();
        waitFor(() -> pageText(reader).contains("河水很急"));

        XHomeActivity shelf = home(2);
        waitFor(() -> findText(shelf, "山海行记") != null);
    }

    /** A book read but not collected is in the Mine tab's history. */
    @Test
    public void aBookReadButNotCollectedIsInTheHistory() throws Exception {
        XBookDetailActivity detail = fromRecommend(null, "山海行记");
        waitFor(() -> findText(detail, "第2章 过河") != null);
        detail.findViewById(R.id.fl_begin_read).performClick();
        ReadBookActivity reader = next(detail);
        waitFor(() -> pageText(reader).contains("天刚亮"));
        XHomeActivity mine = home(3);
        waitFor(() -> mine.findViewById(R.id.tv_history) != null);
        mine.findViewById(R.id.tv_history).performClick();
        Activity history = next(mine);
        waitFor(() -> findText(history, "山海行记") != null);
    }
}
