/*
 * Finds and creates the folder layout of an app: an app folder holding presentation, model,
 * orchestration and attributes folders, where presentation holds scripts, cards, pods,
 * presentationLabels, tests and page ".pmd" files. Lookups go through IntelliJ VirtualFile or PSI
 * and return null or an empty list as soon as any level is missing. Find-or-create methods work on
 * java.io.File instead and make one directory level at a time, each first calling the presentation
 * or app-folder method for its parent. Many operations come in pairs that differ only in whether
 * the app folder is reached from a Project or a root VirtualFile. The class keeps no state, but a
 * folder made through java.io.File may not show up in VirtualFile lookups until the IDE's virtual
 * file system is refreshed.
 */
package com.ixtatra.sage.project

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.ixtatra.cage.project.VirtualFileLocator
import java.io.File

class SageVirtualFileLocator : VirtualFileLocator {
    override fun findVpsFile(project: Project, appId: String, filename: String): VirtualFile? {
        // The subfolder is picked by file-name suffix, checked top to bottom, so "main.script"
        // goes to scripts and "home.card" to cards. The first two suffixes have no dot, so a bare
        // name such as "myscript" also maps to scripts. A name matching none of the suffixes, such
        // as "home.pmd", is looked up directly inside presentation.
        val subFolderName = when {
            filename.endsWith("script") -> "scripts"
            filename.endsWith("card") -> "cards"
            filename.endsWith(".properties") -> "presentationLabels"
            filename.endsWith(".pod") -> "pods"
            else -> null
        }
        // Each level can be missing, and any missing level ends the lookup with null rather than
        // creating anything.
        val appFolder = findAppFolder(project, appId) ?: return null
        val presentationFolder = appFolder.findChild("presentation") ?: return null
        if (subFolderName == null) return presentationFolder.findChild(filename)

        val subFolder = presentationFolder.findChild(subFolderName) ?: return null
        return subFolder.findChild(filename)
    }

    fun findOrCreatePresentationFolder(project: Project, appId: String): File {
        // Only presentation and its pods, scripts and cards folders are ensured here;
        // presentationLabels and tests are left to their own methods. Each sub-call runs
        // findOrCreateVpsSubdirectory again, which just returns the now-existing folder.
        val presentationFolder = findOrCreateVpsSubdirectory(project, appId)
        findOrCreatePodsFolder(project, appId)
        findOrCreateScriptsFolder(project, appId)
        findOrCreateCardsFolder(project, appId)
        return presentationFolder
    }

    fun findOrCreatePresentationFolder(root: VirtualFile, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(root, appId)
        findOrCreatePodsFolder(root, appId)
        findOrCreateScriptsFolder(root, appId)
        findOrCreateCardsFolder(root, appId)
        return presentationFolder
    }

