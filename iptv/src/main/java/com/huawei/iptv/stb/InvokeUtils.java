/*
 * Reflection helpers that look up fields and methods by name and call methods on any object. Each
 * lookup tries the class's declared members first, then its public members including inherited
 * ones, and then repeats the search on the superclass. myInvoke uses that method lookup on the
 * object's runtime class, makes the method accessible and calls it. Lookup and call failures are
 * logged, not thrown.
 */
package com.huawei.iptv.stb;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InvokeUtils
{
    private static final String TAG = "InvokeUtils";

    /**
     * Returns null after logging at the top of the class chain if no class declares the field;
     * getField covers public inherited fields, and the recursion covers non-public inherited ones.
     */
    public static Field myGetField(Class<?> cls, String fieldName)
            throws Exception
    {
        Field field = null;
        try
        {
            field = cls.getDeclaredField(fieldName);
        }
        catch (NoSuchFieldException e)
        {
            try
            {
                field = cls.getField(fieldName);
            }
            catch (NoSuchFieldException ex)
            {
                Class<?> superClass = cls.getSuperclass();
                if (null != superClass)
                {
                    field = myGetField(superClass, fieldName);
                }
                else
                {
                    Log.e(TAG, "No such field:" + fieldName);
                }
            }
        }

        return field;
    }

    /**
     * parameterTypes must match the declared parameter types exactly; returns null if no class in
     * the chain declares a matching method.
     */
    public static Method myGetMethod(Class<?> cls,
                                     String methodName,
                                     Class[] parameterTypes)
            throws Exception
    {
        Method method = null;
        try
        {
            method = cls.getDeclaredMethod(methodName, parameterTypes);
        }
        catch (NoSuchMethodException e)
        {
            try
            {
                method = cls.getMethod(methodName, parameterTypes);
            }
            catch (NoSuchMethodException ex)
            {
                Class<?> superClass = cls.getSuperclass();
                if (null != superClass)
                {
                    method = myGetMethod(superClass, methodName, parameterTypes);
                }
                else
                {
                    Log.e(TAG, "No such method:" + methodName);
                }
            }
        }
        return method;
    }

    /**
     * Calls a no-argument method; object and methodName are dereferenced for the log line before
     * the lookup.
     */
    public static Object myInvoke(Object object, String methodName)
    {
       Log.i(TAG,"method.invoke :obj="+object.toString()+"method="+methodName.toString());   
        return myInvoke(object, methodName, new Class[] {}, new Object[] {});
    }

    /**
     * A null result can mean a void method, a method that returned null, no such method, or a
     * failed call; callers cannot tell these apart.
     */
    public static Object myInvoke(Object object,
                                  String methodName,
                                  Class[] parameterTypes,
                                  Object[] parameters)
    {
        Object obj = null;
        try
        {
            Method method = myGetMethod(object.getClass(), methodName, parameterTypes);

            if (null != method)
            {
                // Without this, calling a private or protected method found by getDeclaredMethod
                // throws IllegalAccessException.
                method.setAccessible(true);
                obj = method.invoke(object, parameters);
            }
            else
            {
                Log.e(TAG, "No such method:" + methodName);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "method.invoke failed:obj="+object.toString()+"method="+methodName.toString(), e);
         
        }
        return obj;
    }

}
