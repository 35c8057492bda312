// Stand-in of the maker's dropshipcore library: assembles an App Hub presentation bundle.
package com.ixtatra.dropshipcore.storage.blobitory

import com.ixtatra.dropshipcore.models.AppHubApplicationBundle
import com.ixtatra.dropshipcore.models.ApplicationLabelCollection
import com.ixtatra.dropshipcore.models.ApplicationModelFiles
import com.ixtatra.dropshipcore.models.PresentationFile
import java.util.Locale

class AppHubAppBundleBuilder {
    private var applicationModel: ApplicationModelFiles? = null
    private val siteModels = mutableListOf<PresentationFile>()
    private val pages = mutableListOf<PresentationFile>()
    private val labels = LinkedHashMap<Locale, Map<String, String>>()
    private val modules = LinkedHashMap<String, String>()
    private val cards = LinkedHashMap<String, String>()

    fun addApplicationModel(model: ApplicationModelFiles?) = apply { applicationModel = model }
    fun addSiteModel(siteModel: PresentationFile) = apply { siteModels += siteModel }
    fun addPage(page: PresentationFile) = apply { pages += page }
    fun addLabel(locale: Locale, localeLabels: Map<String, String>) = apply { labels[locale] = localeLabels.toMap() }
    fun addModule(fileName: String, text: String) = apply { modules[fileName] = text }
    fun addCard(fileName: String, text: String) = apply { cards[fileName] = text }

    fun build(): AppHubApplicationBundle = AppHubApplicationBundle(
        applicationModel, siteModels.toList(), pages.toList(), ApplicationLabelCollection(labels.toMap()), modules.toMap(), cards.toMap()
    )
}
