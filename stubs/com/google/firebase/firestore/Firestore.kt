// Stand-in for Cloud Firestore (a database server that can't be had here): a small working
// in-memory document store with only the members the app calls. Documents live in collections
// by path; writes apply FieldValue transforms; queries filter, order, limit and count. Numbers
// come back as Firestore returns them: whole numbers as Long, others as Double. Every call
// answers with an already completed com.google.android.gms.tasks.Task.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.util.UUID

class FirebaseFirestoreException(message: String) : Exception(message)

class FirebaseFirestore private constructor() {
    private val store = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun batch(): WriteBatch = WriteBatch(this)

    /**
     * Test hook: calls on a path (a collection, or "collection/id" for a document) for which it
     * answers true fail, as with a server that can't be reached or a rule that refuses them.
     */
    var refuse: ((path: String, write: Boolean) -> Boolean)? = null

    internal fun <T> answer(path: String, write: Boolean, result: () -> T): Task<T> =
        if (refuse?.invoke(path, write) == true) Tasks.forException(FirebaseFirestoreException("UNAVAILABLE: $path"))
        else Tasks.forResult(result())

    /** Empties the store, as clearing the local data of a fresh install does. */
    fun clearPersistence(): Task<Void?> {
        // Clears every stored document at any time; Firestore's clearPersistence removes only the
        // local cache, leaving server data, and fails with FAILED_PRECONDITION while the instance
        // is in use.
        synchronized(store) { store.clear() }
        return Tasks.forResult(null)
    }

    internal fun read(collection: String, id: String): Map<String, Any?>? =
        synchronized(store) { store[collection]?.get(id) }

    internal fun readAll(collection: String): List<Pair<String, Map<String, Any?>>> =
        synchronized(store) { store[collection]?.map { it.key to it.value } ?: emptyList() }

    internal fun write(collection: String, id: String, change: (Map<String, Any?>?) -> Map<String, Any?>?) {
        synchronized(store) {
            val docs = store.getOrPut(collection) { linkedMapOf() }
            val next = change(docs[id])
            if (next == null) docs.remove(id) else docs[id] = next
        }
    }

