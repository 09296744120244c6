/*
 * Tests the pending work orders screen against a work_orders node seeded by show. show writes
 * orders under fixed keys without ids and then composes the screen. pending builds an order in the
 * state "Onaylandı - Kontrolde", due a day from now unless told otherwise, and stored reads one
 * order back by its key. The tests cover which orders are listed and in what order, expanding a
 * card, ticking requests, delivering an order and sending it to revision. Each test checks both
 * the screen and what was written.
 */
package com.braravia.braravia.ui.screens

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.braravia.braravia.data.FirebaseManager
import com.braravia.braravia.data.models.WorkOrder
import com.braravia.braravia.data.models.WorkOrderItem
import com.braravia.braravia.readNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class PendingWorkOrdersScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * One day in milliseconds, used to space delivery dates.
     */
    private val day = 86_400_000L
    private val now = System.currentTimeMillis()

    private fun pending(title: String, teslimTarihi: Long = now + day, talepler: List<WorkOrderItem> = emptyList()) =
        WorkOrder(projeAd = title, teslimTarihi = teslimTarihi, durum = "Onaylandı - Kontrolde", talepler = talepler)

    /** Stores the orders under their keys, as orders are stored: without an id. */
    private fun show(vararg orders: Pair<String, WorkOrder>) {
        FirebaseManager.getRef("work_orders").setValue(orders.toMap())
        rule.setContent { PendingWorkOrdersScreen(onBack = {}) }
    }

    private fun stored(key: String) = readNode("work_orders/$key").getValue(WorkOrder::class.java)!!

    @Test
    fun listsOnlyVisibleOrdersAwaitingApprovalLatestDeliveryFirst() {
        show(
            "early" to pending("Erken", now + day),
            "late" to pending("Geç", now + 5 * day),
            "hidden" to pending("Gizli").copy(gizli = true),
            "done" to pending("Biten").copy(durum = "Tamamlandı")
        )

        // Geç, due in five days, sits above Erken, due in one, so the latest delivery comes first.
        val late = rule.onNodeWithText("Geç").getUnclippedBoundsInRoot().top
        val early = rule.onNodeWithText("Erken").getUnclippedBoundsInRoot().top
        assertTrue(late < early)
        rule.onNodeWithText("Gizli").assertDoesNotExist()
        rule.onNodeWithText("Biten").assertDoesNotExist()

        // Writes made after composing reach the screen through its listener. Once late is in
        // revision and early is hidden, nothing is left to list.
        FirebaseManager.getRef("work_orders/late/durum").setValue("Revizyon")
        FirebaseManager.getRef("work_orders/early/gizli").setValue(true)
        rule.onNodeWithText("Onayda bekleyen iş emri bulunamadı.").assertIsDisplayed()
    }

    @Test
    fun tappingACardExpandsThatCardAlone() {
        show("a" to pending("A", talepler = listOf(WorkOrderItem(talep = "Boya"))), "b" to pending("B"))

        rule.onNodeWithText("A").performClick()
        // Only the tapped card shows its Teslim Et button; card B stays collapsed.
        rule.onAllNodesWithText("Teslim Et").assertCountEquals(1)
        rule.onNodeWithText("Boya").assertIsDisplayed()
    }

    @Test
    fun tickingARequestWritesItAndAsksForANoteWhereThereIsNone() {
        show("a" to pending("A", talepler = listOf(WorkOrderItem(talep = "Boya", aciklama = "Var"), WorkOrderItem(talep = "Cila"))))
        rule.onNodeWithText("A").performClick()

        // Ticking a box writes tamamlandi at once. The first request already has an aciklama, so
        // no note dialog follows.
        rule.onAllNodes(isToggleable())[0].performClick()
        assertTrue(stored("a").talepler[0].tamamlandi)
        rule.onNodeWithText("Görev Açıklaması Düzenle").assertDoesNotExist()

        rule.onAllNodes(isToggleable())[1].performClick()
        assertTrue(stored("a").talepler[1].tamamlandi)
        // The second request has no note, so ticking it opens the dialog, and the text entered
        // there is saved as aciklama.
        rule.onNodeWithText("Not").performTextInput("Bitti")
        rule.onNodeWithText("Kaydet").performClick()
        assertEquals(WorkOrderItem(talep = "Cila", tamamlandi = true, aciklama = "Bitti"), stored("a").talepler[1])
    }

    @Test
    fun teslimEtCompletesTheOrderAndTakesItOffTheList() {
        show("a" to pending("A"), "b" to pending("B"))
        rule.onNodeWithText("A").performClick()

        rule.onNodeWithText("Teslim Et").performClick()
        assertEquals("Tamamlandı", stored("a").durum)
        // Only the delivered order changes state.
        assertEquals("Onaylandı - Kontrolde", stored("b").durum)
        rule.onNodeWithText("A").assertDoesNotExist()
    }

    @Test
    fun revizyonAppendsTheNoteAsARequest() {
        show("a" to pending("A", talepler = listOf(WorkOrderItem(talep = "Boya"))))
        rule.onNodeWithText("A").performClick()

        rule.onNodeWithText("Revizyon").performClick()
        // Kaydet stays disabled until the revision text is filled in.
        rule.onNodeWithText("Kaydet").assertIsNotEnabled()
        rule.onNodeWithText("Ne değişecek?").performTextInput("Rengi değiştir")
        rule.onNodeWithText("Kaydet").assertIsEnabled().performClick()

        val order = stored("a")
        // The revision text is added as a new request after the existing one, and the order's
        // state becomes Revizyon.
        assertEquals(listOf("Boya", "Rengi değiştir"), order.talepler.map { it.talep })
        assertEquals("Revizyon", order.durum)
    }
}
