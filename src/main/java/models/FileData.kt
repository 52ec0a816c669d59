package models

/** A downloadable file of an add-on; name is also the downloaded file's name. */
data class FileData(val name: String, val url: String)
