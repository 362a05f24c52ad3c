package com.quaranix.valvivel.common.viewhistory;

import android.app.Activity;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.home.XHomeActivity;
import com.telrazo.bookshelf.JobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertNull;

/** Issue 10: the download manager from the Mine tab and its permission tutorial. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends JobTest {

    @Test
    public void theDownloadManagerOpensThePermissionTutorialWithTheDevicesBrandFirst() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        XHomeActivity mine = home(3);
        waitFor(() -> mine.findViewById(R.id.tv_video_cache) != null);
        mine.findViewById(R.id.tv_video_cache).performClick();
        VideoCacheManagerActivity downloads = next(mine);
        waitFor(() -> downloads.findViewById(R.id.tv_ask_permission_tip) != null);
        downloads.findViewById(R.id.tv_ask_permission_tip).performClick();
        Activity tutorial = next(downloads);
        waitFor(() -> findText(tutorial, "授权管理") != null);
        assertNull(findText(tutorial, "手机管家"));
    }
}
