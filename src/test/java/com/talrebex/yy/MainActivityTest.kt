/*
 * Runs MainActivity under Robolectric against a MockWebServer serving one canned response per
 * start, then checks the outcome: a download intent, a no-update dialog or a failure toast.
 */
package com.talrebex.yy

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Resets dialog shadows so getLatestAlertDialog reflects only this run, and sets update.url
     * before setupActivity because onCreate starts the check at once.
     */
    private fun start(response: MockResponse): MainActivity {
        ShadowAlertDialog.reset()
        val server = MockWebServer().apply { enqueue(response) }
        System.setProperty("update.url", server.url("/").toString())
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // Up to 100 rounds, sleeping 50 ms only while no dialog or toast exists, so waiting stays
        // near 5 seconds at most; each round idles the main looper to run posted UI work.
        repeat(100) {
            if (getLatestAlertDialog() == null && ShadowToast.getTextOfLatestToast() == null) Thread.sleep(50)
            idleMainLooper()
        }
        server.shutdown()
        return activity
    }

    /**
     * Per the tests, versionCode 2 is offered as newer and 1 counts as current.
     */
    private fun version(code: Int) = MockResponse().setBody("""{"versionCode":$code,"downloadUrl":"https://x/yy.apk","updateLog":"新"}""")

    @Test
    fun newerVersionOffersDownload() {
        val activity = start(version(2))
        getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        idleMainLooper()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://x/yy.apk", intent.dataString)
    }

    @Test
    fun sameVersionOrServerError() {
        start(version(1))
        assertEquals("当前已是最新版本", shadowOf(getLatestAlertDialog()).message)
        // A 500 status takes the toast branch.
        start(MockResponse().setResponseCode(500))
        assertEquals("检查更新失败，请稍后重试", ShadowToast.getTextOfLatestToast())
    }
}
