package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1PlusCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.MifareSamCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightCCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightEV1CardHandler;
import com.dorvovan.oaf.apiv3.card.ndef.CardEmulationHandler;
import com.dorvovan.oaf.apiv3.card.ntag.NtagCardHandler;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandler;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPad;
import com.dorvovan.oaf.apiv3.device.lcd.ExtendLcd;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerial;
import com.dorvovan.oaf.apiv3.emv.EmvHandler2;
import com.dorvovan.oaf.apiv3.platform.Platform;

/**
 * The terminal's devices, one handler each.
 */
public interface DeviceEngine {
    PinPad getPinPad();

    ExtPinPad getExtPinPad();

    Platform getPlatform();

    Beeper getBeeper();

    Scanner getScanner();

    Printer getPrinter();

    CardReader getCardReader();

    CPUCardHandler getCPUCardHandler(CardSlotTypeEnum slotType);

    Rf15693CardHandler getRf15693CardHandler();

    M1CardHandler getM1CardHandler();

    M1PlusCardHandler getM1PlusCardHandler();

    UltralightCardHandler getUltralightCardHandler();

    UltralightCCardHandler getUltralightCCardHandler();

    UltralightEV1CardHandler getUltralightEV1CardHandler();

    NtagCardHandler getNtagCardHandler();

    MifareSamCardHandler getMifareSamCardHandler();

    CardEmulationHandler getCardEmulationHandler();

    ExtendLcd getExtendLcd();

    DeviceInfo getDeviceInfo();

    SerialPortDriver getSerialPortDriver(int port);

    UsbSerial getUsbSerial();

    EmvHandler2 getEmvHandler2(String name);
}
