/*
 * Draws one referral card inside a lazy list item, with its colors and text set only by the two
 * parameters. An unlocked card is purple and shows the per-referral reward line. A locked card is
 * grey and adds the current trust score and a progress bar toward 80.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own: the caller owns isUnlocked and trustScore, and the two are never
 * checked against each other, so the locked view shows whatever score is passed.
 */
@Composable
internal fun LazyItemScope.ReferralTabItem(
    isUnlocked: Boolean,
    trustScore: Int,
) {
    // Apart from the text, the container color is the only sign that the card is unlocked; both
    // colors are fully opaque ARGB values.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (isUnlocked) Color(0xFF8B5CF6) else Color(0xFF6B7280),
        ),
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Verdiene mit Empfehlungen",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier.height(8.dp),
            )
            val subtitle = if (isUnlocked) {
                "2,50 EUR fuer jede erfolgreiche Empfehlung"
            } else {
                "Empfehlungen ab Trust Score 80 verfuegbar"
            }
            Text(
                text = subtitle,
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 14.sp,
            )
            // The score line, its spacers and the bar appear only in the locked state, so the
            // unlocked card is shorter.
            if (!isUnlocked) {
                Spacer(
                    modifier = Modifier.height(8.dp),
                )
                // Shows the raw integer score against the fixed threshold of 80, the same number
                // used in the subtitle and as the progress divisor.
                Text(
                    text = "Dein Trust Score: $trustScore / 80",
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                )
                Spacer(
                    modifier = Modifier.height(4.dp),
                )
                // Progress towards the score of 80 needed to unlock referrals
                val progress = remember(trustScore) { { trustScore / 80f } }
                // Uses the lambda form of progress, which yields the score divided by 80; for
                // example, 60 gives 0.75 and fills three quarters of the bar. Keying remember on
                // trustScore rebuilds the lambda whenever the score changes.
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    trackColor = Color.White.copy(alpha = 0.3f),
                )
            }
        }
    }
}
