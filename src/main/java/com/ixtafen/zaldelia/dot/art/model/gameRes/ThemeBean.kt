/*
 * Mutable theme record; text fields start null and both timestamps start at zero.
 */
package com.ixtafen.zaldelia.dot.art.model.gameRes

class ThemeBean {
    var name: String? = null
    var nameLanguage: String? = null
    var img: String? = null
    var createdAt: Long = 0
    var updatedAt: Long = 0

}
