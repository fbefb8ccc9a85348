/*
 * Android bound service that drives a fiscal printer through one shared IFptr instance and exposes
 * receipt, cash, drawer, barcode and report operations taking Bundle input and filling Bundle
 * output. Each public operation first calls connectIfNeeded, which applies connection settings
 * from the input Bundle only while the device is disabled. It then sets driver properties with
 * put_ calls before invoking the matching driver action. Every step ends with fillError, which
 * records the driver's result as text in lastError and returns the numeric code, so a negative
 * value travels back to the caller unchanged. printReceipt parses an XML package and runs open,
 * print, pay and close in one call, canceling the receipt if any step fails.
 */
package com.obvonex.drivers.fptr1c;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.obvonex.drivers.fptr.Fptr;
import com.obvonex.drivers.fptr.IFptr;
import com.obvonex.drivers.fptr1c.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.CHECK_TYPE_NONFISCAL;
import static com.obvonex.drivers.fptr1c.Fptr1CConsts.SESSION_STATE_CLOSED;
import static com.obvonex.drivers.fptr1c.Fptr1CConsts.SESSION_STATE_EXPIRED;
import static com.obvonex.drivers.fptr1c.Fptr1CConsts.SESSION_STATE_OPENED;

public class DriverService extends Service {

    private static final int NOTIFICATION_ID = 1;

    /**
     * Returned from onBind; a client in the same process casts the IBinder and calls getService to
     * call this instance's public methods directly.
     */
    public class DriverBinder extends Binder {
        public DriverService getService() {
            return DriverService.this;
        }
    }

    /**
     * Formats CheckDate in fillCloseReceiptResult as local date and time with no zone, for example
     * the pattern yields 2 digit month, day, hour, minute and second separated by the literal T.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private DriverBinder binder;
    private IFptr fptr;
    /**
     * Text of the most recent outcome, either "[code] description" from the driver or a fixed
     * message from fillError(String); each operation overwrites it, so callers must read it
     * through getLastError right after the call they care about.
     */
    private String lastError;

    /**
     * The driver object is created once per service instance and lives until onDestroy; the
     * initial fillError gives lastError a value before any operation runs.
     */
    public DriverService() {
        super();

        binder = new DriverBinder();
        fptr = new Fptr();
        fptr.create(this);
        lastError = "";

        fillError();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the driver; fptr must not be used after this point.
        fptr.destroy();
    }

    /**
     * Each bind moves the service to the foreground with a notification titled with the app name,
     * reusing the same id.
     */
    @Override
    public IBinder onBind(Intent intent) {

        Notification notification = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .build();

        startForeground(NOTIFICATION_ID, notification);

        return binder;
    }

    /**
     * Reads the code of the driver's last call and stores it with its description; for code -6 the
     * description of the bad parameter is appended on a new line, giving "[-6] text\n(param
     * text)". Returning rc lets every caller write return fillError() and pass the driver's code
     * up unchanged.
     */
    private int fillError() {
        int rc = fptr.get_ResultCode();
        lastError = "[" + rc + "] " + fptr.get_ResultDescription();
        if (rc == -6) {
            lastError += "\n(" + fptr.get_BadParamDescription() + ")";
        }
        return rc;
    }

    /**
     * Used for failures found outside the driver, such as XML that cannot be parsed; stores the
     * message as is and returns -1 without touching the driver state.
     */
    private int fillError(String error) {
        lastError = error;
        return -1;
    }

    /**
     * Runs at the start of every connectIfNeeded, so each operation starts with test mode off and
     * lastError refreshed from the driver's current result.
     */
    private void resetError() {
        fptr.put_TestMode(false);
        fillError();
    }

