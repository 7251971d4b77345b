package com.ixtafen.zaldelia.dot.art.home

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Looper
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.database.ThemeInfoDao
import com.ixtafen.zaldelia.dot.art.dialog.CompleteDialog
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.play.PlayManager
import com.ixtafen.zaldelia.dot.art.play.ShareImageRenderer
import com.ixtafen.zaldelia.dot.art.ui.activity.DotGameActivity
import com.ixtafen.zaldelia.dot.art.ui.activity.MainActivity
import com.ixtafen.zaldelia.dot.art.util.FilePaths
import com.ixtafen.zaldelia.dot.art.util.SvgPathLoader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/**
 * From home, a finished level shows in the gallery under its theme, its dialog saves the picture and
 * replays the level; a card not yet played only shows the tip.
 */
@RunWith(RobolectricTestRunner::class)
class SvgImgFragmentTest {

    private fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Lets time pass on the main looper and for the clicks' double-tap guard. */
    private fun pass(ms: Long) {
        repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
    }

    private fun level(key: String, level: Int, name: String) = SvgInfoBean().apply {
        // As the launcher imports a bundled level: its file copied to internal storage, then the row.
        val file = File(FilePaths.getGameResDataPath(app, "$name.json"))
        file.parentFile!!.mkdirs()
        app.assets.open("game_data/res/$name.json").use { input -> file.outputStream().use { input.copyTo(it) } }
        svgKey = key; theme = "home"; gameLevel = level; svgPath = file.path; fileName = "$name.json"; srcImgPath = ""
        nameLanguage = "{\"en\":\"${name.replaceFirstChar { it.uppercase() }}\"}"; isFree = true; isExistsSvgFile = true
        SvgInfoDao.getInstance().save(this)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun finishedLevelIsListedSavedAndReplayed_unplayedOnlyTips() {
        ThemeInfoDao.getInstance().save(ThemeInfoBean().apply {
            theme = "home"; Language = "{\"en\":\"Home\"}"; bgColor = ""; btColor = ""; svgCount = 2
        })
        val house = level("house_0001", 1, "house")
        level("tent_0002", 2, "tent")

        // Level 1 finished as the game finishes it: play data stored as done, preview drawn, records updated.
        val art = SvgPathLoader.loadSvgPath(house.svgPath, 0, null, -1f)
        art.pointCounts = art.svgPlayList.filter { it.type == 1 }.map { it.pointFs.size - 1 }.toIntArray()
        val manager = PlayManager().apply { startPlay(house.svgPath, house.svgKey, "house-play", 1) }
        var saved = false
        manager.saveDoneData(art, {}) { saved = true }
        waitUntil("play data saved") { saved }
        val preview = FilePaths.getPlayImagePath() + File.separator + "house.png"
        ShareImageRenderer(app).exportImage(art, 120, preview)
        manager.finishPlay(preview)

        // Home opens the gallery; it lists the theme with both cards, the finished one first.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pass(1000)
        home.onDefault()
        pass(500)
        val page = home.supportFragmentManager.fragments.filterIsInstance<SvgImgFragment>().single().requireView()
        val themes = page.findViewById<RecyclerView>(R.id.rv)
        val row = { themes.findViewHolderForLayoutPosition(0)?.itemView }
        waitUntil("theme row") { (row()?.findViewById<RecyclerView>(R.id.rv)?.childCount ?: 0) == 2 }
        assertEquals("Home", row()!!.findViewById<AppCompatTextView>(R.id.tv_title).text.toString())
        val cards = row()!!.findViewById<RecyclerView>(R.id.rv)
        assertEquals("House", cards.getChildAt(0).findViewById<AppCompatTextView>(R.id.tv_title).text.toString())

        // The card not yet played only shows the tip.
        cards.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(app.getString(R.string.dot_img_no_unlock), page.findViewById<AppCompatTextView>(R.id.vs_toast_al).text.toString())
        assertTrue(ShadowDialog.getShownDialogs().none { it is CompleteDialog })
        assertNull(shadowOf(home).peekNextStartedActivity())

        // The finished card opens its dialog; "save" then "image" writes the PNG and puts it in the gallery.
        pass(200)
        cards.getChildAt(0).performClick()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<CompleteDialog>().single()
        val galleryCopy = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(
            Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString() + "/1"), galleryCopy)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pass(1000)
        dialog.findViewById<View>(R.id.iv_save).performClick()
        pass(1000)
        dialog.findViewById<View>(R.id.iv_image).performClick()
        waitUntil("picture in the gallery") { galleryCopy.size() > 0 }
        val png = File(FilePaths.getPicturesDir()).listFiles { f -> f.name.endsWith(".png") }!!.single()
        assertArrayEquals(png.readBytes(), galleryCopy.toByteArray())
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(png.path, bounds)
        // The share picture is a square on the screen's shorter side (its strokes are not pixels under
        // Robolectric's legacy graphics, so the content is not compared).
        val metrics = app.resources.displayMetrics
        assertEquals(minOf(metrics.widthPixels, metrics.heightPixels), bounds.outWidth)
        assertEquals(bounds.outWidth, bounds.outHeight)

        // Replay opens the game on that level with replay on.
        waitUntil("save finished") { dialog.findViewById<View>(R.id.ll_progress).visibility == View.GONE }
        pass(200)
        dialog.findViewById<View>(R.id.iv_replay).performClick()
        waitUntil("game opened") { shadowOf(home).peekNextStartedActivity() != null }
        val game = shadowOf(home).nextStartedActivity
        assertEquals(DotGameActivity::class.java.name, game.component!!.className)
        assertTrue(game.getBooleanExtra("replay", false))
        assertEquals(1, game.getIntExtra("level", 0))
    }
}
