/*
 * Wires the Sage implementations into the shared module's interfaces. Injecting any of these
 * interfaces then yields Sage's fetcher, pusher, file locator, icons, URL builder and validator.
 */
package com.ixtatra.sage.module

import com.ixtatra.cage.BaseModule
import com.ixtatra.cage.actions.fetch.ApplicationFetcher
import com.ixtatra.cage.auth.BaseUrlBuilder
import com.ixtatra.cage.module.IconProvider
import com.ixtatra.cage.project.VirtualFileLocator
import com.ixtatra.cage.writer.ApplicationPusher
import com.ixtatra.mallet.runtime.BindingContextBuilderFactory
import com.ixtatra.mallet.runtime.override.data.FakeRequestExecutor
import com.ixtatra.sage.auth.SageBaseUrlProvider
import com.ixtatra.sage.project.SageVirtualFileLocator
import com.ixtatra.sage.request.AppHubFetcher
import com.ixtatra.sage.request.AppHubPusher
import com.ixtatra.wcpui.pmd.el.ContextModifierBuilderFactory
import com.ixtatra.wcpui.rest.execution.RequestExecutor
import com.ixtatra.cage.validate.CageApplicationValidator
import com.ixtatra.sage.lsp.LanguageServerApplicationValidator

class SageModule : BaseModule() {
    override fun configure() {
        // The base bindings are installed first. Guice rejects binding the same key twice, so none
        // of the keys below may also be bound in BaseModule.
        super.configure()
        // Each of these is a linked binding, so Guice builds a new target for each lookup unless
        // the target class declares its own scope.
        bind(VirtualFileLocator::class.java).to(SageVirtualFileLocator::class.java)
        bind(ApplicationPusher::class.java).to(AppHubPusher::class.java)
        bind(ApplicationFetcher::class.java).to(AppHubFetcher::class.java)
        bind(IconProvider::class.java).to(SageIconProvider::class.java)
        bind(RequestExecutor::class.java).to(FakeRequestExecutor::class.java)
        bind(ContextModifierBuilderFactory::class.java).to(BindingContextBuilderFactory::class.java)
        bind(BaseUrlBuilder::class.java).to(SageBaseUrlProvider::class.java)
        bind(CageApplicationValidator::class.java).to(LanguageServerApplicationValidator::class.java)
    }
}
