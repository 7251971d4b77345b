package com.ixtafen.zaldelia.dot.art.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dot.to.dot.connect.puzzle.game.R;
import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao;
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean;
import com.ixtafen.zaldelia.dot.art.ui.view.MainListView;
import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The home screen: starting a level from the play button or the level map, back, and the first run's privacy dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    /** Imports the bundled levels as the launcher does; returns the home screen it hands over to. */
    private static Intent launch() throws Exception {
        return LauncherActivityTest.startedBy(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void assertOpensLevel(MainActivity main, int level, boolean replay) throws Exception {
        Intent game = LauncherActivityTest.startedBy(main);
        assertNotNull(game);
        assertEquals(DotGameActivity.class.getName(), game.getComponent().getClassName());
        SvgInfoBean bean = SvgInfoDao.getInstance().findByGameLevel(level);
        assertEquals(bean.getSvgPath(), game.getStringExtra("svg_path"));
        assertEquals(bean.getSvgKey(), game.getStringExtra("svg_key"));
        assertEquals(level, game.getIntExtra("level", 0));
        assertEquals(replay, game.getBooleanExtra("replay", !replay));
    }

    private static float field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(o);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void playButtonStartsTheNextLevelAndBackTwiceExits() throws Exception {
        Intent intent = launch();
        SPConfig.MAIN_FRAGMENT_USE_WHO.setValue(2);
        SPConfig.IS_SHOW_POLICY.setValue(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        main.findViewById(R.id.rl_play).performClick();
        idle();
        assertOpensLevel(main, 1, false);

        main.onBackPressed();
        assertEquals(main.getString(R.string.dot_click_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void levelMapOpensThePlayedLevelsAsReplaysAndTheNextOneToPlay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        idle();
        MainListView map = main.findViewById(R.id.main_list_view);
        float spacing = ScreenUtils.getScreenWidth() * 95f / 360f;
        float y = map.getHeight() - field(map, "offsetBottom") + field(map, "scrollOffset");
        float x = map.getWidth() / 2f - spacing;
        tap(map, x, y);
        idle();
        assertOpensLevel(main, 1, false);

        SPConfig.GET_DOT_CURRENT_LEVEL.setValue(1);
        tap(map, x, y);
        idle();
        assertOpensLevel(main, 1, true);
        tap(map, x + spacing * 2, y);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void privacyDialogShowsOnTheFirstRunOnly() throws Exception {
        Intent intent = launch();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertNotNull(policy);
        assertTrue(policy.isShowing());
        policy.findViewById(R.id.ewc_pp_accept).performClick();
        assertFalse(SPConfig.IS_SHOW_POLICY.<Boolean>getValue());

        first.pause().stop().destroy();
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