    override fun findVpsSubdirectory(root: VirtualFile, appId: String): VirtualFile? {
        val appFolder = findAppFolder(root, appId)
        return appFolder?.findChild("presentation")
    }
    override fun findOrCreateVpsSubdirectory(project: Project, appId: String): File {
        val appFolder = findOrCreateAppFolder(project, appId)
        // mkdir makes only the last level, so this relies on findOrCreateAppFolder having produced
        // a real app folder. exists() is also true for a plain file named "presentation", and such
        // a file is returned as it is.
        val vpsSubDirectory = File("${appFolder.path}/presentation")

        if (vpsSubDirectory.exists()) return vpsSubDirectory

        // The result of mkdir is not checked, so the returned File is the intended path whether or
        // not the folder could be made.
        vpsSubDirectory.mkdir()

        return vpsSubDirectory
    }
    override fun findOrCreateVpsSubdirectory(root: VirtualFile, appId: String): File {
        val appFolder = findOrCreateAppFolder(root, appId)
        val vpsSubDirectory = File("${appFolder.path}/presentation")

        if (vpsSubDirectory.exists()) return vpsSubDirectory

        vpsSubDirectory.mkdir()

        return vpsSubDirectory
    }
    /**
     * Same lookup as the root-based overload, but the app folder is found from the project.
     */
    fun findVpsSubdirectory(project: Project, appId: String): VirtualFile? {
        val appFolder = findAppFolder(project, appId)
        return appFolder?.findChild("presentation")
    }
    override fun findOrCreateModelFolder(project: Project, appId: String): File {
        val appFolder = findOrCreateAppFolder(project, appId)

        val modelFolder = File("${appFolder.path}/model")
        if (modelFolder.exists()) return modelFolder

        modelFolder.mkdir()
        return modelFolder
    }
    override fun findOrCreateModelFolder(root: VirtualFile, appId: String): File {
        val appFolder = findOrCreateAppFolder(root, appId)

        val modelFolder = File("${appFolder.path}/model")
        if (modelFolder.exists()) return modelFolder

        modelFolder.mkdir()
        return modelFolder
    }
    /**
     * Resolves app/model/filename; null if the app folder, the model folder or the file is absent.
     */
    override fun findModelFile(project: Project, appId: String, filename: String): VirtualFile? {
        val appFolder = findAppFolder(project, appId)
        val modelFolder =  appFolder?.findChild("model")
        return modelFolder?.findChild(filename)
    }
    override fun findOrCreatePodsFolder(project: Project, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(project, appId)

        // Pods, scripts and cards all sit directly under presentation and follow the same
        // exists-or-mkdir step as the presentation folder itself.
        val podsFolder = File("${presentationFolder.path}${File.separator}pods")
        if (podsFolder.exists()) return podsFolder

        podsFolder.mkdir()
        return podsFolder
    }
    override fun findOrCreatePodsFolder(root: VirtualFile, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(root, appId)

        val podsFolder = File("${presentationFolder.path}${File.separator}pods")
        if (podsFolder.exists()) return podsFolder

        podsFolder.mkdir()
        return podsFolder
    }

    override fun findOrCreateScriptsFolder(project: Project, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(project, appId)

        val scriptsFolder = File("${presentationFolder.path}${File.separator}scripts")
        if (scriptsFolder.exists()) return scriptsFolder

        scriptsFolder.mkdir()
        return scriptsFolder
    }
    override fun findOrCreateScriptsFolder(root: VirtualFile, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(root, appId)

        val scriptsFolder = File("${presentationFolder.path}${File.separator}scripts")
        if (scriptsFolder.exists()) return scriptsFolder

        scriptsFolder.mkdir()
        return scriptsFolder
    }
    override fun findOrCreateCardsFolder(project: Project, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(project, appId)

        val cardsFolder = File("${presentationFolder.path}${File.separator}cards")
        if (cardsFolder.exists()) return cardsFolder

        cardsFolder.mkdir()
        return cardsFolder
    }
    override fun findOrCreateCardsFolder(root: VirtualFile, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(root, appId)

        val cardsFolder = File("${presentationFolder.path}${File.separator}cards")
        if (cardsFolder.exists()) return cardsFolder

        cardsFolder.mkdir()
        return cardsFolder
    }

    override fun findOrCreateChiselFolder(root: VirtualFile, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(root, appId)
        // This makes presentation/tests, the same folder whose "test.json" files findPsiTestFiles
        // scans.
        val testFolder = File("${presentationFolder.path}/tests")
        if (testFolder.exists()) return testFolder
        testFolder.mkdir()
        return testFolder
    }
    override fun findOrCreateChiselFolder(project: Project, appId: String): File {
        val presentationFolder = findOrCreateVpsSubdirectory(project, appId)
        val testFolder = File("${presentationFolder.path}/tests")
        if (testFolder.exists()) return testFolder
        testFolder.mkdir()
        return testFolder
    }

