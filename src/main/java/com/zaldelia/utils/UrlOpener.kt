package com.zaldelia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentManager

object UrlOpener {

    /**
     * Mở URL trong app YouTube (nếu cài), fallback sang trình duyệt.
     */
    fun openInYouTube(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                // Pinning the YouTube activity makes startActivity throw when that app or activity
                // is absent, and the catch then falls back to the browser.
                setClassName("com.google.android.youtube", "com.google.android.youtube.UrlActivity")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            openInBrowser(context, url)
        }
    }

    /**
     * Mở URL trong Facebook app (nếu cài), fallback sang trình duyệt.
     */
    fun openInFacebook(context: Context, url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage("com.facebook.katana")
                // NEW_TASK lets this start from a non-Activity context such as the application
                // context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            openInBrowser(context, url)
        }
    }

    /**
     * Mở URL trong trình duyệt.
     */
    fun openInBrowser(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            // Any failure, including no app that can handle the URL, is swallowed, so this method
            // never throws.
            context.startActivity(intent)
        } catch (e: Exception) {
            // Không có app nào mở được URL
        }
    }

    /**
     * Xoá tất cả fragment khỏi manager.
     */
    fun removeFragments(manager: FragmentManager) {
        // An empty manager begins no transaction at all.
        if (manager.fragments.size > 0) {
            val transaction = manager.beginTransaction()
            for (fragment in manager.fragments) {
                transaction.remove(fragment)
            }
            transaction.commit()
        }
    }
}
