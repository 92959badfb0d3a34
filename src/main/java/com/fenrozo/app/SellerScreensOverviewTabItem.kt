/*
 * Renders a seller level card from the user's total earnings. The amount is compared against the
 * Bronze, Silver and Gold badge thresholds to choose a level label, a next-level hint, a progress
 * bar fill and a remaining-amount message. The class only holds the user data, and all the work
 * happens in Content during composition.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrozo.app.AchievementManager.Badge

internal class SellerScreensOverviewTabItem(
    private val userData: UserData?
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called from inside an item of a
     * lazy list.
     */
    @Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.Content() {
        // A null user counts as zero earnings, which lands in the Starter tier with an empty bar
        // and the whole Bronze threshold still to go.
        val earned = userData?.totalEarned ?: 0.0

        // Level Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFFFEF3C7),
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The cutoffs are the badge thresholds, as in nextLevel and progress.
                    val currentLevel = when {
                        earned >= Badge.GOLD.threshold -> "\uD83C\uDFC6 Gold Seller"
                        earned >= Badge.SILVER.threshold -> "\uD83E\uDD48 Silber Seller"
                        earned >= Badge.BRONZE.threshold -> "\uD83E\uDD49 Bronze Seller"
                        else -> "\u2B50 Starter"
                    }
                    Text(
                        text = currentLevel,
                        color = Color(0xFF92400E),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Checking from Gold downward puts each earnings value in exactly one tier.
                    val nextLevel = when {
                        earned >= Badge.GOLD.threshold -> "Max Level!"
                        earned >= Badge.SILVER.threshold -> "→ \uD83C\uDFC6 Gold"
                        earned >= Badge.BRONZE.threshold -> "→ \uD83E\uDD48 Silber"
                        else -> "→ \uD83E\uDD49 Bronze"
                    }
                    Text(
                        text = nextLevel,
                        color = Color(0xFFD97706),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                Spacer(Modifier.height(12.dp))

                // Pairs the bar fill with the threshold of the next level. Below Bronze, the fill
                // is the share of the Bronze threshold already earned. In the Bronze and Silver
                // tiers, the fill is the amount above that tier's threshold divided by a fixed
                // 150. For example, 75 above the Silver threshold fills the bar to 0.5, whatever
                // the gap to Gold is.
                val progress = when {
                    earned >= Badge.GOLD.threshold -> 1f to Badge.GOLD.threshold
                    earned >= Badge.SILVER.threshold -> ((earned - Badge.SILVER.threshold) / 150).toFloat() to Badge.GOLD.threshold
                    earned >= Badge.BRONZE.threshold -> ((earned - Badge.BRONZE.threshold) / 150).toFloat() to Badge.SILVER.threshold
                    else -> (earned / Badge.BRONZE.threshold).toFloat() to Badge.BRONZE.threshold
                }
                val (actualProgress, nextLevelTarget) = progress
                // With the fixed divisor, the fill exceeds 1 once earnings are more than 150 above
                // the tier threshold, so the fill is clamped to the range the indicator accepts.
                val clampedProgress = actualProgress.coerceIn(0f, 1f)

                LinearProgressIndicator(
                    progress = clampedProgress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    color = Color(0xFFD97706),
                    trackColor = Color(0xFFFDE68A)
                )

                Spacer(Modifier.height(8.dp))

                // In the Gold tier the target is the Gold threshold itself, which earnings already
                // meet, so needed is 0 and the maximum message is shown. In every lower tier,
                // earnings lie below the next threshold, so needed stays positive.
                val needed = (nextLevelTarget - earned).coerceAtLeast(0.0)
                if (needed > 0) {
                    // String.format uses the device's default locale, so the decimal separator may
                    // be a comma or a point.
                    Text(
                        text = "Noch EUR${String.format("%.2f", needed)} bis zum naechsten Level!",
                        color = Color(0xFF92400E),
                        fontSize = 12.sp
                    )
                } else {
                    Text(
                        text = "\u2728 Maximum erreicht! Du bist Gold Seller!",
                        color = Color(0xFFD97706),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

    }
}
