/*
 * Publishes an image or video file that already exists on disk to the shared media collections
 * through the MediaStore content resolver. Each save builds ContentValues and inserts a row into
 * the collection for the running release. On Q and later it then copies the file's bytes into that
 * row, and deletes the row if the copy throws. Video sends a scanner broadcast with the content
 * URI on success, or with the file URI after an exception; images broadcast the file URI after
 * every attempt. Exceptions are printed, not rethrown, so callers get no result.
 */
package com.zaldelia.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File

object MediaSaver {
    /**
     * On Q and above the entry goes to the Pictures folder (RELATIVE_PATH) and the file's bytes are
     * copied into it after the insert; on older releases the path goes into the DATA column.
     * The MIME type is always PNG, whatever the file's extension.
     */
    private fun buildImageValues(ctx: Context, outFile: File): ContentValues {
        val appName = AppInfoUtils2.getAppName(ctx)
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, appName + " image")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        } else {
            values.put(MediaStore.Images.Media.DATA, outFile.path)
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // 保存的描述
        values.put(MediaStore.Images.Media.DESCRIPTION, appName + " Gaming image.")
        return values
    }

    private fun buildVideoValues(ctx: Context, file: File, timestamp: Long): ContentValues {
        val appName = AppInfoUtils2.getAppName(ctx)
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, appName + " Video")
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DESCRIPTION, appName + " Gaming Video.")
        // All three date columns receive the single timestamp the caller captured, so they match
        // exactly.
        values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp)
        values.put(MediaStore.Video.Media.DATE_MODIFIED, timestamp)
        values.put(MediaStore.Video.Media.DATE_ADDED, timestamp)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
        } else {
            values.put(MediaStore.Video.Media.DATA, file.path)
        }
        // The size is read from the source file when the values are built; a missing file yields
        // 0.
        values.put(MediaStore.Video.Media.SIZE, file.length())
        return values
    }

    /**
     * Q and later address the primary external volume by name; older releases use the legacy
     * external URI constant.
     */
    private fun getImageCollectionUri(): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    private fun getVideoCollectionUri(): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    private fun copyInto(ctx: Context, file: File, uri: Uri) {
        // If the resolver returns no stream, nothing is copied and no error is raised; use closes
        // both streams even when copyTo throws.
        ctx.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    /**
     * Removes the half-filled row before rethrowing, so a failed copy leaves no empty entry; the
     * rethrown exception reaches the caller's catch.
     */
    private fun copyIntoOrDelete(ctx: Context, file: File, uri: Uri) {
        try {
            copyInto(ctx, file, uri)
        } catch (e: Exception) {
            ctx.contentResolver.delete(uri, null, null)
            throw e
        }
    }

    fun saveVideoToGallery(ctx: Context, outPath: String) {
        val file = File(outPath)
        try {
            val resolver = ctx.contentResolver
            val nowMs = System.currentTimeMillis()
            val values = buildVideoValues(ctx, file, nowMs)
            val collection = getVideoCollectionUri()
            val uri = resolver.insert(collection, values)
            if (uri != null) {
                // Before Q the DATA column already points at the file, so only Q and later need
                // the bytes copied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) copyIntoOrDelete(ctx, file, uri)
                resolver.update(uri, values, null, null)
                ctx.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Fallback after any failure, including a copy whose row was deleted: asks the scanner
            // to index the file at its original path.
            ctx.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(outPath))))
        }
    }

    fun saveImageToGallery(ctx: Context, outPath: String) {
        val file = File(outPath)
        try {
            // SDK 20 and above take the ContentValues path; 19 and below use insertImage, which
            // reads the file by absolute path and takes its name as the title.
            if (Build.VERSION.SDK_INT > 19) {
                val values = buildImageValues(ctx, file)
                val collection = getImageCollectionUri()
                val uri = ctx.contentResolver.insert(collection, values)
                if (uri != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) copyIntoOrDelete(ctx, file, uri)
                    ctx.contentResolver.update(uri, values, null, null)
                }
                ctx.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            } else {
                MediaStore.Images.Media.insertImage(
                    ctx.contentResolver,
                    file.absolutePath, file.name, null
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Runs after either branch and after a caught exception, so the file path is offered to
        // the media scanner each time.
        ctx.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(outPath))))
    }
}
