/*
 * Declares an empty public class with every compiler warning suppressed.
 */
package com.privozo.open;

@SuppressWarnings("ALL")
public class DataBindingTriggerClass {
}
