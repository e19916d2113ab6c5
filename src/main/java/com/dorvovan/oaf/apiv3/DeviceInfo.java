package com.dorvovan.oaf.apiv3;

/**
 * Facts about the terminal.
 */
public class DeviceInfo {
    /** The terminal model: ro.xgd.type when set, else ro.product.model. */
    public String getModel() {
        return Utils.getProperty("ro.xgd.type", Utils.getProperty("ro.product.model", ""));
    }
}
