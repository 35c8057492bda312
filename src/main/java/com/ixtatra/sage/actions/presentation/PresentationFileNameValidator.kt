/*
 * Accepts a file name only if the whole string starts with a letter followed by letters, digits or
 * underscores, so card_1 passes while 1card, my-card and the empty string fail.
 */
package com.ixtatra.sage.actions.presentation

import com.intellij.openapi.ui.InputValidatorEx

class PresentationFileNameValidator: InputValidatorEx {

  private val FILE_NAME_REGEX = Regex("[A-Za-z][\\w]*")

  override fun checkInput(inputString: String) = isValid(inputString)

  override fun canClose(inputString: String) = isValid(inputString)

  override fun getErrorText(inputString: String) =
    "The file name must start with a letter, and must contain only letters, numbers, and underscores"

  private fun isValid(inputString: String) = inputString.matches(FILE_NAME_REGEX)
}
