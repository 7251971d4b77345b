/*
 * Gson type token that captures ResConfigBean as the target type for deserialization.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import com.ixtafen.zaldelia.dot.art.model.gameRes.ResConfigBean
import com.google.gson.reflect.TypeToken

class ResConfigTypeToken : TypeToken<ResConfigBean>(){

}
