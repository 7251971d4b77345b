/*
 * Holds a version and a list of MusicBean entries; both stay null until assigned.
 */
package com.ixtafen.zaldelia.dot.art.model.config

class AdornConfigBean {
    var version: Int? = null
    var musics: List<MusicBean>? = null
}
