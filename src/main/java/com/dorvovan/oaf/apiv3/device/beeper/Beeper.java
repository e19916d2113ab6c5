package com.dorvovan.oaf.apiv3.device.beeper;

public interface Beeper {
    /** Sounds the beeper once for ms milliseconds. */
    void beep(int ms);
}
