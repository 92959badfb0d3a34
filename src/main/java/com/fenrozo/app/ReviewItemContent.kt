/*
 * Draws one lazy-list row: the review card at a given index of a shared state list, followed by
 * spacing.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReviewItemContent(
    private val reviews: MutableState<List<Map<String, Any>>>
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must be within reviews.value, or this throws.
        ReviewCard(reviews.value[index])
        // Puts a 12dp gap below every card.
        Spacer(Modifier.height(12.dp))
    }
}
