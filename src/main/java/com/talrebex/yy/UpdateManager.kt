/*
 * Fetches a JSON version record over HTTP on a worker thread, parses it into VersionInfo and
 * compares its versionCode with the installed package's. The outcome reaches the callback as a
 * flag, text and link, and the caller then chooses showUpdateDialog or showNoUpdateDialog. The
 * callback runs on the worker thread, not the main thread.
 */
package com.talrebex.yy

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class UpdateManager(private val context: Context) {
    private val client =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()

    /**
     * 检查更新
     * @param onResult 回调函数，参数1：是否有更新，参数2：更新日志，参数3：下载链接
     */
    fun checkUpdate(onResult: (Boolean, String?, String?) -> Unit) {
        Thread {
            try {
                val url = System.getProperty("update.url", "https://updates.example/app/version.json")
                val request = Request.Builder().url(url).build()
                // execute blocks until the response arrives, which is why the work runs inside
                // Thread; the connect and read timeouts limit how long it waits.
                val response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    val responseData = response.body?.string()
                    // A null body makes Gson return null, so reading versionCode throws and the
                    // catch reports it as a network failure.
                    val versionInfo = Gson().fromJson(responseData, VersionInfo::class.java)

                    // 获取当前版本号
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    val currentVersionCode = packageInfo.versionCode

                    // Only a strictly greater remote code counts: remote 12 against installed 11
                    // reports an update, while 11 against 11 does not.
                    if (versionInfo.versionCode > currentVersionCode) {
                        onResult(true, versionInfo.updateLog, versionInfo.downloadUrl)
                    } else {
                        onResult(false, null, null)
                    }
                } else {
                    // A false flag with non-null text marks a failed check, unlike the up-to-date
                    // case where both strings are null.
                    onResult(false, "检查更新失败，请稍后重试", null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                onResult(false, "网络连接失败，请检查网络", null)
            }
        }.start()
    }

    fun showUpdateDialog(updateLog: String, downloadUrl: String) {
        AlertDialog
            .Builder(context)
            .setTitle("发现新版本 🎉")
            .setMessage("更新内容：\n$updateLog\n\n点击确定前往官网下载")
            .setPositiveButton("立即下载") { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                context.startActivity(intent)
            }.setNegativeButton("稍后再说", null)
            .show()
    }

    // 没有更新时的提示
    fun showNoUpdateDialog() {
        AlertDialog
            .Builder(context)
            .setTitle("提示")
            .setMessage("当前已是最新版本")
            .setPositiveButton("确定", null)
            .show()
    }
}
