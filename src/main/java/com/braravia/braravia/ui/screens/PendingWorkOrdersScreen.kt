/*
 * Shows work orders that are not gizli and whose durum is "Onaylandı - Kontrolde", kept live from
 * the work_orders node in Firebase. PendingWorkOrdersScreen subscribes, filters and sorts the
 * orders, and tracks which single card is expanded. WorkOrderListItem draws each card with a
 * deadline colour, a short item preview and the delivery and revision actions. RequestItemRow
 * edits one item's done flag and note. Every action writes straight to the database and never
 * edits local state; the change comes back through the listener, which rebuilds the list, so an
 * order whose durum changes drops off this screen.
 */
package com.braravia.braravia.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddComment
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.braravia.braravia.data.FirebaseManager
import com.braravia.braravia.data.models.WorkOrder
import com.braravia.braravia.data.models.WorkOrderItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Root screen; onBack is only wired to the back arrow in the header row.
 */
@Composable
fun PendingWorkOrdersScreen(onBack: () -> Unit) {
    // Replaced as a whole on each snapshot, never edited in place, so it always mirrors the last
    // data Firebase delivered.
    var workOrders by remember { mutableStateOf<List<WorkOrder>>(emptyList()) }
    // Holds at most one order id, so expanding one card collapses any other; null means every card
    // is collapsed.
    var expandedOrderId by remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once while the screen is in composition, and onDispose removes the
    // listener so updates stop when the screen leaves.
    DisposableEffect(Unit) {
        val ref = FirebaseManager.getRef("work_orders")
        // Firebase calls this once with the current data and again after every change under
        // work_orders, until the screen leaves. Each call rebuilds the whole list from the snapshot.
        val listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val pending = mutableListOf<WorkOrder>()
                snapshot.children.forEach { s ->
                    s.getValue(WorkOrder::class.java)?.let { order ->
                        if (!order.gizli && order.durum == "Onaylandı - Kontrolde") {
                            // The child node's key becomes the id, because the card and item rows
                            // build their write paths from order.id; a null key falls back to an
                            // empty string.
                            pending.add(order.copy(id = s.key ?: ""))
                        }
                    }
                }
                // Latest delivery date comes first, e.g. an order due on the 20th is listed above
                // one due on the 5th.
                workOrders = pending.sortedByDescending { it.teslimTarihi }
            }
            // Errors are ignored, so the list keeps whatever it last showed.
            override fun onCancelled(error: DatabaseError) {}
        })
        onDispose { ref.removeEventListener(listener) }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.padding(bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
            Text("Onaydaki İş Emirleri", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        }

        // This message also shows before the first snapshot arrives, since the list starts empty.
        if (workOrders.isEmpty()) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { Text("Onayda bekleyen iş emri bulunamadı.", color = Color.Gray) }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(bottom = 24.dp)) {
                items(workOrders) { order ->
                    WorkOrderListItem(order, isExpanded = expandedOrderId == order.id) {
                        // Tapping the open card sets null and collapses it; tapping any other card
                        // replaces the id and opens that one instead.
                        expandedOrderId = if (expandedOrderId == order.id) null else order.id
                    }
                }
            }
        }
    }
}

/**
 * Draws one order card; isExpanded and onExpandToggle come from the parent, which owns the single
 * expanded id.
 */
