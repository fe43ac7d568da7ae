/*
 * Reads and writes whole text files by name under the app's files directory, taken from
 * TanxMonitorApp.instance.context. Errors are logged and swallowed, so neither method throws.
 */
package com.pririrex.monitor.tanxc_if

import com.pririrex.monitor.TanxMonitorApp
import java.io.File

class TanxFileUtil {
    companion object {
        fun writeToFile(fileName: String, content: String) {
            try {
                TanxDebug.d("TanxFileUtil", "writeToFile", "fileName: $fileName, content: $content")
                val context = TanxMonitorApp.instance.context
                val file = File(context.filesDir, fileName)
                if (!file.exists()) {
                    file.createNewFile()
                }
                // Replaces the whole file, so each call keeps only the latest content.
                file.writeText(content)
            } catch (e: Exception) {
                TanxDebug.e("TanxFileUtil", "writeToFile", e.stackTraceToString())
                e.printStackTrace()
            }
        }

        fun readFromFile(fileName: String): String {
            try {
                val context = TanxMonitorApp.instance.context
                val file = File(context.filesDir, fileName)
                if (!file.exists()) {
                    // A missing file is created empty, so its first read returns an empty string.
                    file.createNewFile()
                }
                val text = file.readText()
                TanxDebug.d("TanxFileUtil", "readFromFile", "fileName: $fileName, content: $text")
                return text
            } catch (e: Exception) {
                TanxDebug.e("TanxFileUtil", "readFromFile", e.stackTraceToString())
            }
            // Also returned on any failure, so callers cannot tell a failed read from an empty
            // file.
            return ""
        }
    }

}