    public String getVersion() {
        return fptr.get_Version();
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Queries status without connecting first, so the result reflects whatever connection state
     * the driver already has.
     */
    public int isAvailable() {
        fptr.GetStatus();
        return fillError();
    }

    public int connect(Bundle input) {
        return connectIfNeeded(input);
    }

    /**
     * Returns the driver's code directly and does not refresh lastError.
     */
    public int disconnect(Bundle input) {
        // состояние связи не проверяется - просто отключаем устройство
        return fptr.put_DeviceEnabled(false);
    }

    /**
     * Writes LineLength, the number of characters per printed line, into output after connecting.
     */
    public int getCharLineLength(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        output.putInt("LineLength", fptr.get_CharLineLength());
        return fillError();
    }

    /**
     * If the device is already enabled, the settings in input are ignored, so changed connection
     * settings only take effect after disconnect. All three exits return the code of the driver's
     * last call.
     */
    private int connectIfNeeded(Bundle input) {
        resetError();

        if (fptr.get_DeviceEnabled())
            return fillError();

        if (doConnect(input) < 0)
            return fillError();

        return fillError();
    }

    /**
     * Maps the 1C connection keys in input onto driver single settings, then applies them, enables
     * the device and queries status in that order. A negative code from any of these three steps
     * stops the sequence.
     */
    private int doConnect(Bundle input) {

        fptr.put_DeviceSingleSetting("Model", input.getDouble("ATOLModel", 47.0));
        fptr.put_DeviceSingleSetting("Protocol", input.getDouble("ATOLProtocol", 0.0));

        // The "" default keeps the switch from receiving null; an unrecognized port string matches
        // no case and only the common settings below are sent.
        String port = input.getString("ATOLPort", "");
        fptr.put_DeviceSingleSetting("Port", input.getString("ATOLPort"));
        switch (port) {
            case "COM":
                break;
            case "BLUETOOTH":
                fptr.put_DeviceSingleSetting("MACAddress", input.getString("ATOLBluetoothDevice"));
                fptr.put_DeviceSingleSetting("AutoEnableBluetooth", input.getBoolean("ATOLBluetoothAutoEnable") ? 1 : 0);
                fptr.put_DeviceSingleSetting("AutoDisableBluetooth", input.getBoolean("ATOLBluetoothAutoDisable") ? 1 : 0);
                fptr.put_DeviceSingleSetting("ConnectionType", input.getDouble("ATOLConnectionType"));
                break;
            case "TCPIP":
            case "UDPIP":
                fptr.put_DeviceSingleSetting("IPAddress", input.getString("ATOLNetworkAddress"));
                fptr.put_DeviceSingleSetting("IPPort", input.getDouble("ATOLNetworkPort"));
                break;
            case "USB":
                // When no USB device is found, Vid and Pid are not set in this call.
                UsbDevice device = Utils.findUsbDevice(this);
                if (device != null) {
                    fptr.put_DeviceSingleSetting("Vid", device.getVendorId());
                    fptr.put_DeviceSingleSetting("Pid", device.getProductId());
                }
                fptr.put_DeviceSingleSetting("BaudRate", "115200");
                break;
        }

        fptr.put_DeviceSingleSetting("UserPassword", input.getDouble("ATOLUserPassword", 30.0));
        fptr.put_DeviceSingleSetting("AccessPassword", input.getDouble("ATOLAccessPassword", 0.0));

        // Settings placed with put_DeviceSingleSetting have no effect until applied here, so this
        // must precede enabling the device.
        if (fptr.ApplySingleSettings() < 0)
            return fillError();

        if (fptr.put_DeviceEnabled(true) < 0)
            return fillError();

        if (fptr.GetStatus() < 0)
            return fillError();

        return fillError();
    }

    /**
     * Adds one to the session number the device reports and wraps 9999 to 0; for example 41 gives
     * 42 and 9999 gives 0.
     */
    private int currentSessionNumber(int session) {
        return session == 9999 ? 0 : session + 1;
    }

    /**
     * Fills SessionNumber, CheckNumber, DocumentNumber and SessionState. Check and document
     * numbers are the device values minus one, so a device CheckNumber of 15 is reported as 14. A
     * non-fiscal device reports session 0.
     */
    public int getStatus(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        if (fptr.GetStatus() < 0) {
            return fillError();
        }

        if (fptr.get_Fiscal()) {
            if (fptr.EKLZGetStatus() < 0) {
                return fillError();
            }

            output.putDouble("SessionNumber", currentSessionNumber(fptr.get_Session()));
            output.putDouble("CheckNumber", fptr.get_CheckNumber() - 1);
            output.putDouble("DocumentNumber", fptr.get_DocNumber() - 1);
        } else {
            output.putDouble("SessionNumber", 0);
            output.putDouble("CheckNumber", fptr.get_CheckNumber() - 1);
            output.putDouble("DocumentNumber", fptr.get_DocNumber() - 1);
        }

        // The device returns date and time separately; the time-of-day fields are copied onto the
        // date object to form one moment in the default time zone.
        Date currentTime = fptr.get_Date();
        Date currentTimeOfDay = fptr.get_Time();
        currentTime.setHours(currentTimeOfDay.getHours());
        currentTime.setMinutes(currentTimeOfDay.getMinutes());
        currentTime.setSeconds(currentTimeOfDay.getSeconds());

        if (fptr.get_SessionOpened()) {
            // Reads register 18; afterwards get_Date and get_Time are read again and taken as the
            // session end moment, and a device clock past it yields SESSION_STATE_EXPIRED.
            fptr.put_RegisterNumber(18);
            if (fptr.GetRegister() < 0) {
                return fillError();
            }
            Date currentSessionEnd = fptr.get_Date();
            Date currentSessionEndTimeOfDay = fptr.get_Time();

            currentSessionEnd.setHours(currentSessionEndTimeOfDay.getHours());
            currentSessionEnd.setMinutes(currentSessionEndTimeOfDay.getMinutes());
            currentSessionEnd.setSeconds(currentSessionEndTimeOfDay.getSeconds());
            if (currentTime.after(currentSessionEnd)) {
                output.putDouble("SessionState", SESSION_STATE_EXPIRED);
            } else {
                output.putDouble("SessionState", SESSION_STATE_OPENED);
            }
        } else {
            output.putDouble("SessionState", SESSION_STATE_CLOSED);
        }

        return fillError();
    }

    public int cancelReceipt(Bundle input) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        if (cancelReceiptIfNeeded() < 0) {
            return fillError();
        }

        return fillError();
    }

