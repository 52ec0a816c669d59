package models

/** One add-on of the catalog, read from a WordPress post. */
data class ModeData(
    val title: String,
    /** Featured picture; empty when the post has none. */
    val imageUrl: String?,
    val premium: Boolean,
    /** Post content as HTML; its img tags feed the slider. */
    val description: String,
    val files: List<FileData>
)
