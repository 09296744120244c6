/*
 * Screens and tests reach the database only through getRef, which resolves path against the
 * default instance on every call.
 */
package com.braravia.braravia.data

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

/**
 * The one way the screens reach the Realtime Database: a reference to the node at path.
 */
object FirebaseManager {
    fun getRef(path: String): DatabaseReference = FirebaseDatabase.getInstance().getReference(path)
}
