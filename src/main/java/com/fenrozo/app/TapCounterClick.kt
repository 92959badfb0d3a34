/*
 * Click handler that keeps its count and timestamp in caller-owned state, so progress survives a
 * recreated handler.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class TapCounterClick(
    private val lastTapTime: MutableState<Long>,
    private val tapCount: MutableState<Int>,
    private val showAdminDialog: MutableState<Boolean>
) : () -> Unit {
    // Five taps, each within 2 s of the previous one, open the admin dialog
    override fun invoke() {
        val currentTime = System.currentTimeMillis()
        // A gap of 2000 ms or more restarts the count at 1; after a pause, taps at 0, 900, 1800,
        // 2700 and 3600 ms reach 5 on the last.
        if (currentTime - lastTapTime.value < 2000) {
            tapCount.value = tapCount.value + 1
            if (tapCount.value >= 5) {
                showAdminDialog.value = true
                tapCount.value = 0
            }
        } else {
            tapCount.value = 1
        }
        lastTapTime.value = currentTime
    }
}
