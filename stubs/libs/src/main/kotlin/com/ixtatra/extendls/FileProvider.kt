// Stand-in of the maker's extendls library: file helpers for language-server artifacts.
package com.ixtatra.extendls

import java.io.File

object FileProvider {
    @JvmStatic
    fun getFileForPath(path: String): File = File(path)

    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun writeBytesToFile(file: File, bytes: ByteArray) {
        file.absoluteFile.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }

    @JvmStatic
    fun getByteArray(file: File): ByteArray = file.readBytes()
}
