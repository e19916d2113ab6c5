/*
 * The kind of key that dukptKeyInject loads into a slot; it has one constant, IPEK.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

public enum DukptKeyTypeEnum {
    IPEK
}
