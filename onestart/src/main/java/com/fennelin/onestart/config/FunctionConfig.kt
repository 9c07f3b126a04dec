/*
 * Compile-time flag for hiding functions; as a const val, it is inlined wherever it is read.
 */
package com.fennelin.onestart.config

object FunctionConfig {

    //是否隐藏功能
    const val hideFunction = false

}
