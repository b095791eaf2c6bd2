package com.talrebex.yy

/**
 * 本地使用数据类接收 JSON
 */
data class VersionInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val updateLog: String
)
