/*
 * Drives every job end to end through OneC.send and checks up to three things in each answer: the
 * result code, the extras, and the lines printed during that one command. Robolectric starts each
 * test with a new application, so each test that needs a connection first calls open(). The
 * expected counters (session 1, check 0) assume a printer with no documents yet. CHECK, open and
 * number are shared with RulesTest.
 */
package com.obvonex.drivers.fptr1c;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obvonex.drivers.fptr1c.OneC.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job: each command sent as 1C sends it, through the manifest, the bound DriverService
 * and the printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Worked totals: 2 × 30 = 60 plus 100 gives 160. Cash 200 then leaves 40 change, which are the
     * numbers printCheck and printXReport expect.
     */
    static final String CHECK = "<CheckPackage><Parameters CheckType=\"1\"/><Positions>"
            + "<FiscalString Name=\"Хлеб\" Quantity=\"2\" Price=\"30\" Amount=\"60\" Department=\"1\" Tax=\"10\"/>"
            + "<FiscalString Name=\"Сыр\" Quantity=\"1\" Price=\"100\" Amount=\"100\" Department=\"1\" Tax=\"0\"/>"
            + "<NonFiscalString TextString=\"Спасибо за покупку\"/>"
            + "<Barcode BarcodeType=\"EAN13\" Barcode=\"4600000000003\"/>"
            + "</Positions><Payments Cash=\"200\"/></CheckPackage>";

    /**
     * Sends only the port, so USB alone is enough to connect, and any answer other than OK fails
     * the calling test here.
     */
    static void open() throws Exception {
        assertEquals(Activity.RESULT_OK, send("OPEN", "ATOLPort", "USB").resultCode);
    }

    /**
     * Checks the key first because Bundle.getDouble gives 0.0 for a missing key, which would pass
     * the many assertions that expect 0.
     */
    static double number(OneC.Answer answer, String name) {
        assertTrue(name, answer.extras.containsKey(name));
        return answer.extras.getDouble(name);
    }

    @Test
    public void mainScreenShowsVersions() throws Exception {
        // MAIN leaves the launcher activity open, so its version labels can be read from the
        // answer.
        Activity main = send("MAIN").activity;
        assertEquals("1.0", ((TextView) main.findViewById(R.id.txtDriverVersion)).getText().toString());
        assertEquals("1001", ((TextView) main.findViewById(R.id.txt1CVersion)).getText().toString());
    }

    @Test
    public void getVersion() throws Exception {
        // The same two versions the main screen shows, with Version as a string and
        // InterfaceVersion as an int.
        OneC.Answer answer = send("GET_VERSION");
        assertEquals("1.0", answer.extras.getString("Version"));
        assertEquals(1001, answer.extras.getInt("InterfaceVersion"));
    }

    @Test
    public void getParameters() throws Exception {
        // With the adapter already on and nothing paired, the table carries the no-devices text,
        // and Bluetooth is still on afterwards.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OneC.Answer answer = send("GET_PARAMETERS");
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        String xml = answer.extras.getString("TableParameters");
        assertTrue(xml, xml.contains("<Settings>") && xml.contains("Name=\"ATOLModel\"") && xml.contains("Name=\"ATOLPort\""));
        assertTrue(xml, xml.contains("Устройства не найдены"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void openConnects() throws Exception {
        // Fails before OPEN and succeeds after it, which shows OPEN is what connects.
        assertEquals(Activity.RESULT_CANCELED, send("GET_CURRENT_STATUS").resultCode);
        open();
        assertEquals(Activity.RESULT_OK, send("GET_CURRENT_STATUS").resultCode);
    }

    @Test
    public void closeDisconnects() throws Exception {
        open();
        assertEquals(Activity.RESULT_OK, send("CLOSE").resultCode);
        // GET_AVAILABLE is canceled again after CLOSE, so CLOSE drops the connection that open()
        // made.
        assertEquals(Activity.RESULT_CANCELED, send("GET_AVAILABLE").resultCode);
    }

    @Test
    public void getAvailable() throws Exception {
        assertEquals(Activity.RESULT_CANCELED, send("GET_AVAILABLE").resultCode);
        open();
        assertEquals(Activity.RESULT_OK, send("GET_AVAILABLE").resultCode);
    }

    @Test
    public void getLastErrorGivesThePrintersText() throws Exception {
        assertEquals(Activity.RESULT_CANCELED, send("GET_AVAILABLE").resultCode);
        // The failed GET_AVAILABLE leaves its error behind, and GET_LAST_ERROR gives it as "[code]
        // text", here code -1.
        assertEquals("[-1] Нет связи", send("GET_LAST_ERROR").extras.getString("ErrorText"));
    }

    @Test
    public void getCurrentStatus() throws Exception {
        // ATOLPort passed with the command is enough to get an answer without OPEN. The untouched
        // printer reports session 1, with no check, no document and session state 0.
        OneC.Answer answer = send("GET_CURRENT_STATUS", "ATOLPort", "USB");
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        assertEquals(1, number(answer, "SessionNumber"), 0);
        assertEquals(0, number(answer, "CheckNumber"), 0);
        assertEquals(0, number(answer, "DocumentNumber"), 0);
        assertEquals(0, number(answer, "SessionState"), 0);
    }

    @Test
    public void getLineLengthFollowsTheModel() throws Exception {
        // Model 53 gives 48 characters a line. The model goes in as a double, as 1C sends it, and
        // the length comes back as an int.
        OneC.Answer answer = send("GET_LINE_LENGTH", "ATOLPort", "USB", "ATOLModel", 53);
        assertEquals(48, answer.extras.getInt("LineLength"));
    }

    @Test
    public void openCheck() throws Exception {
        open();
        OneC.Answer answer = send("OPEN_CHECK", "CheckType", 1);
        assertEquals(1, number(answer, "CheckNumber"), 0);
        assertEquals(1, number(answer, "SessionNumber"), 0);
        // The first check of the session is number 1, and its header names the check type and that
        // number.
        assertTrue(answer.paper.toString(), answer.paper.contains("ПРОДАЖА ЧЕК 1"));
    }

    @Test
    public void printFiscalString() throws Exception {
        open();
        send("OPEN_CHECK", "CheckType", 1);
        OneC.Answer answer = send("PRINT_FISCAL_STRING", "Name", "Хлеб", "Quantity", 2, "Price", 30,
                "Amount", 60, "Tax", 10, "Department", 1);
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        // Quantity prints with three decimals and prices with two: 2 × 30.00 = 60.00. A whole tax
        // rate prints without decimals, as 10%.
        assertEquals("[Хлеб,  2.000 X 30.00, = 60.00, в т.ч. НДС 10%]", answer.paper.toString());
    }

    @Test
    public void printNonFiscalString() throws Exception {
        // No check is opened first, so a nonfiscal line prints outside a check.
        open();
        OneC.Answer answer = send("PRINT_NONFISCAL_STRING", "TextString", "Добрый день");
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        assertEquals("[Добрый день]", answer.paper.toString());
    }

    @Test
    public void printBarcode() throws Exception {
        open();
        OneC.Answer answer = send("PRINT_BARCODE", "BarcodeType", "QR", "Barcode", "https://example.org");
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        // A barcode prints as one line that itself holds "[type text]", hence the doubled
        // brackets.
        assertEquals("[[QR https://example.org]]", answer.paper.toString());
    }

    @Test
    public void closeCheckPaysAndCounts() throws Exception {
        open();
        send("OPEN_CHECK", "CheckType", 1);
        send("PRINT_FISCAL_STRING", "Name", "Сыр", "Quantity", 1, "Price", 100, "Amount", 100, "Tax", 0, "Department", 1);
        OneC.Answer answer = send("CLOSE_CHECK", "Cash", 150);
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        // Change is 150 − 100 = 50. Afterwards the status counts this closed check as number 1.
        assertEquals("[ИТОГ = 100.00, НАЛИЧНЫМИ = 150.00, СДАЧА = 50.00]", answer.paper.toString());
        assertEquals(1, number(answer, "CheckNumber"), 0);
        assertEquals(1, number(answer, "SessionNumber"), 0);
        assertTrue(answer.extras.containsKey("CheckDate"));
        assertEquals(1, number(send("GET_CURRENT_STATUS"), "CheckNumber"), 0);
    }

    @Test
    public void cancelCheck() throws Exception {
        open();
        send("OPEN_CHECK", "CheckType", 1);
        OneC.Answer answer = send("CANCEL_CHECK");
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        // After the cancel, the status still shows check number 0, so a canceled check is not
        // counted.
        assertEquals("[ЧЕК АННУЛИРОВАН]", answer.paper.toString());
        assertEquals(0, number(send("GET_CURRENT_STATUS"), "CheckNumber"), 0);
    }

    @Test
    public void printCheck() throws Exception {
        open();
        OneC.Answer answer = send("PRINT_CHECK", "CheckCommandsPackage", CHECK);
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        assertEquals(1, number(answer, "CheckNumber"), 0);
        assertEquals(1, number(answer, "SessionNumber"), 0);
        assertTrue(answer.extras.getString("CheckDate").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        // PRINT_CHECK opens the session itself, hence the first line. Сыр has quantity 1, an
        // amount equal to its price and tax 0, so it prints only its name and amount. CheckDate
        // has seconds and no zone.
        assertEquals("[СМЕНА 1 ОТКРЫТА, ПРОДАЖА ЧЕК 1, Хлеб,  2.000 X 30.00, = 60.00, в т.ч. НДС 10%, Сыр, = 100.00,"
                + " Спасибо за покупку, [EAN13 4600000000003], ИТОГ = 160.00, НАЛИЧНЫМИ = 200.00, СДАЧА = 40.00]",
                answer.paper.toString());
    }

    @Test
    public void cashIn() throws Exception {
        open();
        // A positive Amount is a cash-in.
        OneC.Answer answer = send("CASH_IN_OUT", "Amount", 500);
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        assertEquals("[ВНЕСЕНИЕ = 500.00]", answer.paper.toString());
    }

    @Test
    public void openCashDrawer() throws Exception {
        open();
        OneC.Answer answer = send("OPEN_CASH_DRAWER");
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        // Opening the drawer prints a single marker line.
        assertEquals("[(денежный ящик открыт)]", answer.paper.toString());
    }

    @Test
    public void printXReport() throws Exception {
        open();
        send("PRINT_CHECK", "CheckCommandsPackage", CHECK);
        OneC.Answer answer = send("PRINT_X_REPORT");
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        // Cash on hand is 160, not the 200 paid, because the 40 change left the drawer.
        assertEquals("[X-ОТЧЕТ, СМЕНА 1, ПРОДАЖА = 160.00, ВОЗВРАТ ПРОДАЖИ = 0.00, ПОКУПКА = 0.00,"
                + " ВОЗВРАТ ПОКУПКИ = 0.00, НАЛИЧНОСТЬ = 160.00]", answer.paper.toString());
    }

    @Test
    public void printZReportClosesTheSession() throws Exception {
        open();
        send("PRINT_CHECK", "CheckCommandsPackage", CHECK);
        OneC.Answer before = send("GET_CURRENT_STATUS");
        // SessionState 1 means open after the check. Z closes the session: state returns to 0 and
        // the number moves on to 2.
        assertEquals(1, number(before, "SessionState"), 0);
        assertEquals(1, number(before, "SessionNumber"), 0);
        OneC.Answer answer = send("PRINT_Z_REPORT");
        assertEquals(Activity.RESULT_OK, answer.resultCode);
        assertTrue(answer.paper.toString(), answer.paper.contains("Z-ОТЧЕТ, СМЕНА 1") && answer.paper.contains("СМЕНА 1 ЗАКРЫТА"));
        OneC.Answer after = send("GET_CURRENT_STATUS");
        assertEquals(0, number(after, "SessionState"), 0);
        assertEquals(2, number(after, "SessionNumber"), 0);
    }
}