    /**
     * Converts the 1C CheckType to the native type, cancels any receipt still open and opens the
     * new one. A non-fiscal type reports the document number and the others report the check
     * number, both without the minus one applied in getStatus.
     */
    public int openReceipt(Bundle input, Bundle output) {

        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        int checkType1c = (int) input.getDouble("CheckType", 0);
        int checkType = Utils.checkTypeToNative(checkType1c);

        if (cancelReceiptIfNeeded() < 0) {
            return fillError();
        }

        if (doOpenReceipt(checkType) < 0) {
            return fillError();
        }

        if (fptr.GetStatus() < 0) {
            return fillError();
        }
        output.putDouble("CheckNumber", checkType1c == CHECK_TYPE_NONFISCAL ? fptr.get_DocNumber() : fptr.get_CheckNumber());
        output.putDouble("SessionNumber", currentSessionNumber(fptr.get_Session()));

        return fillError();
    }

    /**
     * Leaves the current mode with ResetMode before reading status, then reports SessionNumber,
     * CheckNumber minus one and CheckDate. The two branches differ only in SessionNumber, which is
     * 0 when the device is not fiscal.
     */
    private int fillCloseReceiptResult(Bundle output) {
        if (fptr.ResetMode() < 0) {
            return fillError();
        }

        if (fptr.GetCurrentStatus() < 0) {
            return fillError();
        }

        if (fptr.get_Fiscal()) {
            if (fptr.EKLZGetStatus() < 0) {
                return fillError();
            }

            output.putDouble("SessionNumber", currentSessionNumber(fptr.get_Session()));
            output.putDouble("CheckNumber", fptr.get_CheckNumber() - 1);

            Date currentTime = fptr.get_Date();
            Date currentTimeOfDay = fptr.get_Time();
            currentTime.setHours(currentTimeOfDay.getHours());
            currentTime.setMinutes(currentTimeOfDay.getMinutes());
            currentTime.setSeconds(currentTimeOfDay.getSeconds());
            output.putString("CheckDate", df.format(currentTime));
        } else {
            output.putDouble("SessionNumber", 0);
            output.putDouble("CheckNumber", fptr.get_CheckNumber() - 1);

            Date currentTime = fptr.get_Date();
            Date currentTimeOfDay = fptr.get_Time();
            currentTime.setHours(currentTimeOfDay.getHours());
            currentTime.setMinutes(currentTimeOfDay.getMinutes());
            currentTime.setSeconds(currentTimeOfDay.getSeconds());
            output.putString("CheckDate", df.format(currentTime));
        }
        return fillError();
    }

