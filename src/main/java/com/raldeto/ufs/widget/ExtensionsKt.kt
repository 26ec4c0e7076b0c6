@file:JvmName("ExtensionsKt")

package com.raldeto.ufs.widget

import android.app.Activity
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * This lets a subscription chain end with add(group), so the subscription is disposed along with
 * the group.
 */
inline fun Disposable.add(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

/** The same, called with the subscription as first argument. */
@JvmName("addTo")
fun add(disposable: Disposable, compositeDisposable: CompositeDisposable) = disposable.add(compositeDisposable)

fun Activity.toast(text: String?) = runOnUiThread {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Activity.toast(@StringRes text: Int) = runOnUiThread {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * Nothing is shown when the fragment has no activity attached.
 */
fun Fragment.toast(text: String?) {
    activity?.runOnUiThread {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}

fun Fragment.toast(@StringRes text: Int) {
    activity?.runOnUiThread {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Forms called with the activity or fragment as first argument; they hand on to the extensions,
 * under another JVM name because the extensions compile to the same signatures.
 */
@JvmName("toastIn")
fun toast(activity: Activity, text: String?) = activity.toast(text)

@JvmName("toastIn")
fun toast(activity: Activity, @StringRes text: Int) = activity.toast(text)

@JvmName("toastIn")
fun toast(fragment: Fragment, text: String?) = fragment.toast(text)
