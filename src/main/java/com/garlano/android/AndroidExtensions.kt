/*
 * Gathers Android helpers: process-name lookup, soft-keyboard control, main-thread toasts, email
 * chooser launches and a current-date helper. The toast calls from Activity and Fragment both pass
 * into the nullable Context version, and the support email builds its body and then hands off to
 * sendEmail. The keyboard helper is a suspend function, so it needs a coroutine and stops early if
 * that coroutine is cancelled.
 */
package com.garlano.android

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.lang.reflect.InvocationTargetException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

fun Context.getInflater(): LayoutInflater = LayoutInflater.from(this)

/**
 * True only when this process's name equals the application package name, so any process running
 * under a different name gets false.
 */
fun Application.isMainProcess() = getProcessNameAppCompat() == packageName

fun Application.getProcessNameAppCompat(): String {
    // From API 28 the public static getter is used. Older versions call
    // ActivityThread.currentProcessName by reflection and wrap any reflection failure in a
    // RuntimeException, so callers get an unchecked exception rather than a fallback value.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName()
    } else {
        try {
            @SuppressLint("PrivateApi")
            val activityThread = Class.forName("android.app.ActivityThread")
            val methodName = "currentProcessName"
            val getProcessName = activityThread.getDeclaredMethod(methodName)
            getProcessName.invoke(null) as String
        } catch (ignored: ClassNotFoundException) {
            throw RuntimeException(ignored)
        } catch (ignored: NoSuchMethodException) {
            throw RuntimeException(ignored)
        } catch (ignored: IllegalAccessException) {
            throw RuntimeException(ignored)
        } catch (ignored: InvocationTargetException) {
            throw RuntimeException(ignored)
        }
    }
}

suspend fun View.showKeyboard() = coroutineScope {
    val inputManager = context
        .getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager

    // Nothing happens when the view cannot take focus.
    if (requestFocus()) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 a 100 ms pause comes before toggleSoftInput. The ensureActive check
            // after it stops a coroutine cancelled during the pause from still showing the
            // keyboard.
            delay(100L)
            ensureActive()
            inputManager.toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY
            )
        } else {
            ensureActive()
            inputManager.showSoftInput(this@showKeyboard, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}

fun View.hideKeyboard() {
    val inputManager = context
        .getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager

    // Hides the keyboard using the view's window token with no flags, then clears the view's
    // focus.
    inputManager.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}

fun Activity.showToastOnMainThread(message: String, toastLength: Int = Toast.LENGTH_SHORT) {
    (this as Context).showToastOnMainThread(message, toastLength)
}

fun Fragment.showToastOnMainThread(message: String, toastLength: Int = Toast.LENGTH_SHORT) {
    (context).showToastOnMainThread(message, toastLength)
}

/**
 * A null receiver, such as a Fragment without a context, is ignored, and so is a blank message.
 * Otherwise the toast is posted to the main looper, so any thread may call this, and it is shown
 * centred on the screen.
 */
fun Context?.showToastOnMainThread(message: String, toastLength: Int = Toast.LENGTH_SHORT) {
    if (this == null) {
        return
    }

    if (message.isNotBlank()) {
        Handler(Looper.getMainLooper()).post {
            val toast = Toast.makeText(this, message, toastLength)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}

/**
 * Sends ACTION_SEND with the recipient, subject and body, while the mailto selector narrows the
 * chooser to apps that handle email addresses. The given context is returned unchanged.
 */
fun sendEmail(context: Context, chooserTitle: String, email: String, subject: String, message: String): Context {
    val intent = Intent(Intent.ACTION_SEND)
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, message)
    intent.selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    context.startActivity(Intent.createChooser(intent, chooserTitle))
    return context
}

/**
 * Builds a body listing the app name, version, device maker and model, and Android release, and
 * uses "<app name> Help" as both the chooser title and the subject.
 */
fun sendSupportEmail(context: Context, versionName: String): Context {
    val appName = context.getString(R.string.app_name)
    val title = "$appName Help"

    val email = "support@helpdesk.example"

    val text = """
        Application: $appName
        Version: $versionName
        Device: ${Build.MANUFACTURER} ${Build.MODEL}
        Android version: ${Build.VERSION.RELEASE}"
        
        
    """.trimIndent()

    return sendEmail(context, title, email, title, text)
}

/**
 * The calendar round trip keeps the same instant as the new Date, so the result is the current
 * time; the UK locale does not shift it.
 */
fun getCurrentDate(): Date {
    val date = Date()
    val c: Calendar = GregorianCalendar(Locale.UK)
    c.time = date
    return c.time
}
