/*
 * Shows a live list of completed work orders read from the Firebase Realtime Database path
 * "work_orders". A value listener rebuilds the workOrders state on every change, and that state
 * drives recomposition. The screen shows either a centered empty-state message or one card per
 * order. Tapping a card hands the order's key to onWorkOrderSelected, and the top-bar icon calls
 * onBack.
 */
package com.braravia.braravia.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.braravia.braravia.data.FirebaseManager
import com.braravia.braravia.data.models.WorkOrder

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TamamlananIslerScreen(
    onBack: () -> Unit,
    onWorkOrderSelected: (String) -> Unit
) {
    // Remembered across recompositions, and each assignment from the listener triggers a redraw;
    // it starts empty, so the empty message shows until the first snapshot arrives.
    var workOrders by remember { mutableStateOf<List<WorkOrder>>(emptyList()) }

    // Keyed on Unit, so the listener is attached once when the screen enters composition and removed
    // when it leaves, and every change under "work_orders" in between calls onDataChange again.
    DisposableEffect(Unit) {
        val ref = FirebaseManager.getRef("work_orders")
        // The listener object is kept so that onDispose removes exactly the instance that was
        // registered.
        val listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The list is rebuilt from the whole snapshot on each callback, so orders deleted
                // from the database also vanish from the screen.
                val list = mutableListOf<WorkOrder>()
                snapshot.children.forEach {
                    // Children whose getValue yields null are skipped rather than added.
                    val wo = it.getValue(WorkOrder::class.java)
                    if (wo != null) {
                        // The id comes from the child's database key, not from its stored fields;
                        // a child stored at "work_orders/abc" gets id "abc".
                        list.add(wo.copy(id = it.key ?: ""))
                    }
                }
                // This is an exact string comparison, so a durum of "Tamamlandi", without the
                // dotless ı, is filtered out.
                workOrders = list.filter { it.durum == "Tamamlandı" }
            }
            override fun onCancelled(error: DatabaseError) {}
        })
        // Detaches from the same ref the listener was added to, so no callbacks update state after
        // the screen is gone.
        onDispose { ref.removeEventListener(listener) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Tamamlanmış İşler") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Geri")
                    }
                }
            )
        }
    ) { innerPadding ->
        if (workOrders.isEmpty()) {
            // Shown whenever the filtered list is empty, including before any data has loaded.
            Box(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {
                Text("Tamamlanmış iş bulunmamaktadır.")
            }
        } else {
            // innerPadding keeps the list clear of the top app bar.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each card's click passes order.id, which is the database key assigned above.
                items(workOrders) { order ->
                    OutlinedCard(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { onWorkOrderSelected(order.id) }
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            // Fields are interpolated as they are, so a missing value shows as
                            // whatever WorkOrder's property holds.
                            Text(text = "Garaj: ${order.garajNo}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Text(text = "Plaka: ${order.plaka}", style = MaterialTheme.typography.bodySmall)
                            Text(text = "Firma: ${order.ekleyenFirma}", style = MaterialTheme.typography.bodySmall)
                            Text(text = "Müşteri: ${order.ekleyenMusteri}", style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
        }
    }
}
