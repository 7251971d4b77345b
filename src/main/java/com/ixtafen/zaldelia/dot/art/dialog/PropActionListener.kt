/*
 * Lets a caller read and consume merge and connect prop counts, and grant find props.
 */
package com.ixtafen.zaldelia.dot.art.dialog

interface PropActionListener {
  fun getMergeCount(defaultCount: Int): Int
  fun consumeMergeProp(propCount: Int)
  fun getConnectPropCount(defaultCount: Int): Int
  fun consumeConnectProp(propCount: Int)
  fun grantFindProp(startCount: Int)
}
