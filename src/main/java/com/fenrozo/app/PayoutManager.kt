package com.fenrozo.app

/**
 * Seller payouts through Stripe Connect, reached via the payment backend.
 */
class PayoutManager {

    data class StripeRegistration(val state: String, val verificationUrl: String)

    data class BankAccountResult(val success: Boolean, val reason: String?)

    fun getPayoutTier(amount: Double): PayoutTier =
        PAYOUT_TIERS.lastOrNull { amount >= it.threshold } ?: PAYOUT_TIERS.first()

    fun calculateNetPayout(amount: Double): Double = amount - getPayoutTier(amount).fee

    suspend fun getStripeAccountStatus(userId: String): StripeAccountInfo =
        throw UnsupportedOperationException("getStripeAccountStatus is not written yet")

    suspend fun createStripeAccount(userId: String, email: String): Result<String> =
        Result.failure(UnsupportedOperationException("createStripeAccount is not written yet"))

    suspend fun registerStripeAccount(userId: String): StripeRegistration =
        throw UnsupportedOperationException("registerStripeAccount is not written yet")

    suspend fun createBankAccount(userId: String): BankAccountResult =
        BankAccountResult(false, "createBankAccount is not written yet")

    suspend fun requestPayout(userId: String, amount: Double): Result<Unit> =
        Result.failure(UnsupportedOperationException("requestPayout is not written yet"))

    suspend fun getPayoutHistory(userId: String): Result<List<PayoutRecord>> =
        Result.failure(UnsupportedOperationException("getPayoutHistory is not written yet"))

    companion object {
        val PAYOUT_TIERS = listOf(
            PayoutTier(threshold = 40.0, fee = 2.0, label = "Basic"),
            PayoutTier(threshold = 80.0, fee = 1.0, label = "Standard"),
            PayoutTier(threshold = 150.0, fee = 0.0, label = "Premium")
        )
    }
}

data class PayoutTier(val threshold: Double, val fee: Double, val label: String)

data class PayoutRecord(
    val id: String = "",
    val amount: Double = 0.0,
    val fee: Double = 0.0,
    val netAmount: Double = 0.0,
    val status: String = "",
    val createdAt: com.google.firebase.Timestamp? = null,
    val verdienstnachweisUrl: String = ""
)
