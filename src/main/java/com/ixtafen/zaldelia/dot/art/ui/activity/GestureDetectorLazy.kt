/*
 * Builds a fresh GestureDetector whose single-tap handler consumes the prop armed in the
 * activity's propType. Each armed value needs the tap on its own target: a hit-tested line point
 * for 1, or the prop's button view for 2, 4 and 8. A hit resets propType to 0, updates
 * CourseConfig, hides the course hints and starts a tip or an automatic connect. Props 2, 4 and 8
 * also spend one prop, refresh its count and call showNextCourse once the move completes.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.config2.CourseConfig
import com.zaldelia.utils.ViewUtils

/**
 * Matches the () -> GestureDetector function type, so it can serve as an initializer for lazy;
 * activity state is read only when a tap arrives.
 */
class GestureDetectorLazy(private val activity: DotGameActivity) : () -> GestureDetector {
    override fun invoke() = GestureDetector(activity.mContext, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            // Value 0, any unlisted value, and a listed value whose target was missed all reach
            // the default return at the end.
            when (activity.propType) {
                1 -> {
                    // Case 1 spends no prop count; it only checks that the tap is near the point
                    // getLinePoint(0, 1) returns.
                    val point = activity.dotGameView.getLinePoint(0, 1)
                    if (activity.dotGameView.hitTest(point, e!!.x, e.y)) {
                        activity.propType = 0
                        CourseConfig.setLineCourseState(0)
                        activity.hideCourseTip()
                        activity.hideCourseGuide()
                        activity.dotGameView.autoConnect(1, 180L) {}
                        return true
                    }
                }
                // e!! throws if the framework passes a null event while a prop is armed.
                2 -> if (ViewUtils.isTouchInView(activity.findViewById<View>(R.id.rl_prop_tip), e!!.x, e.y)) {
                    activity.propType = 0
                    activity.propManager.useTipProp(1)
                    activity.refreshTipPropCount()
                    activity.hideCourseTip()
                    activity.mLaCourseCenter.int_()
                    activity.mLaCourseCenter.visibility = View.GONE
                    CourseConfig.setTipCourseState(-1)
                    activity.dotGameView.showTip(180L) { activity.showNextCourse() }
                    return true
                }
                4 -> if (ViewUtils.isTouchInView(activity.findViewById<View>(R.id.rl_prop_ten), e!!.x, e.y)) {
                    activity.propType = 0
                    activity.propManager.useTenProp(1)
                    activity.refreshTenPropCount()
                    activity.hideCourseTip()
                    activity.hideCourseGuide()
                    activity.mLaCourseCenter.int_()
                    activity.mLaCourseCenter.visibility = View.GONE
                    CourseConfig.setTenCourseState(-1)
                    activity.dotGameView.autoConnect(10, 180L) { activity.showNextCourse() }
                    return true
                }
                8 -> if (ViewUtils.isTouchInView(activity.findViewById<View>(R.id.rl_prop_all), e!!.x, e.y)) {
                    activity.propType = 0
                    CourseConfig.setAllCourseState(-1)
                    activity.propManager.useAllProp(1)
                    activity.refreshAllPropCount()
                    activity.hideCourseTip()
                    activity.hideCourseGuide()
                    activity.mLaCourseCenter.int_()
                    activity.mLaCourseCenter.visibility = View.GONE
                    activity.allPropHelper.setEnabled(true)
                    // A repeatCount of -1 loops the animation without end, and the isAnimating
                    // check keeps an already running animation from being restarted.
                    activity.mLaAll.repeatCount = -1
                    if (!activity.mLaAll.isAnimating) {
                        activity.mLaAll.playAnimation()
                    }
                    activity.isUsingAllProp = true
                    activity.dotGameView.autoConnect(10000, 180L) { activity.showNextCourse() }
                    return true
                }
            }
            // SimpleOnGestureListener returns false here, so unmatched taps are not consumed.
            return super.onSingleTapUp(e)
        }
    })
}
