/*
 * Bundles a music state with its asset path and two resource ids.
 */
package com.ixtafen.zaldelia.dot.art.model

class MusicRes(val bean: MusicStateBean, val assetPath: String, val defaultResId: Int, val selectResId: Int) {

}