    public int closeReceipt(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        if (fptr.GetCurrentStatus() < 0) {
            return fillError();
        }

        // A non-zero check state means a fiscal receipt is open and is paid and closed; state 0 is
        // closed as a non-fiscal document by printing the footer. Missing amounts default to 0,
        // and zero amounts register no payment.
        if (fptr.get_CheckState() != 0) {
            if (doCloseFiscalReceipt(input.getDouble("Cash", 0), input.getDouble("NonCashType1", 0), input.getDouble("NonCashType2", 0), input.getDouble("NonCashType3", 0)) < 0) {
                return fillError();
            }
        } else {
            if (doCloseNonFiscalReceipt() < 0) {
                return fillError();
            }
        }

        if (fillCloseReceiptResult(output) < 0) {
            return fillError();
        }

        return fillError();
    }

    public int printNonFiscalString(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        String text = input.getString("TextString", "");
        // Alignment 0 and wrap mode 2 let the driver wrap long text, unlike printReceipt, which
        // cuts NonFiscalString text to the line length and uses wrap mode 0.
        if (doPrintString(text, 0, 2) < 0) {
            return fillError();
        }

        return fillError();
    }

    public int printFiscalString(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        String name = input.getString("Name");
        double quantity = input.getDouble("Quantity");
        double price = input.getDouble("Price");
        double amount = input.getDouble("Amount");
        double tax = input.getDouble("Tax");
        int department = (int) input.getDouble("Department");

        if (fptr.GetCurrentStatus() < 0) {
            return fillError();
        }

        // The device's check state is passed on as the receipt type, which doPrintFiscalString
        // compares against 1, 2, 4 and 5.
        int checkType = fptr.get_CheckState();

        // With no receipt open, this returns the status call's code without printing anything.
        if (checkType == 0) {
            return fillError();
        }

        if (doPrintFiscalString(checkType, name, quantity, price, amount, department, tax) < 0) {
            return fillError();
        }

        return fillError();
    }

    /**
     * The sign of Amount selects the operation: -500 becomes a cash outcome of 500, while 500 or 0
     * becomes a cash income of that amount. Any open receipt is canceled first.
     */
    public int cashInOut(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        if (cancelReceiptIfNeeded() < 0) {
            return fillError();
        }

        double amount = input.getDouble("Amount");

        if (changeMode(1) < 0) {
            return fillError();
        }

        if (amount < 0) {
            if (fptr.put_Summ(-amount) < 0) {
                return fillError();
            }
            if (fptr.CashOutcome() < 0) {
                return fillError();
            }
        } else {
            if (fptr.put_Summ(amount) < 0) {
                return fillError();
            }
            if (fptr.CashIncome() < 0) {
                return fillError();
            }
        }

        return fillError();
    }

    public int openDrawer(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        if (fptr.OpenDrawer() < 0) {
            return fillError();
        }

        return fillError();
    }

    public int printBarcode(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        String barcode = input.getString("Barcode");
        int barcodeType = Utils.barcodeTypeToNative(input.getString("BarcodeType"));

        if (doPrintBarcode(barcode, barcodeType) < 0) {
            return fillError();
        }

        return fillError();
    }

    /**
     * Cancels an open receipt, switches to mode 2 and runs report type 2; printReportZ below
     * follows the same steps with mode 3 and report type 1.
     */
    public int printReportX(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        if (cancelReceiptIfNeeded() < 0) {
            return fillError();
        }

        if (changeMode(2) < 0) {
            return fillError();
        }

        if (fptr.put_ReportType(2) < 0) {
            return fillError();
        }
        if (fptr.Report() < 0) {
            return fillError();
        }

        return fillError();
    }

    public int printReportZ(Bundle input, Bundle output) {
        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        if (cancelReceiptIfNeeded() < 0) {
            return fillError();
        }

        if (changeMode(3) < 0) {
            return fillError();
        }

        if (fptr.put_ReportType(1) < 0) {
            return fillError();
        }
        if (fptr.Report() < 0) {
            return fillError();
        }

        return fillError();
    }


