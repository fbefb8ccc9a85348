/*
 * Holds the constant strings and integers that the driver's classes share: a log tag, an interface
 * version number, action names, setting keys, keys for values passed in Bundles, element and
 * attribute names, type names, and numeric codes for check types, session states and barcode
 * types. The constants are plain values that the other classes read directly, with no behaviour of
 * their own. Any code that matches these strings compares them by exact value, so changing a value
 * changes what a caller must send or read.
 */
package com.obvonex.drivers.fptr1c;

public class Fptr1CConsts {
    /**
     * Each action activity passes this tag to Log.d when it logs the action it was started with.
     */
    public static final String TAG = "Fptr1C";
    /**
     * MainActivity converts this number with String.valueOf and shows it as the interface version
     * on the main screen.
     */
    public static final int INTERFACE_VERSION = 1001;

    /**
     * Each action string equals its constant's suffix exactly. For example, INTENT_CASH_IN_OUT is
     * "CASH_IN_OUT", and INTENT_PRINT_NONFISCAL_STRING is "PRINT_NONFISCAL_STRING".
     */
    public static final String INTENT_OPEN = "OPEN";
    public static final String INTENT_CLOSE = "CLOSE";
    public static final String INTENT_GET_VERSION = "GET_VERSION";
    public static final String INTENT_GET_AVAILABLE = "GET_AVAILABLE";
    public static final String INTENT_GET_PARAMETERS = "GET_PARAMETERS";
    public static final String INTENT_GET_LAST_ERROR = "GET_LAST_ERROR";
    public static final String INTENT_GET_CURRENT_STATUS = "GET_CURRENT_STATUS";
    public static final String INTENT_CANCEL_CHECK = "CANCEL_CHECK";
    public static final String INTENT_CLOSE_CHECK = "CLOSE_CHECK";
    public static final String INTENT_OPEN_CHECK = "OPEN_CHECK";
    public static final String INTENT_PRINT_CHECK = "PRINT_CHECK";
    public static final String INTENT_PRINT_X_REPORT = "PRINT_X_REPORT";
    public static final String INTENT_PRINT_Z_REPORT = "PRINT_Z_REPORT";
    public static final String INTENT_CASH_IN_OUT = "CASH_IN_OUT";
    public static final String INTENT_OPEN_CASH_DRAWER = "OPEN_CASH_DRAWER";
    public static final String INTENT_GET_LINE_LENGTH = "GET_LINE_LENGTH";
    public static final String INTENT_PRINT_BARCODE = "PRINT_BARCODE";
    public static final String INTENT_PRINT_FISCAL_STRING = "PRINT_FISCAL_STRING";
    public static final String INTENT_PRINT_NONFISCAL_STRING = "PRINT_NONFISCAL_STRING";

    /**
     * Twelve setting keys, each made of the same prefix followed by the setting's own name.
     * Renaming one changes the key under which that setting is stored or looked up.
     */
    public static final String SETTING_MODEL = "ATOLModel";
    public static final String SETTING_PROTOCOL = "ATOLProtocol";
    public static final String SETTING_BT_DEVICE = "ATOLBluetoothDevice";
    public static final String SETTING_NET_ADDR = "ATOLNetworkAddress";
    public static final String SETTING_NET_PORT = "ATOLNetworkPort";
    public static final String SETTING_CONNECTION_TYPE = "ATOLConnectionType";
    public static final String SETTING_BAUDRATE = "ATOLBaudRate";
    public static final String SETTING_PORT = "ATOLPort";
    public static final String SETTING_USER_PASSWORD = "ATOLUserPassword";
    public static final String SETTING_ACCESS_PASSWORD = "ATOLAccessPassword";
    public static final String SETTING_BLUETOOTH_ENABLE = "ATOLBluetoothAutoEnable";
    public static final String SETTING_BLUETOOTH_DISABLE = "ATOLBluetoothAutoDisable";

