/*
 * Single-method predicate over a group name, a main name and another name.
 */
package com.ixtafen.zaldelia.dot.art.home

fun interface StringTripleMatcher {
    fun matches(groupName: String, mainName: String, otherName: String): Boolean
}
