package com.ixtatra.sage.lsp

/**
 * data object to hold lsVersion
 */
data class LSVersion(
    val version: String,
    val id: String,
    val name: String,
    val sha256CheckSum: String
)