    /**
     * Expects XML with a Parameters element carrying CheckType, a Positions element whose
     * FiscalString, NonFiscalString and Barcode children are printed in order, and an optional
     * Payments element. Parse failures return -1 with a fixed message before any receipt is
     * touched. Failures after the receipt opens land in the catch block, which cancels the open
     * receipt.
     */
    public int printReceipt(Bundle input, Bundle output) {

        if (connectIfNeeded(input) < 0) {
            return fillError();
        }

        String xml = input.getString("CheckCommandsPackage", "");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        if (db == null) {
            return fillError("Не удалось разобрать XML");
        }
        Document xmlDocument = null;
        InputSource ips = new InputSource(new StringReader(xml));
        try {
            xmlDocument = db.parse(ips);
        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }

        if (xmlDocument == null) {
            return fillError("Не удалось разобрать XML");
        }

        // берем тип чека
        Element e = (Element) xmlDocument.getElementsByTagName("Parameters").item(0);
        int checkType;
        try {
            checkType = Integer.parseInt(e.getAttribute("CheckType"));
        } catch (NullPointerException | NumberFormatException ex) {
            return fillError("Не удалось разобрать XML");
        }

        if (cancelReceiptIfNeeded() < 0) {
            return fillError();
        }

        try {
            if (doOpenReceipt(Utils.checkTypeToNative(checkType)) < 0) {
                throw new Exception();       // ошибка обрабатывается в catch ниже
            }

            int lineLength = fptr.get_CharLineLength();
            // A missing Positions element throws NullPointerException here, which the catch block
            // reports as an XML error.
            NodeList positions = xmlDocument.getElementsByTagName("Positions").item(0).getChildNodes();

            for (int i = 0; i < positions.getLength(); i++) {
                Node position = positions.item(i);

                // Text and whitespace nodes between elements are skipped, and element names not
                // matched in the switch are ignored.
                if (position.getNodeType() == Node.ELEMENT_NODE) {
                    Element el = (Element) position;
                    String nodeName = el.getNodeName();

                    switch (nodeName) {
                        case "FiscalString":
                            // In a non-fiscal receipt fiscal lines are skipped silently. Malformed
                            // numeric attributes throw NumberFormatException from BigDecimal or
                            // parseInt and end processing through the catch block.
                            if(checkType != CHECK_TYPE_NONFISCAL) {
                                String name = el.getAttribute("Name");
                                BigDecimal quantity = new BigDecimal(el.getAttribute("Quantity"));
                                BigDecimal price = new BigDecimal(el.getAttribute("Price"));
                                BigDecimal amount = new BigDecimal(el.getAttribute("Amount"));
                                int department = Integer.parseInt(el.getAttribute("Department"));
                                BigDecimal tax = new BigDecimal(el.getAttribute("Tax"));
                                if (doPrintFiscalString(Utils.checkTypeToNative(checkType), name, quantity.doubleValue(), price.doubleValue(), amount.doubleValue(), department, tax.doubleValue()) < 0) {
                                    throw new Exception();
                                }
                            }
                            break;
                        case "NonFiscalString":
                            String text = el.getAttribute("TextString");
                            // With a line length of 40, a 50-character text prints only its first
                            // 40 characters.
                            if (text.length() > lineLength) {
                                text = text.substring(0, lineLength);  //Если строка слишком длинная, режем ее здесь
                            }
                            if (doPrintString(text, 0, 0) < 0) {
                                throw new Exception();
                            }
                            break;
                        case "Barcode":
                            String barcode = el.getAttribute("Barcode");
                            int barcodeType = Utils.barcodeTypeToNative(el.getAttribute("BarcodeType"));
                            if (doPrintBarcode(barcode, barcodeType) < 0) {
                                throw new Exception();
                            }
                            break;
                    }
                }
            }

            // A fiscal receipt with no Payments element is not closed here, and flow continues to
            // fillCloseReceiptResult. Missing payment attributes give "" and stay 0.
            if (checkType != CHECK_TYPE_NONFISCAL) {
                NodeList payments = xmlDocument.getElementsByTagName("Payments");
                if (payments == null || payments.item(0) == null) {
                    // без блока <Payments/> тоже можно, ничего не делаем
                } else {
                    e = (Element) payments.item(0);
                    BigDecimal cash = new BigDecimal(0);
                    BigDecimal nonCash1 = new BigDecimal(0);
                    BigDecimal nonCash2 = new BigDecimal(0);
                    BigDecimal nonCash3 = new BigDecimal(0);
                    String value;

                    value = e.getAttribute("Cash");
                    if (value != null && !value.equals(""))
                        cash = new BigDecimal(value);
                    value = e.getAttribute("NonCashType1");
                    if (value != null && !value.equals(""))
                        nonCash1 = new BigDecimal(value);
                    value = e.getAttribute("NonCashType2");
                    if (value != null && !value.equals(""))
                        nonCash2 = new BigDecimal(value);
                    value = e.getAttribute("NonCashType3");
                    if (value != null && !value.equals(""))
                        nonCash3 = new BigDecimal(value);

                    if (doCloseFiscalReceipt(cash.doubleValue(), nonCash1.doubleValue(), nonCash2.doubleValue(), nonCash3.doubleValue()) < 0) {
                        throw new Exception();
                    }
                }
            } else {
                if (doCloseNonFiscalReceipt() < 0) {
                    throw new Exception();
                }
            }
        } catch (Exception ex) {
            int rc = fillError();
            if (rc >= 0) {
                rc = fillError("Не удалось разобрать XML");   // ошибка разбора, а не устройства
            }

            if (fptr.GetCurrentStatus() == 0) {
                if (fptr.get_CheckState() != 0) {
                    fptr.CancelCheck();
                }
            }
            return rc;
        }
        if (fillCloseReceiptResult(output) < 0) {
            return fillError();
        }

        return fillError();
    }

