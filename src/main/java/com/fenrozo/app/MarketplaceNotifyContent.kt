/*
 * Renders a card that asks for an e-mail address, with a heading, a hint naming the PLZ filter, an
 * input field and a submit button. The shared notifyEmail state links the parts: the field writes
 * to it through NotifyEmailChange, and the button reads it. The button first checks that the text
 * has an "@". It then launches sendNotifyRequest on the caller's scope. NoDataNotifyCard is the
 * entry point, and it passes its parameters through unchanged.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card content asking for an e-mail address to be notified about data in the filtered PLZ
private class MarketplaceNotifyContent(
    private val plzFilter: String,
    private val notifyEmail: MutableState<String>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val radiusFilter: Int,
    private val onShowNotifyChange: (Boolean) -> Unit
) {

    /**
     * Extension operator on ColumnScope, so a caller runs it inside a Column-based layout with
     * `with(MarketplaceNotifyContent(...)) { invoke() }`.
     */
    @Composable
    operator fun ColumnScope.invoke() {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("Benachrichtigung erhalten", color = Color(0xFF10B981), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                // plzFilter is inserted as given, so an empty filter leaves nothing after "PLZ" in
                // the sentence.
                Text("Hinterlasse deine E-Mail und wir benachrichtigen dich sobald Daten in PLZ $plzFilter verfuegbar sind.", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 12.sp)
                Spacer(Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) applies in the Row's scope and lets the field take all width the
                    // fixed-height button leaves free.
                    OutlinedTextField(
                        value = notifyEmail.value,
                        onValueChange=NotifyEmailChange(notifyEmail),
                        modifier = Modifier.weight(1f).height(48.dp),
                        textStyle = TextStyle(fontSize = 13.sp),
                        placeholder={BuyerLabel("z.B. name@mail.example")},
                        keyboardOptions=KeyboardOptions(keyboardType = KeyboardType.Email),
                        singleLine=true
                    )
                    Button(
                        onClick={
                            if(notifyEmail.value.isEmpty()||!notifyEmail.value.contains("@")){
                                // The only check is for an "@" (an empty string also fails it).
                                // For example, "a@" passes, while "name.mail" shows this toast.
                                Toast.makeText(context,"Bitte gueltige E-Mail eingeben",Toast.LENGTH_SHORT).show()
                                // Leaves the click lambda, so no coroutine is launched for the
                                // rejected input.
                                return@Button
                            }
                            scope.launch{
                                // The MutableState object itself is passed, not its current text.
                                // radiusFilter reaches only this call and is never shown in the
                                // card. The request runs in the given scope, so its lifetime
                                // follows that scope and not this composable.
                                sendNotifyRequest(db,plzFilter,radiusFilter,context,onShowNotifyChange,notifyEmail)
                            }
                        },
                        modifier=Modifier.height(48.dp),
                        colors=ButtonDefaults.buttonColors(containerColor=Color(0xFF10B981))
                    ){BuyerLabel("Anmelden",Color.White)}
                }
            }

    }
}

/**
 * A new MarketplaceNotifyContent is built on every recomposition. It holds only references to the
 * arguments, with no state of its own.
 */
@Composable
internal fun ColumnScope.NoDataNotifyCard(
    plzFilter: String, notifyEmail: MutableState<String>, context: Context, scope: CoroutineScope,
    db: FirebaseFirestore, radiusFilter: Int, onShowNotifyChange: (Boolean) -> Unit
) {
    // with makes the instance the dispatch receiver, so the member extension invoke can run with
    // this ColumnScope as its extension receiver.
    with(MarketplaceNotifyContent(plzFilter, notifyEmail, context, scope, db, radiusFilter, onShowNotifyChange)) { invoke() }
}
