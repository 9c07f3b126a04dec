/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennelin.onestart;

public class DataBindingTriggerClass {

}
