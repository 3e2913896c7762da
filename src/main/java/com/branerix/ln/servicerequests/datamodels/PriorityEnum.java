/*
 * Three priority values, which ServiceOrderPriority parcels by constant name.
 */
package com.branerix.ln.servicerequests.datamodels;

public enum PriorityEnum {
    NONE,HIGH,MEDIUM;
}
