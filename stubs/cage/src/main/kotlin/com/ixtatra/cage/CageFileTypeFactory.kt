// Stand-in of the maker's cage library: registers the presentation file types with their extensions.
package com.ixtatra.cage

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeConsumer
import com.intellij.openapi.fileTypes.FileTypeFactory

abstract class CageFileTypeFactory : FileTypeFactory() {
    protected fun consumePresentationFiles(consumer: FileTypeConsumer, pmd: FileType, smd: FileType, amd: FileType, pod: FileType) {
        consumer.consume(pmd, "pmd")
        consumer.consume(smd, "smd")
        consumer.consume(amd, "amd")
        consumer.consume(pod, "pod")
    }
}