    /**
     * Sets the target mode, then switches with SetMode; the code of SetMode is returned.
     */
    private int changeMode(int newMode) {
        fptr.put_Mode(newMode);
        if (fptr.SetMode() < 0) {
            return fillError();
        }

        return fillError();
    }

    /**
     * PrintString's own return is not checked; its result is read through fillError instead.
     */
    private int doPrintString(String text, int alignment, int wrap) {
        fptr.put_Caption(text);
        fptr.put_Alignment(alignment);
        fptr.put_TextWrap(wrap);
        fptr.PrintString();
        return fillError();
    }

    /**
     * Type 4 uses its own print type, scale 700, version and encoding. Every other type uses scale
     * 100, height 48 and bottom margin 7, and the control code flag is true except for types 0 and
     * 1, where it depends on length. For example, type 1 with 12 digits sets it false and with 13
     * sets it true.
     */
    private int doPrintBarcode(String barcode, int barcodeType) {
        fptr.put_Barcode(barcode);
        fptr.put_Alignment(1);
        fptr.put_BarcodeType(barcodeType);
        fptr.put_PrintBarcodeText(false);

        if (barcodeType == 4) {
            fptr.put_BarcodeCorrection(0);
            fptr.put_BarcodePrintType(2);
            fptr.put_Scale(700.0);
            fptr.put_BarcodeVersion(0);
            fptr.put_BarcodeEncoding(1);
        } else {
            fptr.put_BarcodePrintType(0);
            fptr.put_Scale(100.0);

            boolean barcodeControlCode = true;

            if (barcodeType == 0) {
                barcodeControlCode = barcode.length() == 8;
            } else if (barcodeType == 1) {
                barcodeControlCode = barcode.length() == 13;
            }

            fptr.put_BarcodeControlCode(barcodeControlCode);

            fptr.put_Height(48);
            fptr.put_BottomMargin(7);
        }
        if (fptr.PrintBarcode() < 0) {
            return fillError();
        }

        return fillError();
    }

    /**
     * Queries the current status and cancels only when a receipt is open; with none open it
     * returns the status call's code.
     */
    public int cancelReceiptIfNeeded() {
        if (fptr.GetCurrentStatus() < 0) {
            return fillError();
        }

        if (fptr.get_CheckState() != 0) {
            if (fptr.CancelCheck() < 0) {
                return fillError();
            }
        }

        return fillError();
    }

    /**
     * Type 0 opens a session instead of a check without testing that call's result; both paths end
     * with GetStatus, whose code is what fillError returns.
     */
    public int doOpenReceipt(int checkType) {
        if (checkType != 0) {
            if (changeMode(1) < 0) {
                return fillError();
            }
            fptr.put_CheckType(checkType);
            if (fptr.OpenCheck() < 0) {
                return fillError();
            }
        } else {
            fptr.OpenSession();
        }

        fptr.GetStatus();

        return fillError();
    }

    /**
     * Switches to mode 2 and prints the footer to finish a non-fiscal document.
     */
    public int doCloseNonFiscalReceipt() {
        if (changeMode(2) < 0) {
            return fillError();
        }

        if (fptr.PrintFooter() < 0) {
            return fillError();
        }

        return fillError();
    }

