/*
 * Creates a fresh list-picker fragment for plain string choices on each call.
 */
package com.raldeto.ufs.ui.coach

object StyleTypeDialogFragmentFactory : () -> TypeListDialogFragment<String> {
    override fun invoke(): TypeListDialogFragment<String> {
        return TypeListDialogFragment.newInstance<String>()
    }
}
