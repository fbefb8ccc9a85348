package com.obvonex.drivers.fptr;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the fiscal printer driver library and the printer behind it, neither of which can be
 * had here. A small fiscal printer kept in memory: it opens no port, socket or device, and each
 * line it prints goes to android.util.Log under the tag "FptrPaper".
 */
public class Fptr implements IFptr {

    private static final String PAPER = "FptrPaper";
    private static final long SESSION_LENGTH = 24L * 60 * 60 * 1000;
    /** Names of the printer's check types 1, 2, 4 and 5, as printed in checks and reports. */
    private static final String[] CHECK_NAMES = {"", "ПРОДАЖА", "ВОЗВРАТ ПРОДАЖИ", "", "ПОКУПКА", "ВОЗВРАТ ПОКУПКИ"};
    private static final String[] PAYMENT_NAMES = {"НАЛИЧНЫМИ", "БЕЗНАЛИЧНЫМИ 1", "БЕЗНАЛИЧНЫМИ 2", "БЕЗНАЛИЧНЫМИ 3"};

    private int resultCode;
    private String resultDescription;
    private String badParam = "";

    private final Map<String, Object> pendingSettings = new HashMap<>();
    private final Map<String, Object> settings = new HashMap<>();
    private boolean enabled;

    // what the next call takes
    private int mode;
    private int newMode;
    private int newCheckType;
    private int registerNumber;
    private int reportType;
    private int typeClose;
    private int textWrap;
    private int barcodeType;
    private double quantity;
    private double price;
    private double summ;
    private String name = "";
    private String caption = "";
    private String barcode = "";
    private Date registerDate;

    // the fiscal memory: money in kopecks
    private boolean sessionOpened;
    private long sessionOpenedAt;
    private int session;
    private int checkNumber = 1;
    private int docNumber = 1;
    private int checkState;
    private long checkSum;
    private long[] paid = new long[PAYMENT_NAMES.length];
    private long[] totals = new long[CHECK_NAMES.length];
    private long drawer;

    @Override
    public void create(Context context) {
        ok();
    }

    @Override
    public void destroy() {
        enabled = false;
    }

    private int ok() {
        return result(0, "Ошибок нет");
    }

    private int result(int code, String description) {
        registerDate = null;
        resultCode = code;
        resultDescription = description;
        return code;
    }

    private int badParam(String param) {
        badParam = param;
        return result(-6, "Недопустимое значение");
    }

    /** Whether a printer call may go on; else the result is set to the failure. */
    private boolean ready(int neededMode) {
        if (!enabled) {
            result(-1, "Нет связи");
            return false;
        }
        if (neededMode >= 0 && mode != neededMode) {
            result(-2, "Неверный режим");
            return false;
        }
        ok();
        return true;
    }

    private static long kopecks(double value) {
        return Math.round(value * 100);
    }

    private static String money(long kopecks) {
        return String.format(Locale.ENGLISH, "%.2f", kopecks / 100.0);
    }

    /** Prints text line by line, each cut to the line length, or wrapped onto more lines. */
    private void print(String text) {
        int width = get_CharLineLength();
        for (String line : text.split("\n", -1)) {
            do {
                String part = line.length() > width ? line.substring(0, width) : line;
                Log.i(PAPER, part);
                line = textWrap != 0 ? line.substring(part.length()) : "";
            } while (!line.isEmpty());
        }
    }

    @Override
    public int get_ResultCode() {
        return resultCode;
    }

    @Override
    public String get_ResultDescription() {
        return resultDescription;
    }

    @Override
    public String get_BadParamDescription() {
        return "Неверный параметр: " + badParam;
    }

    @Override
    public String get_Version() {
        return "stand-in 1.0";
    }

    @Override
    public int put_TestMode(boolean testMode) {
        return ok();
    }

    @Override
    public int put_DeviceSingleSetting(String name, String value) {
        pendingSettings.put(name, value);
        return ok();
    }

    @Override
    public int put_DeviceSingleSetting(String name, double value) {
        pendingSettings.put(name, value);
        return ok();
    }

    @Override
    public int put_DeviceSingleSetting(String name, int value) {
        pendingSettings.put(name, value);
        return ok();
    }

    @Override
    public int ApplySingleSettings() {
        Object port = pendingSettings.get("Port");
        if (!"COM".equals(port) && !"BLUETOOTH".equals(port) && !"TCPIP".equals(port)
                && !"UDPIP".equals(port) && !"USB".equals(port)) {
            return badParam("Port");
        }
        settings.putAll(pendingSettings);
        pendingSettings.clear();
        return ok();
    }

    @Override
    public int put_DeviceEnabled(boolean enabled) {
        this.enabled = enabled;
        return ok();
    }

    @Override
    public boolean get_DeviceEnabled() {
        return enabled;
    }

    @Override
    public int GetStatus() {
        ready(-1);
        return resultCode;
    }

    @Override
    public int GetCurrentStatus() {
        return GetStatus();
    }

    @Override
    public int EKLZGetStatus() {
        return GetStatus();
    }

