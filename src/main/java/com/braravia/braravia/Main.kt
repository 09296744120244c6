/*
 * Opens a desktop window that switches between a menu and the meeting-note, pending-order and
 * completed-order screens, using one remembered string to hold the current screen. Every screen
 * gets a back callback that sets that string to "menu". Within completed orders, a second
 * remembered key chooses between the list and WorkOrderScreen. That screen listens to its one
 * order in the database while it is shown and stops listening when it leaves.
 */
package com.braravia.braravia

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.braravia.braravia.data.FirebaseManager
import com.braravia.braravia.data.models.WorkOrder
import com.braravia.braravia.ui.screens.NewMeetingNoteScreen
import com.braravia.braravia.ui.screens.PendingWorkOrdersScreen
import com.braravia.braravia.ui.screens.TamamlananIslerScreen
import com.braravia.braravia.ui.screens.WorkOrderListItem

/** With a meeting note's id as the first argument, the note editor opens on that note. */
fun main(args: Array<String>) = application {
    Window(onCloseRequest = ::exitApplication, title = "BraraVia") {
        BraraViaApp(args.firstOrNull())
    }
}

@Composable
fun BraraViaApp(noteId: String? = null) {
    // A note id given at start opens straight in "edit". Any value not named in the when below,
    // "menu" included, shows the three buttons.
    var screen by remember { mutableStateOf(if (noteId == null) "menu" else "edit") }
    var selectedOrderKey by remember { mutableStateOf<String?>(null) }
    val toMenu = { screen = "menu" }

    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            when (screen) {
                "edit" -> NewMeetingNoteScreen(noteId, onBack = toMenu)
                "new" -> NewMeetingNoteScreen(onBack = toMenu)
                "pending" -> PendingWorkOrdersScreen(onBack = toMenu)
                "completed" -> when (val key = selectedOrderKey) {
                    null -> TamamlananIslerScreen(onBack = toMenu, onWorkOrderSelected = { selectedOrderKey = it })
                    else -> WorkOrderScreen(key) { selectedOrderKey = null }
                }
                else -> Column(
                    Modifier.fillMaxSize(),
                    Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    Alignment.CenterHorizontally
                ) {
                    Button(onClick = { screen = "new" }) { Text("Yeni Toplantı Notu") }
                    Button(onClick = { screen = "pending" }) { Text("Onaydaki İş Emirleri") }
                    Button(onClick = { screen = "completed" }) { Text("Tamamlanmış İşler") }
                }
            }
        }
    }
}

/** One work order by its database key, kept current while it shows. */
@Composable
fun WorkOrderScreen(key: String, onBack: () -> Unit) {
    var order by remember { mutableStateOf<WorkOrder?>(null) }

    // Keyed on key, so choosing another order removes the old listener and adds one for the new
    // key. onDispose removes it when the screen leaves.
    DisposableEffect(key) {
        val ref = FirebaseManager.getRef("work_orders").child(key)
        val listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The stored order does not carry its own id, so the key is copied in.
                order = snapshot.getValue(WorkOrder::class.java)?.copy(id = key)
            }
            // A cancelled read leaves order as it was, so the last shown order stays.
            override fun onCancelled(error: DatabaseError) {}
        })
        onDispose { ref.removeEventListener(listener) }
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Geri") }
        // Nothing shows until the first read arrives. A missing order reads as null, leaving only
        // the back arrow. The item is always expanded, and tapping it does nothing.
        order?.let { WorkOrderListItem(it, isExpanded = true) {} }
    }
}
