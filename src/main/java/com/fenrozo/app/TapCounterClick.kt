package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class TapCounterClick(
    private val lastTapTimeDelegate: MutableState<Long>,
    private val tapCountDelegate: MutableState<Int>,
    private val showAdminDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    // Five taps, each within 2 s of the previous one, open the admin dialog
    override fun invoke() {
        val currentTime = System.currentTimeMillis()
        // A gap of 2 s or more restarts counting at this tap. Example: taps at 0, 1.5, 3, 4.2 and
        // 5.9 s reach five.
        if (currentTime - lastTapTimeDelegate.value < 2000) {
            tapCountDelegate.value = tapCountDelegate.value + 1
            if (tapCountDelegate.value >= 5) {
                showAdminDialogDelegate.value = true
                // Resets so another opening needs five fresh taps.
                tapCountDelegate.value = 0
            }
        } else {
            tapCountDelegate.value = 1
        }
        lastTapTimeDelegate.value = currentTime
    }
}
