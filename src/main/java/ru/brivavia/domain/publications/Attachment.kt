/*
 * Models a file or media attachment, built either from a local file path or from explicit fields
 * such as a server response. The path constructor takes the type from the extension and the name
 * from the last path segment, and adds an Image preview only for image extensions. The isImage
 * check, by contrast, looks only at whether an Image is present. Video and audio checks compare
 * the type, lowercased, against the extension lists in the companion object. toString serialises
 * the whole object with Gson, and the field annotations control the JSON names.
 */
package ru.brivavia.domain.publications

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.util.Locale

import ru.brivavia.domain.publications.Post.Image

class Attachment {

    @Transient
    var chosenFile: Any? = null

    /**
     * The JvmName makes Java callers see the getter as isVideoFromFile() rather than
     * getIsVideoFromFile().
     */
    @get: JvmName("isVideoFromFile")
    var isVideoFromFile: Boolean = false
    @SerializedName("upload_completed")
    var uploadCompleted: Boolean? = null
    var id = ""
    var name = ""
    var type = ""
    var url: String? = null
    var image: Image? = null
    var size = 0L
    @SerializedName("video_preview")
    var videoPreview: Image? = null
    @SerializedName("provider_type")
    var providerType: String? = null
    @SerializedName("auth_token")
    var authToken: String? = null

    constructor(filePath: String) {
        id = ""
        name = ""
        type = ""
        // Example: "/sdcard/pics/photo.JPG" gives type "JPG" and name "photo.JPG", and because the
        // extension check lowercases, an image preview is created.
        type = getExtension(filePath)
        url = filePath
        name = getFullFileName(filePath)
        if (isImageExtension(type)) {
            // The local path serves as both Image URLs, and the last two arguments are null.
            image = Image(url, url, null, null)
        }
    }

    constructor(
        id: String,
        name: String,
        type: String,
        url: String?,
        size: Long,
        image: Image? = null,
        videoPreview: Image? = null,
        providerType: String? = null,
        authToken: String? = null
    ) {
        this.id = id
        this.name = name
        this.type = type
        this.url = url
        this.size = size
        this.image = image
        this.videoPreview = videoPreview
        this.providerType = providerType
        this.authToken = authToken
    }

    private fun getExtension(filePath: String): String {
        val index = filePath.lastIndexOf('.')
        // Needs a dot after position 0: "file" and ".hidden" both give an empty extension.
        return if (index > 0) filePath.substring(index + 1) else ""
    }

    private fun getFullFileName(filePath: String): String {
        val index = filePath.lastIndexOf('/')
        // A path with no slash, or whose only slash is the first character, such as "/a.png",
        // gives an empty name.
        return if (index > 0) filePath.substring(index + 1) else ""
    }

    /**
     * True whenever an Image is set, whether from an image extension in the path constructor or
     * passed to the full constructor, whatever the type string says.
     */
    fun isImage(): Boolean = image != null

    private fun isImageExtension(type: String): Boolean {
        return IMAGE.contains(type.toLowerCase(Locale.getDefault()))
    }

    /**
     * "3gp" appears in both VIDEO and MUSIC, so it satisfies this check and isVideo.
     */
    val isVideoOrAudio: Boolean get() {
        val s = type.toLowerCase(Locale.getDefault())
        return MUSIC.contains(s) || VIDEO.contains(s)
    }

    val isVideo: Boolean get() {
        val s = type.toLowerCase(Locale.getDefault())
        return VIDEO.contains(s)
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    /**
     * Extension lists are lowercase and have no leading dot. Only IMAGE, VIDEO and MUSIC are read
     * inside this class.
     */
    companion object {
        val IMAGE  =
            listOf("png", "jpg", "jpeg", "bmp")

        val VIDEO  =
            listOf("mp4", "mov", "m4v", "avi", "asf", "dv", "flv", "avm2", "f4v", "wmv", "3gp", "mkv", "3g2", "m2v", "mpg", "mpeg")

        val TABLES  =
            listOf("xlsx", "xlsm", "xlsb", "xltx", "xltm", "xls", "xlt", "xml", "xlam", "xla", "xlw", "xlr", "prn", "csv", "dif", "slk")

        val WORD  =
            listOf("doc", "docm", "docx", "dot", "dotm")

        val PDF =
            listOf("pdf")

        val ARCHIVES  =
            listOf("7z", "iso", "jar", "bz2", "uue", "ace", "gz", "tar", "lzh", "arj")

        val MUSIC  =
            listOf("3gp", "aa", "aac", "aax", "act", "aiff", "alac", "amr", "ape", "au", "awb", "dss", "dvf", "flac", "gsm", "iklax", "ivs", "m4a", "m4b", "m4p", "mmf", "mp3", "mpc", "msv", "nmf", "ogg", "oga", "mogg", "opus", "ra", "rm", "rf64", "sln", "tta", "voc", "vox", "wav", "wma", "wv", "webm", "8svx", "cda")
    }
}
