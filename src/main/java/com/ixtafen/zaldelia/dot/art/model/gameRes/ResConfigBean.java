/*
 * Plain holder for a resource config: theme list, extras list and version number.
 */
package com.ixtafen.zaldelia.dot.art.model.gameRes;

import java.util.List;

public class ResConfigBean {
    public List<ThemeBean> theme;
    public List<ResBean> extras;
    public int version;
}
