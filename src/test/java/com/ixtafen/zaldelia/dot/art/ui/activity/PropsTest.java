package com.ixtafen.zaldelia.dot.art.ui.activity;

import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.idle;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.open;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.page;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.tapDot;
import static com.ixtafen.zaldelia.dot.art.ui.activity.GameTestLevels.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.applovin.sdk.AppLovinSdk;
import com.dot.to.dot.connect.puzzle.game.R;
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage;
import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.ixtafen.zaldelia.dot.art.dialog.VideoPropDialog;
import com.ixtafen.zaldelia.dot.art.ui.view.game.AnimationDotView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The three props on a level in play, and earning props when one runs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameTestLevels.AdsApp.class)
public class PropsTest {

    @Before
    public void setUp() throws Exception {
        GameTestLevels.installLevels();
        GameTestLevels.skipTutorial();
    }

    @After
    public void tearDown() {
        GameTestLevels.closeAll();
        AppLovinSdk.testAdsLoad = false;
    }

    private static int count(SPConfig.Pref<Integer> pref) {
        return pref.getValue();
    }

    @Test
    public void eachPropChangesTheBoardAndLowersItsCount() {
        // fish: 12 dots in two rows, 10 lines
        ActivityController<DotGameActivity> fishScreen = open("fish", "play-fish", 4);
        DotGameActivity fish = fishScreen.get();
        ArtPage page = page(fish);
        tapDot(fish, 0, 1);
        AnimationDotView animation = fish.findViewById(R.id.animation_view);
        assertFalse(animation.isTipActive());

        // the tip shows the way to the next dot
        fish.findViewById(R.id.rl_prop_tip).performClick();
        idle(1000);
        assertTrue(animation.isTipActive());
        assertEquals(1, page.sumPointCounts());
        assertEquals(0, count(SPConfig.GET_TIP_PROP));

        // ten connects the next ten lines (the nine left here)
        fish.findViewById(R.id.rl_prop_ten).performClick();
        waitFor(() -> page.sumPointCounts() == 10);
        assertEquals(0, count(SPConfig.GET_TIP_DONE_TEN_PROP));

        fishScreen.pause().stop().destroy();

        // all connects every line of a fresh level
        DotGameActivity house = open("house", "play-house", 1).get();
        house.findViewById(R.id.rl_prop_all).performClick();
        waitFor(() -> page(house).isComplete());
        assertEquals(0, count(SPConfig.GET_TIP_DONE_ALL_PROP));
    }

    @Test
    public void atZeroTheEarningDialogShowsAndARewardRaisesTheCount() {
        SPConfig.GET_TIP_PROP.setValue(0);
        AppLovinSdk.testAdsLoad = true;
        DotGameActivity activity = open("house", "play-house", 1).get();

        activity.findViewById(R.id.rl_prop_tip).performClick();
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VideoPropDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ll_video).performClick();
        idle(2000);
        assertEquals(2, count(SPConfig.GET_TIP_PROP));
    }
}
