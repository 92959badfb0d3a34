/*
 * Splits a share of a purchase amount among users whose stored data points of one type are sold to
 * a buyer, and counts how many such points exist. distributeEarnings ranks users by lastSaleAt
 * through getUsersWithDataTypeSorted and drops points the buyer already bought, using
 * getAlreadyPurchasedDataPointIds. It then hands out the requested count in repeated even rounds
 * and credits every chosen user in one Firestore batch. checkDataAvailability reuses the same
 * ranking and per-user queries to total the points. No state is kept between calls, and every
 * value is read from Firestore each time.
 */
package com.fenrozo.app

import android.util.Log
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * The object declares no state, and every method receives the Firestore instance it works on.
 */
object FairDistribution {

    /**
     * Distributes earnings from a purchase across users fairly.
     * Each data point earns EUR (purchaseAmount * SELLER_SHARE) / pointsUsed, where pointsUsed is
     * the smaller of requestedPoints and the points available to this buyer.
     * Points are distributed evenly across all users who have that data type.
     *
     * FAIR ROTATION: Users sorted by lastSaleAt (oldest first)
     * Each user gets points from the selected data type from collected_data collection
     * ONLY DATA NOT ALREADY PURCHASED BY THIS BUYER
     */
    suspend fun distributeEarnings(
        purchaseAmount: Double,
        requestedPoints: Int,
        dataType: String,
        buyerId: String,
        db: FirebaseFirestore
    ): DistributionResult {

        // Any exception thrown below ends in the failure result at the catch rather than reaching
        // the caller, including one rethrown by getAlreadyPurchasedDataPointIds or a failed batch
        // commit.
        try {
            Log.d("FairDistribution", "Starting distribution for $requestedPoints points, type: $dataType, buyer: $buyerId")

            // DATABRIDGE KEEPS 50%
            val pointsPoolEUR = purchaseAmount * SELLER_SHARE
            // Get users with the requested data type, sorted by lastSaleAt (fair rotation)
            val eligibleUsers = getUsersWithDataTypeSorted(dataType, db)

            // getUsersWithDataTypeSorted also returns an empty list when its query fails, so a
            // read error lands here as "no users" too.
            if (eligibleUsers.isEmpty()) {
                return DistributionResult(
                    success = false,
                    message = "No users with dataType $dataType found",
                    totalEarned = 0.0,
                    userCount = 0,
                    totalPoints = 0,
                    dataPointIds = emptyList()
                )
            }

            // GET ALL DATA POINT IDs THIS BUYER HAS ALREADY PURCHASED
            val alreadyPurchasedIds = getAlreadyPurchasedDataPointIds(buyerId, dataType, db)
            Log.d("FairDistribution", "Already purchased by this buyer: ${alreadyPurchasedIds.size} points")

            // FETCH ALL DATA POINTS FROM COLLECTED_DATA COLLECTION
            val allAvailablePoints = mutableListOf<DataPoint>()

            // Users are queried one after another in rotation order, so allAvailablePoints and the
            // per-user lists grouped from it keep that order, and each user's points stay in the
            // order Firestore returned them.
            for (userId in eligibleUsers) {
                val userDataSnapshot = db.collection("collected_data")
                    .whereEqualTo("userId", userId)
                    .whereEqualTo("dataType", dataType)
                    .get()
                    .await()

                for (doc in userDataSnapshot.documents) {
                    // The document id is what purchases store in dataPointIds, so it is the key
                    // compared against alreadyPurchasedIds.
                    val dataPointId = doc.id
                    // SKIP IF THIS BUYER ALREADY PURCHASED THIS DATA POINT
                    if (!alreadyPurchasedIds.contains(dataPointId)) {
                        // Each DataPoint ties a document id to its owner so points can be grouped
                        // by user below.
                        allAvailablePoints.add(DataPoint(
                            id = dataPointId,
                            userId = userId,
                            dataType = dataType
                        ))
                    }
                }
            }

            val availablePoints = allAvailablePoints.size

            // Reached when every point of every eligible user is already in alreadyPurchasedIds.
            if (availablePoints == 0) {
                return DistributionResult(
                    success = false,
                    message = "No new data points available (all already purchased by this buyer)",
                    totalEarned = 0.0,
                    userCount = 0,
                    totalPoints = 0,
                    dataPointIds = emptyList()
                )
            }

            // Example: 10 points requested with 7 unpurchased points found gives 7, and the pool
            // is then split seven ways instead of ten.
            val actualPointsToDistribute = minOf(requestedPoints, availablePoints)

            // PRICE PER POINT IS THE 50% POOL SPLIT OVER THE POINTS USED
            val pricePerPointEUR = pointsPoolEUR / actualPointsToDistribute

            Log.d("FairDistribution", "Available points: $availablePoints, using: $actualPointsToDistribute")
            Log.d("FairDistribution", "Price per point: EUR${"%.4f".format(pricePerPointEUR)}")

            // DISTRIBUTE POINTS FAIRLY PER USER
            val userEarnings = mutableMapOf<String, Double>()
            // Filled only after the rounds, from each user's first points.
            val usedDataPointIds = mutableListOf<String>()
            // Counts down as rounds assign points; because actualPointsToDistribute never exceeds
            // the collected points, the rounds keep going until it reaches zero.
            var remainingPoints = actualPointsToDistribute

            // Group data points by user
            val pointsByUser = allAvailablePoints.groupBy { it.userId }

            // Track how many points each user has used
            val userPointCount = mutableMapOf<String, Int>()

            // Users with no points left for further rounds
            val exhaustedUsers = mutableSetOf<String>()

            // FAIR DISTRIBUTION LOOP
            while (remainingPoints > 0) {
                // Recalculate eligible users each round: only those with points left share it
                val eligibleUsersThisRound = eligibleUsers.filter { userId ->
                    !exhaustedUsers.contains(userId) && (pointsByUser[userId]?.size ?: 0) > (userPointCount[userId] ?: 0)
                }

                // Stops the loop once no user has unassigned points.
                if (eligibleUsersThisRound.isEmpty()) break

                // Each round splits what is left evenly, and the remainder goes one point each to
                // the first users in the list, who are those with the oldest lastSaleAt.
                val basePointsPerUser = remainingPoints / eligibleUsersThisRound.size
                val extraPoints = remainingPoints % eligibleUsersThisRound.size

                var pointsUsedThisRound = 0

                // Example with 10 points and three users holding 5, 1 and 10 points: round one
                // offers 4, 3 and 3 and assigns 4, 1 and 3, because the second user is capped and
                // marked exhausted, leaving 2. Round two offers 1 each to the other two users,
                // ending at 5, 1 and 4.
                for ((index, userId) in eligibleUsersThisRound.withIndex()) {
                    val userPoints = pointsByUser[userId]?.size ?: 0
                    val alreadyUsed = userPointCount[userId] ?: 0
                    val pointsAvailable = userPoints - alreadyUsed

                    // Only a safeguard, since the round filter already leaves out users with
                    // nothing left.
                    if (pointsAvailable <= 0) {
                        exhaustedUsers.add(userId)
                        continue
                    }

                    // Calculate points for this user this round
                    var pointsForThisUser = basePointsPerUser
                    // index is the position within this round's list, so the extra points follow
                    // rotation order among users who still have points.
                    if (index < extraPoints) {
                        pointsForThisUser += 1
                    }

                    // Don't exceed user's available points
                    val actualUserPoints = minOf(pointsForThisUser, pointsAvailable)

                    if (actualUserPoints > 0) {
                        userPointCount[userId] = (userPointCount[userId] ?: 0) + actualUserPoints
                        pointsUsedThisRound += actualUserPoints
                    }

                    // A user who got fewer than offered is out of points; one who got exactly what
                    // was offered stays, and the round filter drops them later once their count
                    // reaches their total.
                    if (actualUserPoints < pointsForThisUser) {
                        // User has no more points, remove from next rounds
                        exhaustedUsers.add(userId)
                    }
                }

                // A positive value remains only when capped users left offered points unassigned,
                // and the next round shares that among the rest.
                remainingPoints -= pointsUsedThisRound

                // Break if no points were used this round (prevent infinite loop)
                if (pointsUsedThisRound == 0) break
            }

            var totalEarnedEUR = 0.0
            var usersUsed = 0
            // totalPointCount ends equal to actualPointsToDistribute, so totalEarnedEUR equals the
            // pool up to floating-point rounding.
            var totalPointCount = 0
            // The credits are written together after the loop, so a failed one leaves none applied
            val credits = db.batch()

            // CALCULATE EARNINGS FOR EACH USER
            for ((userId, pointCount) in userPointCount) {
                if (pointCount > 0) {
                    // Example: a pool of EUR 5 over 10 points gives 0.5 per point, so a user with
                    // 4 points is credited EUR 2.
                    val earningEUR = pricePerPointEUR * pointCount
                    userEarnings[userId] = earningEUR
                    totalEarnedEUR += earningEUR
                    usersUsed++
                    totalPointCount += pointCount

                    // Mark this user's first data points as used
                    val userPoints = pointsByUser[userId] ?: continue
                    // The user's first pointCount documents are taken, matching the count the
                    // rounds measured, and these ids are returned in dataPointIds.
                    usedDataPointIds.addAll(userPoints.take(pointCount).map { it.id })

                    // Update user's actualEarnings, totalEarned and lastSaleAt in Firestore
                    credits.update(db.collection("users").document(userId),
                            "actualEarnings", FieldValue.increment(earningEUR),
                            "totalEarned", FieldValue.increment(earningEUR),
                            "lastSaleAt", FieldValue.serverTimestamp()
                        )

                    Log.d("FairDistribution", "User $userId: $pointCount points = EUR ${"%.4f".format(earningEUR)}")
                }
            }
            // Nothing is written before this commit; if any update fails, for example on a missing
            // users document, none is applied and the catch returns a failure.
            credits.commit().await()

            // pricePerPoint and userEarnings are passed only here; the failure results leave them
            // out.
            return DistributionResult(
                success = true,
                message = "Distributed EUR${"%.2f".format(totalEarnedEUR)} to $usersUsed users",
                totalEarned = totalEarnedEUR,
                userCount = usersUsed,
                totalPoints = totalPointCount,
                pricePerPoint = pricePerPointEUR,
                userEarnings = userEarnings,
                dataPointIds = usedDataPointIds
            )

        } catch (e: Exception) {
            Log.e("FairDistribution", "Distribution failed: ${e.message}")
            return DistributionResult(
                success = false,
                message = "Error: ${e.message}",
                totalEarned = 0.0,
                userCount = 0,
                totalPoints = 0,
                dataPointIds = emptyList()
            )
        }
    }

