package com.fenrozo.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Ergebnis des DisposableEffect, das beim Entfernen (onDispose) den Lifecycle-Observer entfernt. */
class PayoutScreenDisposableEffect(
        private val lifecycleOwner: LifecycleOwner,
        private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so the lifecycle no longer holds or calls the
     * observer.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
