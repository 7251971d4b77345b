package com.ixtafen.zaldelia.dot.art.ui.activity

import android.os.Looper
import android.view.View
import com.dot.to.dot.connect.puzzle.game.R
import com.zaldelia.lib.ixtafen.config.IxtaFenConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The subscribe screen on the served Play Billing client, which finds no Play Store here. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private fun openSubscribeScreen(): SubActivity = Robolectric.buildActivity(SubActivity::class.java).setup().get()

    @Test
    fun buyingWeeklyEndsUnpaid() {
        val screen = openSubscribeScreen()
        screen.findViewById<View>(R.id.ll_free_use).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(IxtaFenConfig.IS_SUBSCRIBE.value<Boolean>())
        assertFalse(screen.isFinishing)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_free_use).visibility)
    }

    /** The purchase answer is the test's own call: the user is then subscribed and the offer is gone. */
    @Test
    fun ownedWeeklyMarksTheUserSubscribed() {
        val screen = openSubscribeScreen()
        screen.onOwnedSkus(listOf("weekly"))

        assertTrue(IxtaFenConfig.IS_SUBSCRIBE.value<Boolean>())
        assertTrue(IxtaFenConfig.IS_USE_SUB.value<Boolean>())
        assertTrue(screen.isFinishing)
        assertEquals(View.GONE, openSubscribeScreen().findViewById<View>(R.id.ll_free_use).visibility)
    }
}
