/*
 * Keeps FaButton instances in a private list, adding each one passed in, duplicates included.
 */
package com.zaldelia.lib.ui.view.fabutton

import java.util.ArrayList

class FaButtonRegistry {

    private val buttons = ArrayList<FaButton>()

    fun addButton(listener: FaButton) {
        buttons.add(listener)
    }

}
