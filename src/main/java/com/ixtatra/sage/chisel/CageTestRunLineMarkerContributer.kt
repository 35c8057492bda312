/*
 * Puts a run gutter icon on JSON objects that have both appId and pmdId properties, but only in
 * files whose names end in test.json.
 */
package com.ixtatra.sage.chisel

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.lineMarker.ExecutorAction
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.psi.PsiElement
import icons.CageIcons

class CageTestRunLineMarkerContributer : RunLineMarkerContributor() {
    override fun getInfo(element: PsiElement): Info? {
        if (element is JsonObject && element.findProperty("appId") !== null && element.findProperty("pmdId") != null) {
            return if (element.containingFile.name.endsWith("test.json")) {
                val icon = CageIcons.PLAY_ICON
                // The configuration created here is discarded; the gutter actions come from
                // ExecutorAction.getActions.
                CageTestRunConfigurationProducer().createConfigurationFromContext(ConfigurationContext(element))
                val actions = ExecutorAction.getActions(1)
                // The tooltip reads Test followed by the pmdId string value, or Test null when
                // pmdId is missing or is not a string literal.
                Info(
                    icon,
                    { "Test " + (element.findProperty("pmdId")?.value as? JsonStringLiteral)?.value },
                    *actions
                )
            } else {
                null
            }
        }
        return null
    }
}
