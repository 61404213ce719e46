/*
 * Wraps a deferred call to a reflectively resolved method, either an interface callback or a named
 * method of any object, together with the value to pass it. Each constructor looks the method up
 * once; setResult can replace the value before triggerCallback makes the call, which happens at
 * most once.
 */
package com.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 把方法封装成一个CallBack对象
 * 提供2种方式：
 * 1. 传入CallBackInstanceInterface实现，回调其callback方法
 * 2. 传入对象实例和方法名，通过反射回调该成员方法
 *
 * @param <T>
 */
public class CallBack<T> {

    /**
     * 保存方法
     */
    private Method method = null;

    /**
     * 保存执行方法的类的实例
     */
    private final Object callHandle;

    /**
     * 保存返回结果
     */
    private T result;

    /**
     * 方法是否被执行,如果执行，默认不会再执行
     * 比如购买事件，只能被回调一次，不能回调2次
     */
    public boolean isCallBack = false;

    /**
     * 使用保存的方法，参与调用
     */
    public void triggerCallback() {
        // The flag is set before the method check, so a failed lookup or a throwing target still
        // counts as the single allowed firing.
        if (isCallBack) return;
        isCallBack = true;
        if (method == null) return;
        try {
            method.invoke(callHandle, result);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 中间类
     */
    public interface CallBackInstanceInterface<T> {
        /**
         * 重写此方法
         */
        void callback(T result);
    }

    // callback类型
    public CallBack(CallBackInstanceInterface<T> callHandle, T result) {
        this.callHandle = callHandle;
        this.result = result;
        try {
            // Generic erasure gives callback(T) an Object parameter, so this lookup finds it for
            // any T.
            method = callHandle.getClass().getMethod("callback", Object.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    // 成员方法类型
    public CallBack(Object callHandle, String methodName, T result) {
        this.callHandle = callHandle;
        this.result = result;
        try {
            // The parameter type must exactly match the result's runtime class, so result must be
            // non-null. For example, an Integer result finds methodName(Integer) but not a method
            // taking Number or Object.
            method = callHandle.getClass().getMethod(methodName, this.result.getClass());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法执行完，设定结果
     */
    public void setResult(T result) {
        this.result = result;
    }

    /**
     * 获取数据结果
     */
    public T getResult() {
        return result;
    }
}
