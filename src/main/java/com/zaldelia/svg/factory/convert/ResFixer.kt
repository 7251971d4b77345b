/*
 * Drops csv color rows whose area in the color image is mostly near-white, then packs the resource
 * files into a zip, and can extract them back under fixed names. fixAndPack needs
 * "<resName>-color.webp" to exist and calls filterColorCsv. That function decodes the color and
 * index webp images and matches their pixels by position. For each csv color it counts the
 * color-image colors found under that color's pixels in the index image. It then rewrites the csv
 * without the chosen colors. Only when a row was removed are the color image, index image, csv and
 * svg appended to the zip. extractResources maps zip entries to file names by suffix.
 */
@file:JvmName("ResFixer")

package com.zaldelia.svg.factory.convert

import android.graphics.BitmapFactory
import android.graphics.Color

import com.zaldelia.utils.DebugLog

import java.io.File

/**
 * 过滤csv后把资源文件打包进[outZipPath]
 */
fun fixAndPack(resName: String, resPathDirPath: String, outZipPath: String): Boolean {

    // Without the color image no filtering is attempted: the name is logged under "no-fix" and the
    // result is false.
    val colorFile = File(resPathDirPath, "$resName-color.webp")
    if (colorFile.exists()) {

        val indexFile = File(resPathDirPath, "$resName.webp")

        val csvFile = File(resPathDirPath, "$resName.csv")

        val svgFile = File(resPathDirPath, "$resName.svg")

        // The four files go into the zip only when filterColorCsv removed at least one row. Each
        // addToZip call rebuilds the whole archive.
        if (filterColorCsv(
                resName,
                colorFile.path,
                indexFile.path,
                csvFile.path
            )
        ) {
            addToZip(outZipPath, colorFile.path)
            addToZip(outZipPath, indexFile.path)
            addToZip(outZipPath, csvFile.path)
            addToZip(outZipPath, svgFile.path)
            return true
        }
    } else {
        DebugLog.log("no-fix", resName)
    }
    return false

}

/**
 * 从zip中解压资源文件到[dstDirPath]，已存在的文件不覆盖
 */
fun extractResources(resName: String, srcZipPath: String, dstDirPath: String) {

    extractZip(srcZipPath) { zipEntryName ->

        if (zipEntryName.endsWith("-color.webp", true)) {
            val file = "$dstDirPath${File.separator}$resName-color.webp"
            return@extractZip if (!File(file).exists()) file else ""
        }
        if (zipEntryName.endsWith(".svg", true)) {
            val file = "$dstDirPath${File.separator}$resName.svg"
            return@extractZip if (!File(file).exists()) file else ""
        }

        if (zipEntryName.endsWith(".csv", true)) {
            val file = "$dstDirPath${File.separator}$resName.csv"
            return@extractZip if (!File(file).exists()) file else ""
        }

        if (zipEntryName.endsWith(".webp", true)) {
            val file = "$dstDirPath${File.separator}$resName.webp"
            return@extractZip if (!File(file).exists()) file else ""
        }

        ""
    }

}

/**
 * 过滤csv文件的干扰颜色
 */
