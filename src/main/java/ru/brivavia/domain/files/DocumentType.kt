package ru.brivavia.domain.files

/**
 * Kinds of documents and reference resources, with the names the server sends for them.
 */
enum class DocumentType(val value: String) {
    FOLDER("Folder"),
    FILE("File"),
    WIKI("Wiki"),
    URL("Url"),
    CUSTOM_FORM("CustomForm");

    companion object {
        /**
         * Null for a name that matches no type.
         */
        fun parse(value: String?): DocumentType? = values().firstOrNull { it.value.equals(value, true) }
    }
}
