// Stand-in of the maker's cage library: the PSI of a .pmd page, parsed from its JSON text. A property holds its
// PmdPropName and a value; a string value is value > literal (with its quotes) > PmdStr (the text between the quotes),
// so a string's third parent is its property.
package com.ixtatra.cage.psi

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileImpl

class PmdFileImpl(project: Project, file: VirtualFile, private val source: String, fileType: FileType) :
    PsiFileImpl(project, file, source, fileType), PmdFile {
    private var pos = 0

    private open class Node(parent: PsiElement, start: Int) : PsiElementBase(parent, start)
    private class ObjectNode(parent: PsiElement, start: Int) : Node(parent, start), PmdObject
    private class PropNameNode(parent: PsiElement, start: Int) : Node(parent, start), PmdPropName
    private class StrNode(parent: PsiElement, start: Int) : Node(parent, start), PmdStr

    init {
        skipSpace()
        value(this)?.let { addChild(it) }
    }

    private fun at(c: Char) = pos < source.length && source[pos] == c

    private fun skipSpace() {
        while (pos < source.length && source[pos].isWhitespace()) pos++
    }

    private fun <T : PsiElementBase> T.end(): T = apply { setEnd(pos) }

    private fun value(parent: PsiElement): PsiElementBase? {
        if (pos >= source.length) return null
        val holder = Node(parent, pos)
        val inner: PsiElementBase = when (source[pos]) {
            '{' -> obj(holder)
            '[' -> array(holder)
            '"' -> string(holder) { Node(holder, it) }.also { literal ->
                val closed = pos - 1 > literal.textOffset && source[pos - 1] == '"'
                literal.addChild(StrNode(literal, literal.textOffset + 1).apply { setEnd(if (closed) pos - 1 else pos) })
            }
            else -> {
                val start = pos
                while (pos < source.length && source[pos] !in "{}[],:\"" && !source[pos].isWhitespace()) pos++
                if (pos == start) return null
                Node(holder, start).end()
            }
        }
        holder.addChild(inner)
        return holder.end()
    }

    private fun <T : PsiElementBase> string(parent: PsiElement, create: (Int) -> T): T {
        val node = create(pos)
        pos++
        while (pos < source.length && source[pos] != '"' && source[pos] != '\n') pos += if (source[pos] == '\\') 2 else 1
        if (at('"')) pos++
        pos = minOf(pos, source.length)
        return node.end()
    }

    private fun obj(parent: PsiElement): ObjectNode {
        val node = ObjectNode(parent, pos++)
        while (true) {
            skipSpace()
            if (at('}')) { pos++; break }
            if (!at('"')) break
            val property = node.addChild(Node(node, pos))
            property.addChild(string(property) { PropNameNode(property, it) })
            skipSpace()
            if (!at(':')) break
            pos++
            skipSpace()
            property.addChild(value(property) ?: break)
            property.end()
            skipSpace()
            if (at(',')) pos++ else if (!at('}')) break
        }
        return node.end()
    }

    private fun array(parent: PsiElement): PsiElementBase {
        val node = Node(parent, pos++)
        while (true) {
            skipSpace()
            if (at(']')) { pos++; break }
            node.addChild(value(node) ?: break)
            skipSpace()
            if (at(',')) pos++ else if (!at(']')) break
        }
        return node.end()
    }
}
