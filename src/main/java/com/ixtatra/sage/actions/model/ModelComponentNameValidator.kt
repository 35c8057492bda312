/*
 * Accepts a name only if the whole string is upper camel case: a capital letter followed by
 * letters or digits, so Order2 passes while order, Order_2 and the empty string fail.
 */
package com.ixtatra.sage.actions.model

import com.intellij.openapi.ui.InputValidatorEx

class ModelComponentNameValidator: InputValidatorEx {

  private val UPPER_CAMEL_REGEX = Regex("""^[A-Z][A-Za-z0-9]*""")

  override fun checkInput(inputString: String) = isUpperCamelCase(inputString)

  override fun canClose(inputString: String) = isUpperCamelCase(inputString)

  override fun getErrorText(inputString: String) = "Names for app component models should be upper camel case"

  private fun isUpperCamelCase(inputString: String) = inputString.matches(UPPER_CAMEL_REGEX)
}
