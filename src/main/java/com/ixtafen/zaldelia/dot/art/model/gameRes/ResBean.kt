/*
 * Mutable record of one game resource: text fields start null, counts, version and both Long
 * timestamps start at zero, and both flags start false.
 */
package com.ixtafen.zaldelia.dot.art.model.gameRes

class ResBean {
    var code: String? = null
    var theme: String? = null
    var name: String? = null
    var img: String? = null
    var dotCount = 0
    var dotLevel = 0
    var version = 0
    var createdAt: Long = 0
    var updateAt: Long = 0
    var nameLanguage: String? = null
    var isFree = false
    var isCanVideo = false

}
