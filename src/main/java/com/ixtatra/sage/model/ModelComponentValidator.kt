/*
 * Checks every model file in an app's model folder against a JSON schema chosen by file extension,
 * and reports each failure as an IDE notification. validate walks the folder and sends each file
 * to validateJson. validateJson first parses the file with Jackson to catch syntax errors with a
 * position, then validates the same file against a schema loaded from the classpath. The schema
 * folder prefix is fixed once per validator instance, from the environment at construction time.
 */
package com.ixtatra.sage.model

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.project.Project
import com.ixtatra.cage.auth.CageEnvironment
import com.ixtatra.cage.messages.Message
import com.ixtatra.cage.notification.NotificationBusWrapper
import com.ixtatra.cage.notification.NotificationCreator
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.SageVirtualFileLocator
import java.io.File
import org.everit.json.schema.ValidationException
import org.everit.json.schema.loader.SchemaLoader
import org.json.JSONObject
import org.json.JSONTokener

class ModelComponentValidator {

    private val sageVirtualFileLocator = SageVirtualFileLocator()
    /**
     * This is read once when the validator is built, so a later switch of environment needs a new
     * instance.
     */
    private val schemaPathParam = getSchemaPathParam()
    private val notificationCreator = SageInjector.getInstance(NotificationCreator::class.java)

    /**
     * Returns false if any file failed, and each failure has already been notified. If listFiles
     * returns null, nothing is checked and the result is true. Only direct children are examined.
     * Extensions match case-sensitively, so an upper-case extension such as Task falls to the else
     * branch.
     */
    fun validate(appId: String, project: Project): Boolean {
        val modelFolder = sageVirtualFileLocator.findOrCreateModelFolder(project, appId)
        var isValid = true
        // Every file is validated so that each invalid one gets its own notification
        modelFolder.listFiles()?.forEach { modelFile ->
            val fileValid = when (modelFile.extension) {
                "attachment" -> validateJson(
                    modelFile,
                    "$schemaPathParam/attachment.schema.json",
                    project,
                    appId
                )
                "businessobject" -> validateJson(
                    modelFile,
                    "$schemaPathParam/businessObject.schema.json",
                    project,
                    appId
                )
                "report" -> validateJson(
                    modelFile,
                    "$schemaPathParam/modelReport.schema.json",
                    project,
                    appId
                )
                "securitydomain" -> validateJson(
                    modelFile,
                    "$schemaPathParam/securityDomain.schema.json",
                    project,
                    appId
                )
                "task" -> validateJson(
                    modelFile,
                    "$schemaPathParam/modelTask.schema.json",
                    project,
                    appId
                )
                "businessprocess" -> validateJson(
                    modelFile, "$schemaPathParam/businessProcess.schema.json", project, appId
                )
                // Return true if unknown extension. We don't know how to validate it.
                else -> true
            }
            // Once false, this stays false. The current file has already been validated by this
            // point, so later files are still checked.
            isValid = fileValid && isValid
        }
        return isValid
    }

    /**
     * Returns true only if both stages pass. Each failing stage sends one notification and returns
     * early, so a syntax error skips the schema check.
     */
    private fun validateJson(modelFile: File, schemaPath: String, project: Project, appId: String): Boolean {
        try {
            val objectMapper = ObjectMapper()
            objectMapper.readTree(modelFile)
        } catch (ex: JsonProcessingException) {
            val notification = notificationCreator.createModelValidationNotification(
                modelFile.name,
                project,
                Message.withArgs(
                    "JSON Processing Error at line {location.lineNr}, column {location.columnNr}, character {location.charOffset}<br><br>{ex.originalMessage}",
                    ex.location.lineNr, ex.location.columnNr, ex.location.charOffset, ex.originalMessage
                ),
                appId
            )
            NotificationBusWrapper.notify(notification, project)
            return false
        }

        try {
            javaClass.getResourceAsStream(schemaPath).use { inputStream ->
                val rawSchema = JSONObject(JSONTokener(inputStream))
                // The schema is reread and compiled for every file, and nothing is cached between
                // calls.
                val schemaValidator = SchemaLoader.load(rawSchema)
                // The file is parsed a second time with org.json, because the Jackson tree above
                // is discarded.
                schemaValidator.validate(JSONObject(modelFile.readText()))
            }
        } catch (ex: ValidationException) {
            // When the schema library groups several violations, only the first nested message is
            // shown, while the pointer still comes from the outer exception.
            val errorMessage = if (ex.causingExceptions.isNotEmpty()) ex.causingExceptions[0].message else ex.message
            val notification = notificationCreator.createModelValidationNotification(
                modelFile.name,
                project,
                Message.withArgs("[JSON Schema Error] {errorMessage}", errorMessage),
                appId,
                ex.pointerToViolation
            )
            NotificationBusWrapper.notify(notification, project)
            return false
        }

        return true
    }

    /**
     * The leading slash makes the resource path absolute on the classpath. For example, in
     * production a task file is checked against /productionAppComponents/modelTask.schema.json.
     */
    fun getSchemaPathParam(): String {
        return when (CageEnvironment.isProdEnvironment()) {
            true -> "/productionAppComponents"
            else -> "/stagingAppComponents"
        }
    }

}
