package com.ixtafen.zaldelia.dot.art.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.dot.to.dot.connect.puzzle.game.R;
import com.ixtafen.zaldelia.dot.art.dialog.AdLoadingDialog;
import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.zaldelia.lib.ixtafen.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's ad break as the player comes back from a level, with ads on and the AppLovin stand-in filling: a
 * 3-2-1 countdown, then the interstitial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameTestLevels.AdsApp.class)
public class ShowAdTest {

    @Test
    public void backFromTheGameCountsDownThenShowsTheInterstitial() throws Exception {
        AppLovinSdk.testAdsLoad = true;
        SPConfig.MAIN_FRAGMENT_USE_WHO.setValue(2);
        MainActivity main = HomeNavigationTest.openHome();
        main.findViewById(R.id.rl_play).performClick();
        DotGameActivity game = Robolectric.buildActivity(DotGameActivity.class, LauncherActivityTest.startedBy(main)).setup().get();
        assertTrue(AdManager.canShowInterstitial());

        game.findViewById(R.id.tv_back).performClick();
        // small steps with real sleeps: the countdown runs in real time
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < 200 && AdManager.canShowInterstitial(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AdLoadingDialog);
            String number = dialog.<TextView>findViewById(R.id.tv_number).getText().toString();
            if (!number.isEmpty() && !numbers.contains(number)) numbers.add(number);
            Thread.sleep(50);
        }

        // the shown and closed interstitial starts the cooldown
        assertFalse(AdManager.canShowInterstitial());
        assertEquals(List.of("3", "2", "1"), numbers.subList(0, 3));
    }
}
