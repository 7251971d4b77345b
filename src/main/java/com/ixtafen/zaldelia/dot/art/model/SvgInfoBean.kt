/*
 * Mutable data holder for one SVG picture: source and play paths, unlock and show timing, play
 * progress and flags.
 */
package com.ixtafen.zaldelia.dot.art.model

class SvgInfoBean {
    var unLockTime: Long = 0L
    var showAt: Long = 0L
    var isFree: Boolean = false
    var isHide: Boolean = false

    /**
     * Lateinit strings throw UninitializedPropertyAccessException when read before assignment, so
     * each must be set before use.
     */
    lateinit var srcImgPath: String
    lateinit var svgPath: String
    var playKey:String? = null
    var isEncryption: Boolean = false
    lateinit var svgKey: String
    lateinit var theme: String
    lateinit var nameLanguage: String
    var isExistsSvgFile: Boolean = false
    /**是否玩过*/
    var isPlay: Boolean = false
    var playImgPath:String? = null
    var dotCount: Int = 0
    var isVideo: Boolean = false
    var isVideoUnLocked: Boolean = false
    lateinit var fileName: String
    var gameLevel = 0
    var version = 0

}
