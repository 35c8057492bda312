/*
 * Places the bundled JSON schema files into a project's schema folder and registers their paths in
 * the project's schema configuration. loadSchemas picks one of two paths. If a schema folder
 * already exists, it overwrites the business object, security domain, business process and
 * attachment schemas. It overwrites the task and report schemas only when both are already
 * present, and otherwise sets everything up again through applyNewSchemas. A fresh setup creates
 * each schema through SchemaGenerator and then refreshes it asynchronously. Only after that
 * refresh does a callback pass the schema's path, relative to the project root, to
 * SchemaConfigMaintainer.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.auth.CageEnvironment
import com.ixtatra.cage.project.SchemaConfigMaintainer
import com.ixtatra.cage.project.SchemaGenerator

import java.io.File

import org.apache.commons.io.FileUtils

class SageSchemaGenerator {

    /**
     * Fixed when the instance is built, so production and staging resources cannot be mixed within
     * one generator.
     */
    private val appComponentsResourceFolder = when {
        CageEnvironment.isProdEnvironment -> "/productionAppComponents/"
        else -> "/stagingAppComponents/"
    }

    private val businessObjectSchemaFileName = "businessObject.schema.json"
    private val businessProcessSchemaFileName = "businessProcess.schema.json"
    private val securityDomainSchemaFileName = "securityDomain.schema.json"
    private val attachmentSchemaFileName = "attachment.schema.json"
    private val taskSchemaFileName = "modelTask.schema.json"
    private val reportSchemaFileName = "modelReport.schema.json"
    private val attributesSchemaFileName = "attributes.schema.json"
    private val vpsSchemaGenerator = SchemaGenerator()

    fun loadSchemas(project: Project) {
        // Requires a guessable project directory; a null result throws here.
        val rootVirtualFile = project.guessProjectDir()!!
        val rootFile = File(rootVirtualFile.path)

        if (vpsSchemaGenerator.doesSchemaFolderExist(rootFile)) {
            // The folder returned by rewriteSchemas is the target for every overwrite below.
            val schemaFolder = vpsSchemaGenerator.rewriteSchemas(rootFile)

            rewriteSingleSchema(businessObjectSchemaFileName, schemaFolder.path)
            rewriteSingleSchema(securityDomainSchemaFileName, schemaFolder.path)
            rewriteSingleSchema(businessProcessSchemaFileName, schemaFolder.path)
            rewriteSingleSchema(attachmentSchemaFileName, schemaFolder.path)

            // If only one of the task and report schemas exists, this counts as neither, and the
            // full setup path runs instead.
            if (doHackathonSchemasExist(schemaFolder.path)) {
                rewriteSingleSchema(taskSchemaFileName, schemaFolder.path)
                rewriteSingleSchema(reportSchemaFileName, schemaFolder.path)
            } else {
                applyNewSchemas(rootVirtualFile, project)
            }

            // The attributes schema is deleted whenever it is found in an existing folder. The
            // fresh-setup branch never creates or removes it.
            if (doesAttributesSchemaExist(schemaFolder.path)) {
                val attrSchemaFile = File(schemaFolder.path + "/" + attributesSchemaFileName)
                attrSchemaFile.delete()
            }
        } else {
            applyNewSchemas(rootVirtualFile, project)
        }
    }

    private fun doHackathonSchemasExist(schemaFolderPath: String): Boolean {
        val taskSchemaFile = File(schemaFolderPath + "/" + taskSchemaFileName)
        val reportSchemaFile = File(schemaFolderPath + "/" + reportSchemaFileName)
        return (taskSchemaFile.exists() && reportSchemaFile.exists())
    }

    private fun doesAttributesSchemaExist(schemaFolderPath: String): Boolean {
        val attributesSchemaFile = File(schemaFolderPath + "/" + attributesSchemaFileName)
        return (attributesSchemaFile.exists())
    }

    /**
     * Overwrites the target file and creates missing parent folders, reading from the
     * environment's resource folder.
     */
    private fun rewriteSingleSchema(schemaName: String, schemaFolderPath: String) {

        val schemaResourceStream = javaClass.getResourceAsStream(appComponentsResourceFolder + schemaName)
        val realSchemaFile = File("$schemaFolderPath/$schemaName")

        FileUtils.copyInputStreamToFile(schemaResourceStream, realSchemaFile)
    }

    /**
     * The same four steps repeat for each core schema: open the resource, create the file,
     * refresh, and register. Registration runs in the refresh callback, so it can finish after
     * this method returns.
     */
    private fun applyNewSchemas(root: VirtualFile, project: Project) {
        val schemaFolder = vpsSchemaGenerator.applySchemas(root, project)
        val businessObjectSchemaStream = javaClass.getResourceAsStream(appComponentsResourceFolder + businessObjectSchemaFileName)

        val virtualBusinessObjectSchemaFile = vpsSchemaGenerator.createSingleSchema(
            businessObjectSchemaFileName,
            schemaFolder,
            businessObjectSchemaStream
        )

        // The refresh is asynchronous and non-recursive, and the lambda runs only once it
        // completes. Root /p with schema /p/s/businessObject.schema.json yields
        // "s/businessObject.schema.json".
        virtualBusinessObjectSchemaFile.refresh(true, false) {
            val businessObjectSchemaPath = FileUtil.getRelativePath(
                File(root.path),
                File(virtualBusinessObjectSchemaFile.path)
            )

            // getRelativePath returns null when no relative path can be formed, and then no config
            // entry is set.
            businessObjectSchemaPath?.let { SchemaConfigMaintainer.setBusinessObjectConfig(it, project) }
        }

        val securityDomainSchemaStream = javaClass.getResourceAsStream(appComponentsResourceFolder + securityDomainSchemaFileName)

        val virtualSecurityDomainSchemaFile = vpsSchemaGenerator.createSingleSchema(
            securityDomainSchemaFileName,
            schemaFolder,
            securityDomainSchemaStream
        )

        virtualSecurityDomainSchemaFile.refresh(true, false) {
            val securityDomainSchemaPath = FileUtil.getRelativePath(
                File(root.path),
                File(virtualSecurityDomainSchemaFile.path)
            )

            securityDomainSchemaPath?.let { SchemaConfigMaintainer.setSecurityDomainConfig(it, project) }
        }

        val businessProcessSchemaStream = javaClass.getResourceAsStream(appComponentsResourceFolder + businessProcessSchemaFileName)

        val virtualBusinessProcessSchemaFile = vpsSchemaGenerator.createSingleSchema(
            businessProcessSchemaFileName,
            schemaFolder,
            businessProcessSchemaStream
        )

        virtualBusinessProcessSchemaFile.refresh(true, false) {
            val businessProcessSchemaPath = FileUtil.getRelativePath(
                File(root.path),
                File(virtualBusinessProcessSchemaFile.path)
            )

            businessProcessSchemaPath?.let { SchemaConfigMaintainer.setBusinessProcessConfig(it, project) }
        }

        val attachmentSchemaStream = javaClass.getResourceAsStream(appComponentsResourceFolder + attachmentSchemaFileName)

        val virtualAttachmentSchemaFile = vpsSchemaGenerator.createSingleSchema(
            attachmentSchemaFileName,
            schemaFolder,
            attachmentSchemaStream
        )

        virtualAttachmentSchemaFile.refresh(true, false) {
            val attachmentSchemaPath = FileUtil.getRelativePath(
                File(root.path),
                File(virtualAttachmentSchemaFile.path)
            )

            attachmentSchemaPath?.let { SchemaConfigMaintainer.setAttachmentConfig(it, project) }
        }

        // The task and report schemas are always added during a fresh setup, after the four core
        // schemas.
        applyHackathonSchemas(schemaFolder, root, project)
    }

    /**
     * Uses the same create, refresh, then register pattern as applyNewSchemas, but stores the
     * paths in the task and report config entries.
     */
    private fun applyHackathonSchemas(schemaFolder: VirtualFile,
                                      root: VirtualFile,
                                      project: Project) {
        val taskSchemaStream = javaClass.getResourceAsStream(appComponentsResourceFolder + taskSchemaFileName)

        val virtualTaskSchemaFile = vpsSchemaGenerator.createSingleSchema(
            taskSchemaFileName,
            schemaFolder,
            taskSchemaStream
        )

        virtualTaskSchemaFile.refresh(true, false) {
            val taskSchemaPath = FileUtil.getRelativePath(
                File(root.path),
                File(virtualTaskSchemaFile.path)
            )

            taskSchemaPath?.let { SchemaConfigMaintainer.setApplicationTaskConfig(it, project) }
        }

        val reportSchemaStream = javaClass.getResourceAsStream(appComponentsResourceFolder + reportSchemaFileName)

        val virtualReportSchemaFile = vpsSchemaGenerator.createSingleSchema(
            reportSchemaFileName,
            schemaFolder,
            reportSchemaStream
        )

        virtualReportSchemaFile.refresh(true, false) {
            val reportSchemaPath = FileUtil.getRelativePath(
                File(root.path),
                File(virtualReportSchemaFile.path)
            )

            reportSchemaPath?.let { SchemaConfigMaintainer.setApplicationReportConfig(it, project) }
        }
    }
}
