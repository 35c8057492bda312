/*
 * Validates the app name, reference ID and description fields of a Swing form, writing either a
 * red HTML error or an empty string into the given label on every check. Swing calls verify
 * through shouldYieldFocus when focus leaves a field, and the PlaceholderTextField overload runs
 * the same dispatch on the constructor's AppInfoType. A reference ID passes through ordered
 * checks: non-blank, length, pattern, no clash with App Hub IDs and, when a wizard context exists
 * for an existing project, no matching app folder under its root. The App Hub ID list is fetched
 * at most once per verifier and then reused.
 */
package com.ixtatra.sage.validator

import com.intellij.openapi.vfs.VirtualFile
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.messages.Message
import com.ixtatra.sage.auth.SessionProfileManager
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.project.SageVirtualFileLocator
import com.ixtatra.sage.request.AppHubFetcher
import com.ixtatra.sage.validator.AppInfoType.APP_DESCRIPTION
import com.ixtatra.sage.validator.AppInfoType.APP_NAME
import com.ixtatra.sage.validator.AppInfoType.REF_ID
import com.ixtatra.sage.widgets.PlaceholderTextField
import com.ixtatra.sage.wizard.SageWizardContext
import javax.swing.InputVerifier
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.text.JTextComponent

class AppInfoVerifier(
  private val appInfoType: AppInfoType,
  private val errorField: JLabel,
  private val sageWizardContext: SageWizardContext? = null,
) : InputVerifier() {

  private val appHubFetcher: AppHubFetcher = SageInjector.getInstance(AppHubFetcher::class.java)

  /**
   * Fetched on first use, which happens only when a reference ID gets past the blank, length and
   * pattern checks, then kept for this verifier's lifetime.
   */
  private val refIdList: List<String> by lazy {
    appHubFetcher.fetchOrderedApplicationIds()
  }

  /**
   * Same dispatch as the JComponent override, callable with a PlaceholderTextField without a cast.
   */
  fun verify(input: PlaceholderTextField): Boolean {
    val userInput = input.text
    return when (appInfoType) {
      APP_NAME -> validateNameInput(userInput)
      REF_ID -> validateRefIdInput(userInput)
      APP_DESCRIPTION -> validateAppDescription(userInput)
    }
  }

  companion object {
    const val MAX_NAME_LENGTH = 255
    const val MAX_ID_LENGTH = 128
    const val MAX_DESCRIPTION_LENGTH = 1024
    /**
     * Wraps a message in red HTML so the JLabel renders it coloured; every failure path formats
     * its message through this template.
     */
    const val ERROR_MESSAGE_TEMPLATE = "<html><font color='red'>%s</font></html>"
    /**
     * First character must be a letter or digit, followed by up to 127 more characters, so a match
     * is at most 128 long, the same as MAX_ID_LENGTH.
     */
    val ALPHA_NUMERIC_START_REGEX = Regex("^[a-zA-Z0-9][a-zA-Z0-9-_]{0,127}$")
  }

  override fun verify(input: JComponent?): Boolean {
    // A null or non-text component makes this cast throw.
    val userInput = (input as JTextComponent).text
    return when (appInfoType) {
      APP_NAME -> validateNameInput(userInput)
      REF_ID -> validateRefIdInput(userInput)
      APP_DESCRIPTION -> validateAppDescription(userInput)
    }
  }

  /**
   * Always returns true, so focus is never held in an invalid field; the call only refreshes
   * errorField.
   */
  override fun shouldYieldFocus(source: JComponent?): Boolean {
    verify(source)
    return true
  }

  private fun validateNameInput(userInput: String): Boolean {
    var errorMessage: String? = null
    return when {
      userInput.isBlank() -> {
        errorMessage = Message.withArgs(
          "{inputName} must not be empty.",
          appInfoType.inputName
        )
        errorField.text = String.format(ERROR_MESSAGE_TEMPLATE, errorMessage)
        false
      }
      userInput.length > MAX_NAME_LENGTH -> {
        errorMessage = Message.withArgs(
          "{inputName} must not exceed {maxLength} characters.",
          "App Name",
          MAX_NAME_LENGTH
        )
        errorField.text = String.format(ERROR_MESSAGE_TEMPLATE, errorMessage)
        false
      }
      else -> {
        errorField.text = ""
        true
      }
    }
  }

  private fun validateRefIdInput(userInput: String): Boolean {
    var errorMessage: String? = null
    return when {
      userInput.isBlank() -> {
        errorMessage = Message.withArgs(
          "{inputName} must not be empty.",
          appInfoType.inputName
        )
        errorField.text = String.format(ERROR_MESSAGE_TEMPLATE, errorMessage)
        false
      }
      userInput.length > MAX_ID_LENGTH -> {
        errorMessage = Message.withArgs(
          "{inputName} must not exceed {maxLength} characters.",
          "Reference Id",
          MAX_ID_LENGTH
        )
        errorField.text = String.format(ERROR_MESSAGE_TEMPLATE, errorMessage)
        false
      }
      !ALPHA_NUMERIC_START_REGEX.matches(userInput) -> {
        errorField.text = String.format(
          ERROR_MESSAGE_TEMPLATE,
          "Reference ID must begin with a letter or a number, and can only " +
            "contain alphanumeric characters, _, and -."
        )
        false
      }
      // Compares the input against each App Hub ID after mapping it through
      // AppNameFinder.getAppIdWithoutOrgIdentifier.
      refIdList.any { AppNameFinder.getAppIdWithoutOrgIdentifier(it) == userInput } -> {
        errorField.text = String.format(
          ERROR_MESSAGE_TEMPLATE,
          "The Reference ID can't be the same as that of any existing App Hub app."
        )
        false
      }
      // The folder check runs only for an existing project, where root must be non-null or the !!
      // below throws.
      sageWizardContext == null || sageWizardContext.isCreatingNewProject() -> {
        errorField.text = ""
        true
      }
      else -> isRefIdUnique(userInput, sageWizardContext.root!!)
    }
  }

  private fun validateAppDescription(userInput: String): Boolean {
    var errorMessage: String? = null
    return when {
      // An empty description passes; only its length is limited.
      userInput.length > MAX_DESCRIPTION_LENGTH -> {
        errorMessage = Message.withArgs(
          "{inputName} must not exceed {maxLength} characters.",
          "App Description",
          MAX_DESCRIPTION_LENGTH
        )
        errorField.text = String.format(ERROR_MESSAGE_TEMPLATE, errorMessage)
        false
      }
      else -> {
        errorField.text = ""
        true
      }
    }
  }

  private fun isRefIdUnique(refId: String, root: VirtualFile): Boolean {
    val orgShortId = SessionProfileManager.getSession().organization.shortId
    val sageVirtualFileLocator = SageVirtualFileLocator()
    // Looks for both the plain and the org-suffixed folder name, e.g. refId billing with shortId
    // ab12 checks billing and billing_ab12; if either folder exists, the ID fails.
    val existingAppWithoutOrgPostfix = sageVirtualFileLocator.findAppFolder(root, refId)
    val existingAppWithOrgPostfix =
      sageVirtualFileLocator.findAppFolder(root, "${refId}_$orgShortId")
    return if ((existingAppWithoutOrgPostfix != null && existingAppWithoutOrgPostfix.exists()) ||
      (existingAppWithOrgPostfix != null && existingAppWithOrgPostfix.exists())
    ) {
      errorField.text = String.format(
        ERROR_MESSAGE_TEMPLATE,
        "An app with that reference ID already exists in your project. " +
          "Choose another reference ID and try again."
      )
      false
    } else {
      errorField.text = ""
      true
    }
  }
}
