/*
 * Open, mutable base record: name starts null, the three flags start false and showTime starts at
 * zero.
 */
package com.ixtafen.zaldelia.dot.art.model.config

open class ConfigResInfoBean {
    var name: String? = null
    var isHide = false
    var isFree = false
    var showTime = 0L
    var isVideo = false
}
