// Stand-in of the maker's cage library: com.ixtatra.cage.actions.pods.CreatePodFileAction (dialog set-up of new pods).
package com.ixtatra.cage.actions.pods

import com.intellij.ide.actions.CreateFileFromTemplateDialog
import javax.swing.Icon

class CreatePodFileAction {
    fun buildDialog(builder: CreateFileFromTemplateDialog.Builder, icon: Icon) {
        builder.setTitle("New Pod File").addKind("Pod File", icon, "pod")
    }
}
