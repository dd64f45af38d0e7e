/*
 * Small Android helpers for inflation, process identity, the soft keyboard and centered toasts.
 * The process name comes from the platform on API 28 and above, and otherwise through reflection;
 * isMainProcess compares it to the package name. The toast helpers all pass through
 * showContextToast, which posts to the main looper before makeCenteredToast builds and shows the
 * toast.
 */
package com.garlano.android

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

fun Context.inflaterOf(): LayoutInflater = LayoutInflater.from(this)

@SuppressLint("PrivateApi")
fun Application.currentProcessName(): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Application.getProcessName();
    } else try {
        // Below API 28 the static ActivityThread method is invoked reflectively with a null
        // receiver, and any reflection failure is rethrown wrapped in RuntimeException.
        val activityThread = Class.forName("android.app.ActivityThread")
        val getActivityThreadMethod = activityThread.getDeclaredMethod("currentProcessName")
        return getActivityThreadMethod.invoke(null) as String;
    } catch (ignore: ClassNotFoundException) {
        throw RuntimeException(ignore)
    } catch (ignore: NoSuchMethodException) {
        throw RuntimeException(ignore)
    } catch (ignore: IllegalAccessException) {
        throw RuntimeException(ignore)
    } catch (ignore: InvocationTargetException) {
        throw RuntimeException(ignore)
    }
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
    this.clearFocus()
}

/**
 * True when the process name equals the package name, as in the default process; a separately
 * named process yields false.
 */
fun Application.isMainProcess() =
    currentProcessName() == packageName

suspend fun View.showKeyboardWhenFocused() = coroutineScope {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // No keyboard is requested if focus can't be taken, and ensureActive throws if the caller was
    // cancelled, so nothing shows afterwards.
    if (!requestFocus()) return@coroutineScope
    ensureActive()
    manager.showSoftInput(this@showKeyboardWhenFocused, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Show a centered toast
 */
fun Activity.showActivityToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    showContextToast(this, message, duration)
}

/**
 * Show a centered toast
 */
fun Fragment.showFragmentToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    showContextToast(this.context, message, duration)
}

/**
 * Show a centered toast, posted to the main thread
 */
fun showContextToast(context: Context?, message: String, duration: Int) {
    // Null contexts and blank messages are dropped silently; posting lets any thread call this,
    // since Toast needs a looper thread.
    if (context == null || message.isBlank()) return

    Handler(Looper.getMainLooper()).post {
        makeCenteredToast(context, message, duration)
    }
}

fun makeCenteredToast(context: Context?, message: String, duration: Int) {
    Toast.makeText(context, message, duration)
        .apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
}
