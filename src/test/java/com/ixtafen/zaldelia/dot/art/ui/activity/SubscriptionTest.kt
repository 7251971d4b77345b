package com.ixtafen.zaldelia.dot.art.ui.activity

import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.adapter.BaseMusicAdapter
import com.ixtafen.zaldelia.dot.art.adapter.MusicAdapter
import com.ixtafen.zaldelia.dot.art.resource.ArtResourceProvider
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The subscribe screen on the served Play Billing client, which finds no Play Store here. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private fun openSubscribeScreen(): SubActivity = Robolectric.buildActivity(SubActivity::class.java).setup().get()

    /** The VIP badge on the third track, a subscribers' one, as the settings' music list draws it. */
    private fun lockedTrackBadge(screen: SubActivity): Drawable? {
        val adapter = MusicAdapter(screen, ArtResourceProvider.getMusicList(), object : BaseMusicAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, cardPosition: Int, bean: Any?) {}
        })
        val holder = adapter.createViewHolder(FrameLayout(screen), adapter.getItemViewType(2))
        adapter.bindViewHolder(holder, 2)
        return holder.itemView.findViewById<ImageView>(R.id.atv_angle).drawable
    }

    /** With no Play Store the client cannot connect: buying and restoring each end in the failure toast. */
    @Test
    fun buyingWeeklyEndsUnpaid() {
        val screen = openSubscribeScreen()
        screen.findViewById<View>(R.id.ll_free_use).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(screen.getString(R.string.tip_subscribe_network), ShadowToast.getTextOfLatestToast())
        assertFalse(IxtaFenConfig.IS_SUBSCRIBE.value<Boolean>())
        assertFalse(screen.isFinishing)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_free_use).visibility)

        // past the screens' 150 ms double-click guard, which reads the wall clock
        Thread.sleep(200)
        screen.findViewById<View>(R.id.atv_re_sub).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, ShadowToast.shownToastCount())
    }

    /**
     * The purchase answer is the test's own call: the user is then subscribed, the weekly campaign event reaches
     * Adjust, the music is unlocked and the offer gone.
     */
    @Test
    fun ownedWeeklyMarksTheUserSubscribed() {
        val screen = openSubscribeScreen()
        assertNotNull(lockedTrackBadge(screen))
        screen.onOwnedSkus(listOf("weekly"))

        assertTrue(IxtaFenConfig.IS_SUBSCRIBE.value<Boolean>())
        assertTrue(IxtaFenConfig.IS_USE_SUB.value<Boolean>())
        assertEquals(listOf("trackEvent isudgy"), ShadowLog.getLogsForTag("Adjust").map { it.msg })
        assertTrue(screen.isFinishing)
        assertNull(lockedTrackBadge(screen))
        assertEquals(View.GONE, openSubscribeScreen().findViewById<View>(R.id.ll_free_use).visibility)
    }
}
