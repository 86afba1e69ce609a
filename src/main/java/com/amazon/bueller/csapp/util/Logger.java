/*
 * Wraps android.util.Log, using the simple class name of the given object, or of the given Class,
 * as the log tag, and returns Log's result for each level v, d, i, w and e. Class overloads exist
 * only without a Throwable, so passing a Class with a Throwable selects the Object overload and
 * tags the message "Class".
 */
package com.amazon.bueller.csapp.util;

import android.util.Log;

public class Logger {

  /**
   * obj must be non-null, or getClass throws before anything is logged.
   */
  public static int v(Object obj, String msg) {
    return Log.v(obj.getClass().getSimpleName(), msg);
  }

  public static int v(Class<?> clazz, String msg) {
    return Log.v(clazz.getSimpleName(), msg);
  }

  public static int v(Object obj, String msg, Throwable throwable) {
    return Log.v(obj.getClass().getSimpleName(), msg, throwable);
  }

  public static int d(Object obj, String msg) {
    return Log.d(obj.getClass().getSimpleName(), msg);
  }

  public static int d(Class<?> clazz, String msg) {
    return Log.d(clazz.getSimpleName(), msg);
  }

  public static int d(Object obj, String msg, Throwable throwable) {
    return Log.d(obj.getClass().getSimpleName(), msg, throwable);
  }

  public static int i(Object obj, String msg) {
    return Log.i(obj.getClass().getSimpleName(), msg);
  }

  public static int i(Object obj, String msg, Throwable throwable) {
    return Log.i(obj.getClass().getSimpleName(), msg, throwable);
  }

  public static int i(Class<?> clazz, String msg) {
    return Log.i(clazz.getSimpleName(), msg);
  }

  public static int w(Object obj, String msg) {
    return Log.w(obj.getClass().getSimpleName(), msg);
  }

  public static int w(Object obj, String msg, Throwable throwable) {
    return Log.w(obj.getClass().getSimpleName(), msg, throwable);
  }

  public static int w(Class<?> clazz, String msg) {
    return Log.w(clazz.getSimpleName(), msg);
  }

  public static int e(Object obj, String msg) {
    return Log.e(obj.getClass().getSimpleName(), msg);
  }

  public static int e(Object obj, String msg, Throwable throwable) {
    return Log.e(obj.getClass().getSimpleName(), msg, throwable);
  }

  public static int e(Class<?> clazz, String msg) {
    return Log.e(clazz.getSimpleName(), msg);
  }
}
