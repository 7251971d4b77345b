/*
 * Unboxes AppFlags.DEBUG when the class initialises, so enabled is false.
 */
package com.ixtafen.zaldelia.dot.art.config;

import com.ixtafen.zaldelia.dot.art.AppFlags;

public class BuildFlags {

    public static final boolean enabled = AppFlags.DEBUG;
    public static final boolean debug = false;

}
