package com.dorvovan.oaf.apiv3.device.printer;

/**
 * How one printed line looks: bold, and white on black (invert).
 */
public class LineOptionEntity {
    boolean bold;
    boolean invert;

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }
}
