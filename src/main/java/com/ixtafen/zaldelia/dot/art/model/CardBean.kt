/*
 * Declares an empty model class with no properties, arguments or behavior.
 */
package com.ixtafen.zaldelia.dot.art.model

class CardBean