    @Override
    public boolean get_Fiscal() {
        return true;
    }

    @Override
    public boolean get_SessionOpened() {
        return sessionOpened;
    }

    @Override
    public int get_Session() {
        return session;
    }

    @Override
    public int get_CheckNumber() {
        return checkNumber;
    }

    @Override
    public int get_DocNumber() {
        return docNumber;
    }

    @Override
    public int get_CheckState() {
        return checkState;
    }

    /** Characters in a line of the Model's paper: 80 mm models 48, the others 32. */
    @Override
    public int get_CharLineLength() {
        Object model = settings.get("Model");
        switch (model instanceof Number ? ((Number) model).intValue() : 0) {
            case 35:
            case 52:
            case 53:
                return 48;
            default:
                return 32;
        }
    }

    @Override
    public Date get_Date() {
        return registerDate != null ? new Date(registerDate.getTime()) : new Date();
    }

    @Override
    public Date get_Time() {
        return get_Date();
    }

    @Override
    public int put_RegisterNumber(int registerNumber) {
        this.registerNumber = registerNumber;
        return ok();
    }

    /** Register 18: the time at which the open session expires, given through get_Date and get_Time. */
    @Override
    public int GetRegister() {
        if (!ready(-1)) {
            return resultCode;
        }
        if (registerNumber != 18) {
            return badParam("RegisterNumber");
        }
        if (!sessionOpened) {
            return result(-8, "Смена закрыта");
        }
        registerDate = new Date(sessionOpenedAt + SESSION_LENGTH);
        return resultCode;
    }

    @Override
    public int put_Mode(int mode) {
        newMode = mode;
        return ok();
    }

    @Override
    public int SetMode() {
        if (!ready(-1)) {
            return resultCode;
        }
        mode = newMode;
        return ok();
    }

    @Override
    public int ResetMode() {
        newMode = 0;
        return SetMode();
    }

    @Override
    public int put_CheckType(int checkType) {
        newCheckType = checkType;
        return ok();
    }

    private void openSession() {
        if (!sessionOpened) {
            sessionOpened = true;
            sessionOpenedAt = System.currentTimeMillis();
            print("СМЕНА " + (session + 1) + " ОТКРЫТА");
        }
    }

    @Override
    public int OpenCheck() {
        if (!ready(1)) {
            return resultCode;
        }
        if (checkState != 0) {
            return result(-3, "Чек уже открыт");
        }
        if (newCheckType < 1 || newCheckType >= CHECK_NAMES.length || CHECK_NAMES[newCheckType].isEmpty()) {
            return badParam("CheckType");
        }
        openSession();
        checkState = newCheckType;
        checkSum = 0;
        paid = new long[PAYMENT_NAMES.length];
        print(CHECK_NAMES[checkState] + " ЧЕК " + checkNumber);
        return ok();
    }

    @Override
    public int OpenSession() {
        if (!ready(-1)) {
            return resultCode;
        }
        openSession();
        return ok();
    }

    @Override
    public int CancelCheck() {
        if (!ready(-1)) {
            return resultCode;
        }
        if (checkState == 0) {
            return result(-4, "Чек не открыт");
        }
        checkState = 0;
        print("ЧЕК АННУЛИРОВАН");
        return ok();
    }

    @Override
    public int put_Name(String name) {
        this.name = name;
        return ok();
    }

    @Override
    public int put_Quantity(double quantity) {
        this.quantity = quantity;
        return ok();
    }

    @Override
    public int put_Price(double price) {
        this.price = price;
        return ok();
    }

    @Override
    public int put_Department(int department) {
        return ok();
    }

    @Override
    public int put_EnableCheckSumm(boolean enable) {
        return ok();
    }

    /** Adds Quantity x Price to a check of the given type and prints Name. */
    private int register(int type) {
        if (!ready(-1)) {
            return resultCode;
        }
        if (checkState == 0) {
            return result(-4, "Чек не открыт");
        }
        if (checkState != type) {
            return result(-5, "Операция невозможна в чеке этого типа");
        }
        long sum = kopecks(quantity * price);
        checkSum += sum;
        print(name);
        print("= " + money(sum));
        return ok();
    }

    @Override
    public int Registration() {
        return register(1);
    }

    @Override
    public int Return() {
        return register(2);
    }

    @Override
    public int Buy() {
        return register(4);
    }

    @Override
    public int BuyReturn() {
        return register(5);
    }

    @Override
    public int put_Summ(double summ) {
        this.summ = summ;
        return ok();
    }

    @Override
    public int put_TypeClose(int typeClose) {
        this.typeClose = typeClose;
        return ok();
    }

    @Override
    public int Payment() {
        if (!ready(-1)) {
            return resultCode;
        }
        if (checkState == 0) {
            return result(-4, "Чек не открыт");
        }
        if (typeClose < 0 || typeClose >= PAYMENT_NAMES.length) {
            return badParam("TypeClose");
        }
        paid[typeClose] += kopecks(summ);
        return ok();
    }

