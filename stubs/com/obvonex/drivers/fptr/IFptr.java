package com.obvonex.drivers.fptr;

import android.content.Context;

import java.util.Date;

/**
 * STAND-IN for the fiscal printer driver library's interface, which can't be had here: only the
 * members that DriverService calls. Fptr, beside it, is a printer kept in memory. Each call but a
 * getter sets the result that get_ResultCode and get_ResultDescription give: 0 no error, negative a
 * failure, -6 a bad parameter named by get_BadParamDescription.
 */
public interface IFptr {
    void create(Context context);

    void destroy();

    int get_ResultCode();

    String get_ResultDescription();

    String get_BadParamDescription();

    String get_Version();

    int put_TestMode(boolean testMode);

    int put_DeviceSingleSetting(String name, String value);

    int put_DeviceSingleSetting(String name, double value);

    int put_DeviceSingleSetting(String name, int value);

    int ApplySingleSettings();

    int put_DeviceEnabled(boolean enabled);

    boolean get_DeviceEnabled();

    int GetStatus();

    int GetCurrentStatus();

    int EKLZGetStatus();

    boolean get_Fiscal();

    boolean get_SessionOpened();

    int get_Session();

    int get_CheckNumber();

    int get_DocNumber();

    int get_CheckState();

    int get_CharLineLength();

    Date get_Date();

    Date get_Time();

    int put_RegisterNumber(int registerNumber);

    int GetRegister();

    int put_Mode(int mode);

    int SetMode();

    int ResetMode();

    int put_CheckType(int checkType);

    int OpenCheck();

    int OpenSession();

    int CancelCheck();

    int put_Name(String name);

    int put_Quantity(double quantity);

    int put_Price(double price);

    int put_Department(int department);

    int put_EnableCheckSumm(boolean enable);

    int Registration();

    int Return();

    int Buy();

    int BuyReturn();

    int put_Summ(double summ);

    int put_TypeClose(int typeClose);

    int Payment();

    int CloseCheck();

    int PrintFooter();

    int put_Caption(String caption);

    int put_Alignment(int alignment);

    int put_TextWrap(int textWrap);

    int PrintString();

    int put_Barcode(String barcode);

    int put_BarcodeType(int barcodeType);

    int put_PrintBarcodeText(boolean printText);

    int put_BarcodeControlCode(boolean controlCode);

    int put_BarcodeCorrection(int correction);

    int put_BarcodePrintType(int printType);

    int put_BarcodeVersion(int version);

    int put_BarcodeEncoding(int encoding);

    int put_Scale(double scale);

    int put_Height(int height);

    int put_BottomMargin(int margin);

    int PrintBarcode();

    int CashIncome();

    int CashOutcome();

    int OpenDrawer();

    int put_ReportType(int reportType);

    int Report();
}
