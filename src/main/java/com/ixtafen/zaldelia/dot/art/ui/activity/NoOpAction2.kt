/*
 * A second do-nothing callback object, identical in behaviour to NoOpAction.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

object NoOpAction2 : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
