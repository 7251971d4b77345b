package com.ixtafen.zaldelia.dot.art.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dot.to.dot.connect.puzzle.game.R;
import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao;
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean;
import com.ixtafen.zaldelia.dot.art.play.ActionBroadcaster;
import com.ixtafen.zaldelia.dot.art.ui.view.MainListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The home screen: a level started from the play button or the level map, and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    /**
     * Imports the bundled levels as the launcher does, then opens the home screen it hands over to. Frames come only
     * as the test moves the clock: the home screen's endless star animations would keep an idle looper busy.
     */
    static MainActivity openHome() throws Exception {
        return openHomeController().get();
    }

    private static ActivityController<MainActivity> openHomeController() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent home = LauncherActivityTest.startedBy(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        SPConfig.IS_SHOW_POLICY.setValue(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return main;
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

    private static float field(MainListView map, String name) throws Exception {
        Field f = MainListView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(map);
    }

    /** Taps the map's item at the given index: the first three sit in a row at the bottom, itemSpacing apart. */
    private static void tapItem(MainListView map, int index) throws Exception {
        float spacing = field(map, "itemSpacing");
        float x = map.getWidth() / 2f - spacing + index * spacing;
        float y = map.getHeight() - field(map, "offsetBottom") + field(map, "scrollOffset");
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void playButtonStartsTheNextLevelAndBackHidesTheOverlayThenExitsOnTheSecondPress() throws Exception {
        SPConfig.MAIN_FRAGMENT_USE_WHO.setValue(2);
        ActivityController<MainActivity> home = openHomeController();
        MainActivity main = home.get();
        main.findViewById(R.id.rl_play).performClick();
        assertOpensLevel(main, 1, false);

        View overlay = main.findViewById(R.id.rota_anim);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        assertEquals(main.getString(R.string.dot_click_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // the closed home screen lets go of its fragments, so none of them hears a later subscription
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fl);
        Field field = ActionBroadcaster.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(null);
        assertTrue(listeners.contains(fragment));
        home.pause().stop().destroy();
        assertFalse(listeners.contains(fragment));
    }

    @Test
    public void levelMapReplaysPlayedLevelsOpensTheNextAndIgnoresLockedOnes() throws Exception {
        MainActivity main = openHome();
        MainListView map = main.findViewById(R.id.main_list_view);
        tapItem(map, 0);
        assertOpensLevel(main, 1, false);

        SPConfig.GET_DOT_CURRENT_LEVEL.setValue(1);
        tapItem(map, 0);
        assertOpensLevel(main, 1, true);
        tapItem(map, 1);
        assertOpensLevel(main, 2, false);
        tapItem(map, 2);
        assertNull(LauncherActivityTest.startedBy(main));
    }
}
