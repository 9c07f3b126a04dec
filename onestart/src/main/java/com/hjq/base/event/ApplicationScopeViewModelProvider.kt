/*
 * Singleton ViewModelStoreOwner holding one ViewModelStore for the whole process;
 * getApplicationScopeViewModel asks a lazily built provider, which creates a model on the first
 * request and returns the stored one for that class afterwards.
 */
package com.hjq.base.event

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * 应用级别的 ViewModel 仓库：这里取到的 ViewModel 在整个进程中只有一个，不随界面销毁
 */
object ApplicationScopeViewModelProvider : ViewModelStoreOwner {

    private val eventViewModelStore: ViewModelStore = ViewModelStore()

    override fun getViewModelStore(): ViewModelStore {
        return eventViewModelStore
    }

    private val applicationProvider: ViewModelProvider by lazy {
        // NewInstanceFactory needs a public no-argument constructor on every requested class.
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
    }

    fun <T : ViewModel> getApplicationScopeViewModel(modelClass: Class<T>): T {
        return applicationProvider.get(modelClass)
    }
}
