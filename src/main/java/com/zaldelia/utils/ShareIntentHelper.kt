/*
 * Shares a file, text or both through an ACTION_SEND intent, either through a system chooser or
 * limited to one installed app. shareToPackage first checks that a named package is installed. It
 * then sets the MIME type from the file extension or the text, attaches the file as a FileProvider
 * content URI with read and write grants, and launches. It returns true when an activity was
 * started. It returns false when the package is missing, no activity matches, or any exception is
 * thrown.
 */
package com.zaldelia.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils

import androidx.core.content.FileProvider

import java.io.File
import java.util.Locale

object ShareIntentHelper {
    private const val FACEBOOK_PACKAGE = "com.facebook.katana"
    private const val TWITTER_PACKAGE = "com.twitter.android"
    private var selectedPackage = ""

    val instagramPackage = "com.instagram.android"

    /**
     * A NameNotFoundException from the lookup leaves the result false, meaning not installed.
     */
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        var appInstalled = false
        try {
            val app = context.packageManager.getApplicationInfo(packageName, 0)
            if (app != null) {
                appInstalled = true
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return appInstalled
    }

    @SuppressLint("DefaultLocale")
    fun shareToPackage(context: Context, fileProvider: String, pkg: String, title: String, path: String?, text: String?): Boolean {
        // An empty pkg skips the install check and shares to any app through the chooser.
        if (!TextUtils.isEmpty(pkg) && !isAppInstalled(context, pkg)) {
            return false
        }
        try {
            val forceChooser = true
            val intent = Intent(Intent.ACTION_SEND)
            if (!TextUtils.isEmpty(path)) {
                if (path!!.endsWith(".jpg", ignoreCase = true) || path.endsWith(".png", ignoreCase = true)
                    || path.endsWith(".jpeg", ignoreCase = true)
                    || path.endsWith(".webp", ignoreCase = true)
                ) {
                    intent.type = "image/*"
                } else if (path.endsWith(".mp4", ignoreCase = true)) {
                    intent.type = "video/mp4"
                }
            } else if (!TextUtils.isEmpty(text)) {
                intent.type = "text/plain"
            }
            if (!TextUtils.isEmpty(path)) {
                // getUriForFile throws when fileProvider does not name a provider covering this
                // path; the catch then turns that into false.
                val outputFileUri = FileProvider.getUriForFile(context, fileProvider,
                    File(path!!))

                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                intent.putExtra(Intent.EXTRA_STREAM, outputFileUri)
            }
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text)
            }
            if (TextUtils.isEmpty(pkg)) {
                context.startActivity(Intent.createChooser(intent, title))
                // forceChooser is always true here.
                return forceChooser
            } else {
                val resInfo = context.packageManager.queryIntentActivities(intent, 0)
                if (!resInfo.isEmpty()) {
                    for (info in resInfo) {
                        // A match is a substring of the lowercased package or activity name, so an
                        // uppercase pkg never matches. The first hit wins, and the chooser is
                        // still shown, restricted to that package.
                        if (info.activityInfo.packageName.lowercase(Locale.getDefault()).contains(pkg) || info.activityInfo.name.lowercase(
                                Locale.getDefault()
                            ).contains(pkg)
                        ) {
                            intent.setPackage(info.activityInfo.packageName)
                            context.startActivity(Intent.createChooser(intent, title))
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Reached when no resolved activity matches pkg or an exception was swallowed.
        return false
    }

    fun getSelectedPackage(): String {
        return selectedPackage
    }
}
