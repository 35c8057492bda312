/*
 * At startup, fetches an XML update descriptor from the URL built by BaseUrlBuilder and compares
 * it with the running IDE build and this plugin's version. checkIJVersion collects the since-build
 * of each idea-version element and returns the position of the IDE's baseline build in that list,
 * or -1 after warning that the IDE is unsupported. That position is then used to index the plugin
 * elements, so the nth idea-version and the nth plugin element must describe the same release.
 * checkPluginVersion shows an error dialog and notification below minVersion, or an information
 * notification below the latest version.
 */
package com.ixtatra.sage

import com.fasterxml.jackson.core.Version
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.ui.Messages
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.notification.NotificationBusWrapper
import com.ixtatra.cage.notification.NotificationCreator
import com.ixtatra.cage.rest.UniRestRequestUtil
import com.ixtatra.cage.telemetry.MetricsUtil
import com.ixtatra.sage.actions.RetiredFunctionalityInfoAction
import com.ixtatra.sage.actions.UpdateIntelliJAction
import com.ixtatra.sage.actions.UpdatePluginAction
import com.ixtatra.sage.module.SageInjector
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document

class VersionCheckStartupActivity : StartupActivity, DumbAware {

  private val logger = Logger.getInstance(VersionCheckStartupActivity::class.java)

  /**
   * Both helpers are resolved from SageInjector when the activity is constructed, before
   * runActivity is called.
   */
  private val baseUrlBuilder = SageInjector.getInstance(BaseUrlBuilder::class.java)
  private val notificationCreator = SageInjector.getInstance(NotificationCreator::class.java)

  override fun runActivity(project: Project) {

    try {
      // The whole response body is read as one string and parsed from its bytes below.
      val updatePluginsResponse = UniRestRequestUtil.get(baseUrlBuilder.updatePluginsUrl).asString().body
      val documentBuilderFactory = DocumentBuilderFactory.newInstance()
      // The response comes from the network, so external entities are not resolved
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
      documentBuilderFactory.isExpandEntityReferences = false
      val documentBuilder = documentBuilderFactory.newDocumentBuilder()
      val document = documentBuilder.parse(updatePluginsResponse.byteInputStream())
      document.normalize()
      val ijVersionIndex = checkIJVersion(project, document)

      // The plugin version is only checked when this IntelliJ build is supported
      if (ijVersionIndex > -1) {
        checkPluginVersion(project, document, ijVersionIndex)
      }

    } catch (ex: Exception) {
      // Network, parsing and version-format failures all end here, so startup goes on without any
      // notification.
      logger.warn("Failed to check for unsupported IntelliJ or Workday Extend Plugin versions", ex)
    }

  }

  private fun checkIJVersion(project: Project, document: Document): Int {
    val ideaVersionNodes = document.getElementsByTagName("idea-version")

    val supportedBuilds = arrayListOf<String>()
    for(idx in 0 until ideaVersionNodes.length ) {
      // A missing since-build makes getNamedItem return null, so reading nodeValue throws and the
      // check ends in the catch above.
      val nodeValue = ideaVersionNodes.item(idx).attributes.getNamedItem("since-build").nodeValue
      supportedBuilds.add(nodeValue)
    }
    if (supportedBuilds.isEmpty()) {
      logger.info("Unable to parse out any supported builds")
      return -1
    }

    // For build 232.8660.185 the first component is 232, so each since-build must be a bare
    // baseline to match exactly.
    val ijBuild = ApplicationInfo.getInstance().build.components.first().toString()

    if (!supportedBuilds.contains(ijBuild)) {

      val notification = notificationCreator.createGenericNotification(
        "The Workday Extend Plugin for IntelliJ no longer supports this version of IntelliJ. Update IntelliJ to continue using the Workday Extend Plugin for IntelliJ.",
        "Workday Extend Plugin for IntelliJ",
        "Unsupported IntelliJ Version",
        NotificationType.ERROR
      )

      notification.addAction(UpdateIntelliJAction())
      notification.addAction(RetiredFunctionalityInfoAction())

      NotificationBusWrapper.notify(notification, project)
      return -1
    }

    // With since-builds ["231", "232", "233"] and IDE baseline 232, this returns 1; with
    // duplicates, only the first match is used.
    return supportedBuilds.indexOf(ijBuild)
  }

  private fun checkPluginVersion(project: Project, document: Document, versionIndex: Int) {
    val pluginNodes = document.getElementsByTagName("plugin")
    // If there are fewer plugin elements than idea-version elements, item returns null and the
    // check fails into the catch.
    val latestVersionForIJBuild = pluginNodes.item(versionIndex).attributes.getNamedItem("version").nodeValue

    // A version such as "1.4.2_7" becomes "1.4.2" and then Version(1, 4, 2); fewer than three
    // numeric parts throws.
    val currentPluginVersion = MetricsUtil.getCageVersion().split("_").first()
      .split(".").map { it.toInt() }
      .let { Version(it[0], it[1], it[2], "", "", "") }

    val latestPluginVersion = latestVersionForIJBuild.split(".").map { it.toInt() }.let{
      Version(it[0], it[1], it[2], "", "", "")
    }

    // minVersion is optional; when it is absent, only the comparison with the latest version runs.
    val minVersionNode = pluginNodes.item(versionIndex).attributes.getNamedItem("minVersion")

    if (minVersionNode != null) {
      val minimumRequiredPluginVersion =  minVersionNode.nodeValue
      val minimiumRequiredPluginVersion = minimumRequiredPluginVersion.split(".").map { it.toInt() }.let{
        Version(it[0], it[1], it[2], "", "", "")
      }

      // Group and artifact are empty on both sides, so the comparison goes by major, minor and
      // patch: 1.4.2 is below 1.5.0.
      if (currentPluginVersion < minimiumRequiredPluginVersion) {

        // invokeLater shows the dialog on the UI thread, in addition to the notification below.
        ApplicationManager.getApplication().invokeLater {
          Messages.showErrorDialog("There is a required update available for the Workday Extend Plugin for IntelliJ. Update the plugin to prevent issues during development.", "Required Update")
        }

        val notification = notificationCreator.createGenericNotification(
          "There is a required update available for the Workday Extend Plugin for IntelliJ. Update the plugin to prevent issues during development.",
          "Workday Extend Plugin for IntelliJ",
          "Required Update",
          NotificationType.ERROR
        )

        notification.addAction(UpdatePluginAction())

        NotificationBusWrapper.notify(notification, project)
        // Returning here stops a required update from also raising the optional-update
        // notification.
        return
      }
    }

    // Reached when minVersion is absent or met; current 1.4.2 against latest 1.5.0 gives an
    // information notification.
    if (currentPluginVersion < latestPluginVersion) {
      val notification = notificationCreator.createGenericNotification(
        "There is a new update available for the Workday Extend Plugin for IntelliJ. Update the plugin for the latest features and performance enhancements.",
        "Workday Extend Plugin for IntelliJ",
        "Plugin Update Available",
        NotificationType.INFORMATION
      )
      notification.addAction(UpdatePluginAction())

      NotificationBusWrapper.notify(notification, project)
    }
  }
}
