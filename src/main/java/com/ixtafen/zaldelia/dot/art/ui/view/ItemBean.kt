/*
 * Wraps one immutable position, made Serializable so it can go through Java serialization.
 */
package com.ixtafen.zaldelia.dot.art.ui.view

import java.io.Serializable

class ItemBean: Serializable {
    val position: Int

    constructor(position: Int) {
        this.position = position
    }
}
