/*
 * Shows a splash animation while an AsyncExportTask seeds the local theme and SVG tables from a
 * bundled asset config, then opens MainActivity. The splash path and the seeding task each report
 * completion through startMainIfReady, on success or on error. Only the second report launches
 * MainActivity and finishes this activity. Seeding copies each config entry that has no stored SVG
 * row into app storage and builds rows for it. It adjusts the owning theme's count, writes
 * everything in one batch and then records the total row count.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.config.CourseConfig
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.database.SvgInfoDao
import com.ixtafen.zaldelia.dot.art.database.ThemeInfoDao
import com.ixtafen.zaldelia.dot.art.model.SvgInfoBean
import com.ixtafen.zaldelia.dot.art.model.ThemeInfoBean
import com.ixtafen.zaldelia.dot.art.model.gameRes.ResBean
import com.ixtafen.zaldelia.dot.art.model.gameRes.ResConfigBean
import com.ixtafen.zaldelia.dot.art.model.gameRes.ThemeBean
import com.ixtafen.zaldelia.dot.art.play.MainFragmentPrefs
import com.ixtafen.zaldelia.dot.art.ui.activity.base.BaseDefaultActivity
import com.ixtafen.zaldelia.dot.art.util.FilePaths
import com.ixtafen.zaldelia.dot.art.util.SoundPlayer
import com.zaldelia.utils.DebugLog
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.AsyncExportTask
import com.zaldelia.utils.SystemUiHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.safedk.android.utils.Logger
import io.reactivex.ObservableEmitter
import java.util.concurrent.atomic.AtomicInteger

class LauncherActivity : BaseDefaultActivity() {

  private var splashAnimation: AnimationDrawable? = null
  /**
   * Starts at 2, one for the splash path and one for the seeding task.
   */
  private val pendingCount = AtomicInteger(2)
  private val logoImageViewHolder: AppCompatImageView by lazy {
    findViewById(R.id.iv_anim)
  }

  override fun getTransitionAnimIds(): IntArray {
    return intArrayOf(R.anim.alpha_enter_anim, R.anim.alpha_exit_anim)
  }

  override fun playBackgroundMusic() {
    // TextUtils.isEmpty covers both null and "", so either value plays the bundled default track.
    val path = SPConfig.GET_MUSIC_PATH.getValue<String>()
    if (TextUtils.isEmpty(path)) {
      SoundPlayer.playSound("adorn/music/music_2.mp3", true)
    } else {
      SoundPlayer.playSound(path, true)
    }
  }

  override fun onCreateContent(savedInstanceState: Bundle?) {
    // Content setup only starts the seeding task; the splash side runs through
    // loadSplashAnimation.
    startIndexActivity()
  }

  override fun loadSplashAnimation() {
    object : AsyncExportTask<AnimationDrawable>() {
      override fun subscribe(emitter: ObservableEmitter<AnimationDrawable>?) {
        super.subscribe(emitter)
        // Loading the frame animation can run out of memory, so OutOfMemoryError and other
        // exceptions are both reported through onError, and the static logo fallback runs.
        val animationDrawable = try {
          (ContextCompat.getDrawable(mContext, R.drawable.star_up) as AnimationDrawable?)
        } catch (e: OutOfMemoryError) {
          emitter!!.onError(e)
          return
        } catch (e: Exception) {
          emitter!!.onError(e)
          return
        }
        // getDrawable may return null, and that is also reported as an error. A drawable of
        // another type fails the cast with ClassCastException, which the catch above handles.
        if (animationDrawable != null) {
          emitter!!.onNext(animationDrawable)
        } else {
          emitter!!.onError(Throwable("AnimationDrawable is null!!"))
        }
        emitter.onComplete()
      }

      override fun onNext(t: AnimationDrawable?) {
        super.onNext(t)
        logoImageViewHolder.setImageDrawable(t)
        splashAnimation = t
        splashAnimation?.start()
        // The animation plays for 2000 ms before this path counts itself done.
        logoImageViewHolder.postDelayed({ startMainIfReady() }, 2000)
      }

      override fun onError(e: Throwable?) {
        super.onError(e)
        // On failure a static logo is shown and the path counts down at once, without the 2-second
        // wait.
        logoImageViewHolder.setImageResource(R.drawable.img_logo_2)
        startMainIfReady()
      }
    }
  }

  private fun startIndexActivity() {
    object : AsyncExportTask<Boolean>() {
      override fun subscribe(emitter: ObservableEmitter<Boolean>?) {
        super.subscribe(emitter)
        // The policy check runs before seeding, so its findAllVisible sees the themes as they were
        // before the bundled ones are added.
        updatePolicyFlags()
        loadLocalResources(mContext.applicationContext)
        emitter!!.onComplete()
      }

      override fun onError(e: Throwable?) {
        super.onError(e)
        // Errors still count down, so a failed seed does not block the launch.
        startMainIfReady()
        DebugLog.log("startIndexActivity onError", e?.message)
      }

      override fun onComplete() {
        super.onComplete()
        startMainIfReady()
      }
    }
  }

  override fun getLayoutId(): Int {
    SystemUiHelper.setStatusBarStyle(window, 0, false)
    return R.layout.activity_launcher
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops the animation and clears the image so that the frames are no longer referenced after
    // destroy.
    splashAnimation?.stop()
    splashAnimation = null
    logoImageViewHolder.setImageDrawable(null)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // A view top within the upper tenth of the decor height is stored as the status bar height.
    // For example, on a 1920 px window, 72 px is stored and 200 px is ignored.
    if (hasFocus && window.decorView.height > 0) {
      val view = findViewById<View>(R.id.view)
      val location = IntArray(2)
      view.getLocationInWindow(location)
      if (location[1] < window.decorView.height / 10) {
        SystemUiHelper.updateStatusBarHeight(location[1])
      }
    }
  }

  override fun onBackPressed() {
    // Back is ignored while launching.
  }

  companion object {
    // Logs the call before starting the activity; a null intent starts nothing.
    @JvmStatic
    fun startActivityWithLog(activity: Activity, intent: Intent?) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
      if (intent == null) {
        return
      }
      activity.startActivity(intent)
    }
  }

  private fun startMainIfReady() {
    // Only the call that takes the counter from 1 to 0 launches MainActivity; the first call
    // leaves 1 and does nothing.
    if (pendingCount.decrementAndGet() == 0) {
      startActivityWithLog(this, Intent(this, MainActivity::class.java))
      finish()
    }
  }

  private fun loadLocalResources(context: Context) {
    val infoBeans = ThemeInfoDao.getInstance().findAllVisible()
    // A value of 1 is resolved on this pass: 2 if visible themes already exist, otherwise 4. Other
    // values stay as they are, and the same rule applies to the main fragment setting below.
    if (CourseConfig.courseUseWho == 1) {
      CourseConfig.courseUseWho = if (infoBeans.isNotEmpty()) 2 else 4
    }

    if (MainFragmentPrefs.getMainFragmentUseWho() == 1) {
      MainFragmentPrefs.setMainFragmentUseWho(if (infoBeans.isNotEmpty()) 2 else 4)
    }

    // Only courseUseWho 2 selects local_res.config; any other value, such as 4, selects
    // local_res_2.config.
    val localResFile = if (CourseConfig.courseUseWho == 2) "game_data/local_res.config" else "game_data/local_res_2.config"
    val configStr = FileUtils.readAssetAsString(context, localResFile, "UTF-8")

    // An empty asset leaves the database and the level count untouched.
    if (TextUtils.isEmpty(configStr)) {
      return
    }
    val localeConfig = Gson().fromJson<ResConfigBean>(configStr, object : TypeToken<ResConfigBean>() {}.type)

    val localThemeMap = HashMap<String, ThemeInfoBean>()
    for (themeInfoBean in infoBeans) {
      localThemeMap[themeInfoBean.theme] = themeInfoBean
    }

    val svgInfoBeans = SvgInfoDao.getInstance().findAll()
    val localSvgMap = HashMap<String, SvgInfoBean>()
    for (svgInfoBean in svgInfoBeans) {
      localSvgMap[svgInfoBean.svgKey] = svgInfoBean
    }

    val configThemeMap = HashMap<String, ThemeBean>()
    for (themeBean in localeConfig.theme) {
      // A config theme's name must be non-null, because !! throws otherwise; duplicate names keep
      // the last entry.
      configThemeMap[themeBean.name!!] = themeBean
    }

    val saveSvgInfos = ArrayList<SvgInfoBean>()
    for (resBean in localeConfig.extras) {
      // Entries whose code already has a stored row are skipped, so later launches do not copy or
      // insert them again.
      if (localSvgMap.containsKey(resBean.code)) {
        continue
      }

      // Copies the bundled dot file to the game resource path; the new row's svgPath points at
      // this copy.
      val sourceDotListFile = FilePaths.gameDataPath("res/${resBean.name}")
      val targetDotListFile = FilePaths.getGameResDataPath(mContext, resBean.name)
      FileUtils.copyFile(mContext, sourceDotListFile, targetDotListFile, false, true)

      val svgInfoBean = createSvgInfo(resBean, targetDotListFile)
      saveSvgInfos.add(svgInfoBean)

      // Each new entry adds 1 to its theme's svgCount. An unseen theme is built from the config
      // theme of the same name, which must exist, starts at 1 and is added to the map and to
      // infoBeans. For example, three new entries of an unseen theme end with svgCount 3.
      if (localThemeMap.containsKey(resBean.theme)) {
        val localTheme = localThemeMap[resBean.theme]!!
        localTheme.svgCount = localTheme.svgCount + 1
      } else {
        val serverThemeBean = configThemeMap[resBean.theme!!]!!
        val localThemeInfoBean = createThemeInfo(serverThemeBean)
        localThemeInfoBean.svgCount = 1
        localThemeMap[resBean.theme!!] = localThemeInfoBean
        infoBeans.add(localThemeInfoBean)
      }
    }

    // saveAll receives every theme, old and new, because existing themes' counts may have changed.
    if (saveSvgInfos.isNotEmpty()) {
      SvgInfoDao.getInstance().insertAll(saveSvgInfos)
      ThemeInfoDao.getInstance().saveAll(infoBeans)
    }

    // Records the total stored row count after seeding; for example, 40 existing plus 5 new gives
    // 45. An empty table leaves the value unchanged.
    val countBeans = SvgInfoDao.getInstance().findAll()
    if (countBeans.isNotEmpty()) {
      SPConfig.GET_DOT_COUNT_LEVEL.setValue(countBeans.size)
    }
  }

  /**
   * name, nameLanguage and img must be non-null. The image is marked present, colours start empty,
   * and the caller sets svgCount.
   */
  private fun createThemeInfo(themeBeanFromConfig: ThemeBean): ThemeInfoBean {
    val themeInfoBean = ThemeInfoBean()
    themeInfoBean.theme = themeBeanFromConfig.name!!
    themeInfoBean.Language = themeBeanFromConfig.nameLanguage!!
    themeInfoBean.imgPath = themeBeanFromConfig.img!!

    themeInfoBean.isExistImg = true
    themeInfoBean.bgColor = ""
    themeInfoBean.btColor = ""
    return themeInfoBean
  }

  /**
   * code, theme and nameLanguage must be non-null. The row is marked as having its file, video
   * unlock starts false, and the image, file name and play key fields start empty.
   */
  private fun createSvgInfo(resBeanFromConfig: ResBean, targetPath: String): SvgInfoBean {
    val svgInfoBean = SvgInfoBean()
    svgInfoBean.svgKey = resBeanFromConfig.code!!
    svgInfoBean.version = resBeanFromConfig.version
    svgInfoBean.theme = resBeanFromConfig.theme!!
    svgInfoBean.showAt = resBeanFromConfig.createdAt
    svgInfoBean.isFree = resBeanFromConfig.isFree
    svgInfoBean.isVideo = resBeanFromConfig.isCanVideo
    svgInfoBean.isVideoUnLocked = false
    svgInfoBean.isExistsSvgFile = true
    svgInfoBean.nameLanguage = resBeanFromConfig.nameLanguage!!
    svgInfoBean.gameLevel = resBeanFromConfig.dotLevel
    svgInfoBean.dotCount = resBeanFromConfig.dotCount
    svgInfoBean.playImgPath = ""
    svgInfoBean.srcImgPath = ""
    svgInfoBean.svgPath = targetPath
    svgInfoBean.fileName = ""
    svgInfoBean.playKey = ""
    return svgInfoBean
  }

  private fun updatePolicyFlags() {
    // Runs once, because the check flag is cleared here. IS_SHOW_POLICY becomes true when no
    // visible theme exists at that moment.
    if (SPConfig.IS_CHECK_SHOW_POLICY.getValue<Boolean>()) {
      SPConfig.IS_CHECK_SHOW_POLICY.setValue(false)
      val infoBeans = ThemeInfoDao.getInstance().findAllVisible()
      SPConfig.IS_SHOW_POLICY.setValue(infoBeans.isEmpty())
    }
  }

}
