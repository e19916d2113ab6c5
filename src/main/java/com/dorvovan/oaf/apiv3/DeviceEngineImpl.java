package com.dorvovan.oaf.apiv3;

import android.content.Context;

import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandlerImpl;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1CardHandlerImpl;
import com.dorvovan.oaf.apiv3.card.mifare.M1PlusCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.M1PlusCardHandlerImpl;
import com.dorvovan.oaf.apiv3.card.mifare.MifareSamCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.MifareSamCardHandlerImpl;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightCCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightCCardHandlerImpl;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightCardHandlerImpl;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightEV1CardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.UltralightEV1CardHandlerImpl;
import com.dorvovan.oaf.apiv3.card.ndef.CardEmulationHandler;
import com.dorvovan.oaf.apiv3.card.ndef.CardEmulationImpl;
import com.dorvovan.oaf.apiv3.card.ntag.NtagCardHandler;
import com.dorvovan.oaf.apiv3.card.ntag.NtagCardHandlerImpl;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandler;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandlerImpl;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.beeper.BeeperImpl;
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPad;
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPadImpl;
import com.dorvovan.oaf.apiv3.device.lcd.ExtendLcd;
import com.dorvovan.oaf.apiv3.device.lcd.ExtendLcdImpl;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPadImpl;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.printer.PrinterImpl;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardReaderImpl;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;
import com.dorvovan.oaf.apiv3.device.scanner.ScannerImpl;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver;
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriverImpl;
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerial;
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerialImpl;
import com.dorvovan.oaf.apiv3.emv.EmvHandler2;
import com.dorvovan.oaf.apiv3.emv.EmvHandler2Impl;
import com.dorvovan.oaf.apiv3.platform.Platform;
import com.dorvovan.oaf.apiv3.platform.PlatformImpl;

/**
 * The process's one DeviceEngine: it creates each handler once with the Context and hands it out.
 */
class DeviceEngineImpl implements DeviceEngine {
    private final Context context;
    private final PinPad pinPad;
    private final ExtPinPad extPinPad;
    private final Platform platform;
    private final Beeper beeper;
    private final Scanner scanner;
    private final Printer printer;
    private final CardReader cardReader;
    private final Rf15693CardHandler rf15693CardHandler;
    private final M1CardHandler m1CardHandler;
    private final M1PlusCardHandler m1PlusCardHandler;
    private final UltralightCardHandler ultralightCardHandler;
    private final UltralightCCardHandler ultralightCCardHandler;
    private final UltralightEV1CardHandler ultralightEV1CardHandler;
    private final NtagCardHandler ntagCardHandler;
    private final MifareSamCardHandler mifareSamCardHandler;
    private final CardEmulationHandler cardEmulationHandler;
    private final ExtendLcd extendLcd;
    private final DeviceInfo deviceInfo;
    private final UsbSerial usbSerial;

    DeviceEngineImpl(Context context) {
        this.context = context;
        pinPad = new PinPadImpl(context);
        extPinPad = new ExtPinPadImpl(context);
        platform = new PlatformImpl(context);
        beeper = new BeeperImpl(context);
        scanner = new ScannerImpl(context);
        printer = new PrinterImpl(context);
        cardReader = new CardReaderImpl(context);
        rf15693CardHandler = new Rf15693CardHandlerImpl(context);
        m1CardHandler = new M1CardHandlerImpl(context);
        m1PlusCardHandler = new M1PlusCardHandlerImpl(context);
        ultralightCardHandler = new UltralightCardHandlerImpl(context);
        ultralightCCardHandler = new UltralightCCardHandlerImpl(context);
        ultralightEV1CardHandler = new UltralightEV1CardHandlerImpl(context);
        ntagCardHandler = new NtagCardHandlerImpl(context);
        mifareSamCardHandler = new MifareSamCardHandlerImpl(context);
        cardEmulationHandler = new CardEmulationImpl(context);
        extendLcd = new ExtendLcdImpl(context);
        deviceInfo = new DeviceInfo();
        usbSerial = new UsbSerialImpl(context);
    }

    @Override
    public PinPad getPinPad() {
        return pinPad;
    }

    @Override
    public ExtPinPad getExtPinPad() {
        return extPinPad;
    }

    @Override
    public Platform getPlatform() {
        return platform;
    }

    @Override
    public Beeper getBeeper() {
        return beeper;
    }

    @Override
    public Scanner getScanner() {
        return scanner;
    }

    @Override
    public Printer getPrinter() {
        return printer;
    }

    @Override
    public CardReader getCardReader() {
        return cardReader;
    }

    @Override
    public CPUCardHandler getCPUCardHandler(CardSlotTypeEnum slotType) {
        return new CPUCardHandlerImpl(context, slotType);
    }

    @Override
    public Rf15693CardHandler getRf15693CardHandler() {
        return rf15693CardHandler;
    }

    @Override
    public M1CardHandler getM1CardHandler() {
        return m1CardHandler;
    }

    @Override
    public M1PlusCardHandler getM1PlusCardHandler() {
        return m1PlusCardHandler;
    }

    @Override
    public UltralightCardHandler getUltralightCardHandler() {
        return ultralightCardHandler;
    }

    @Override
    public UltralightCCardHandler getUltralightCCardHandler() {
        return ultralightCCardHandler;
    }

    @Override
    public UltralightEV1CardHandler getUltralightEV1CardHandler() {
        return ultralightEV1CardHandler;
    }

    @Override
    public NtagCardHandler getNtagCardHandler() {
        return ntagCardHandler;
    }

    @Override
    public MifareSamCardHandler getMifareSamCardHandler() {
        return mifareSamCardHandler;
    }

    @Override
    public CardEmulationHandler getCardEmulationHandler() {
        return cardEmulationHandler;
    }

    @Override
    public ExtendLcd getExtendLcd() {
        return extendLcd;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public SerialPortDriver getSerialPortDriver(int port) {
        return new SerialPortDriverImpl(context, port);
    }

    @Override
    public UsbSerial getUsbSerial() {
        return usbSerial;
    }

    @Override
    public EmvHandler2 getEmvHandler2(String name) {
        return new EmvHandler2Impl(context, name);
    }
}
