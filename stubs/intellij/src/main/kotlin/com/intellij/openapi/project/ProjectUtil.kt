// Stand-in of the IntelliJ Platform: the Kotlin extension function com.intellij.openapi.project.guessProjectDir.
@file:JvmName("ProjectUtilKt")
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

fun Project.guessProjectDir(): VirtualFile? = ProjectUtil.guessProjectDir(this)
