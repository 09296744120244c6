/*
 * Tests the meeting-note editor against the database. The tests save a new note with three texts
 * and one drawn stroke, open an existing note through BraraViaApp's start argument and edit it,
 * and clear the drawing before saving. Each test reads meetingNotes back through readNode and
 * decodes every child as a MeetingNote. storeNote seeds one note under key n1 with one stroke.
 */
package com.braravia.braravia.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.braravia.braravia.BraraViaApp
import com.braravia.braravia.data.FirebaseManager
import com.braravia.braravia.data.models.DrawingPath
import com.braravia.braravia.data.models.DrawingPoint
import com.braravia.braravia.data.models.MeetingNote
import com.braravia.braravia.readNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import kotlin.math.abs

class NewMeetingNoteScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * A stroke from (10,20) to (30,40) that storeNote saves and the edit test expects back
     * unchanged.
     */
    private val stroke = DrawingPath(points = listOf(DrawingPoint(10f, 20f), DrawingPoint(30f, 40f)))

    private fun storeNote() = FirebaseManager.getRef("meetingNotes").setValue(
        mapOf("n1" to MeetingNote(id = "n1", kisi = "Ayşe", neden = "Ziyaret", not = "Fiyat", drawingPaths = listOf(stroke)))
    )

    private fun notes() = readNode("meetingNotes").children.map { it.key to it.getValue(MeetingNote::class.java)!! }

    @Test
    fun savesANewNoteWithItsTextsAndStroke() {
        FirebaseManager.getRef("meetingNotes").setValue(null)
        var closed = false
        rule.setContent { NewMeetingNoteScreen(onBack = { closed = true }) }

        // Kaydet starts disabled on an empty form.
        rule.onNodeWithText("Kaydet").assertIsNotEnabled()
        rule.onNodeWithText("Kimle?").performTextInput("Ali")
        rule.onNodeWithText("Neden?").performTextInput("Teklif")
        rule.onNodeWithText("Konuşulan Notlar").performTextInput("Fiyat konuşuldu")
        // The drawing pad fills the right half below its title.
        rule.onRoot().performTouchInput { swipe(Offset(width * 0.7f, height * 0.5f), Offset(width * 0.9f, height * 0.7f)) }
        rule.onNodeWithText("Kaydet").assertIsEnabled().performClick()

        assertTrue(closed)
        val (key, note) = notes().single()
        // A new note is stored with an empty id; only its database key is non-blank, as the next
        // assertion checks.
        assertEquals(listOf("Ali", "Teklif", "Fiyat konuşuldu", ""), listOf(note.kisi, note.neden, note.not, note.id))
        // tarihSaat must lie within 60,000 ms of the test's clock.
        assertTrue(key!!.isNotBlank() && abs(note.tarihSaat - System.currentTimeMillis()) < 60_000)
        val points = note.drawingPaths.single().points
        // The swipe runs right and down, so the last recorded point lies right of and below the
        // first.
        assertTrue(points.size > 1 && points.last().x > points.first().x && points.last().y > points.first().y)
    }

    @Test
    fun editsTheNoteGivenToTheStart() {
        storeNote()
        rule.setContent { BraraViaApp(noteId = "n1") }

        // Given a note id, BraraViaApp opens in edit mode with the stored texts filled in.
        rule.onNodeWithText("Notu Düzenle").assertIsDisplayed()
        rule.onNodeWithText("Ayşe").assertIsDisplayed()
        rule.onNodeWithText("Fiyat").assertIsDisplayed()
        rule.onNodeWithText("Ziyaret").performTextReplacement("Sözleşme")
        rule.onNodeWithText("Kaydet").performClick()

        // Saving an edited note returns to the menu, whose first button is checked.
        rule.onNodeWithText("Yeni Toplantı Notu").assertIsDisplayed()
        val (key, note) = notes().single()
        assertEquals("n1", key)
        assertEquals(listOf("n1", "Ayşe", "Sözleşme", "Fiyat"), listOf(note.id, note.kisi, note.neden, note.not))
        // Editing the texts leaves the stored stroke as it was.
        assertEquals(listOf(stroke), note.drawingPaths)
    }

    @Test
    fun temizleSavesTheNoteWithoutStrokes() {
        storeNote()
        rule.setContent { NewMeetingNoteScreen(noteId = "n1", onBack = {}) }

        // Temizle clears the strokes, so saving stores an empty list rather than keeping the old
        // stroke.
        rule.onNodeWithContentDescription("Temizle").performClick()
        rule.onNodeWithText("Kaydet").performClick()

        assertEquals(emptyList<DrawingPath>(), notes().single().second.drawingPaths)
    }
}
