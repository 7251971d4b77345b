/*
 * Holds a single boxed DEBUG flag, set to false, which BuildFlags reads.
 */
package com.ixtafen.zaldelia.dot.art;

public final class AppFlags {

    public static final Boolean DEBUG = Boolean.FALSE;

}
