/*
 * Registers the plugin's file types with the IDE, so that files with each extension open as their
 * type. The four presentation types go through the inherited consumePresentationFiles, and each
 * other type is bound to exactly one extension.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.fileTypes.FileTypeConsumer
import com.ixtatra.cage.CageFileTypeFactory
import com.ixtatra.cage.OrchestrationFileType
import com.ixtatra.cage.psi.SageCardFileType
import com.ixtatra.sage.attributes.AttributesFileType
import com.ixtatra.sage.model.AttachmentFileType
import com.ixtatra.sage.model.BusinessObjectFileType
import com.ixtatra.sage.model.BusinessProcessFileType
import com.ixtatra.sage.model.ReportFileType
import com.ixtatra.sage.model.SecurityDomainFileType
import com.ixtatra.sage.model.TaskFileType
import com.ixtatra.sage.wcpui.SageAmdFileType
import com.ixtatra.sage.wcpui.SagePmdFileType
import com.ixtatra.sage.wcpui.SagePodFileType
import com.ixtatra.sage.wcpui.SageScriptFileType
import com.ixtatra.sage.wcpui.SageSmdFileType

class WcpFileTypeFactory : CageFileTypeFactory() {

    override fun createFileTypes(fileTypeConsumer: FileTypeConsumer) {
        // These types are registered by the inherited helper, so no extension strings appear here
        // for them.
        consumePresentationFiles(
            fileTypeConsumer,
            SagePmdFileType.INSTANCE,
            SageSmdFileType.INSTANCE,
            SageAmdFileType.INSTANCE,
            SagePodFileType.INSTANCE
        )

        // Each consume call maps one literal extension to its type. SageTreeStructureProvider
        // filters on the same strings, so a renamed extension must change there too or its files
        // disappear from the project view.
        fileTypeConsumer.consume(SageScriptFileType.INSTANCE, "script")
        fileTypeConsumer.consume(BusinessObjectFileType.INSTANCE, "businessobject")
        fileTypeConsumer.consume(SecurityDomainFileType.INSTANCE, "securitydomain")
        fileTypeConsumer.consume(BusinessProcessFileType.INSTANCE, "businessprocess")
        fileTypeConsumer.consume(AttachmentFileType.INSTANCE, "attachment")
        fileTypeConsumer.consume(OrchestrationFileType.INSTANCE, "orchestration")
        fileTypeConsumer.consume(ReportFileType.INSTANCE, "report")
        fileTypeConsumer.consume(TaskFileType.INSTANCE, "task")
        fileTypeConsumer.consume(AttributesFileType.INSTANCE, "attributes")
        // The card type is passed as the object itself rather than through an INSTANCE field.
        fileTypeConsumer.consume(SageCardFileType, "card")
    }

}