    /**
     * Here vpsAppDir is expected to be the presentation folder itself. listFiles() returns null
     * when the path is not a readable directory, and then the result is null; otherwise the
     * children are scanned for an exact, case-sensitive name.
     */
    fun findTranslationsFolder(vpsAppDir: File): File? {
        return vpsAppDir.listFiles()?.firstOrNull { it.name == "presentationLabels" }
    }
    fun findScriptFolder(vpsAppDir: File): File? {
        return vpsAppDir.listFiles()?.firstOrNull { it.name == "scripts" }
    }
    fun findCardsFolder(vpsAppDir: File): File? {
        return vpsAppDir.listFiles()?.firstOrNull { it.name == "cards" }
    }
    fun findPodsFolder(vpsAppDir: File): File? {
        return vpsAppDir.listFiles()?.firstOrNull { it.name == "pods" }
    }
    fun findOrCreateTranslationsFolder(vpsAppDir: File): File {
        // Unlike the project- or root-based methods, this does not make any parent folders, so
        // vpsAppDir must already exist for mkdir to work.
        val translationsFolder = File("${vpsAppDir.path}${File.separator}presentationLabels")
        if (translationsFolder.exists()) return translationsFolder
        translationsFolder.mkdir()
        return translationsFolder
    }
    fun findOrCreateScriptsFolder(vpsAppDir: File): File {
        val scriptsFolder = File("${vpsAppDir.path}${File.separator}scripts")
        if (scriptsFolder.exists()) return scriptsFolder
        scriptsFolder.mkdir()
        return scriptsFolder
    }
    /**
     * This variant changes the PSI tree, so per IntelliJ's rules createSubdirectory has to run
     * inside a write action; an existing "scripts" subdirectory is reused.
     */
    fun findOrCreateScriptsFolder(vpsAppDir: PsiDirectory): PsiDirectory {
        val scriptsDirectory = vpsAppDir.findSubdirectory("scripts")
        return scriptsDirectory ?: vpsAppDir.createSubdirectory("scripts")
    }
    fun findOrCreateCardsFolder(vpsAppDir: File): File {
        val cardsFolder = File("${vpsAppDir.path}${File.separator}cards")
        if (cardsFolder.exists()) return cardsFolder
        cardsFolder.mkdir()
        return cardsFolder
    }
    /**
     * Same find-or-create through PSI as for scripts, and under the same write-action rule.
     */
    fun findOrCreateCardsFolder(vpsAppDir: PsiDirectory): PsiDirectory {
        val cardsFolder = vpsAppDir.findSubdirectory("cards")
        return cardsFolder ?: vpsAppDir.createSubdirectory("cards")
    }
    /**
     * Unlike the other VirtualFile lookups below, model sits beside presentation in the app
     * folder, not inside it.
     */
    fun findModelFolder(root: VirtualFile, appId: String): VirtualFile? {
        return findAppFolder(root, appId)?.findChild("model")
    }
    fun findScriptsFolder(root: VirtualFile, appId: String): VirtualFile? {
        return findVpsSubdirectory(root, appId)?.findChild("scripts")
    }
    fun findCardsFolder(root: VirtualFile, appId: String): VirtualFile? {
        return findVpsSubdirectory(root, appId)?.findChild("cards")
    }
    fun findPodsFolder(root: VirtualFile, appId: String): VirtualFile? {
        return findVpsSubdirectory(root, appId)?.findChild("pods")
    }
    fun findTranslationsFolder(root: VirtualFile, appId: String): VirtualFile? {
        return findVpsSubdirectory(root, appId)?.findChild("presentationLabels")
    }
    fun findPageFile(root: VirtualFile, appId: String, pageId: String): VirtualFile? {
        // Page files are "<pageId>.pmd" directly inside the presentation folder.
        val presentationFolder = findVpsSubdirectory(root, appId)
        return presentationFolder?.findChild("$pageId.pmd")
    }
    fun findPageFile(project: Project, appId: String, pageId: String): VirtualFile? {
        val presentationFolder = findVpsSubdirectory(project, appId)
        // Same "<pageId>.pmd" lookup as above, but the presentation folder is reached from the
        // project. For example, pageId "home" looks for presentation/home.pmd.
        return presentationFolder?.findChild("$pageId.pmd")
    }
    /**
     * The lookup is relative to appDir: attributes/default.attributes.
     */
    fun findAttributesFile(appDir: VirtualFile): VirtualFile? {
        // Null if either the attributes folder or default.attributes is absent.
        val attributesFolder = appDir.findChild("attributes")
        return attributesFolder?.findChild("default.attributes")
    }
    /**
     * Keeps the order and filtering of findPsiTestFiles, so the result lists the same matches,
     * minus any PsiFile without a VirtualFile.
     */
    fun findTestFiles(project: Project, appId: String, pageId: String): List<VirtualFile> {
        // A PsiFile need not have a VirtualFile; such files are dropped.
        return findPsiTestFiles(project, appId, pageId).mapNotNull { it.virtualFile }
    }

