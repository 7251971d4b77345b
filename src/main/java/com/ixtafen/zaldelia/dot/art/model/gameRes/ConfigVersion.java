/*
 * Plain holder for three integer version numbers: err, svg and adorn.
 */
package com.ixtafen.zaldelia.dot.art.model.gameRes;

public class ConfigVersion {
    public int err;
    public int svg;
    public int adorn;
}
