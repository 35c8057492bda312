/*
 * Validates a reference id typed into an IntelliJ input dialog. The id must be non-blank, no
 * longer than AppInfoVerifier.MAX_ID_LENGTH and matched by ALPHA_NUMERIC_START_REGEX, and it must
 * differ from every existing App Hub reference id once the org identifier is stripped.
 * validateRefId throws a ConfigurationException carrying the message for the first rule broken.
 * checkInput and canClose turn that exception into false, while getErrorText returns its message,
 * or null when the id passes.
 */
package com.ixtatra.sage.project

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.InputValidatorEx
import com.ixtatra.cage.actions.AppNameFinder
import com.ixtatra.cage.messages.Message
import com.ixtatra.sage.module.SageInjector
import com.ixtatra.sage.request.AppHubFetcher
import com.ixtatra.sage.validator.AppInfoVerifier

class AppReferenceIdValidator: InputValidatorEx {

  private val appHubFetcher = SageInjector.getInstance(AppHubFetcher::class.java)
  /**
   * The existing ids are fetched once, when the validator is built, so apps created later while
   * the dialog is open are not checked against.
   */
  private val refIdList = appHubFetcher.fetchOrderedApplicationIds()

  override fun checkInput(inputString: String?): Boolean {
    return try {
      // A null input gives false without running any rule.
      inputString?.let {
        validateRefId(inputString)
      } ?: false
    } catch (ex: Exception) {
      false
    }
  }

  override fun getErrorText(inputString: String?): String? {
    return if (inputString == null) {
      Message.withArgs("{inputName} must not be empty.", "Reference Id")
    } else {
      try {
        validateRefId(inputString)
        null
      } catch (ex: Exception) {
        ex.message
      }
    }
  }

  override fun canClose(inputString: String?) = checkInput(inputString)

  private fun validateRefId(input: String): Boolean {
    if (input.isBlank()) {
      throw ConfigurationException(Message.withArgs("{inputName} must not be empty.", "Reference Id"))
    } else if (input.length > AppInfoVerifier.MAX_ID_LENGTH) {
      throw ConfigurationException(Message.withArgs("{inputName} must not exceed {maxLength} characters.", "Reference Id", AppInfoVerifier.MAX_ID_LENGTH))
    } else if (!AppInfoVerifier.ALPHA_NUMERIC_START_REGEX.matches(input)) {
      throw ConfigurationException("Reference ID must begin with a letter or a number, and can only contain alphanumeric characters, _, and -.")
    } else {
      for (refId in refIdList) {
        val referenceIdWithoutOrgIdentifier = AppNameFinder.getAppIdWithoutOrgIdentifier(refId)
        if (referenceIdWithoutOrgIdentifier == input) {
          throw ConfigurationException("The Reference ID can't be the same as that of any existing App Hub app.")
        }
      }
      return true
    }
  }
}
