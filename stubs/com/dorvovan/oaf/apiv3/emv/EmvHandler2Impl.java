/*
 * Stand-in for the terminal's EMV kernel, which can't be had here: the demo only asks for a handle.
 */
package com.dorvovan.oaf.apiv3.emv;

import android.content.Context;

public class EmvHandler2Impl implements EmvHandler2 {
    public EmvHandler2Impl(Context context, String name) {
    }
}
