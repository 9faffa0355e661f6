package ru.brivavia

import android.app.Application
import android.util.Log
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.FirebaseApp
import io.paperdb.Paper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.brivavia.app.BuildConfig
import timber.log.Timber

class MainApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Paper.init(this)
        Fresco.initialize(this)
        FirebaseApp.initializeApp(this)
        // Each start logs to its own file (a test run starts the app many times in one process).
        Timber.uprootAll()
        Timber.plant(FileLoggingTree(newLogFile()))
    }

    /**
     * One log file per start, named by its start time, so that the listing is in time order. Only
     * the newest [LOG_FILES_KEPT] files are kept.
     */
    private fun newLogFile(): File {
        logsDir.mkdirs()
        logsDir.listFiles()!!.sorted().dropLast(LOG_FILES_KEPT - 1).forEach { it.delete() }
        return File(logsDir, SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date()) + ".txt")
    }

    /**
     * Writes every log line to [file] as well as to logcat, for the debug screen.
     */
    private class FileLoggingTree(private val file: File) : Timber.DebugTree() {

        private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            super.log(priority, tag, message, t)
            synchronized(this) {
                // A log line that can't be written is dropped: logging must not break the app.
                runCatching { file.appendText("${timeFormat.format(Date())} ${LEVELS[priority - Log.VERBOSE]}/$tag: $message\n") }
            }
        }
    }

    companion object {
        private const val LOG_FILES_KEPT = 10
        private const val LEVELS = "VDIWEA"

        lateinit var instance: MainApp

        val version: String get() = BuildConfig.VERSION_NAME

        val logsDir: File get() = File(instance.filesDir, "logs")

        val isCherkisovo get() = BuildConfig.FLAVOR == "clientco"
        val isBrivavia get() = BuildConfig.FLAVOR == "brivavia"
        val isMarka get() = BuildConfig.FLAVOR == "marka"
        val isAton get() = BuildConfig.FLAVOR == "aton"

        fun isUley() = BuildConfig.FLAVOR == "uley"

        fun isKingdom() = BuildConfig.FLAVOR == "kingdom"

        /**
         * The flavours whose users sign in to their network with a login and password start there;
         * the others start with the phone number.
         */
        fun shouldOpenEmailLogin() = isBrivavia || isMarka || isUley()
    }
}
