/*
 * Screen-side contract for showing or hiding a dialog and showing toasts.
 */
package com.fennelin.onestart.ui.helper

interface IBaseView {
 fun showDialog(msg: String)
 fun hideDialog()
 fun toast(msg: String?)
}