    /** Pays what is left under TypeClose, prints the total and the payments, closes the check. */
    @Override
    public int CloseCheck() {
        if (Payment() < 0) {
            return resultCode;
        }
        long paidTotal = 0;
        for (long payment : paid) {
            paidTotal += payment;
        }
        if (paidTotal < checkSum) {
            paid[typeClose] += checkSum - paidTotal;
            paidTotal = checkSum;
        }
        print("ИТОГ = " + money(checkSum));
        for (int i = 0; i < paid.length; i++) {
            if (paid[i] > 0) {
                print(PAYMENT_NAMES[i] + " = " + money(paid[i]));
            }
        }
        long change = paidTotal - checkSum;
        if (change > 0) {
            print("СДАЧА = " + money(change));
        }
        long cash = paid[0] - change;
        drawer += checkState == 1 || checkState == 5 ? cash : -cash;
        totals[checkState] += checkSum;
        checkState = 0;
        checkNumber++;
        docNumber++;
        return ok();
    }

    @Override
    public int PrintFooter() {
        if (!ready(-1)) {
            return resultCode;
        }
        print("--------------------------------");
        docNumber++;
        return ok();
    }

    @Override
    public int put_Caption(String caption) {
        this.caption = caption;
        return ok();
    }

    @Override
    public int put_Alignment(int alignment) {
        return ok();
    }

    @Override
    public int put_TextWrap(int textWrap) {
        this.textWrap = textWrap;
        return ok();
    }

    @Override
    public int PrintString() {
        if (!ready(-1)) {
            return resultCode;
        }
        print(caption);
        return ok();
    }

    @Override
    public int put_Barcode(String barcode) {
        this.barcode = barcode;
        return ok();
    }

    @Override
    public int put_BarcodeType(int barcodeType) {
        this.barcodeType = barcodeType;
        return ok();
    }

    @Override
    public int put_PrintBarcodeText(boolean printText) {
        return ok();
    }

    @Override
    public int put_BarcodeControlCode(boolean controlCode) {
        return ok();
    }

    @Override
    public int put_BarcodeCorrection(int correction) {
        return ok();
    }

    @Override
    public int put_BarcodePrintType(int printType) {
        return ok();
    }

    @Override
    public int put_BarcodeVersion(int version) {
        return ok();
    }

    @Override
    public int put_BarcodeEncoding(int encoding) {
        return ok();
    }

    @Override
    public int put_Scale(double scale) {
        return ok();
    }

    @Override
    public int put_Height(int height) {
        return ok();
    }

    @Override
    public int put_BottomMargin(int margin) {
        return ok();
    }

    /** Prints the barcode as its type's name and its text: 0 EAN8, 1 EAN13, 2 CODE39, 4 QR. */
    @Override
    public int PrintBarcode() {
        if (!ready(-1)) {
            return resultCode;
        }
        String[] names = {"EAN8", "EAN13", "CODE39", "", "QR"};
        if (barcodeType < 0 || barcodeType >= names.length || names[barcodeType].isEmpty()) {
            return badParam("BarcodeType");
        }
        if (barcode == null || barcode.isEmpty()) {
            return badParam("Barcode");
        }
        print("[" + names[barcodeType] + " " + barcode + "]");
        return ok();
    }

    @Override
    public int CashIncome() {
        if (!ready(1)) {
            return resultCode;
        }
        drawer += kopecks(summ);
        print("ВНЕСЕНИЕ = " + money(kopecks(summ)));
        return ok();
    }

    @Override
    public int CashOutcome() {
        if (!ready(1)) {
            return resultCode;
        }
        if (kopecks(summ) > drawer) {
            return result(-7, "Недостаточно наличности в кассе");
        }
        drawer -= kopecks(summ);
        print("ВЫПЛАТА = " + money(kopecks(summ)));
        return ok();
    }

    @Override
    public int OpenDrawer() {
        if (!ready(-1)) {
            return resultCode;
        }
        Log.i(PAPER, "(денежный ящик открыт)");
        return ok();
    }

    @Override
    public int put_ReportType(int reportType) {
        this.reportType = reportType;
        return ok();
    }

    /** ReportType 2, in mode 2: the X report. ReportType 1, in mode 3: the Z report, which closes the session. */
    @Override
    public int Report() {
        if (reportType != 1 && reportType != 2) {
            return badParam("ReportType");
        }
        if (!ready(reportType == 2 ? 2 : 3)) {
            return resultCode;
        }
        if (reportType == 1 && !sessionOpened) {
            return result(-8, "Смена закрыта");
        }
        print((reportType == 2 ? "X" : "Z") + "-ОТЧЕТ, СМЕНА " + (session + 1));
        for (int type = 1; type < CHECK_NAMES.length; type++) {
            if (!CHECK_NAMES[type].isEmpty()) {
                print(CHECK_NAMES[type] + " = " + money(totals[type]));
            }
        }
        print("НАЛИЧНОСТЬ = " + money(drawer));
        if (reportType == 1) {
            print("СМЕНА " + (session + 1) + " ЗАКРЫТА");
            sessionOpened = false;
            session++;
            totals = new long[CHECK_NAMES.length];
        }
        return ok();
    }
}
