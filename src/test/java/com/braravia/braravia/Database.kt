/*
 * Reads a node synchronously. It relies on onDataChange running before
 * addListenerForSingleValueEvent returns, which the database client used here does, so read is
 * already set at return. A missing node still gives a snapshot, with a null value and no children.
 */
package com.braravia.braravia

import com.braravia.braravia.data.FirebaseManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/** Reads the node at path once, the way the screens read it. */
fun readNode(path: String): DataSnapshot {
    var read: DataSnapshot? = null
    FirebaseManager.getRef(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { read = snapshot }
        override fun onCancelled(error: DatabaseError) {}
    })
    return read!!
}
