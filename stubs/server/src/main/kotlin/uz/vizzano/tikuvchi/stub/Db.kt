package uz.vizzano.tikuvchi.stub

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The server's state: named tables of JSON rows, each with an integer "id". Seed strings that
 * start with "@day" are dates relative to today ("@day" is today, "@day-2 09:30:00" two days ago at
 * 09:30), "@now-2h" (or "-30m") is that long before now ("yyyy-MM-dd HH:mm:ss"), and "@month" is
 * the current month ("2026-12"), so that the seed always reads as recent.
 */
class Db(seed: JsonObject) {
    private val tables: MutableMap<String, MutableList<JsonObject>> =
        seed.mapValuesTo(mutableMapOf()) { (_, rows) -> rows.jsonArray.map { resolve(it).jsonObject }.toMutableList() }

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }

    fun find(name: String, id: Int?): JsonObject? = table(name).firstOrNull { it.int("id") == id }

    /** Adds [row] with the next id and gives it back with that id. */
    fun insert(name: String, row: JsonObject): JsonObject {
        val id = (table(name).maxOfOrNull { it.int("id") ?: 0 } ?: 0) + 1
        return JsonObject(row + ("id" to JsonPrimitive(id))).also { table(name) += it }
    }

    /** Replaces the row [id] with [change] of it; null when there is none. */
    fun update(name: String, id: Int, change: (JsonObject) -> JsonObject): JsonObject? {
        val rows = table(name)
        val index = rows.indexOfFirst { it.int("id") == id }.takeIf { it >= 0 } ?: return null
        return change(rows[index]).also { rows[index] = it }
    }

    fun delete(name: String, id: Int): Boolean = table(name).removeIf { it.int("id") == id }

    private fun resolve(e: JsonElement): JsonElement = when (e) {
        is JsonObject -> JsonObject(e.mapValues { resolve(it.value) })
        is JsonArray -> JsonArray(e.map { resolve(it) })
        is JsonPrimitive -> if (e.isString) JsonPrimitive(relative(e.content)) else e
    }

    private fun relative(s: String): String = when {
        s == "@month" -> YearMonth.now().toString()
        s.startsWith("@now") -> {
            val m = Regex("^@now-(\\d+)([hm])$").find(s)!!
            val minutes = m.groupValues[1].toLong() * (if (m.groupValues[2] == "h") 60 else 1)
            LocalDateTime.now().minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        }
        s.startsWith("@day") -> {
            val m = Regex("^@day(-\\d+)?(.*)$").find(s)!!
            LocalDate.now().plusDays(m.groupValues[1].ifEmpty { "0" }.toLong()).toString() + m.groupValues[2]
        }
        else -> s
    }
}

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
fun JsonObject.double(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull
fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
fun JsonObject.list(key: String): List<JsonElement> = (this[key] as? JsonArray).orEmpty()

/** This row with [pairs] set (values as in [toJson]). */
fun JsonObject.with(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(this + pairs.map { it.first to toJson(it.second) })

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to toJson(it.second) })

/** Kotlin values to JSON: null, strings, numbers, booleans, lists, maps and JSON itself. */
fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Iterable<*> -> JsonArray(value.map { toJson(it) })
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
    else -> JsonPrimitive(value.toString())
}
