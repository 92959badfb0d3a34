/*
 * Badge tiers with rising earnings thresholds, each with a display name and emoji.
 */
package com.fenrozo.app

enum class AchievementBadge(
    val threshold: Double,
    val displayName: String,
    val emoji: String
) {
    BRONZE(200.0, "Bronze Seller", "🥉"),
    SILVER(350.0, "Silber Seller", "🥈"),
    GOLD(500.0, "Gold Seller", "🏆")
}
