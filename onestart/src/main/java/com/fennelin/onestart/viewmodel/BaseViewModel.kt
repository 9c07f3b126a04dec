/*
 * Shared ViewModel base holding only a tag; onCleared adds nothing extra.
 */
package com.fennelin.onestart.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Jetpack viewModel 基类
 */
open class BaseViewModel : ViewModel() {
    protected val tag = "BaseViewModel"

    override fun onCleared() {
        super.onCleared()
    }
}
