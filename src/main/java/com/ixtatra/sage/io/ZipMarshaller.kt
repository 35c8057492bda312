package com.ixtatra.sage.io

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipMarshaller {
    /**
     * Write a file to a zip file stream
     * @param zipStream the zip file stream used to write the file to the zip file
     * @param file the file that will be written to the zip file
     */
    fun writeFileToZip(zipStream: ZipOutputStream, file: File) {
        // read file into an input stream
        val fi = FileInputStream(file)
        try {
            // create a new zipEntry and put that into our zipstream
            val zipEntry = ZipEntry(file.name)
            // Only the bare file name is stored, with no parent path, so two files with the same
            // name cannot go into one stream; ZipOutputStream rejects a duplicate entry name.
            zipStream.putNextEntry(zipEntry)
            // copy all bytes from the inputstream to the zip file as we write
            val bytes = ByteArray(1024)
            var length = fi.read(bytes)
            // read returns -1 at end of file, so the loop copies in chunks of up to 1024 bytes
            // until then.
            while (length >= 0) {
                zipStream.write(bytes, 0, length)
                length = fi.read(bytes)
            }
            // Closing the entry, not the stream, lets the caller add further entries; the zip
            // stream stays open and is the caller's to finish.
            zipStream.closeEntry()
        } finally {
            fi.close()
        }
    }

    /**
     * Writes the binary from a zip file to a folder destination on the system
     */
    fun writeBinaryToFiles(byteArray: ByteArray, targetFolder: File) {
        val zipStream = ZipInputStream(ByteArrayInputStream(byteArray))
        var zipEntry = zipStream.nextEntry

        while (zipEntry != null) {
            // reject entries that would be written outside of the target folder
            if (!File(targetFolder.path + File.separator + zipEntry.name).canonicalFile.toPath()
                    .startsWith(targetFolder.canonicalFile.toPath())
            ) {
                // Canonical paths resolve ".." and symbolic links, so an entry such as "../x"
                // lands outside targetFolder and aborts the whole extraction; entries already
                // written stay on disk.
                throw IOException("Zip entry is outside of the target folder: " + zipEntry.name)
            }
            // A directory entry need not come before the files inside it, since each file creates
            // its own parent folders.
            if (zipEntry.isDirectory) {
                //create a new directory on the system
                val zipEntryDirectory = File(targetFolder.path + File.separator + zipEntry.name)
                zipEntryDirectory.mkdirs()
            } else {
                //create a new file and write the data from the zip file into it
                val fileToWriteTo = File(targetFolder.path + File.separator + zipEntry.name)
                //need to create the parent path in order to create the file
                fileToWriteTo.parentFile.mkdirs()
                val fileWriter = FileOutputStream(fileToWriteTo)
                try {
                    val byteBuffer = ByteArray(4096)
                    //iterate over all bytes in the zip while writing the bytes to file
                    var numberOfBytes = zipStream.read(byteBuffer)
                    // Here -1 marks the end of the current entry, not of the whole archive.
                    while (numberOfBytes >= 0) {
                        fileWriter.write(byteBuffer, 0, numberOfBytes)
                        //iterate to the next bytes
                        numberOfBytes = zipStream.read(byteBuffer)
                    }
                } finally {
                    fileWriter.close()
                }
            }
            zipStream.closeEntry()
            //iterate to the next zip entry
            zipEntry = zipStream.nextEntry
        }
        zipStream.close()
    }
}
