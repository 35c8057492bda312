package com.ixtatra.sage.orchestrate

import com.ixtatra.wcptools.components.Source
import java.io.File

/**
 * Utility to take care of the filesystem facilities for orchestration file artifacts.
 */
object OrchestrationIO {
    /**
     * Writes the orchestration bundle to the appropriate orchestration folder
     */
    fun writeOrchestration(folder: File, source: Source, data: String) {
        // For example, "order.yuca" becomes "order.orchestration"; a filename without ".yuca" is
        // kept as is.
        val sourceName = source.filename.replace(".yuca", ".orchestration")
        val orchestrationFile = File(folder, sourceName)
        // Any existing file of that name is overwritten.
        orchestrationFile.writeText(data)
    }

    /**
     * Copies the orchestration bundle to the destination module folder
     */
    fun copyOrchestration(destinationFolder: File, sourceFile: File) {
        val destOrchFile = File(destinationFolder, sourceFile.name)
        // copyTo does not overwrite, so this throws if the destination file already exists.
        sourceFile.copyTo(destOrchFile)
    }
}
