/*
 * Stand-in for Firebase's Realtime Database client, with only the members BraraVia calls.
 * Firebase's Android database SDK is not served by the package registries these machines reach,
 * and no Realtime Database server or emulator can be had, so this keeps the database here: one
 * JSON tree in the shape of a Realtime Database export, in the file that the system property
 * firebase.database.file names (default database.json), read when first used and written after
 * every setValue. Lists are stored as objects keyed "0", "1", ... and read back as lists; listeners
 * are told at once, on the writer's thread.
 */
package com.google.firebase.database

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File

class FirebaseDatabase private constructor() {
    private val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    private val file = File(System.getProperty("firebase.database.file", "database.json"))
    private var root: JsonNode? = if (file.exists()) stored(mapper.readTree(file)) else null
    private val listeners = mutableListOf<Pair<List<String>, ValueEventListener>>()
    private var lastPushTime = 0L

    fun getReference(path: String) = DatabaseReference(this, segments(path))

    @Synchronized
    internal fun pushKey(): String {
        // Microseconds, fixed width in base 36, so later keys sort after earlier ones.
        lastPushTime = maxOf(lastPushTime + 1, System.currentTimeMillis() * 1000)
        // Keys here are twelve characters with no random part. Firebase's push ids are twenty
        // characters, with a random tail after the time.
        return "-" + lastPushTime.toString(36).padStart(11, '0')
    }

    @Synchronized
    internal fun set(path: List<String>, value: Any?) {
        root = put(root, path, value?.let { stored(mapper.valueToTree(it)) })
        mapper.writerWithDefaultPrettyPrinter().writeValue(file, root ?: mapper.createObjectNode())
        listeners.filter { (at, _) -> at.startsWith(path) || path.startsWith(at) }
            .forEach { (at, listener) -> listener.onDataChange(snapshot(at)) }
    }

    @Synchronized
    internal fun listen(path: List<String>, listener: ValueEventListener, keep: Boolean) {
        if (keep) listeners.add(path to listener)
        listener.onDataChange(snapshot(path))
    }

    @Synchronized
    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners.removeAll { (at, it) -> at == path && it === listener }
    }

    @Synchronized
    private fun snapshot(path: List<String>): DataSnapshot {
        val node = path.fold(root) { node, key -> node?.get(key) }
        return DataSnapshot(path.lastOrNull(), node?.deepCopy(), this)
    }

    internal fun <T> read(node: JsonNode, valueType: Class<T>): T = mapper.treeToValue(readable(node), valueType)

    // Sets value at path under node; a parent left empty goes, as the database keeps no empty node.
    private fun put(node: JsonNode?, path: List<String>, value: JsonNode?): JsonNode? {
        if (path.isEmpty()) return value
        val parent = node as? ObjectNode ?: mapper.createObjectNode()
        put(parent.get(path[0]), path.drop(1), value)?.let { parent.set<JsonNode>(path[0], it) } ?: parent.remove(path[0])
        return parent.takeUnless { it.isEmpty }
    }

    private fun stored(node: JsonNode): JsonNode? = when {
        node.isArray -> stored(mapper.createObjectNode().apply { node.forEachIndexed { i, item -> set<JsonNode>("$i", item) } })
        node.isObject -> mapper.createObjectNode().apply {
            node.properties().forEach { (key, child) -> stored(child)?.let { set<JsonNode>(key, it) } }
        }.takeUnless { it.isEmpty }
        node.isNull -> null
        else -> node
    }

    private fun readable(node: JsonNode): JsonNode = when {
        !node.isObject -> node
        (0 until node.size()).all { node.has("$it") } -> mapper.createArrayNode().apply { node.forEach { add(readable(it)) } }
        else -> mapper.createObjectNode().apply { node.properties().forEach { (key, child) -> set<JsonNode>(key, readable(child)) } }
    }

    private fun List<String>.startsWith(prefix: List<String>) = size >= prefix.size && subList(0, prefix.size) == prefix

    companion object {
        private val database by lazy { FirebaseDatabase() }

        /**
         * Needs no FirebaseApp here. Firebase's getInstance throws IllegalStateException until the
         * default app is initialized.
         */
        @JvmStatic
        fun getInstance() = database

        internal fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(path: String) = DatabaseReference(database, this.path + FirebaseDatabase.segments(path))

    fun push() = child(database.pushKey())

    /**
     * Returns nothing here, while Firebase's setValue returns a Task that completes when the write
     * is done.
     */
    fun setValue(value: Any?) = database.set(path, value)

    fun addValueEventListener(listener: ValueEventListener) = listener.also { database.listen(path, it, keep = true) }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.listen(path, listener, keep = false)

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)
}

class DataSnapshot internal constructor(val key: String?, private val node: JsonNode?, private val database: FirebaseDatabase) {
    // Integer keys first, by number, then the others as strings, as the database orders keys.
    val children: Iterable<DataSnapshot>
        get() = node?.properties().orEmpty()
            .sortedWith(compareBy({ it.key.toLongOrNull() == null }, { it.key.toLongOrNull() }, { it.key }))
            .map { DataSnapshot(it.key, it.value, database) }

    fun <T> getValue(valueType: Class<T>): T? = node?.let { database.read(it, valueType) }
}

/**
 * Carries nothing, and onCancelled is never called here. Firebase calls it with an error code and
 * message when a read is refused.
 */
class DatabaseError

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
