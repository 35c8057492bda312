package com.ixtatra.sage.model

import com.ixtatra.sage.io.ZipMarshaller
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipOutputStream

/**
 * Handles all IO between model bundles and the file system
 */
object ModelBundleIO {

    /**
     * Creates a zipped model bundle from the given model files
     */
    fun createBundle(modelFiles: List<File>): ByteArray {
        val byteOutputStream = ByteArrayOutputStream()
        val zipOutputStream = ZipOutputStream(byteOutputStream)

        try {
            // Entries are written in list order.
            modelFiles.forEach { writeToZip(zipOutputStream, it) }
        } finally {
            // Closing writes the zip's trailing directory, so it must come before toByteArray or
            // the bundle is incomplete. It also runs when a write fails, releasing the deflater.
            zipOutputStream.close()
        }

        return byteOutputStream.toByteArray()
    }

    private fun writeToZip(zipStream: ZipOutputStream, file: File) {
        ZipMarshaller.writeFileToZip(zipStream, file)
    }

    /**
     * Writes a model bundle to the given model folder
     */
    fun writeBundleBinaryToFiles(byteArray: ByteArray, modelFolder: File) =
        ZipMarshaller.writeBinaryToFiles(byteArray, modelFolder)
}
