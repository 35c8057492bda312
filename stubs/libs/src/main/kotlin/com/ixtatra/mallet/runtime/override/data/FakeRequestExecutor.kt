// Stand-in of the maker's mallet library: the request executor used in the IDE, which makes no network calls.
package com.ixtatra.mallet.runtime.override.data

import com.ixtatra.wcpui.rest.execution.RequestExecutor

class FakeRequestExecutor : RequestExecutor
