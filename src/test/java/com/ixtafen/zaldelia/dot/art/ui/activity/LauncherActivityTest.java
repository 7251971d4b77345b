package com.ixtafen.zaldelia.dot.art.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao;
import com.ixtafen.zaldelia.dot.art.database.ThemeInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The program's start: the launcher imports the bundled levels once and hands over to the home screen, which asks for consent on the first run only. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** Lets the launcher's background work and its splash delay run; returns what it started. */
    static Intent startedBy(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshInstallImportsTheBundledLevelsOnceAndOpensHome() throws Exception {
        // frames only as the clock moves: the home screen's star animations never end
        ShadowChoreographer.setPaused(true);
        Intent home = startedBy(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        int levels = SvgInfoDao.getInstance().findAll().size();
        assertEquals(10, levels);
        assertEquals(3, ThemeInfoDao.getInstance().findAllVisible().size());
        assertEquals(levels, (int) SPConfig.GET_DOT_COUNT_LEVEL.<Integer>getValue());

        assertNotNull(startedBy(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
        assertEquals(levels, SvgInfoDao.getInstance().findAll().size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(com.dot.to.dot.connect.puzzle.game.R.id.fl) != null);

        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.findViewById(com.dot.to.dot.connect.puzzle.game.R.id.ewc_pp_accept).performClick();
        assertFalse(SPConfig.IS_SHOW_POLICY.<Boolean>getValue());
        Robolectric.buildActivity(MainActivity.class, home).setup();
        assertSame(policy, ShadowDialog.getLatestDialog());
    }
}