    fun findPsiTestFiles(project: Project, appId: String, pageId: String): List<PsiFile> {
        val appFolder = findAppFolder(project, appId) ?: return emptyList()
        // Only direct children of presentation/tests are scanned. Any name ending in "test.json", such
        // as "mytest.json", qualifies.
        val children = appFolder.findChild("presentation")?.findChild("tests")?.children ?: return emptyList()
        // The suffix match is case-sensitive: "homeTest.json" does not end in "test.json" and is
        // skipped, while "home.test.json" qualifies. A subdirectory with such a name passes this
        // step too.
        val testFiles = children.filter { it.name.endsWith("test.json") }

        // Keep only test files whose "pmdId" matches the page; malformed files are skipped
        return testFiles
            .mapNotNull { testFile ->  PsiManager.getInstance(project).findFile(testFile)}
            .filter{ psiFile ->
                try {
                    // Both casts throw when the file is not parsed as JSON or its top level is not
                    // an object, and the catch below turns that into a skip.
                    val topLevelValue = (psiFile as JsonFile).topLevelValue as JsonObject
                    val pmdIdProperty = topLevelValue.findProperty("pmdId")
                    // pmdId must be a JSON string, so {"pmdId": "home"} matches pageId "home",
                    // while {"pmdId": 7} fails the cast and is skipped.
                    pmdIdProperty != null && (pmdIdProperty.value as JsonStringLiteral).value == pageId
                } catch (e: Exception) {
                    // Any exception while reading one file drops only that file, so a single
                    // malformed test file does not stop the scan of the others.
                    false
                }
            }
    }

    fun findOrCreateOrchestrationFolder(project: Project, appId: String): File {
        val appFolder = findOrCreateAppFolder(project, appId)
        // Orchestration, like attributes below, sits directly in the app folder next to
        // presentation and model, and follows the same exists-or-mkdir step.
        val orchestrationFolder = File("${appFolder.path}${File.separator}orchestration")
        if (orchestrationFolder.exists()) return orchestrationFolder
        orchestrationFolder.mkdir()
        return orchestrationFolder
    }
    fun findOrCreateOrchestrationFolder(root: VirtualFile, appId: String): File {
        val appFolder = findOrCreateAppFolder(root, appId)
        val orchestrationFolder = File("${appFolder.path}${File.separator}orchestration")
        if (orchestrationFolder.exists()) return orchestrationFolder
        orchestrationFolder.mkdir()
        return orchestrationFolder
    }

    fun findOrCreateAttributesFolder(project: Project, appId: String): File {
        val appFolder = findOrCreateAppFolder(project, appId)
        // This is the folder in which findAttributesFile looks for default.attributes.
        val attributesFolder = File("${appFolder.path}${File.separator}attributes")
        if (attributesFolder.exists()) return attributesFolder
        attributesFolder.mkdir()
        return attributesFolder
    }
    fun findOrCreateAttributesFolder(root: VirtualFile, appId: String): File {
        val appFolder = findOrCreateAppFolder(root, appId)
        val attributesFolder = File("${appFolder.path}${File.separator}attributes")
        if (attributesFolder.exists()) return attributesFolder
        attributesFolder.mkdir()
        return attributesFolder
    }
    
    /**
     * Only direct children are checked, with a case-sensitive suffix match: ".pmd" matches
     * "home.pmd" but not "home.PMD" or files in nested folders. Directories whose names end with
     * the suffix are included too. A parent that cannot be listed gives an empty list.
     */
    fun findSourceFiles(parent: File, fileTypeSuffix: String): List<File> {
        val files = parent.listFiles() ?: return emptyList()
        return files.toList().filter { subFile ->
            subFile.name.endsWith(fileTypeSuffix)
        }
    }

}
