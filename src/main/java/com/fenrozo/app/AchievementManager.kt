/*
 * Reads a user's Firestore document and derives the badge tier reached from totalEarned. It grants
 * a one-time 25 bonus at the gold threshold and merges only the changed fields back. Pure helpers
 * map earnings to tiers and compute progress fractions toward the next badge and toward the bonus.
 * The nested Badge enum supplies the thresholds, and its lowercase names are the strings stored in
 * the "badge" field.
 */
package com.fenrozo.app

import android.util.Log
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

object AchievementManager {

    /**
     * Any missing document or thrown read/write error yields a default AchievementResult with
     * nothing awarded, so no exception escapes to the caller.
     */
    suspend fun checkAndAwardAchievements(
        userId: String,
        db: FirebaseFirestore
    ): AchievementResult {
        try {
            val userDoc = db.collection("users").document(userId).get().await()

            if (!userDoc.exists()) {
                Log.e("AchievementManager", "User $userId nicht gefunden")
                return AchievementResult()
            }

            // Missing fields default to zero earnings, an empty badge string and no bonus, so a
            // bare document counts as a user with nothing earned.
            val totalEarned = userDoc.getDouble("totalEarned") ?: 0.0
            val currentBadge = userDoc.getString("badge") ?: ""
            val bonusAwarded = userDoc.getBoolean("bonusAwarded") ?: false

            var badgeAwarded = false
            var bonusGranted = false
            var bonusAmount = 0.0
            var earnedBadge: Badge? = null

            val badge = getBadge(totalEarned)
            // A stored "silber" never equals "silver", so it is rewritten. A null tier is skipped,
            // so falling below a threshold never clears the stored badge.
            if (badge != null && badge.name.lowercase() != currentBadge) {
                earnedBadge = badge
                badgeAwarded = true
            }

            // The bonusAwarded flag prevents repeats. The decision uses the totalEarned read
            // above, not the total after the bonus is added.
            if (totalEarned >= Badge.GOLD.threshold && !bonusAwarded) {
                Log.d("AchievementManager", "BONUS! User $userId erhaelt 25 EUR bei 500 EUR")
                bonusAmount = 25.0
                bonusGranted = true
            }

            val updates = mutableMapOf<String, Any>()

            if (badgeAwarded && earnedBadge != null) {
                updates["badge"] = earnedBadge.name.lowercase()
                Log.d("AchievementManager", "BADGE UPGRADE! User $userId: ${earnedBadge.displayName}")
            }

            if (bonusGranted) {
                updates["bonusAwarded"] = true
                // Server-side increments add 25 to the stored values instead of overwriting them
                // with the locally read totals.
                updates["actualEarnings"] = FieldValue.increment(bonusAmount)
                updates["totalEarned"] = FieldValue.increment(bonusAmount)
            }

            if (updates.isNotEmpty()) {
                // Merge writes only the keys in updates and leaves other fields untouched. No
                // write happens when nothing changed.
                db.collection("users").document(userId).set(updates, SetOptions.merge()).await()
            }

            // badge holds the tier reached even when badgeAwarded is false.
            return AchievementResult(
                badgeAwarded = badgeAwarded,
                badge = badge,
                bonusAmount = bonusAmount,
                bonusGranted = bonusGranted
            )
        } catch (e: Exception) {
            Log.e("AchievementManager", "Fehler bei Achievement-Check: ${e.message}")
            return AchievementResult()
        }
    }

    /**
     * Thresholds are checked from highest down, so the first match is the highest tier. For
     * example, 420.0 fails 500 but passes 350 and gives SILVER, while anything below 200 gives
     * null.
     */
    fun getBadge(totalEarned: Double): Badge? {
        return when {
            totalEarned >= Badge.GOLD.threshold -> Badge.GOLD
            totalEarned >= Badge.SILVER.threshold -> Badge.SILVER
            totalEarned >= Badge.BRONZE.threshold -> Badge.BRONZE
            else -> null
        }
    }

    /**
     * null means no badge yet, so the first step is BRONZE. GOLD has no successor.
     */
    fun getNextBadge(currentBadge: Badge?): Badge? {
        return when (currentBadge) {
            null -> Badge.BRONZE
            Badge.BRONZE -> Badge.SILVER
            Badge.SILVER -> Badge.GOLD
            Badge.GOLD -> null
        }
    }

    /**
     * Accepts both "silber" and "silver"; unknown or empty strings count as no badge. Progress
     * runs between the current and next thresholds, not from zero.
     */
    fun getBadgeProgress(totalEarned: Double, currentBadge: String): BadgeProgress {
        val current = when (currentBadge) {
            "bronze" -> Badge.BRONZE
            "silber", "silver" -> Badge.SILVER
            "gold" -> Badge.GOLD
            else -> null
        }

        val next = getNextBadge(current)

        if (next == null) {
            return BadgeProgress(
                progressPercent = 1.0f,
                remainingEUR = 0.0,
                nextBadge = null,
                currentEarned = totalEarned
            )
        }

        val currentThreshold = current?.threshold ?: 0.0
        val nextThreshold = next.threshold

        // With "bronze" and 275 earned, (275−200)/(350−200) gives 0.5 and 75 remaining. Clamping
        // shows 0 when earnings lag behind the stored badge.
        val progressPercent = ((totalEarned - currentThreshold) / (nextThreshold - currentThreshold))
            .coerceIn(0.0, 1.0).toFloat()

        val remainingEUR = (nextThreshold - totalEarned).coerceAtLeast(0.0)

        return BadgeProgress(
            progressPercent = progressPercent,
            remainingEUR = remainingEUR,
            nextBadge = next,
            currentEarned = totalEarned
        )
    }

    /**
     * Once awarded, progress reports full and unlocked regardless of totalEarned.
     */
    fun getBonusProgress(totalEarned: Double, bonusAwarded: Boolean): BonusProgress {
        if (bonusAwarded) {
            return BonusProgress(
                progressPercent = 1.0f,
                remainingEUR = 0.0,
                bonusAmount = 25.0,
                bonusUnlocked = true
            )
        }

        val threshold = Badge.GOLD.threshold
        // Measured from zero to the gold threshold, so 125 earned gives 0.25 with 375 remaining.
        val progressPercent = (totalEarned / threshold).coerceIn(0.0, 1.0).toFloat()
        val remainingEUR = (threshold - totalEarned).coerceAtLeast(0.0)

        return BonusProgress(
            progressPercent = progressPercent,
            remainingEUR = remainingEUR,
            bonusAmount = 25.0,
            bonusUnlocked = false
        )
    }

    /**
     * Same thresholds as AchievementBadge.
     */
    enum class Badge(val threshold: Double, val displayName: String) {
        BRONZE(200.0, "Bronze Seller"),
        SILVER(350.0, "Silber Seller"),
        GOLD(500.0, "Gold Seller")
    }
}
