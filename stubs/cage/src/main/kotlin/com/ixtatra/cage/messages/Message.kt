// Stand-in of the maker's cage library: fills `{...}` placeholders of a message in order.
package com.ixtatra.cage.messages

object Message {
    private val placeholder = Regex("\\{[^{}]*}")

    fun withArgs(template: String, vararg args: Any?): String {
        var index = 0
        return placeholder.replace(template) { match -> if (index < args.size) args[index++].toString() else match.value }
    }
}
