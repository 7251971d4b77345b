package com.ixtafen.zaldelia.dot.art.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dot.to.dot.connect.puzzle.game.R;
import com.ixtafen.zaldelia.dot.art.config.SPConfig;
import com.ixtafen.zaldelia.dot.art.dialog.FeedbackDialog;
import com.ixtafen.zaldelia.dot.art.dialog.RateDialog;
import com.ixtafen.zaldelia.dot.art.dialog.ShareAppDialog;
import com.ixtafen.zaldelia.dot.art.sound.SoundPlayer;
import com.ixtafen.zaldelia.dot.art.ui.activity.PolicyActivity;
import com.ixtafen.zaldelia.dot.art.ui.activity.SubActivity;
import com.ixtafen.zaldelia.dot.art.util.VibrationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.setupActivity(AppCompatActivity.class);
    }

    /** The lib's click guard drops a second tap within 150 ms. */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(200);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View openSettings() {
        SettingFragment fragment = new SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView rv = fragment.getView().findViewById(R.id.rv_music);
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 2000, 400);
        return fragment.getView();
    }

    private static void tapTrack(View root, int position) {
        RecyclerView rv = root.findViewById(R.id.rv_music);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static MediaPlayer music() throws Exception {
        Field f = com.zaldelia.utils.sound.SoundPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(SoundPlayer.Companion.getInstance());
    }

    @Test
    public void freeTrackAndSwitchesStoreAndPlay() throws Exception {
        View root = openSettings();
        tapTrack(root, 0);
        assertEquals("adorn/music/music_1.mp3", SPConfig.GET_MUSIC_PATH.<String>getValue());
        assertEquals(0, (int) SPConfig.GET_MUSIC_SELECT.<Integer>getValue());
        assertTrue(music().isPlaying());

        tap(root.findViewById(R.id.sw_show_music));
        assertFalse(SPConfig.IS_OPEN_MUSIC.<Boolean>getValue());
        assertFalse(music().isPlaying());
        tap(root.findViewById(R.id.sw_show_music));
        assertTrue(SPConfig.IS_OPEN_MUSIC.<Boolean>getValue());
        assertTrue(music().isPlaying());

        tap(root.findViewById(R.id.sw_show_sound));
        assertFalse(SPConfig.IS_OPEN_SOUND.<Boolean>getValue());

        tap(root.findViewById(R.id.sw_show_vir));
        assertFalse(SPConfig.IS_OPEN_VIBRATE.<Boolean>getValue());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
        VibrationHelper.INSTANCE.vibrate(app);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void lockedTrackOpensSubscription() {
        View root = openSettings();
        tapTrack(root, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", SPConfig.GET_MUSIC_PATH.<String>getValue());
    }

    @Test
    public void shareDialogCopiesItsText() throws Exception {
        ShareAppDialog dialog = new ShareAppDialog(activity);
        dialog.show();
        tap(dialog.findViewById(R.id.tv_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.dot_copy_content), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.dot_copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackAndRateButtonsSendTheirIntents() throws Exception {
        FeedbackDialog feedback = new FeedbackDialog(activity);
        feedback.show();
        tap(feedback.findViewById(R.id.tv_fb));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.feedback_email), mail.getDataString());

        RateDialog rate = new RateDialog(activity);
        rate.show();
        tap(rate.findViewById(R.id.tv_rate));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void policyLinkLoadsItsAsset() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ew://" + app.getPackageName() + "/private"));
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, link).setup().get();
        WebView web = policy.findViewById(R.id.cwb);
        assertEquals("file:///android_asset/policy_html/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(app.getAssets().open("policy_html/privacypolicy.html").available() > 0);
    }
}
