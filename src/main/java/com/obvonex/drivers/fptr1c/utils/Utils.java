package com.obvonex.drivers.fptr1c.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvonex.drivers.fptr1c.Fptr1CConsts;

import java.util.Iterator;

/**
 * Translates 1C's codes into the printer driver's, and finds the printer on USB.
 */
public class Utils {

    /**
     * 1C's check type to the driver's: 0 nonfiscal, 1 sale, 2 sale return, 4 buy, 5 buy return.
     */
    public static int checkTypeToNative(int checkType1c) {
        // Only the two buy types are translated. Every other value passes through unchanged, so it
        // must already be the driver's code.
        switch (checkType1c) {
            case Fptr1CConsts.CHECK_TYPE_BUY:
                return 4;
            case Fptr1CConsts.CHECK_TYPE_BUY_RETURN:
                return 5;
            default:
                return checkType1c;
        }
    }

    /**
     * 1C's barcode type name to the driver's code: 0 EAN8, 1 EAN13, 2 CODE39, 4 QR; any other name
     * gets -1, which the printer refuses as a bad parameter.
     */
    public static int barcodeTypeToNative(String barcodeType) {
        // equals is called on the constant, so a null name gets -1 instead of throwing.
        if (Fptr1CConsts.BARCODE_TYPE_EAN8.equals(barcodeType)) {
            return 0;
        } else if (Fptr1CConsts.BARCODE_TYPE_EAN13.equals(barcodeType)) {
            return 1;
        } else if (Fptr1CConsts.BARCODE_TYPE_CODE39.equals(barcodeType)) {
            return 2;
        } else if (Fptr1CConsts.BARCODE_TYPE_QR.equals(barcodeType)) {
            return 4;
        }
        return -1;
    }

    /**
     * The first USB device attached, or null when there is none.
     */
    public static UsbDevice findUsbDevice(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Without a USB service there can be no device.
        if (manager == null) {
            return null;
        }
        Iterator<UsbDevice> devices = manager.getDeviceList().values().iterator();
        // getDeviceList is a map, so with several devices attached, the one picked follows its
        // iteration order.
        return devices.hasNext() ? devices.next() : null;
    }
}
