package com.ixtafen.zaldelia.dot.art.dialog

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.play.TipCounter
import com.ixtafen.zaldelia.dot.art.util.DeviceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Ads are off, so a non-subscriber claims directly (on a connected network). A new player has one of each prop. */
@RunWith(RobolectricTestRunner::class)
class SignInDialogTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The permissions the manifest asks for are granted at install
        val asked = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(activity.application).grantPermissions(*asked!!)
    }

    /** What MainActivity does on resume, then a tap on the claim button of a fresh dialog. */
    private fun claim() {
        DeviceUtils.resetDailySignInIfExpired()
        val dialog = SignInDialog(activity)
        dialog.show()
        Thread.sleep(200) // BaseDialog drops a click within 150 ms of the last one
        dialog.findViewById<View>(R.id.ll_get).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun signedAt(count: Int, time: Long) {
        SPConfig.GET_SIGN_IN_COUNT.setValue(count)
        SPConfig.GET_LAST_SIGN_IN_TIME.setValue(time)
    }

    @Test
    fun firstClaimGrantsDayOneAndShowsTip() {
        claim()
        assertEquals(1, SPConfig.GET_SIGN_IN_COUNT.getValue<Int>())
        assertEquals(1 + 3, TipCounter().tip)
        assertTrue(ShadowDialog.getLatestDialog() is SignTipDialog)
    }

    /** Today's row in the list claims as the button does. */
    @Test
    fun tappingTodaysRowClaims() {
        DeviceUtils.resetDailySignInIfExpired()
        val dialog = SignInDialog(activity)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, SPConfig.GET_SIGN_IN_COUNT.getValue<Int>())
    }

    @Test
    fun claimNextDayContinuesStreak() {
        signedAt(1, System.currentTimeMillis() - 24 * 60 * 60 * 1000L)
        claim()
        assertEquals(2, SPConfig.GET_SIGN_IN_COUNT.getValue<Int>())
        assertEquals(1 + 2, TipCounter().tipDoneTen)
    }

    @Test
    fun claimAfterMissedDayRestartsStreak() {
        val twoDaysAgo = Calendar.getInstance().apply {
            add(Calendar.DATE, -2)
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        signedAt(2, twoDaysAgo.timeInMillis)
        claim()
        assertEquals(1, SPConfig.GET_SIGN_IN_COUNT.getValue<Int>())
        assertEquals(1 + 3, TipCounter().tip)
        assertEquals(1, TipCounter().tipDoneAll)
    }

    @Test
    fun secondClaimSameDayIsRefused() {
        claim()
        claim()
        assertEquals(1, SPConfig.GET_SIGN_IN_COUNT.getValue<Int>())
        assertEquals(1 + 3, TipCounter().tip)
        assertEquals(1, TipCounter().tipDoneTen)
    }
}
