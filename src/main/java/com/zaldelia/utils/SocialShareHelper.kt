/*
 * Shares a file, text or both through an ACTION_SEND chooser, optionally steered to one app by a
 * package string. shareToApp first checks that the target app is installed and picks a MIME type
 * from the file extension. It then wraps the file in a FileProvider content URI. With no package
 * it opens a general chooser; otherwise it searches the resolved activities for a match and
 * restricts the intent to that app. Both launches go through startActivityLogged, and the result
 * is true only if a chooser was started without an exception.
 */
package com.zaldelia.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils

import androidx.core.content.FileProvider

import com.safedk.android.utils.Logger

import java.io.File
import java.util.Locale

object SocialShareHelper {
    /**
     * Other apps
     */
    private val emptyPackage: String = ""

    /**
     * Facebook
     */
    private val facebookPackage: String = "com.facebook.katana"

    /**
     * Instagram
     */
    private val instagramPackage: String = "com.instagram.android"

    /**
     * Twitter
     */
    private val twitterPackage: String = "com.twitter.android"

    /**
     * Tiktok
     */
    private val tiktokPackage: String = "com.zhiliaoapp.musically"

    fun getInstagramPackage(): String {
        return instagramPackage
    }

    fun getEmptyPackage(): String {
        return emptyPackage
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, and that exception
     * is the not-installed signal.
     */
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        try {
            context.packageManager.getApplicationInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    @SuppressLint("DefaultLocale")
    fun shareToApp(
        context: Context,
        authority: String,
        packageName: String,
        title: String,
        filePath: String?,
        text: String?
    ): Boolean {
        var flag = false
        val isEmptyFlag = TextUtils.isEmpty(packageName)
        // Short-circuits so an empty name is never looked up; a named app that is not installed
        // returns false before any intent is built.
        val isAppInstalled = !isEmptyFlag && isAppInstalled(context, packageName)

        if (isEmptyFlag || isAppInstalled) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                if (!TextUtils.isEmpty(filePath)) {
                    if (filePath!!.endsWith(".jpg", true) ||
                        filePath.endsWith(".png", true) ||
                        filePath.endsWith(".jpeg", true) ||
                        filePath.endsWith(".webp", true)
                    ) {
                        intent.type = "image/*"
                    } else if (filePath.endsWith(".mp4", true)) {
                        intent.type = "video/mp4"
                    }
                } else if (!TextUtils.isEmpty(text)) {
                    intent.type = "text/plain"
                }

                if (!TextUtils.isEmpty(filePath)) {
                    // getUriForFile needs the authority of a FileProvider whose paths cover this
                    // file; otherwise it throws, and the catch returns false.
                    val uri = FileProvider.getUriForFile(context, authority, File(filePath!!))
                    // The read grant lets the receiving app open the content URI; NEW_TASK allows
                    // the start from a context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                }
                if (!TextUtils.isEmpty(text)) intent.putExtra(Intent.EXTRA_TEXT, text)

                if (!TextUtils.isEmpty(packageName)) {
                    val resInfo = context.packageManager.queryIntentActivities(intent, 0)
                    if (!resInfo.isEmpty()) {
                        for (resolveInfo in resInfo) {
                            // The match is a substring test on the lowercased package name or
                            // activity class name. The argument itself is not lowercased. Only the
                            // first matching activity is launched; if none matches, flag stays
                            // false and nothing starts.
                            flag =
                                (resolveInfo.activityInfo.packageName.lowercase(Locale.getDefault())
                                    .contains(packageName)
                                        || (resolveInfo.activityInfo.name.lowercase(Locale.getDefault())
                                    .contains(packageName)))
                            if (flag) {
                                intent.setPackage(resolveInfo.activityInfo.packageName)
                                startActivityLogged(
                                    context,
                                    Intent.createChooser(intent, title)
                                )
                                break
                            }
                        }
                    }
                } else {
                    startActivityLogged(
                        context,
                        Intent.createChooser(intent, title)
                    )
                    flag = true
                }
            } catch (e: Exception) {
                flag = false
            }
        }
        return flag
    }

    // Logs the call through SafeDK, then starts the activity if there is an intent
    @JvmStatic
    fun startActivityLogged(context: Context, intent: Intent?) {
        // The log line is written even when intent is null and nothing starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }
}
