// Stand-in of the maker's cage library: com.ixtatra.cage.actions.pods.PodAttacher (writes an app's pods into its `pods` folder).
package com.ixtatra.cage.actions.pods

import com.ixtatra.dropshipcore.models.PresentationFile
import java.io.File

class PodAttacher {
    fun attachPods(pods: List<PresentationFile>, vpsAppDir: File) {
        if (pods.isEmpty()) return
        val podsDir = File(vpsAppDir, "pods").apply { mkdirs() }
        pods.forEach { File(podsDir, File(it.fileName).name).writeText(it.text) }
    }
}