    /**
     * Keys for values carried in Bundles and intent extras. GetLastErrorActivity puts its error
     * string under PARAM_ERROR_TEXT, so the caller must read the exact key "ErrorText".
     */
    public static final String PARAM_VERSION = "Version";
    public static final String PARAM_INTERFACE_VERSION = "InterfaceVersion";
    public static final String PARAM_LINE_LENGTH = "LineLength";
    public static final String PARAM_CHECK_NUMBER = "CheckNumber";
    public static final String PARAM_ERROR_TEXT = "ErrorText";
    public static final String PARAM_DOCUMENT_NUMBER = "DocumentNumber";
    public static final String PARAM_CHECK_COMMANDS_PACKAGE = "CheckCommandsPackage";
    public static final String PARAM_TABLE_PARAMETERS = "TableParameters";
    public static final String PARAM_TABLE_PARAMETERS_LIST = "TableParametersList";
    public static final String PARAM_SESSION_NUMBER = "SessionNumber";
    public static final String PARAM_SESSION_STATE = "SessionState";
    public static final String PARAM_CHECK_TYPE = "CheckType";
    public static final String PARAM_NAME = "Name";
    public static final String PARAM_TAX = "Tax";
    public static final String PARAM_QUANTITY = "Quantity";
    public static final String PARAM_PRICE = "Price";
    public static final String PARAM_AMOUNT = "Amount";
    public static final String PARAM_CASH = "Cash";
    public static final String PARAM_CHECK_DATE = "CheckDate";
    public static final String PARAM_DEPARTMENT = "Department";
    public static final String PARAM_TEXT_STRING = "TextString";
    public static final String PARAM_BARCODE = "Barcode";
    public static final String PARAM_BARCODE_TYPE = "BarcodeType";
    /**
     * Three keys that differ only in their trailing digit, 1 to 3.
     */
    public static final String PARAM_NON_CASH_TYPE_1 = "NonCashType1";
    public static final String PARAM_NON_CASH_TYPE_2 = "NonCashType2";
    public static final String PARAM_NON_CASH_TYPE_3 = "NonCashType3";

    /**
     * These are element and attribute names, unrelated to the log TAG above. TAG_BARCODE equals
     * PARAM_BARCODE ("Barcode"), and ATTR_NAME equals PARAM_NAME ("Name"), so any lookup by string
     * value treats each pair as one name.
     */
    public static final String TAG_CHOICE_ITEM = "Item";
    public static final String TAG_PARAMETER = "Parameter";
    public static final String TAG_GROUP = "Group";
    public static final String TAG_CHOICE_LIST = "ChoiceList";
    public static final String ATTR_CAPTION = "Caption";
    public static final String ATTR_NAME = "Name";
    public static final String ATTR_TYPE_VALUE = "TypeValue";
    public static final String ATTR_DEFAULT_VALUE = "DefaultValue";
    public static final String ATTR_VALUE = "Value";
    public static final String ATTR_READ_ONLY = "ReadOnly";
    public static final String TAG_SETTINGS = "Settings";
    public static final String TAG_PARAMETERS = "Parameters";
    public static final String TAG_FISCAL_STRING = "FiscalString";
    public static final String TAG_NON_FISCAL_STRING = "NonFiscalString";
    public static final String TAG_BARCODE = "Barcode";
    public static final String TAG_POSITIONS = "Positions";
    public static final String TAG_PAYMENTS = "Payments";
    public static final String TAG_PAGE = "Page";

    /**
     * Three type names, each equal to its constant's suffix in title case, for example TYPE_NUMBER
     * is "Number".
     */
    public static final String TYPE_BOOLEAN = "Boolean";
    public static final String TYPE_NUMBER = "Number";
    public static final String TYPE_STRING = "String";

    public static final String OPERATION_RESULT = "Result";

    /**
     * Check type codes run from 0 to 4 without gaps, with 0 for a non-fiscal check. Codes 1 and 3
     * are each followed by their _RETURN variant, 2 and 4, so a range check of 0..4 covers every
     * type listed.
     */
    public static final int CHECK_TYPE_NONFISCAL = 0;
    public static final int CHECK_TYPE_SELL = 1;
    public static final int CHECK_TYPE_SELL_RETURN = 2;
    public static final int CHECK_TYPE_BUY = 3;
    public static final int CHECK_TYPE_BUY_RETURN = 4;

    /**
     * Session states run from 0 to 2. EXPIRED is a third distinct value, not a flag combined with
     * OPENED.
     */
    public static final int SESSION_STATE_CLOSED = 0;
    public static final int SESSION_STATE_OPENED = 1;
    public static final int SESSION_STATE_EXPIRED = 2;

    /**
     * Each barcode type name equals its constant's suffix, for example BARCODE_TYPE_QR is "QR".
     */
    public static final String BARCODE_TYPE_EAN13 = "EAN13";
    public static final String BARCODE_TYPE_EAN8 = "EAN8";
    public static final String BARCODE_TYPE_CODE39 = "CODE39";
    public static final String BARCODE_TYPE_QR = "QR";
}
