/*
 * Zip helpers. addToZip rebuilds an archive in "<destZip>.tmp" by copying any existing entries and
 * appending one file, then moves the temp file over the original. extractZip writes each entry to
 * whatever path its callback returns. Both copy through copyStream, which flushes the output and
 * closes the input.
 */
package com.zaldelia.svg.factory.convert

import android.text.TextUtils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * 将文件[srcPath]添加到压缩文件[destZip]内
 */
fun addToZip(destZip: String, srcPath: String) {
    val outputZipFile = File(destZip)
    val inputZipFile = File("$destZip.tmp")
    // The new archive is written to a temp file because the existing one is being read at the same
    // time.
    val out = ZipOutputStream(FileOutputStream(inputZipFile))
    val bos = BufferedOutputStream(out)
    try {
        if (File(destZip).exists()) {
            val zipDestFile = ZipFile(destZip)
            try {
                var zipEntry: ZipEntry
                val entries = zipDestFile.entries()
                while (entries.hasMoreElements()) {
                    zipEntry = entries.nextElement()
                    // Setting compressedSize to -1 lets ZipOutputStream recompute it when
                    // recompressing, instead of checking against the old value.
                    zipEntry.compressedSize = -1
                    out.putNextEntry(zipEntry)
                    if (!zipEntry.isDirectory) {
                        // bos wraps out, and copyStream flushes it, so the buffered bytes land in
                        // the current entry before closeEntry.
                        copyStream(zipDestFile.getInputStream(zipEntry), bos)
                    }
                    out.closeEntry()
                }
            } finally {
                zipDestFile.close()
            }
        }
        val file = File(srcPath)
        try {
            // A ZipException here is swallowed. One case is a duplicate entry name when the file
            // is already in the archive; the old entry is then kept.
            out.putNextEntry(ZipEntry(file.name))
            BufferedInputStream(FileInputStream(file)).use { copyStream(it, bos) }
        } catch (e: ZipException) {
        }
    } finally {
        bos.close()
    }
    // The original is replaced only after bos is closed, so the temp archive is complete.
    outputZipFile.delete()
    inputZipFile.renameTo(outputZipFile)
}

private fun copyStream(input: InputStream, out: OutputStream) {
    var read: Int
    // Copies one byte per read call until end of stream (-1).
    while (input.read().also { read = it } != -1) {
        out.write(read)
    }
    out.flush()
    input.close()
}

/**
 * 把zip文件中的条目解压到[getPath]返回的路径，返回空则跳过
 *
 * @param srcZipPath 压缩文件路径
 * @param getPath    输入一个压缩文件的ZipEntry名字，返回一个路径用于保存文件
 */
fun extractZip(srcZipPath: String, getPath: (String) -> String) {

    val zipFile = ZipFile(srcZipPath)
    try {

        val entries = zipFile.entries()
        while (entries.hasMoreElements()) {
            val zipEntry = entries.nextElement()

            val isDir = zipEntry.isDirectory
            val zipEntryName = zipEntry.name


            val path = getPath(zipEntryName)

            // An empty or null path skips the entry without creating a file.
            if (!TextUtils.isEmpty(path)) {

                val bis = BufferedOutputStream(FileOutputStream(File(path)))
                try {
                    val reader = zipFile.getInputStream(zipEntry)


                    copyStream(reader, bis)
                } finally {
                    bis.close()
                }
            }
        }
    } finally {
        zipFile.close()
    }
}
