// Stand-in of the maker's cage library: com.ixtatra.cage.project.DataManagerUtil.
package com.ixtatra.cage.project

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.vfs.VirtualFile

object DataManagerUtil {
    fun getActiveFileFromDataContext(): VirtualFile? = getContextAsync(DataManager.getInstance())?.getData(CommonDataKeys.VIRTUAL_FILE)
}
