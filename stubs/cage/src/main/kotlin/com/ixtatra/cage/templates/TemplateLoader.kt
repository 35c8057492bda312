// Stand-in of the maker's cage library: com.ixtatra.cage.templates.TemplateLoader (templates are class-path resources).
package com.ixtatra.cage.templates

object TemplateLoader {
    const val APP_ID = "__APP_ID__"
    const val SITE_ID = "__SITE_ID__"

    enum class TemplateInfo(val displayName: String, val folder: String, val description: String, val files: List<String>) {
        HELLO_WORLD(
            "Hello World", "helloWorld", "A one-page app whose home page greets the user.",
            listOf("$APP_ID.amd", "$SITE_ID.smd", "home.pmd", "presentationLabels/en-US.properties")
        )
    }

    /** [path] is relative to the app's presentation folder; both it and [content] may hold the id placeholders. */
    class TemplateFile(val path: String, val content: String)

    class Template(val description: String, val fileList: List<TemplateFile>)

    fun getTemplate(displayName: String): Template? {
        val info = TemplateInfo.values().firstOrNull { it.displayName == displayName } ?: return null
        return Template(info.description, info.files.map { path ->
            val resource = TemplateLoader::class.java.getResource("/templates/${info.folder}/$path")
                ?: throw IllegalStateException("Missing template resource $path")
            TemplateFile(path, resource.readText())
        })
    }
}
