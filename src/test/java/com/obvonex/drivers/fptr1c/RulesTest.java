/*
 * Covers the edges behind the jobs: refused parameters and the error text they leave, and how the
 * shape of a fiscal line follows its amount and tax. It also checks which totals a check type
 * feeds, how an open check is replaced, and how payments and cash-out are bounded. The rest covers
 * how Bluetooth shapes the parameter table and how a failing check package is rolled back. CHECK,
 * open and number are reused from JobsTest.
 */
package com.obvonex.drivers.fptr1c;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

import static com.obvonex.drivers.fptr1c.JobsTest.CHECK;
import static com.obvonex.drivers.fptr1c.JobsTest.number;
import static com.obvonex.drivers.fptr1c.JobsTest.open;
import static com.obvonex.drivers.fptr1c.OneC.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void badParametersAreRefusedAndNamed() throws Exception {
        // LPT is refused before any connection, and the last error names Port.
        OneC.Answer answer = send("OPEN", "ATOLPort", "LPT");
        assertEquals(Activity.RESULT_CANCELED, answer.resultCode);
        assertTrue(send("GET_LAST_ERROR").extras.getString("ErrorText").contains("Port"));

        open();
        // PDF417 is refused, and the error text holds both the printer's code -6 and the name of
        // the bad parameter.
        assertEquals(Activity.RESULT_CANCELED, send("PRINT_BARCODE", "BarcodeType", "PDF417", "Barcode", "123").resultCode);
        assertEquals("[-6] Недопустимое значение\n(Неверный параметр: BarcodeType)",
                send("GET_LAST_ERROR").extras.getString("ErrorText"));
    }

    @Test
    public void fiscalStringLines() throws Exception {
        open();
        send("OPEN_CHECK", "CheckType", 1);
        OneC.Answer plain = send("PRINT_FISCAL_STRING", "Name", "Вода", "Quantity", 1, "Price", 40, "Amount", 40, "Tax", 0);
        // With quantity 1, no discount and tax 0, the line shrinks to name and amount.
        assertEquals("[Вода, = 40.00]", plain.paper.toString());
        OneC.Answer discount = send("PRINT_FISCAL_STRING", "Name", "Чай", "Quantity", 1, "Price", 100, "Amount", 90, "Tax", 18.5);
        // An amount below quantity × price prints a discount line: 100 − 90 = 10.00. A fractional
        // tax rate prints with two decimals.
        assertEquals("[Чай,  1.000 X 100.00, Скидка = 10.00, = 90.00, в т.ч. НДС 18.50%]", discount.paper.toString());
        OneC.Answer markup = send("PRINT_FISCAL_STRING", "Name", "Кофе", "Quantity", 1, "Price", 100, "Amount", 105, "Tax", 20);
        // An amount above quantity × price prints a markup line instead: 105 − 100 = 5.00. A whole
        // rate such as 20 prints without decimals.
        assertEquals("[Кофе,  1.000 X 100.00, Надбавка = 5.00, = 105.00, в т.ч. НДС 20%]", markup.paper.toString());
    }

    @Test
    public void fiscalStringRegistersByCheckType() throws Exception {
        open();
        send("OPEN_CHECK", "CheckType", 4);
        send("PRINT_FISCAL_STRING", "Name", "Возврат", "Quantity", 1, "Price", 30, "Amount", 30, "Tax", 0);
        send("CLOSE_CHECK", "Cash", 30);
        // A check opened as CheckType 4 adds to the buy-return total of the X report, here 30.00.
        assertTrue(send("PRINT_X_REPORT").paper.contains("ВОЗВРАТ ПОКУПКИ = 30.00"));
    }

    @Test
    public void openCheckAnswersDocumentOrCheckNumber() throws Exception {
        open();
        OneC.Answer document = send("OPEN_CHECK", "CheckType", 0);
        // Type 0 opens a nonfiscal document, whose number comes back as CheckNumber.
        assertEquals(1, number(document, "CheckNumber"), 0);
        send("PRINT_NONFISCAL_STRING", "TextString", "Заказ 7");
        OneC.Answer footer = send("CLOSE_CHECK");
        assertEquals(Activity.RESULT_OK, footer.resultCode);
        // Closing a nonfiscal document prints only a rule line and takes no payment.
        assertEquals("[--------------------------------]", footer.paper.toString());

        OneC.Answer check = send("OPEN_CHECK", "CheckType", 1);
        assertEquals(1, number(check, "CheckNumber"), 0);
        OneC.Answer again = send("OPEN_CHECK", "CheckType", 2);
        assertEquals(Activity.RESULT_OK, again.resultCode);
        // Opening a check while another is open cancels the open one first. The new check is still
        // number 1, because the nonfiscal document and the canceled check moved no check number.
        assertEquals("[ЧЕК АННУЛИРОВАН, ВОЗВРАТ ПРОДАЖИ ЧЕК 1]", again.paper.toString());
        // Of everything above, only the closed nonfiscal document counts as a document.
        assertEquals(1, number(send("GET_CURRENT_STATUS"), "DocumentNumber"), 0);
    }

    @Test
    public void closeCheckWithSeveralPayments() throws Exception {
        open();
        send("OPEN_CHECK", "CheckType", 1);
        send("PRINT_FISCAL_STRING", "Name", "Торт", "Quantity", 1, "Price", 500, "Amount", 500, "Tax", 0);
        OneC.Answer answer = send("CLOSE_CHECK", "Cash", 100, "NonCashType1", 150, "NonCashType3", 50);
        // The cash line is the total less the non-cash sums, 500 − 150 − 50 = 300, not the Cash of
        // 100 that was sent. So no change line appears.
        assertEquals("[ИТОГ = 500.00, НАЛИЧНЫМИ = 300.00, БЕЗНАЛИЧНЫМИ 1 = 150.00, БЕЗНАЛИЧНЫМИ 3 = 50.00]",
                answer.paper.toString());
    }

    @Test
    public void cashOutTakesNoMoreThanTheDrawerHolds() throws Exception {
        open();
        send("CASH_IN_OUT", "Amount", 100);
        OneC.Answer out = send("CASH_IN_OUT", "Amount", -60);
        assertEquals(Activity.RESULT_OK, out.resultCode);
        assertEquals("[ВЫПЛАТА = 60.00]", out.paper.toString());
        // After 100 in and 60 out, the drawer holds 40, so paying out 50 is canceled.
        assertEquals(Activity.RESULT_CANCELED, send("CASH_IN_OUT", "Amount", -50).resultCode);
    }

    @Test
    public void parametersWithoutBluetooth() throws Exception {
        // Without Bluetooth support, the table offers neither the Bluetooth port nor the device
        // parameter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        String xml = send("GET_PARAMETERS").extras.getString("TableParameters");
        assertTrue(xml, xml.contains("Name=\"ATOLPort\""));
        assertFalse(xml, xml.contains("BLUETOOTH") || xml.contains("ATOLBluetoothDevice"));
    }

    @Test
    public void parametersListPairedDevices() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("FPrint-11");
        // With the adapter on, each paired device is listed by address as the value and by name as
        // the text, and nothing asks to switch Bluetooth on.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        OneC.Answer answer = send("GET_PARAMETERS");
        String xml = answer.extras.getString("TableParameters");
        assertFalse(answer.bluetoothAsked);
        assertTrue(xml, xml.contains("<Item Value=\"00:11:22:33:44:55\">FPrint-11</Item>"));
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void parametersAskToEnableBluetooth() throws Exception {
        // With the adapter off, GET_PARAMETERS asks to enable it. OneC agrees, and the device
        // parameter then appears.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        OneC.Answer answer = send("GET_PARAMETERS");
        assertTrue(answer.bluetoothAsked);
        assertTrue(answer.extras.getString("TableParameters").contains("Name=\"ATOLBluetoothDevice\""));
    }

    @Test
    public void printCheckFailures() throws Exception {
        open();
        // An unterminated package fails to parse. Dropping Parameters also cancels the job, though
        // its error text is not checked.
        assertEquals(Activity.RESULT_CANCELED, send("PRINT_CHECK", "CheckCommandsPackage", "<CheckPackage>").resultCode);
        assertEquals("Не удалось разобрать XML", send("GET_LAST_ERROR").extras.getString("ErrorText"));
        assertEquals(Activity.RESULT_CANCELED, send("PRINT_CHECK", "CheckCommandsPackage",
                CHECK.replace("<Parameters CheckType=\"1\"/>", "")).resultCode);
        // An empty Quantity fails only after the check was opened, so that check is canceled as
        // the last printed line. The error text is still the parse error.
        OneC.Answer unreadable = send("PRINT_CHECK", "CheckCommandsPackage", CHECK.replace("Quantity=\"2\"", "Quantity=\"\""));
        assertEquals(Activity.RESULT_CANCELED, unreadable.resultCode);
        assertEquals("ЧЕК АННУЛИРОВАН", unreadable.paper.get(unreadable.paper.size() - 1));
        assertEquals("Не удалось разобрать XML", send("GET_LAST_ERROR").extras.getString("ErrorText"));

        // A barcode type the printer refuses midway also cancels the check. The next good package
        // still gets check number 1, because canceled checks are not counted.
        OneC.Answer failed = send("PRINT_CHECK", "CheckCommandsPackage", CHECK.replace("EAN13", "EAN99"));
        assertEquals(Activity.RESULT_CANCELED, failed.resultCode);
        assertEquals("ЧЕК АННУЛИРОВАН", failed.paper.get(failed.paper.size() - 1));
        OneC.Answer next = send("PRINT_CHECK", "CheckCommandsPackage", CHECK);
        assertEquals(1, number(next, "CheckNumber"), 0);
    }
}
