/*
 * Shared do-nothing callback for places that require a () -> Unit.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