private fun filterColorCsv(
    title: String,
    topSymbolsImagePath: String,
    webpBitmapPath: String,
    csvFilePath: String
): Boolean {

    val colorBitmap = BitmapFactory.decodeFile(topSymbolsImagePath)
    val indexBitmap = BitmapFactory.decodeFile(webpBitmapPath)
    // If either image fails to decode, the one that did decode is recycled and the result is
    // false.
    if (colorBitmap == null || indexBitmap == null) {
        DebugLog.log("fixCsvFile", title)
        colorBitmap?.recycle()
        indexBitmap?.recycle()
        return false
    }
    // Total pixel count, used as the denominator for each csv color's share of the image.
    val outputPixs = colorBitmap.width * (colorBitmap.height)

    // Pixels are paired by array offset, so both images must have the same size.
    if (indexBitmap.width != colorBitmap.width ||
        indexBitmap.height != colorBitmap.height
    ) {
        DebugLog.log("fixCsvFile", title)
        indexBitmap.recycle()
        colorBitmap.recycle()
        return false
    }

    // 每种颜色对应的个数统计
    val mapIndex = HashMap<Int, Int>()

    // Maps each csv color key to a histogram of the color-image colors found under its index
    // pixels.
    val mapColor = HashMap<Int, HashMap<Int, ColorCount>>()

    val mapLine = HashMap<Int, List<String>>()

    val csvLines = File(csvFilePath).readLines()
    csvLines.subList(1, csvLines.size).forEach {
        val csvParams = it.split(",")
        val colorCsvI =
            Color.parseColor(ColorUtils.toHexString(csvParams[0].plus("00").toInt(16), false))
        mapLine[colorCsvI] = csvParams
        mapIndex[colorCsvI] = 0
        mapColor[colorCsvI] = HashMap()
    }

    val colorsTop = IntArray(colorBitmap.width * colorBitmap.height)
    val colorsCsv = IntArray(colorBitmap.width * colorBitmap.height)

    // colorsTop receives the index image pixels and colorsCsv the color image pixels, both
    // row-major with the image width as stride.
    indexBitmap.getPixels(
        colorsTop,
        0,
        colorBitmap.width,
        0,
        0,
        colorBitmap.width,
        colorBitmap.height
    )
    colorBitmap.getPixels(
        colorsCsv,
        0,
        colorBitmap.width,
        0,
        0,
        colorBitmap.width,
        colorBitmap.height
    )

    // 开始统计对应颜色像素个数以及构造每种颜色的各种颜色统计个数对象
    var pixIndex = 0
    colorsTop.forEach {
        // pixIndex is incremented before use, so pixIndex - 1 is the current pixel's offset. Index
        // pixels that do not exactly equal a csv key are ignored.
        pixIndex++
        if (mapIndex.containsKey(it)) {
            mapIndex[it] = mapIndex[it]!! + 1

            val trulyColor = colorsCsv[pixIndex - 1]
            val trulyMap = mapColor[it]!!
            if (trulyMap.containsKey(trulyColor)) {
                trulyMap[trulyColor]!!.count++
            } else {
                val colorCount = ColorCount(trulyColor, 1)
                trulyMap[trulyColor] = colorCount
            }
        }
    }

    val filterColors = HashMap<Int, Int>()

    // 找出需要过滤的颜色
    mapIndex.entries.forEach { mutableEntry ->

        val currCount = mutableEntry.value
        val trulyMap = mapColor[mutableEntry.key]!!
        var brightRatioSum = 0f
        val ints = FloatArray(3)
        // 每种颜色占比 以及 亮度的占比统计
        trulyMap.values.forEach { color ->
            color.ratio = 1f * color.count / currCount
            Color.colorToHSV(color.color, ints)
            // 这里判断是否是亮度突出的颜色
            if (ints[2] > 0.95f && ints[1] < 0.05f) {
                brightRatioSum += color.ratio
            }
        }
        val percent = 1f * currCount / outputPixs
        // 大面积的颜色过滤亮点
        if (percent > 0.1f) {
            if (brightRatioSum > 0.9f) {
                filterColors[mutableEntry.key] = mutableEntry.key
            }
        } else {
            // 少一点的颜色，减少亮点过滤的占比
            if (brightRatioSum > 0.1f &&
                brightRatioSum > (1 - (0.1f - percent) * 5)
            ) {
                filterColors[mutableEntry.key] = mutableEntry.key
            }
        }
    }

    val needFix = filterColors.isNotEmpty()
    if (needFix) {
        DebugLog.log("removeKey", title, filterColors.size)
        val lines = mutableListOf<String>()
        lines.add(csvLines[0])
        // 重写csv文件 把需要过滤的颜色去掉
        mapLine.entries.forEach {
            if (!filterColors.containsKey(it.key)) {
                val colorCes = it.value
                lines.add(colorCes.joinToString(","))
            }
        }
        File(csvFilePath).writeText(lines.joinToString("\n"))
    }

    // Reached on the success and no-change paths, so both bitmaps are recycled before returning.
    indexBitmap.recycle()
    colorBitmap.recycle()

    return needFix

}
