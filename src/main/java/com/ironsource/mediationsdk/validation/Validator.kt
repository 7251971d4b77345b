package com.ironsource.mediationsdk.validation

import com.ironsource.mediationsdk.logger.IronLog

object Validator {

    /**
     * validate not null
     *
     * @param object     object to validate
     * @param nullErrMsg error message in case the object is null
     * @return true if object is not null, else return false
     */
    @JvmStatic
    fun validateNotNull(`object`: Any?, nullErrMsg: String): Boolean {
        if (`object` == null) {
            // Logs on the API channel and reports false; the caller decides whether to stop.
            IronLog.API.error(nullErrMsg)
            return false
        }
        return true
    }

    /**
     * Return first Non Null value
     *
     * @param first First value to check
     * @param second Value returned when the first one is null
     * @return first if it is not null, else second
     */
    @JvmStatic
    fun <T: Any> firstNonNull(first: T?, second: T?): T? {
        // Returns null only when both arguments are null.
        return first ?: second
    }

}