    /**
     * Get all data point IDs that THIS buyer has already purchased
     */
    private suspend fun getAlreadyPurchasedDataPointIds(
        buyerId: String,
        dataType: String,
        db: FirebaseFirestore
    ): Set<String> {
        // Ids from every matching purchase go into one set, so an id bought twice is counted once.
        val purchasedIds = mutableSetOf<String>()
        try {
            // Get all purchases this buyer has made for this data type
            val purchases = db.collection("purchases")
                .whereEqualTo("buyerId", buyerId)
                .whereEqualTo("dataType", dataType)
                .get()
                .await()

            for (purchase in purchases.documents) {
                // Purchases without a dataPointIds list, or with non-string entries, add nothing.
                val dataPointIds = purchase.get("dataPointIds") as? List<*>
                if (dataPointIds != null) {
                    for (id in dataPointIds) {
                        if (id is String) purchasedIds.add(id)
                    }
                }
            }
            Log.d("FairDistribution", "Found ${purchasedIds.size} already purchased data points")
        } catch (e: Exception) {
            Log.e("FairDistribution", "Error fetching purchased IDs: ${e.message}")
            // Without the list the buyer could be sold points again; the distribution fails instead
            throw e
        }
        return purchasedIds
    }

    /**
     * Get users with the requested data type, sorted by lastSaleAt (oldest first)
     * This ensures fair rotation across users
     * EXTRACTS USERS FROM collected_data COLLECTION BY dataType
     */
    private suspend fun getUsersWithDataTypeSorted(dataType: String, db: FirebaseFirestore): List<String> {
        // FETCH ALL USER IDs WHO HAVE THE REQUESTED DATA TYPE FROM collected_data
        try {
            // Only the first 5000 matching documents are read, so only users appearing among them
            // are ranked, and one user may own many of them.
            val usersWithData = db.collection("collected_data")
                .whereEqualTo("dataType", dataType)
                .limit(5000)
                .get()
                .await()

            // distinct keeps each user's first appearance, and documents without a userId are
            // dropped.
            val userIds = usersWithData.documents.mapNotNull { it.getString("userId") }.distinct()

            if (userIds.isEmpty()) {
                Log.w("FairDistribution", "No users found with data type: $dataType")
                return emptyList()
            }

            // GET USERS' lastSaleAt TO SORT BY FAIRNESS
            val usersWithLastSale = mutableListOf<Pair<String, Long>>()
            // One users document is read per user, one after another.
            for (userId in userIds) {
                try {
                    val user = db.collection("users").document(userId).get().await()
                    val lastSaleAt = user.getTimestamp("lastSaleAt")
                    // Users never credited have no lastSaleAt and get 0, which places them ahead
                    // of everyone who has sold.
                    val lastSaleSeconds = lastSaleAt?.seconds ?: 0L
                    usersWithLastSale.add(Pair(userId, lastSaleSeconds))
                } catch (e: Exception) {
                    // Treat users whose record can't be read as never having sold
                    usersWithLastSale.add(Pair(userId, 0L))
                }
            }

            // SORT BY lastSaleAt (oldest first = oldest seconds come first)
            val sortedUsers = usersWithLastSale.sortedBy { it.second }
                .map { it.first }

            Log.d("FairDistribution", "Found ${sortedUsers.size} users with dataType $dataType from collected_data")
            // Because sortedBy is stable, users with equal seconds, such as several at 0, keep the
            // order distinct produced.
            return sortedUsers

        } catch (e: Exception) {
            Log.e("FairDistribution", "Error fetching users from collected_data: ${e.message}")
            // Returning an empty list instead of rethrowing lets both callers report "no users" on
            // a read failure.
            return emptyList()
        }
    }

