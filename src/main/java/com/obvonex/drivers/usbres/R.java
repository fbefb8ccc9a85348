package com.obvonex.drivers.usbres;

/**
 * A utility class holding resource ids.
 */
public final class R {
    
    public static final class id {
        public static final int usbRootLayout = 0x7f0d0053;
        public static final int txtUsbInfo = 0x7f0d0054;
    }
    
    public static final class layout {
        public static final int activity_usb_attached = 0x7f040019;
    }
    
    public static final class string {
        public static final int app_name = 0x7f07001b;
    }
    
    public static final class xml {
        public static final int device_filter = 0x7f060000;
    }
}
