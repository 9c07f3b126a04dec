/*
 * Holds a set of listeners of type T for subclasses to notify; every change locks on the class
 * object, so all instances share one lock, and null or duplicate listeners are ignored.
 */
package com.elnedor.lock.xble.listener;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseListenerIm<T>{

    protected volatile Set<T> listListener= new HashSet<>();


    public void  addListListener(T t){
        synchronized (BaseListenerIm.class){
            if (t != null) {
                listListener.add(t);
            }
        }
    }

    /**
     * 移除监听
     * @param t
     */
    public void  removeListener(T t){
        synchronized (BaseListenerIm.class){
            if (t != null) {
                listListener.remove(t);
            }
        }
    }

    public void  removeListenerAll(){
        synchronized (BaseListenerIm.class){
            listListener.clear();
        }
    }


}
