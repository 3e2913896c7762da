/*
 * An empty public class with no fields or methods.
 */
package com.branerix.ln.servicerequests;

public class DataBindingTriggerClass {
}
