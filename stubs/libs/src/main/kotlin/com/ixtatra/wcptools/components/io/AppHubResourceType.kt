// Stand-in of the maker's wcptools SDK: App Hub resource (artifact/source) types and their wire names.
package com.ixtatra.wcptools.components.io

enum class AppHubResourceType(val type: String) {
    PresentationService("presentation"),
    ApplicationBusinessObject("model"),
    Workflow("orchestration"),
    Attributes("attributes")
}
