/*
 * Holds one app status value shared across the process through a lazily created singleton, which
 * the getter creates on first use behind a lock on the class.
 */
package com.fennelin.onestart.app.status

class AppStatusManager private constructor(){
    companion object{
        private var mInstance:AppStatusManager? = null

        @JvmStatic
        val instance: AppStatusManager
            get() {
                if (mInstance == null){
                    synchronized(AppStatusManager::class.java){
                        // Checked again under the lock so two racing first callers create one
                        // instance.
                        if(mInstance == null){
                            mInstance = AppStatusManager()
                        }
                    }
                }
                return mInstance!!
            }
    }
    /**
     * Starts at APP_STATUS_RECYCLE until a caller assigns another status; every caller of instance
     * reads and writes this one field.
     */
    var appStatus = AppStatusConstant.APP_STATUS_RECYCLE
}
