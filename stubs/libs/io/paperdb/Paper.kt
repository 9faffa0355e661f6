// Stand-in for the unserved library Paper (io.paperdb): a key-value store keeping each book in a
// directory under the app's files dir, one JSON file per key. Paper.init(Context) must run first.
package io.paperdb

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

object Paper {
    private var root: File? = null
    internal val gson = Gson()

    @JvmStatic
    fun init(context: Context) {
        root = File(context.filesDir, "paper")
    }

    @JvmStatic
    fun book(name: String) = Book(name)

    internal fun dir(book: String) = File(checkNotNull(root) { "Paper.init was not called" }, book)
}

class Book internal constructor(private val name: String) {

    val allKeys: List<String>
        get() = synchronized(Paper) { Paper.dir(name).list()?.toList() ?: emptyList() }

    /** Stores [value] under [key], replacing what was there; a null key is refused. */
    fun <T> write(key: String?, value: T): Book = apply {
        val file = File(Paper.dir(name), requireNotNull(key) { "key is null" })
        synchronized(Paper) {
            file.parentFile!!.mkdirs()
            file.writeText(Paper.gson.toJson(value))
        }
    }

    /** The value stored under [key]; a missing key gives null. */
    inline fun <reified T> read(key: String): T = read(key, object : TypeToken<T>() {}.type) as T

    @PublishedApi
    internal fun read(key: String, type: Type): Any? = synchronized(Paper) {
        val file = File(Paper.dir(name), key)
        if (file.exists()) Paper.gson.fromJson<Any>(file.readText(), type) else null
    }

    fun destroy() {
        synchronized(Paper) { Paper.dir(name).deleteRecursively() }
    }
}
