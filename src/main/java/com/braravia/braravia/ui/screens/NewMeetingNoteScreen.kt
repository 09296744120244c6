/*
 * Shows a screen for creating or editing a meeting note made of three text fields and a freehand
 * sketch, stored under the meetingNotes node of the Firebase database. When an id is given, a
 * one-time read fills the fields and rebuilds drawable paths from the stored points; otherwise the
 * screen starts empty. Each drag on the canvas grows a Path for display and a matching list of
 * DrawingPoint values for storage, and the two are kept as parallel lists. Saving writes the whole
 * note with the current time and then leaves through onBack.
 */
package com.braravia.braravia.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.braravia.braravia.data.FirebaseManager
import com.braravia.braravia.data.models.DrawingPath
import com.braravia.braravia.data.models.DrawingPoint
import com.braravia.braravia.data.models.MeetingNote

/**
 * A null noteId means a new note; otherwise the note at that key is loaded and later overwritten.
 * onBack is called by the back arrow and right after a save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewMeetingNoteScreen(
    noteId: String? = null,
    onBack: () -> Unit
) {
    // Snapshot state for the three text fields, so typing and the loaded note both recompose the
    // form.
    var kisi by remember { mutableStateOf("") }
    var neden by remember { mutableStateOf("") }
    var not by remember { mutableStateOf("") }
    
    // Çizim için state'ler
    val drawingPaths = remember { mutableStateListOf<DrawingPath>() }
    // Kept in step with drawingPaths: drawingPaths holds the savable points and currentPaths holds
    // the Path objects that are drawn. While a drag is in progress, currentPaths holds one extra
    // entry until onDragEnd (or onDragCancel) adds the matching DrawingPath.
    val currentPaths = remember { mutableStateListOf<Path>() }
    // The Path of the stroke being drawn, or null between drags, in which case the lineTo in the
    // drag callback is skipped.
    var currentUiPath by remember { mutableStateOf<Path?>(null) }
    // Plain list, not state: it only collects points for the stroke in progress and is replaced
    // with a fresh list at every drag start.
    var currentPointList = remember { mutableListOf<DrawingPoint>() }

    // Keyed on noteId, so the read runs on first composition and again only if the id changes;
    // with a null id nothing is loaded.
    LaunchedEffect(noteId) {
        noteId?.let {
            FirebaseManager.getRef("meetingNotes").child(it).addListenerForSingleValueEvent(
                object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Null when the node has no data, in which case note?.let leaves the
                        // screen empty.
                        val note = snapshot.getValue(MeetingNote::class.java)
                        note?.let {
                            kisi = it.kisi
                            neden = it.neden
                            not = it.not
                            // Both lists are cleared together so a repeated load neither
                            // duplicates strokes nor breaks the index pairing between them.
                            drawingPaths.clear()
                            currentPaths.clear()
                            it.drawingPaths.forEach { dp ->
                                drawingPaths.add(dp)
                                // UI path'lerini yeniden oluştur
                                val uiPath = Path()
                                // A stroke with no points still gets an empty Path, so both lists
                                // keep the same length.
                                if (dp.points.isNotEmpty()) {
                                    // For points (0,0), (10,5), (20,0) this gives moveTo(0,0),
                                    // lineTo(10,5), lineTo(20,0): straight segments joining the
                                    // recorded points in order.
                                    uiPath.moveTo(dp.points[0].x, dp.points[0].y)
                                    for (i in 1 until dp.points.size) {
                                        uiPath.lineTo(dp.points[i].x, dp.points[i].y)
                                    }
                                }
                                currentPaths.add(uiPath)
                            }
                        }
                    }
                    // A cancelled read is ignored and the fields stay as they were.
                    override fun onCancelled(error: DatabaseError) {}
                }
            )
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The save button picks push() for a new note, which creates a fresh child key, or the
        // existing child for an edit, and setValue replaces that whole node. tarihSaat is reset to
        // the current time on every save, edits included. onBack runs right after setValue without
        // waiting for the write to finish, and the button is enabled only while kisi is not blank.
        TopAppBar(
            title = { 
                Text(
                    text = if (noteId == null) "Yeni Toplantı Notu" else "Notu Düzenle", 
                    fontWeight = FontWeight.Bold
                ) 
            },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } },
            actions = {
                Button(
                    onClick = {
                        val ref = if (noteId == null) FirebaseManager.getRef("meetingNotes").push() else FirebaseManager.getRef("meetingNotes").child(noteId)
                        val meetingNote = MeetingNote(
                            id = noteId ?: "",
                            kisi = kisi,
                            neden = neden,
                            not = not,
                            drawingPaths = drawingPaths.toList(),
                            tarihSaat = System.currentTimeMillis()
                        )
                        ref.setValue(meetingNote)
                        onBack()
                    },
                    enabled = kisi.isNotBlank(),
                    modifier = Modifier.padding(end = 8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF9C27B0))
                ) { 
                    Icon(Icons.Default.Check, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("Kaydet") 
                }
            }
        )
        
        // Both children take weight(1f), so the form and the drawing area each get half the width.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Form Alanı
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            ) {
                OutlinedTextField(value = kisi, onValueChange = { kisi = it }, label = { Text("Kimle?") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(value = neden, onValueChange = { neden = it }, label = { Text("Neden?") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(12.dp))
                // minLines = 15 keeps the notes field tall even when it is empty; the column
                // scrolls once the fields outgrow it.
                OutlinedTextField(value = not, onValueChange = { not = it }, label = { Text("Konuşulan Notlar") }, modifier = Modifier.fillMaxWidth(), minLines = 15)
            }

            // Çizim Alanı
            Column(modifier = Modifier.weight(1f)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text("Çizim Notu", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // The weighted spacer pushes the delete button to the right end of the header
                    // row.
                    Spacer(Modifier.weight(1f))
                    // Clears saved and displayed strokes together so the two lists stay paired.
                    IconButton(onClick = { 
                        drawingPaths.clear()
                        currentPaths.clear()
                    }) {
                        Icon(Icons.Default.Delete, contentDescription = "Temizle", tint = Color.Red)
                    }
                }
                
                // Padding comes after background, so the canvas sits 8dp inside the white rounded
                // area. Touch offsets are relative to the canvas, which means stored points are
                // canvas pixel coordinates, not dp.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White)
                        .padding(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The Unit key starts the gesture handler once and keeps it across
                    // recompositions; it reaches the state through the captured references.
                    Canvas(Modifier.fillMaxSize().pointerInput(Unit) {
                        // onDragStart appends the new Path as the last entry of currentPaths. Drag
                        // end and drag cancel both commit the collected points, so an interrupted
                        // stroke is kept rather than dropped.
                        detectDragGestures(
                            onDragStart = { offset ->
                                currentUiPath = Path().apply { moveTo(offset.x, offset.y) }
                                currentPaths.add(currentUiPath!!)
                                currentPointList = mutableListOf(DrawingPoint(offset.x, offset.y))
                            },
                            onDragEnd = {
                                drawingPaths.add(DrawingPath(points = currentPointList.toList()))
                                currentUiPath = null
                            },
                            onDragCancel = {
                                drawingPaths.add(DrawingPath(points = currentPointList.toList()))
                                currentUiPath = null
                            }
                        ) { change, _ ->
                            currentUiPath?.lineTo(change.position.x, change.position.y)
                            // Each drag event adds one point alongside its lineTo, so the stored
                            // stroke redraws the same segments the user saw.
                            currentPointList.add(DrawingPoint(change.position.x, change.position.y))
                            // Trigger recomposition by re-adding the last path
                            // Ancak Compose state okuması için list'te modify edilmeli
                            if (currentPaths.isNotEmpty()) {
                                // lineTo mutates the Path object, which Compose does not observe.
                                // Removing and re-adding the last entry, which is the in-progress
                                // stroke, changes the state list that the Canvas reads, so the
                                // draw block runs again.
                                val last = currentPaths.removeAt(currentPaths.size - 1)
                                currentPaths.add(last)
                            }
                        }
                    }) {
                        // Strokes are drawn in list order, so later ones paint over earlier ones.
                        // The 3dp width is converted to pixels per density, for example 6px at
                        // density 2.
                        currentPaths.forEach { path ->
                            drawPath(path, Color.Black, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
                        }
                    }
                }
            }
        }
    }
}
