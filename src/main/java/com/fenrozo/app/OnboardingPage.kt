/*
 * Holds the title, description and icon shown on one onboarding page.
 */
package com.fenrozo.app

import androidx.compose.ui.graphics.vector.ImageVector

data class OnboardingPage(val title: String, val description: String, val icon: ImageVector)
