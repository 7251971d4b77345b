package com.ixtafen.zaldelia.dot.art.ui.activity;

import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.open;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.page;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.tap;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.tapDot;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.tapView;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import com.dot.to.dot.connect.puzzle.game.R;
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage;
import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao;
import com.ixtafen.zaldelia.dot.art.database.ThemeInfoDao;
import com.ixtafen.zaldelia.dot.art.model.SvgPlayData;
import com.ixtafen.zaldelia.dot.art.storage.PlayDataStore;
import com.ixtafen.zaldelia.dot.art.ui.view.game.DotControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issues 5 and 16: a new player's first level through the tutorial to completion, a wrong tap, Next into level 2;
 * the connect-all step; resuming.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameTestLevels.App.class)
public class DotGameActivityTest {

    @Before
    public void setUp() throws Exception {
        GameTestLevels.installLevels();
    }

    @After
    public void tearDown() {
        GameTestLevels.closeAll();
    }

    /** Whether the screen, drawn as Android draws it, shows the board's dot (row, index) in white. */
    private static boolean showsDot(DotGameActivity activity, int row, int index) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        PointF p = ((DotControlView) activity.findViewById(R.id.dot_control_view)).getDotCenter(row, index);
        return bitmap.getPixel((int) p.x, (int) p.y) == Color.WHITE;
    }

    private static void assertFinishedOnce(DotGameActivity activity) {
        waitFor(() -> activity.findViewById(R.id.rl_result).getVisibility() == View.VISIBLE);
        assertEquals(1, ThemeInfoDao.getInstance().findByTheme("home").getPlayCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the board's dots, and no recycled bitmap drawn
    public void aNewPlayerFinishesLevelOneThroughTheTutorialAndNextOpensLevelTwo() {
        DotGameActivity activity = open("house", "play-house", 1).get();
        ArtPage page = page(activity);
        assertEquals(7, page.getTotalCount());

        // the tutorial hand on dot 1: a tap there draws the first line and ends the step
        assertEquals(1, activity.getLevel());
        PointF dot1 = ((DotControlView) activity.findViewById(R.id.dot_control_view)).getDotCenter(0, 1);
        tap(activity.getWindow().getDecorView(), dot1.x, dot1.y);
        waitFor(() -> page.sumPointCounts() == 1);
        assertEquals(0, activity.getLevel());

        // a tap on a dot that is not next (the row's last dot) connects nothing
        tapDot(activity, 0, 4);
        assertEquals(1, page.sumPointCounts());

        for (int row = 0; row < page.getPointCounts().length; row++) {
            int dots = page.findPointList(row).size();
            for (int i = row == 0 ? 2 : 1; i < dots; i++) {
                tapDot(activity, row, i);
                assertEquals(row == 0 ? i : 4 + i, page.sumPointCounts());
            }
        }
        assertTrue(page.isComplete());
        assertFinishedOnce(activity);
        assertEquals(1, (int) SPConfig.GET_DOT_CURRENT_LEVEL.getValue());
        assertTrue(SvgInfoDao.getInstance().findBySvgKey("house").isPlay());
        assertEquals(SvgPlayData.PROGRESS_STATE_IS_DONE, PlayDataStore.load("play-house").playProgressState);

        // Next: level 2 opens with the prop bar, draws, and its tutorial step takes the tip prop
        tapView(activity, R.id.tv_next);
        waitFor(() -> page(activity) != null && page(activity) != page && activity.getLevel() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_control).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_result).getVisibility());
        assertTrue(showsDot(activity, 0, 2));
        tapView(activity, R.id.rl_prop_tip);
        assertEquals(0, activity.getLevel());
        assertEquals(0, (int) SPConfig.GET_TIP_PROP.getValue());
    }

    @Test
    public void theConnectAllStepSpendsTheStartingPropAndFinishesLevelFourOnce() {
        SPConfig.GET_DOT_CURRENT_LEVEL.setValue(3);
        DotGameActivity activity = open("fish", "play-fish", 4).get();
        assertEquals(8, activity.getLevel());
        tapView(activity, R.id.rl_prop_all);
        assertEquals(0, activity.getLevel());
        waitFor(() -> page(activity).isComplete());
        assertEquals(0, (int) SPConfig.GET_TIP_DONE_ALL_PROP.getValue());
        assertFinishedOnce(activity);
    }

    @Test
    public void reopeningAHalfDoneLevelResumesIt() {
        ActivityController<DotGameActivity> first = open("house", "play-half", 1);
        tapDot(first.get(), 0, 1);
        tapDot(first.get(), 0, 2);
        first.pause().stop().destroy();
        waitFor(() -> {
            SvgPlayData saved = PlayDataStore.load("play-half");
            return saved != null && saved.playProgressState == SvgPlayData.PROGRESS_STATE_IS_PLAY;
        });
        DotGameActivity again = open("house", "play-half", 1).get();
        ArtPage page = page(again);
        assertEquals(2, page.sumPointCounts());
        assertEquals(2, page.getPointCounts()[0]);
    }
}
