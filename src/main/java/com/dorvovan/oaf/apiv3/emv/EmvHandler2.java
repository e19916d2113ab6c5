package com.dorvovan.oaf.apiv3.emv;

/**
 * The EMV kernel of one application.
 */
public interface EmvHandler2 {
}
