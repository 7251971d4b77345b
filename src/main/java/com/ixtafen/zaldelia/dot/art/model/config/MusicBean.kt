/*
 * Declares a music config entry that adds nothing to ConfigResInfoBean.
 */
package com.ixtafen.zaldelia.dot.art.model.config

class MusicBean : ConfigResInfoBean()
