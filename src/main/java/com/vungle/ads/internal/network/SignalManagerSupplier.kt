package com.vungle.ads.internal.network

import android.content.Context
import com.vungle.ads.ServiceLocator
import com.vungle.ads.internal.signals.SignalManager
import functions.ServiceSupplier

/**
 * Resolves the [SignalManager] from the [ServiceLocator] when it is first needed.
 */
class SignalManagerSupplier(
    private val context: Context,
) : ServiceSupplier<SignalManager> {
    /**
     * Nothing is cached here: each call asks the locator again, so the locator decides whether the
     * same SignalManager comes back.
     */
    override fun invoke(): SignalManager {
        return ServiceLocator.getInstance(context).getService(SignalManager::class.java)
    }
}
