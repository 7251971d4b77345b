package com.ixtafen.zaldelia.dot.art.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dot.to.dot.connect.puzzle.game.R;
import com.ixtafen.zaldelia.dot.art.MainApplication;
import com.ixtafen.zaldelia.dot.art.canvas.ArtPage;
import com.ixtafen.zaldelia.dot.art.config.CourseConfig;
import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao;
import com.ixtafen.zaldelia.dot.art.database.ThemeInfoDao;
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean;
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean;
import com.ixtafen.zaldelia.dot.art.ui.view.game.DotControlView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the game-screen tests: bundled levels in the database, opening a level, tapping a dot. */
final class GameTestLevels {

    private GameTestLevels() {
    }

    /** The app without Umeng, whose classes fail bytecode verification under Robolectric. */
    public static class App extends MainApplication {
        @Override
        public boolean isUmengEnabled() {
            return false;
        }
    }

    /** The same with the ad layer on (the AppLovin stand-in fills only when a test says so). */
    public static class AdsApp extends App {
        @Override
        public boolean isAdsEnabled() {
            return true;
        }

        @Override
        public boolean isNativeEnabled() {
            return false;
        }
    }

    /** Registers the first four bundled puzzles as levels 1 to 4, as the launcher's import does. */
    static void installLevels() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ThemeInfoBean theme = new ThemeInfoBean();
        theme.setTheme("home");
        theme.setImgPath("");
        theme.setBgColor("");
        theme.setBtColor("");
        theme.setLanguage("{\"en\":\"Home\"}");
        ThemeInfoDao.getInstance().save(theme);
        String[] names = {"house", "tent", "star", "fish"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(ctx.getFilesDir(), names[i] + ".json");
            Files.copy(Paths.get("src/main/assets/game_data/res/" + names[i] + ".json"), file.toPath());
            SvgInfoBean bean = new SvgInfoBean();
            bean.setSvgKey(names[i]);
            bean.setTheme("home");
            bean.setNameLanguage("{\"en\":\"" + names[i] + "\"}");
            bean.setSvgPath(file.getPath());
            bean.setSrcImgPath("");
            bean.setFileName("");
            bean.setPlayKey("");
            bean.setGameLevel(i + 1);
            SvgInfoDao.getInstance().save(bean);
        }
        SPConfig.GET_DOT_CURRENT_LEVEL.setValue(0);
    }

    /** Marks the tutorial done, as a player who went through it has. */
    static void skipTutorial() {
        CourseConfig.INSTANCE.setCourseShowBase(0);
        CourseConfig.INSTANCE.setCourseShowFind(-1);
        CourseConfig.INSTANCE.setCourseShowAutoConnect(-1);
        CourseConfig.INSTANCE.setCourseShowAutoConnectAll(-1);
    }

    private static final List<ActivityController<DotGameActivity>> opened = new ArrayList<>();

    /** Closes the screens a test left open; the last one gone releases the ads. */
    static void closeAll() {
        for (ActivityController<DotGameActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** Opens a level as MainActivity does and waits until its board is loaded. */
    static ActivityController<DotGameActivity> open(String svgKey, String playKey, int level) {
        Context ctx = RuntimeEnvironment.getApplication();
        String path = new File(ctx.getFilesDir(), svgKey + ".json").getPath();
        Intent intent = new Intent(ctx, DotGameActivity.class)
                .putExtra("svg_path", path).putExtra("svg_key", svgKey).putExtra("play_key", playKey)
                .putExtra("replay", false).putExtra("level", level);
        ActivityController<DotGameActivity> controller =
                Robolectric.buildActivity(DotGameActivity.class, intent).setup().visible();
        opened.add(controller);
        DotControlView board = controller.get().findViewById(R.id.dot_control_view);
        waitFor(() -> board.getDotData() != null);
        idle(2000);
        return controller;
    }

    static ArtPage page(DotGameActivity activity) {
        return ((DotControlView) activity.findViewById(R.id.dot_control_view)).getDotData();
    }

    /** A tap on the board where dot (row, index) is now (it may lie outside the window: a player would pan to it). */
    static void tapDot(DotGameActivity activity, int row, int index) {
        DotControlView board = activity.findViewById(R.id.dot_control_view);
        PointF p = board.getDotCenter(row, index);
        tap(activity.findViewById(R.id.connect_view), p.x, p.y);
    }

    /** A tap on the middle of a view, handed to the screen as Android does. */
    static void tapView(DotGameActivity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(activity.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    static void tap(View target, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        idle(1500);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Background tasks deliver on the main looper: run it until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
