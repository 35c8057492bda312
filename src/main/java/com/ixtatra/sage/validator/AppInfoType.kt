/*
 * Names the three form inputs that AppInfoVerifier can check, each with a display label.
 */
package com.ixtatra.sage.validator

enum class AppInfoType(val inputName: String) {
  APP_NAME("App Name"),
  REF_ID("Reference Id"),
  APP_DESCRIPTION("App Description")
}
