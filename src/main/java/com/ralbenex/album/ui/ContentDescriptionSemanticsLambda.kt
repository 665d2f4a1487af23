/*
 * Semantics block that presents an element to accessibility services as a button, with the given
 * string as its content description; here it labels the title switch column.
 */
package com.ralbenex.album.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

class ContentDescriptionSemanticsLambda(
    private val description: String
) : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = description
        receiver.role = Role.Button
    }
}
