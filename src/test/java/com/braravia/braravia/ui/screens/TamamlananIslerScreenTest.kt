/*
 * Tests the completed-work list and the path from it to a single order. Only orders in state
 * Tamamlandı are listed, with garage, plate, firm and customer. The list follows later database
 * writes. Choosing a card in BraraViaApp shows that order's requests until the back arrow returns
 * to the list.
 */
package com.braravia.braravia.ui.screens

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.braravia.braravia.BraraViaApp
import com.braravia.braravia.data.FirebaseManager
import com.braravia.braravia.data.models.WorkOrder
import com.braravia.braravia.data.models.WorkOrderItem
import org.junit.Rule
import org.junit.Test

class TamamlananIslerScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val completed = WorkOrder(
        durum = "Tamamlandı", garajNo = "G7", plaka = "34 ABC 12", ekleyenFirma = "Acme", ekleyenMusteri = "Ayşe",
        talepler = listOf(WorkOrderItem(talep = "Boya"), WorkOrderItem(gorev = "Cila"))
    )

    @Test
    fun listsOnlyCompletedOrdersWithTheirDetails() {
        FirebaseManager.getRef("work_orders").setValue(mapOf("a" to completed, "b" to WorkOrder(durum = "Revizyon", garajNo = "G8")))
        rule.setContent { TamamlananIslerScreen(onBack = {}, onWorkOrderSelected = {}) }

        listOf("Garaj: G7", "Plaka: 34 ABC 12", "Firma: Acme", "Müşteri: Ayşe").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithText("Garaj: G8").assertDoesNotExist()

        FirebaseManager.getRef("work_orders/a/durum").setValue("Revizyon")
        // Taking the only completed order out of that state empties the list at once.
        rule.onNodeWithText("Tamamlanmış iş bulunmamaktadır.").assertIsDisplayed()
    }

    @Test
    fun choosingAnOrderShowsItAndTheBackArrowReturnsToTheList() {
        FirebaseManager.getRef("work_orders").setValue(mapOf("a" to completed))
        rule.setContent { BraraViaApp() }
        rule.onNodeWithText("Tamamlanmış İşler").performClick()

        rule.onNodeWithText("Garaj: G7").performClick()
        rule.onNodeWithText("Boya").assertIsDisplayed()
        rule.onNodeWithText("Cila").assertIsDisplayed()

        rule.onNodeWithContentDescription("Geri").performClick()
        // Back returns to the completed list, not to the menu.
        rule.onNodeWithText("Garaj: G7").assertIsDisplayed()
    }
}
