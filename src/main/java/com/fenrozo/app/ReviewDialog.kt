/*
 * Shows a dialog where a buyer rates a purchased package with one to five stars and an optional
 * comment, then saves the result to Firestore. Three remembered state values drive the UI: the
 * chosen rating, the comment text and a submitting flag. Pressing submit launches a coroutine that
 * first writes a new document to the reviews collection, then updates the matching purchase
 * document with the same rating and trimmed comment. On success it shows a toast and calls
 * onSubmitted; on failure it logs, shows the error message and re-enables the dialog.
 */
package com.fenrozo.app

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

// ============ REVIEW DIALOG ============
@Composable
fun ReviewDialog(
    purchase: Purchase,
    buyerId: String,
    onDismiss: () -> Unit,
    onSubmitted: () -> Unit
) {
    // Context is read here, during composition, because the toasts fire later inside the
    // coroutine, where composition locals cannot be read.
    val context = LocalContext.current
    // The scope is tied to this composable, so a pending save is cancelled if the dialog leaves
    // the composition.
    val scope = rememberCoroutineScope()
    val db = FirebaseFirestore.getInstance()

    // Zero means no star is chosen yet; until it is 1 to 5, the confirm button stays disabled and
    // a hint shows.
    var selectedRating by remember { mutableStateOf(0) }
    var comment by remember { mutableStateOf("") }
    // While true, the comment field, the confirm button and the cancel button are all disabled,
    // which blocks a second submit.
    var isSubmitting by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("⭐ Paket bewerten") },
        text = {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(purchase.packageName, color = MaterialTheme.colorScheme.primary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                Text("${purchase.actualPoints} Datenpunkte", color = Color.Gray, fontSize = 14.sp)
                Spacer(Modifier.height(24.dp))
                Text("Wie zufrieden waren Sie?", fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Index runs 0 to 4 and a tap stores index + 1, so a star is filled when its
                    // index is below the rating; with rating 3, stars 0, 1 and 2 are filled.
                    repeat(5) { index ->
                        Icon(
                            imageVector = if (index < selectedRating) Icons.Default.Star else Icons.Default.StarBorder,
                            contentDescription = "${index + 1} Stern${if (index > 0) "e" else ""}",
                            modifier = Modifier.size(48.dp).clickable { selectedRating = index + 1 },
                            tint = if (index < selectedRating) Color(0xFFFFC107) else Color.Gray
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Maps the rating to a label; 0 falls to the else branch and prompts for a rating.
                Text(
                    text = when (selectedRating) {
                        1 -> "Sehr schlecht"
                        2 -> "Schlecht"
                        3 -> "Befriedigend"
                        4 -> "Gut"
                        5 -> "Ausgezeichnet"
                        else -> "Bitte bewerten Sie"
                    },
                    fontSize = 12.sp,
                    color = if (selectedRating > 0) MaterialTheme.colorScheme.primary else Color.Gray
                )
                Spacer(Modifier.height(24.dp))
                OutlinedTextField(
                    value = comment,
                    onValueChange = { comment = it },
                    label = { Text("Was hat Ihnen gefallen? (Optional)") },
                    placeholder = { Text("Ihr Feedback...") },
                    modifier = Modifier.fillMaxWidth().height(120.dp),
                    maxLines = 5,
                    enabled = !isSubmitting
                )
                // Same condition that disables the confirm button, so the user sees why it cannot
                // be pressed.
                if (selectedRating == 0) {
                    Spacer(Modifier.height(8.dp))
                    Text("Bitte wählen Sie mindestens 1 Stern", fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (selectedRating == 0) {
                        // The button is already disabled at rating 0, so this check is a second
                        // guard inside the click handler.
                        Toast.makeText(context, "Bitte wählen Sie eine Bewertung", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    isSubmitting = true
                    scope.launch {
                        try {
                            // The same random UUID serves as the document id and the reviewId
                            // field, so the two always match.
                            val reviewId = UUID.randomUUID().toString()
                            // Trimming happens here and again for the purchase update, so both
                            // documents store the same text; createdAt is filled in by the server
                            // when the write lands.
                            val reviewData = hashMapOf(
                                "reviewId" to reviewId,
                                "buyerId" to buyerId,
                                "packageId" to purchase.packageId,
                                "purchaseId" to purchase.purchaseId,
                                "rating" to selectedRating,
                                "comment" to comment.trim(),
                                "createdAt" to FieldValue.serverTimestamp()
                            )
                            // await suspends until Firestore confirms the write; the purchase
                            // update runs only after this succeeds, and an exception from either
                            // call goes to the catch block.
                            db.collection("reviews").document(reviewId).set(reviewData).await()
                            // update changes only the listed fields and fails if the purchase
                            // document does not exist; if it fails, the review written above
                            // remains.
                            db.collection("purchases").document(purchase.purchaseId)
                                .update("hasReview", true,
                                    "rating", selectedRating,
                                    "comment", comment.trim()
                                ).await()
                            Toast.makeText(context, "Bewertung erfolgreich abgegeben!", Toast.LENGTH_SHORT).show()
                            // isSubmitting is not reset on success, so the dialog stays locked
                            // until the caller removes it.
                            onSubmitted()
                        } catch (e: Exception) {
                            android.util.Log.e("ReviewDialog", "Error: ${e.message}")
                            Toast.makeText(context, "Fehler beim Speichern: ${e.message}", Toast.LENGTH_LONG).show()
                            // Resetting the flag re-enables the inputs and the button so the user
                            // can retry; a retry writes another review under a new id.
                            isSubmitting = false
                        }
                    }
                },
                enabled = !isSubmitting && selectedRating > 0
            ) {
                // The spinner shows beside the label while the save is in flight.
                if (isSubmitting) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Text("Bewertung abgeben")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Abbrechen") }
        }
    )
}