    /**
     * Check if there's enough data points available for a given data type
     * Counts from collected_data collection
     */
    suspend fun checkDataAvailability(
        requestedPoints: Int,
        dataType: String,
        db: FirebaseFirestore
    ): AvailabilityCheck {
        // Unlike distributeEarnings, this takes no buyer, so its count includes points a buyer has
        // already purchased and can exceed what a distribution for that buyer finds.
        try {
            // GET ALL USER IDs WHO HAVE THE REQUESTED DATA TYPE
            val eligibleUsers = getUsersWithDataTypeSorted(dataType, db)

            if (eligibleUsers.isEmpty()) {
                return AvailabilityCheck(
                    available = false,
                    availablePoints = 0,
                    requestedPoints = requestedPoints,
                    eligibleUsers = 0,
                    pointsPerUser = 0
                )
            }

            // COUNT REAL DATA POINTS FOR EACH USER FROM collected_data
            var totalAvailablePoints = 0
            for (userId in eligibleUsers) {
                val userDataSnapshot = db.collection("collected_data")
                    .whereEqualTo("userId", userId)
                    .whereEqualTo("dataType", dataType)
                    .get()
                    .await()
                // size() counts every matching document this user has for the type.
                totalAvailablePoints += userDataSnapshot.size()
            }

            // Integer division, so 10 requested over 3 users gives 3; distributeEarnings does not
            // use this value.
            val pointsPerUser = if (eligibleUsers.isNotEmpty()) requestedPoints / eligibleUsers.size else 0
            // Example: 12 points found for a request of 10 is available, while 9 found is not.
            val available = totalAvailablePoints >= requestedPoints

            return AvailabilityCheck(
                available = available,
                availablePoints = totalAvailablePoints,
                requestedPoints = requestedPoints,
                eligibleUsers = eligibleUsers.size,
                pointsPerUser = pointsPerUser
            )

        } catch (e: Exception) {
            Log.e("FairDistribution", "Availability check failed: ${e.message}")
            // Errors are reported as unavailable with zero counts, the same as a type with no
            // data.
            return AvailabilityCheck(
                available = false,
                availablePoints = 0,
                requestedPoints = requestedPoints,
                eligibleUsers = 0,
                pointsPerUser = 0
            )
        }
    }
}
