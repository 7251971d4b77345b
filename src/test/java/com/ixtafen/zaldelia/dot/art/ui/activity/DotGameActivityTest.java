package com.ixtafen.zaldelia.dot.art.ui.activity;

import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.open;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.page;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.tapDot;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtafen.zaldelia.dot.art.canvas.ArtPage;
import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao;
import com.ixtafen.zaldelia.dot.art.model.SvgPlayData;
import com.ixtafen.zaldelia.dot.art.storage.PlayDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 5: a bundled level played from its first dot to completion, a wrong tap, and resuming. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameTestLevels.App.class)
public class DotGameActivityTest {

    @Before
    public void setUp() throws Exception {
        GameTestLevels.installLevels();
    }

    @Test
    public void tapsInOrderCompleteTheLevel() {
        DotGameActivity activity = open("house", "play-house", 1).get();
        ArtPage page = page(activity);
        assertEquals(7, page.getTotalCount());

        // a tap on a dot that is not next (the row's last dot) connects nothing
        tapDot(activity, 0, 4);
        assertEquals(0, page.sumPointCounts());

        for (int row = 0; row < page.getPointCounts().length; row++) {
            int dots = page.findPointList(row).size();
            for (int i = 1; i < dots; i++) {
                tapDot(activity, row, i);
                assertEquals(row == 0 ? i : 4 + i, page.sumPointCounts());
            }
        }
        assertTrue(page.isComplete());

        waitFor(() -> (Integer) SPConfig.GET_DOT_CURRENT_LEVEL.getValue() == 1);
        waitFor(() -> SvgInfoDao.getInstance().findBySvgKey("house").isPlay());
        assertEquals(SvgPlayData.PROGRESS_STATE_IS_DONE, PlayDataStore.load("play-house").playProgressState);
    }

    @Test
    public void reopeningAHalfDoneLevelResumesIt() {
        ActivityController<DotGameActivity> first = open("house", "play-half", 1);
        tapDot(first.get(), 0, 1);
        tapDot(first.get(), 0, 2);
        first.pause().stop().destroy();
        waitFor(() -> PlayDataStore.load("play-half") != null);

        DotGameActivity again = open("house", "play-half", 1).get();
        ArtPage page = page(again);
        assertEquals(2, page.sumPointCounts());
        assertEquals(2, page.getPointCounts()[0]);
    }
}
