/*
 * Writes WebView page activity to the file log when AppLogger.isEnabled is set: console output,
 * plus alert, confirm and prompt dialogs. Each callback then returns the WebChromeClient default,
 * so logging does not change how the dialog or message is handled.
 */
package app.compliance2

import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.compliance.core.AppLogger

class ComplianceChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Each ConsoleMessage getter uses a safe call, so a null message still logs, with every
        // field shown as null.
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("onConsoleMessage - [src: ${consoleMessage?.sourceId()}] [logLevel: ${consoleMessage?.messageLevel()}] [ln: ${consoleMessage?.lineNumber()}]: ${consoleMessage?.message()}}")
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("onJsAlert - url = $url - message = $message")
        return super.onJsAlert(view, url, message, result)
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("onJsConfirm - url = $url - message = $message")
        return super.onJsConfirm(view, url, message, result)
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        // defaultValue is passed on to the default handler but is not logged.
        if (AppLogger.isEnabled) AppLogger.fileLogger.log("onJsPrompt - url = $url - message = $message")
        return super.onJsPrompt(view, url, message, defaultValue, result)
    }
}
