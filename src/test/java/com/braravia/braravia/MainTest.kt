/*
 * Checks navigation from the menu: with work_orders cleared, Tamamlanmış İşler opens the completed
 * list showing its empty message, and its back arrow returns to the menu, shown by another menu
 * button.
 */
package com.braravia.braravia

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.braravia.braravia.data.FirebaseManager
import org.junit.Rule
import org.junit.Test

class MainTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun menuOpensAScreenAndItsBackArrowBringsTheMenuAgain() {
        // Clearing the node first makes the empty message certain, whatever earlier tests stored.
        FirebaseManager.getRef("work_orders").setValue(null)
        rule.setContent { BraraViaApp() }

        rule.onNodeWithText("Tamamlanmış İşler").performClick()
        rule.onNodeWithText("Tamamlanmış iş bulunmamaktadır.").assertIsDisplayed()
        rule.onNodeWithContentDescription("Geri").performClick()
        rule.onNodeWithText("Onaydaki İş Emirleri").assertIsDisplayed()
    }
}
