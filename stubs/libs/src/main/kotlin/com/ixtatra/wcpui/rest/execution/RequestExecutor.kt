// Stand-in of the maker's wcpui library: the injection key for REST execution of PMD endpoints.
package com.ixtatra.wcpui.rest.execution

interface RequestExecutor
