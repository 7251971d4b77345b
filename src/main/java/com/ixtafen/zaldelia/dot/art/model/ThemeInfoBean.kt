/*
 * Mutable data holder for one theme: its image, colors, counts and the list of SvgInfoBean
 * pictures it contains.
 */
package com.ixtafen.zaldelia.dot.art.model

class ThemeInfoBean {
    var unLockTime: Long = 0L
    var isHide: Boolean = false
    var showAt: Long = 0L
    var isExistImg: Boolean = false
    lateinit var imgPath: String
    var playCount: Int = 0
    var svgCount: Int = 0
    lateinit var theme: String
    lateinit var bgColor: String
    lateinit var btColor: String
    lateinit var Language: String
    lateinit var list: List<SvgInfoBean>
}