    companion object {
        private val sharedInstance by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = sharedInstance
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val max: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun with(
        filter: ((Map<String, Any?>) -> Boolean)? = null,
        order: Pair<String, Direction>? = this.order,
        max: Long? = this.max
    ) = Query(firestore, path, if (filter == null) filters else filters + filter, order, max)

    fun whereEqualTo(field: String, value: Any?): Query {
        val wanted = normalize(value)
        // Filters match top-level keys only; Firestore follows a dotted field name into nested
        // maps.
        return with({ doc -> doc.containsKey(field) && compareValues(doc[field], wanted) == 0 })
    }

    fun whereGreaterThan(field: String, value: Any): Query {
        val bound = normalize(value)
        return with({ doc -> comparable(doc[field], bound) && compareValues(doc[field], bound) > 0 })
    }

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query = with(order = field to direction)

    /**
     * Takes any limit; Firestore throws IllegalArgumentException for a limit that is not positive.
     */
    fun limit(limit: Long): Query = with(max = limit)

    fun count(): AggregateQuery = AggregateQuery(this)

    fun get(): Task<QuerySnapshot> = get(Source.DEFAULT)

    /** Where the server can't be reached, the default source answers from the local cache, kept empty here. */
    fun get(source: Source): Task<QuerySnapshot> =
        if (source == Source.DEFAULT && firestore.refuse?.invoke(path, false) == true) Tasks.forResult(QuerySnapshot(emptyList()))
        else firestore.answer(path, false) { QuerySnapshot(run()) }

    internal fun run(): List<DocumentSnapshot> {
        var docs = firestore.readAll(path).filter { (_, data) -> filters.all { it(data) } }
        docs = docs.sortedBy { it.first }
        order?.let { (field, direction) ->
            // Firestore leaves out documents that lack the ordered field.
            docs = docs.filter { it.second.containsKey(field) }
                .sortedWith { a, b -> compareValues(a.second[field], b.second[field]) }
            if (direction == Direction.DESCENDING) docs = docs.reversed()
        }
        max?.let { docs = docs.take(it.toInt()) }
        return docs.map { (id, data) -> DocumentSnapshot(DocumentReference(firestore, path, id), data) }
    }

    internal companion object {
        private fun rank(v: Any?): Int = when (v) {
            null -> 0
            is Boolean -> 1
            is Number -> 2
            is Timestamp -> 3
            is String -> 4
            is List<*> -> 5
            else -> 6
        }

        fun comparable(a: Any?, b: Any?) = a != null && rank(a) == rank(b)

        fun compareValues(a: Any?, b: Any?): Int {
            if (rank(a) != rank(b)) return rank(a).compareTo(rank(b))
            // Lists and maps fall to string comparison here; Firestore compares arrays element by
            // element and maps by their entries.
            return when (a) {
                null -> 0
                is Boolean -> a.compareTo(b as Boolean)
                is Number -> a.toDouble().compareTo((b as Number).toDouble())
                is Timestamp -> a.compareTo(b as Timestamp)
                is String -> a.compareTo(b as String)
                else -> if (a == b) 0 else a.toString().compareTo(b.toString())
            }
        }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, path, documentPath)

    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        return firestore.answer(path, true) { ref.set(data); ref }
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val collection: String,
    val id: String
) {
    val path: String get() = "$collection/$id"

    fun get(): Task<DocumentSnapshot> = firestore.answer(path, false) { DocumentSnapshot(this, firestore.read(collection, id)) }

    fun set(data: Any): Task<Void?> = firestore.answer(path, true) {
        // Without merge the document is replaced, so transforms start from nothing.
        firestore.write(collection, id) { applyFields(emptyMap(), fieldsOf(data), null) }
        null
    }

    fun set(data: Any, options: SetOptions): Task<Void?> = firestore.answer(path, true) {
        // With merge, only top-level keys are combined and a nested map is replaced whole;
        // Firestore merges nested maps field by field.
        firestore.write(collection, id) { old -> applyFields(if (options.merge) old.orEmpty() else emptyMap(), fieldsOf(data), old.takeIf { options.merge }) }
        null
    }

    fun update(data: Map<String, Any?>): Task<Void?> {
        if (firestore.read(collection, id) == null) {
            return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
        }
        return firestore.answer(path, true) { firestore.write(collection, id) { old -> applyFields(old.orEmpty(), data, old) }; null }
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void?> =
        update(fieldsAndValues(field, value, moreFieldsAndValues))

    fun delete(): Task<Void?> = firestore.answer(path, true) { firestore.write(collection, id) { null }; null }

    internal companion object {
        fun fieldsAndValues(field: String, value: Any?, more: Array<out Any?>): Map<String, Any?> {
            val data = linkedMapOf(field to value)
            more.toList().chunked(2).forEach { (k, v) -> data[k as String] = v }
            return data
        }

        /**
         * Only maps are stored; Firestore also converts custom objects into fields through their
         * getters and public fields.
         */
        @Suppress("UNCHECKED_CAST")
        fun fieldsOf(data: Any): Map<String, Any?> = data as? Map<String, Any?>
            ?: throw IllegalArgumentException("Only maps are stored by this stand-in, got ${data::class.java.name}")

        fun applyFields(base: Map<String, Any?>, fields: Map<String, Any?>, old: Map<String, Any?>?): Map<String, Any?> {
            val result = LinkedHashMap(base)
            // Each key is set literally, dots included; Firestore's update treats a dotted key as
            // a path and changes only that nested field.
            fields.forEach { (key, value) -> result[key] = transform(value, old?.get(key)) }
            return result
        }

        fun transform(value: Any?, old: Any?): Any? = when (value) {
            is FieldValue.ServerTimestamp -> Timestamp.now()
            is FieldValue.Increment -> {
                val base = old as? Number ?: 0L
                if (base is Long && value.by is Long) base + value.by
                else base.toDouble() + value.by.toDouble()
            }
            is FieldValue.ArrayUnion -> {
                val list = (old as? List<*>)?.toMutableList() ?: mutableListOf()
                value.elements.map { normalize(it) }.forEach { if (it !in list) list.add(it) }
                list
            }
            else -> normalize(value)
        }
    }
}

/** Stored values as Firestore returns them: integers as Long, floats as Double, dates as Timestamp. */
internal fun normalize(value: Any?): Any? = when (value) {
    is Int -> value.toLong()
    is Short -> value.toLong()
    is Byte -> value.toLong()
    is Float -> value.toDouble()
    is java.util.Date -> Timestamp(value)
    is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to normalize(v) }
    is Collection<*> -> value.map { normalize(it) }
    is Array<*> -> value.map { normalize(it) }
    else -> value
}

open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    private val data: Map<String, Any?>?
) {
    val id: String get() = reference.id

    fun exists(): Boolean = data != null

    fun getData(): Map<String, Any?>? = data

    /**
     * Takes the field name as a top-level key only; Firestore's get also follows a dotted path
     * into nested maps.
     */
    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String): String? = typed(field)

    fun getBoolean(field: String): Boolean? = typed(field)

    fun getTimestamp(field: String): Timestamp? = typed(field)

    fun getDouble(field: String): Double? = typed<Number>(field)?.toDouble()

    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    private inline fun <reified T> typed(field: String): T? {
        val value = data?.get(field) ?: return null
        return value as? T
            ?: throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
    fun size(): Int = documents.size
}

enum class AggregateSource { SERVER }

class AggregateQuery internal constructor(private val query: Query) {
    fun get(source: AggregateSource): Task<AggregateQuerySnapshot> =
        query.firestore.answer(query.path, false) { AggregateQuerySnapshot(query.run().size.toLong()) }
}

enum class Source { DEFAULT, SERVER }

/** Updates applied all together on commit, or none of them when one document is missing. */
class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val updates = mutableListOf<Pair<DocumentReference, Map<String, Any?>>>()

    fun update(documentRef: DocumentReference, field: String, value: Any?, vararg moreFieldsAndValues: Any?): WriteBatch {
        updates += documentRef to DocumentReference.fieldsAndValues(field, value, moreFieldsAndValues)
        return this
    }

    fun commit(): Task<Void?> {
        updates.firstOrNull { (ref, _) -> firestore.refuse?.invoke(ref.path, true) == true || firestore.read(ref.collection, ref.id) == null }
            ?.let { (ref, _) -> return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: ${ref.path}")) }
        updates.forEach { (ref, data) -> ref.update(data) }
        return Tasks.forResult(null)
    }
}

class AggregateQuerySnapshot internal constructor(val count: Long)

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}

abstract class FieldValue internal constructor() {
    internal object ServerTimestamp : FieldValue()
    internal class Increment(val by: Number) : FieldValue()
    internal class ArrayUnion(val elements: List<Any?>) : FieldValue()

    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = ServerTimestamp

        @JvmStatic
        fun increment(l: Long): FieldValue = Increment(l)

        @JvmStatic
        fun increment(d: Double): FieldValue = Increment(d)

        @JvmStatic
        fun arrayUnion(vararg elements: Any?): FieldValue = ArrayUnion(elements.toList())
    }
}
