/*
 * Prints the app's screens as text: once the activity is idle, it reports the marketplace_packages
 * count, then the current screen, then each screen again after every click named in the clicks
 * property.
 */
package com.fenrozo.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start command (see README): launches MainActivity from its manifest under
 * Robolectric with the stand-ins and prints the texts of the screen it shows. -Dclicks="A,B"
 * clicks the texts A, then B, printing each screen. Not part of the test suite (its name has
 * no Test suffix); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    init {
        resetStandIns()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitForIdle()
        val packages = runBlocking { FirebaseFirestore.getInstance().collection("marketplace_packages").get().await().size() }
        println("== marketplace_packages in the store: $packages")
        printScreen()
        // An unset property gives an empty string, which splits into one blank entry that is
        // filtered out, so no click is made.
        System.getProperty("clicks").orEmpty().split(",").filter { it.isNotBlank() }.forEach { text ->
            println("== click \"$text\"")
            rule.onAllNodesWithText(text.trim())[0].performClick()
            rule.waitForIdle()
            printScreen()
        }
    }

    private fun printScreen() {
        println("== screen:")
        collect(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("   $it") }
    }

    /**
     * Depth first: a node's texts, then its editable text, then its children's; the unmerged tree
     * keeps each text in its own node.
     */
    private fun collect(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)) +
            node.children.flatMap { collect(it) }
}