@Composable
fun WorkOrderListItem(order: WorkOrder, isExpanded: Boolean, onExpandToggle: () -> Unit) {
    // Built again on every recomposition; the day.month.year pattern uses the device's default
    // locale.
    val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    
    // TESLİMAT KALAN GÜN HESAPLAMA
    val diff = order.teslimTarihi - System.currentTimeMillis()
    // Integer division by 86,400,000 ms truncates toward zero, so 36 hours left gives 1, and an
    // order 12 hours overdue gives 0, not -1.
    val daysLeft = (diff / (1000 * 60 * 60 * 24)).toInt()
    
    var showRevisionDialog by remember { mutableStateOf(false) }

    // Red only once at least a full day has passed, orange for 0 to 2 days, green beyond that;
    // e.g. 5 days left is green and 12 hours overdue is still orange.
    val timeStatusColor = when {
        daysLeft < 0 -> Color.Red
        daysLeft <= 2 -> Color(0xFFFF9800)
        else -> Color(0xFF4CAF50)
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth().clickable { onExpandToggle() }, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Falls back from projeAd to hizmetAd to a fixed label when the earlier values
                    // are blank.
                    Text(text = order.projeAd.ifBlank { order.hizmetAd }.ifBlank { "İş Emri" }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(text = order.cariAd, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                    
                    // The collapsed preview lists the first two items; with 5 items it shows two
                    // lines and "... ve 3 madde daha".
                    if (!isExpanded) {
                        Spacer(Modifier.height(4.dp))
                        order.talepler.take(2).forEach { t ->
                            Text("• ${t.gorev.ifBlank { t.talep }}", color = Color.Gray, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                        }
                        if (order.talepler.size > 2) {
                            Text("... ve ${order.talepler.size - 2} madde daha", color = Color.LightGray, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    
                    Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Event, null, modifier = Modifier.size(14.dp), tint = timeStatusColor)
                        Spacer(Modifier.width(4.dp))
                        Text(text = "Teslim: ${sdf.format(Date(order.teslimTarihi))}", style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, color = timeStatusColor)
                    }
                }
                // Both the whole header row and this icon call the same toggle.
                IconButton(onClick = onExpandToggle) { Icon(if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null) }
            }

            AnimatedVisibility(visible = isExpanded) {
                Column(modifier = Modifier.padding(top = 16.dp)) {
                    HorizontalDivider(thickness = 0.5.dp, color = Color.LightGray)
                    Spacer(Modifier.height(12.dp))
                    Text("Talepler ve Durum", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    // The list position is passed down because the item rows address each item in
                    // the database by that index.
                    order.talepler.forEachIndexed { idx, item -> RequestItemRow(order.id, idx, item) }
                    Spacer(Modifier.height(16.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Setting durum to "Tamamlandı" takes the order out of the screen's
                        // filter, so the card disappears on the next snapshot.
                        Button(onClick = { FirebaseManager.getRef("work_orders").child(order.id).child("durum").setValue("Tamamlandı") }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF22C55E)), shape = RoundedCornerShape(12.dp), modifier = Modifier.weight(1f)) { Text("Teslim Et") }
                        Button(onClick = { showRevisionDialog = true }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEAB308)), shape = RoundedCornerShape(12.dp), modifier = Modifier.weight(1f)) { Text("Revizyon") }
                    }
                }
            }
        }
    }

    // The note is remembered inside this branch, so it leaves composition when the dialog closes
    // and starts empty each time the dialog opens.
    if (showRevisionDialog) {
        var revisionNote by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showRevisionDialog = false },
            title = { Text("Revizyon Talebi Oluştur") },
            text = { 
                OutlinedTextField(value = revisionNote, onValueChange = { revisionNote = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Ne değişecek?") }, minLines = 3)
            },
            confirmButton = {
                Button(onClick = {
                    if (revisionNote.isNotBlank()) {
                        val ref = FirebaseManager.getRef("work_orders").child(order.id)
                        // A revision becomes a new unfinished item whose talep is the typed note.
                        val newItem = WorkOrderItem(tamamlandi = false, talep = revisionNote)
                        // This writes the new item after this card's copy of talepler, leaving the
                        // stored items as they are, then sets durum in a separate write. The status
                        // change removes the order from this screen's filter.
                        ref.child("talepler").child(order.talepler.size.toString()).setValue(newItem)
                        ref.child("durum").setValue("Revizyon")
                        // The dialog closes only after a non-blank note is written; the button is
                        // also disabled while the note is blank.
                        showRevisionDialog = false
                    }
                }, enabled = revisionNote.isNotBlank()) { Text("Kaydet") }
            },
            dismissButton = { TextButton(onClick = { showRevisionDialog = false }) { Text("İptal") } }
        )
    }
}

/**
 * Shows one item and writes its changes to work_orders/orderId/talepler/index, so orderId and
 * index must match where the item is stored.
 */
@Composable
fun RequestItemRow(orderId: String, index: Int, item: WorkOrderItem) {
    var showDescDialog by remember { mutableStateOf(false) }
    // Local draft for the note dialog, so typing does not write to the database until Kaydet is
    // pressed.
    var currentDesc by remember { mutableStateOf(item.aciklama) }

    // Keep the editable note in sync with the stored description
    LaunchedEffect(item.aciklama) {
        currentDesc = item.aciklama
    }

    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.Top) {
        // The box shows item.tamamlandi, so it only flips once the write returns through the
        // screen's listener. Checking an item that has no note also opens the note dialog;
        // unchecking never does.
        Checkbox(checked = item.tamamlandi, onCheckedChange = { checked -> 
            FirebaseManager.getRef("work_orders").child(orderId).child("talepler").child(index.toString()).child("tamamlandi").setValue(checked)
            if (checked && item.aciklama.isBlank()) { showDescDialog = true }
        })
        Column(modifier = Modifier.weight(1f).padding(top = 12.dp)) {
            // A done item is greyed and struck through; its text falls back from gorev to talep
            // when gorev is blank.
            Text(text = item.gorev.ifBlank { item.talep }, style = MaterialTheme.typography.bodyMedium, color = if (item.tamamlandi) Color.Gray else Color.Unspecified, textDecoration = if (item.tamamlandi) TextDecoration.LineThrough else null)
            if (item.aciklama.isNotBlank()) {
                Text(text = "Not: ${item.aciklama}", style = MaterialTheme.typography.bodySmall, color = Color(0xFF2196F3), modifier = Modifier.padding(top = 2.dp))
            }
        }
        // The icon shows whether a note exists: AddComment when there is none, EditNote in the
        // primary colour when there is one.
        IconButton(onClick = { showDescDialog = true }) {
            Icon(
                imageVector = if (item.aciklama.isBlank()) Icons.Default.AddComment else Icons.Default.EditNote,
                contentDescription = "Not Düzenle",
                modifier = Modifier.size(20.dp),
                tint = if (item.aciklama.isBlank()) Color.Gray else MaterialTheme.colorScheme.primary
            )
        }
    }

    // Kaydet writes the draft as it stands, so saving an empty field clears the stored note and
    // the row returns to the add-comment icon.
    if (showDescDialog) {
        AlertDialog(
            onDismissRequest = { showDescDialog = false },
            title = { Text("Görev Açıklaması Düzenle") },
            text = { OutlinedTextField(value = currentDesc, onValueChange = { currentDesc = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Not") }, minLines = 3) },
            confirmButton = { 
                Button(onClick = { 
                    FirebaseManager.getRef("work_orders").child(orderId).child("talepler").child(index.toString()).child("aciklama").setValue(currentDesc)
                    showDescDialog = false 
                }) { Text("Kaydet") } 
            },
            dismissButton = { TextButton(onClick = { showDescDialog = false }) { Text("İptal") } }
        )
    }
}