    /**
     * Registers payments in the order type 3, 2, 1 and then cash, skipping amounts not above zero,
     * then closes with sum 0 and close type 0. For example, cash 100 and nonCash1 50 give
     * Payment(50, type 1), then Payment(100, type 0), then CloseCheck.
     */
    public int doCloseFiscalReceipt(double cash, double nonCash1, double nonCash2, double nonCash3) {
        if (nonCash3 > 0) {
            fptr.put_Summ(nonCash3);
            fptr.put_TypeClose(3);
            if (fptr.Payment() < 0) {
                return fillError();
            }
        }

        if (nonCash2 > 0) {
            fptr.put_Summ(nonCash2);
            fptr.put_TypeClose(2);
            if (fptr.Payment() < 0) {
                return fillError();
            }
        }

        if (nonCash1 > 0) {
            fptr.put_Summ(nonCash1);
            fptr.put_TypeClose(1);
            if (fptr.Payment() < 0) {
                return fillError();
            }
        }

        if (cash > 0) {
            fptr.put_Summ(cash);
            fptr.put_TypeClose(0);
            if (fptr.Payment() < 0) {
                return fillError();
            }
        }

        fptr.put_Summ(0.0);
        fptr.put_TypeClose(0);

        if (fptr.CloseCheck() < 0) {
            return fillError();
        }

        return fillError();
    }

    /**
     * Registers the line as quantity 1 at price amount, so the device total equals amount, while
     * the real quantity, price and difference are printed as text in the name. For example,
     * quantity 2, price 10 and amount 18 give sum 20 and discount 2, appending " 2.000 X 10.00"
     * and "Скидка = 2.00"; amount 22 appends "Надбавка = 2.00" instead.
     */
    public int doPrintFiscalString(int receiptType, String name, double quantity, double price, double amount, int department, double tax) {

        // valueOf uses the double's shortest decimal form, so 0.1 stays 0.1, and compareTo ignores
        // scale, so 1.0 counts as exactly one.
        BigDecimal quantityDec = BigDecimal.valueOf(quantity);
        BigDecimal priceDec = BigDecimal.valueOf(price);
        BigDecimal amountDec = BigDecimal.valueOf(amount);
        BigDecimal taxDec = BigDecimal.valueOf(tax);
        BigDecimal checkSumm = priceDec.multiply(quantityDec);
        BigDecimal discount = checkSumm.subtract(amountDec);

        if (quantityDec.compareTo(BigDecimal.ONE) != 0 || discount.compareTo(BigDecimal.ZERO) != 0) {
            String positionQuantity = String.format(Locale.ENGLISH, " %.3f X %.2f", quantityDec.doubleValue(), priceDec.doubleValue());
            name += "\n" + positionQuantity;
        }

        if (discount.compareTo(BigDecimal.ZERO) > 0) {
            //скидка
            String discountStr = String.format(Locale.ENGLISH, "Скидка = %.2f", discount.doubleValue());
            name += "\n" + discountStr;
        } else if (discount.compareTo(BigDecimal.ZERO) < 0) {
            // наценка
            String discountStr = String.format(Locale.ENGLISH, "Надбавка = %.2f", -discount.doubleValue());
            name += "\n" + discountStr;
        }

        fptr.put_TextWrap(2);
        fptr.put_Alignment(0);
        fptr.put_Name(name);
        fptr.put_Quantity(1.0);
        fptr.put_Price(amount);
        fptr.put_Department(department);
        fptr.put_EnableCheckSumm(false);

        // Receipt types other than 1, 2, 4 and 5 register nothing, though the tax line below is
        // still printed.
        if (receiptType == 1) {
            if (fptr.Registration() < 0) {
                return fillError();
            }
        } else if (receiptType == 2) {
            if (fptr.Return() < 0) {
                return fillError();
            }
        } else if (receiptType == 4) {
            if (fptr.Buy() < 0) {
                return fillError();
            }
        } else if (receiptType == 5) {
            if (fptr.BuyReturn() < 0) {
                return fillError();
            }
        }

        // Whole-number rates print without decimals and fractional ones with two: 20 prints "в
        // т.ч. НДС 20%", and 10.5 prints "10.50%". The ceiling scale equals the original only for
        // whole numbers.
        if (taxDec.compareTo(BigDecimal.ZERO) != 0) {
            String strTax = String.format(Locale.ENGLISH, "%.2f", taxDec.doubleValue());
            if (taxDec.setScale(0, BigDecimal.ROUND_CEILING).compareTo(taxDec) == 0) {
                strTax = String.format(Locale.ENGLISH, "%.0f", taxDec.doubleValue());
            }
            String vatStr = String.format(Locale.ENGLISH, "в т.ч. НДС %s%%", strTax);
            fptr.put_Caption(vatStr);
            if (fptr.PrintString() < 0) {
                return fillError();
            }
        }

        return fillError();
    }
}
