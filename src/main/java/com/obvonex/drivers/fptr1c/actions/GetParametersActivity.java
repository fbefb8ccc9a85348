/*
 * Builds an XML description of the driver's settings (pages, groups and parameters with choice
 * lists) and returns it to the caller as the string extra "TableParameters". onCreate checks for a
 * Bluetooth adapter: if there is none, or it is already on, a background task runs buildDocument
 * at once; if it is off, the user is asked to enable it and the build starts from
 * onActivityResult. buildDocument stores the DOM tree in the shared document field. onTaskFinished
 * then serializes that field and sets RESULT_OK, or sets RESULT_CANCELED on any failure, and
 * finishes. hasBluetoothAdapter is set in onCreate before any build starts, and it decides whether
 * the Bluetooth connection options are included.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetParametersActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {

	/**
	 * REQUEST_GET_PARAMS tags the background build for onTaskFinished, and
	 * REQUEST_ENABLE_BLUETOOTH tags the system enable dialog for onActivityResult; the two are
	 * matched through different callbacks.
	 */
	private static final int REQUEST_GET_PARAMS = 1;
	private static final int REQUEST_ENABLE_BLUETOOTH = 2;
	/**
	 * Written by buildDocument on the task and read by onTaskFinished; stays null when the build
	 * throws, which makes requireNonNull fail there and the result cancelled.
	 */
	private Document document = null;
	/**
	 * Records whether Bluetooth was on at start or was switched on by the user in the enable
	 * dialog.
	 */
	private boolean enableBluetoothSettings = false;
	private boolean hasBluetoothAdapter = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Fptr1C", getIntent().getAction());
		// getDefaultAdapter returns null when the device has no Bluetooth hardware, which selects
		// the branch without Bluetooth options.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			hasBluetoothAdapter  = true;
			if (bluetoothAdapter.isEnabled()) {
				Log.d("Fptr1C", "Bluetooth already enabled");
				enableBluetoothSettings = true;
				// Any Throwable from the build clears document and logs the full stack trace, so
				// onTaskFinished reports RESULT_CANCELED instead of returning a partial tree.
				RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
					@Override
					public void run() {
						try {
							buildDocument();
						} catch (Throwable e) {
							document = null;
							Writer writer = new StringWriter();
							PrintWriter printWriter = new PrintWriter(writer);
							e.printStackTrace(printWriter);
							Log.e("Fptr1C", writer.toString());
						}
					}
				}, this, REQUEST_GET_PARAMS);
			} else {
				Log.d("Fptr1C", "Request bluetooth");
				// The system dialog's answer arrives in onActivityResult, which starts the build
				// whether or not the user agreed.
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BLUETOOTH);
			}
		} else {
			hasBluetoothAdapter  = false;
			// No Bluetooth on this device: build the parameters without Bluetooth options
			RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
				@Override
				public void run() {
					try {
						buildDocument();
					} catch (Throwable e) {
						document = null;
						Writer writer = new StringWriter();
						PrintWriter printWriter = new PrintWriter(writer);
						e.printStackTrace(printWriter);
						Log.e("Fptr1C", writer.toString());
					}
				}
			}, this, REQUEST_GET_PARAMS);
		}

	}

	/**
	 * Builds one Parameter element: Name, Caption and TypeValue are always set, DefaultValue only
	 * when non-null, and ReadOnly="true" only when enabled is false. A ChoiceList is added only if
	 * both arrays are non-null, with one Item per id holding the id as Value and descs[i] as text.
	 * descs must be at least as long as ids or indexing throws, and extra descs are ignored; ids
	 * {"0","1"} yield exactly two Items.
	 */
	private Element createParameter(Document doc, String name, String caption, String typeValue, String defaultValue,
			String[] ids, String[] descs, boolean enabled) {
		// Parameter
		Element param = doc.createElement("Parameter");
		param.setAttribute("Name", name);
		param.setAttribute("Caption", caption);
		param.setAttribute("TypeValue", typeValue);
		if (defaultValue != null) param.setAttribute("DefaultValue", defaultValue);
		if (!enabled) param.setAttribute("ReadOnly", String.valueOf(true));
		
		if (ids != null && descs != null) {
			// ChoiceList
			Element choiceList = doc.createElement("ChoiceList");
			for (int i = 0; i < ids.length; i++) {
				// Choice
				Element choice = doc.createElement("Item");
				choice.setAttribute("Value", ids[i]);
				choice.appendChild(doc.createTextNode(descs[i]));
				choiceList.appendChild(choice);
			}
	
			param.appendChild(choiceList);
		}
		return param;
	}

	/**
	 * Assembles the tree Settings > Page > device Group (model, protocol, passwords) and
	 * connection Group (port, network address and port, plus Bluetooth entries when an adapter
	 * exists). If no DocumentBuilder can be made, it cancels and finishes the activity directly.
	 */
	private void buildDocument() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// db is null only when newDocumentBuilder threw the caught ParserConfigurationException.
		if (db == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			document = db.newDocument();
			// Used only under hasBluetoothAdapter, which is true only after onCreate saw a
			// non-null adapter.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      
			// Root element
			Element rootElement = document.createElement("Settings");
			document.appendChild(rootElement);
	
			// Page
			Element pageElement = document.createElement("Page");
			pageElement.setAttribute("Caption", "Параметры");
			rootElement.appendChild(pageElement);

			// Group
			Element deviceElement = document.createElement("Group");
			deviceElement.setAttribute("Caption", "Устройство");
			pageElement.appendChild(deviceElement);

			// Model
			String[] modelValues = {
				String.valueOf(30),
				String.valueOf(31),
				String.valueOf(32),
				String.valueOf(35),
				String.valueOf(47),
				String.valueOf(51),
				String.valueOf(52),
				String.valueOf(53),
				String.valueOf(54)
			};
			String[] modelTitles = {
				"FPrint-02K / ЕНВД",
				"FPrint-03K / ЕНВД",
				"FPrint-88K / ЕНВД",
				"FPrint-5200K / ЕНВД",
				"FPrint-55ПТК / K / ЕНВД",
				"FPrint-11ПТК / ЕНВД",
				"FPrint-22ПТК / K / ЕНВД",
				"FPrint-77ПТК / ЕНВД",
				"FPrintPay-01ПТК / ЕНВД"
			};
			deviceElement.appendChild(createParameter(document, "ATOLModel", "Модель", "Number",
					String.valueOf(51), modelValues, modelTitles, true));

			// Protocol
			String[] protocolIds = {
				String.valueOf(0),
				String.valueOf(1),
				String.valueOf(2)
			};
			String[] protocolTitles = {
				"По умолчанию",
				"АТОЛ 2",
				"АТОЛ 3"
			};
			deviceElement.appendChild(createParameter(document, "ATOLProtocol", "Протокол", "Number",
					String.valueOf(0), protocolIds, protocolTitles, true));

			// Access password
			deviceElement.appendChild(createParameter(document, "ATOLAccessPassword", "Пароль доступа", "Number", "0", null, null, true));
			
			// User password
			deviceElement.appendChild(createParameter(document, "ATOLUserPassword", "Пароль пользователя", "Number", "30", null, null, true));

			// Group
			Element connectionParamsElement = document.createElement("Group");
			connectionParamsElement.setAttribute("Caption", "Параметры подключения");
			pageElement.appendChild(connectionParamsElement);

			// Connection
			String[] portIds;
			String[] portTitles;
			// BLUETOOTH is offered only when an adapter exists; the default "USB" appears in both
			// lists, so it is always a valid choice.
			if (hasBluetoothAdapter) {
				portTitles = new String[] { "Bluetooth", "UDP/IP", "TCP/IP", "USB" };
				portIds = new String[] {"BLUETOOTH", "UDPIP", "TCPIP", "USB"};
			} else {
				portTitles = new String[] { "UDP/IP", "TCP/IP", "USB" };
				portIds = new String[] {"UDPIP", "TCPIP", "USB"};
			}
			connectionParamsElement.appendChild(createParameter(document, "ATOLPort", "Способ подключения", "String",
				"USB", portIds, portTitles, true));

			// Network address
			connectionParamsElement.appendChild(createParameter(document, "ATOLNetworkAddress", "IP адрес", "String", "192.168.1.10", null, null, true));
			
			// Network port
			connectionParamsElement.appendChild(createParameter(document, "ATOLNetworkPort", "IP порт", "Number", "5555", null, null, true));

			if (hasBluetoothAdapter) {
				// Bluetooth device
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				if (pairedDevices.size() > 0) {
					// There are paired devices. Get the name and address of each paired device.
					String[] deviceIds = new String[pairedDevices.size()];
					String[] deviceTitles = new String[pairedDevices.size()];
					int i = 0;
					for (BluetoothDevice device : pairedDevices) {
					    deviceIds[i] = device.getAddress();
					    deviceTitles[i] = device.getName();
					    ++i;
					}
					connectionParamsElement.appendChild(createParameter(document, "ATOLBluetoothDevice", "Устройство Bluetooth",
							"String", null, deviceIds, deviceTitles, true));
				} else {
					// No paired devices
					connectionParamsElement.appendChild(createParameter(document, "ATOLBluetoothDevice", "Устройство Bluetooth",
							"String", "00:00:00:00:00:00", new String[]{"00:00:00:00:00:00"}, new String[]{"Устройства не найдены"}, false));
				}
				
				// Bluetooth auto enable
				connectionParamsElement.appendChild(createParameter(document, "ATOLBluetoothAutoEnable", "Включать Bluetooth",
						"Boolean", "True", null, null, true));

				// Bluetooth auto disable
				connectionParamsElement.appendChild(createParameter(document, "ATOLBluetoothAutoDisable", "Выключать Bluetooth",
						"Boolean", "False", null, null, true));

				// Connection type
				String[] connectionTypeIds = {"1", "2", "3"};
				String[] connectionTypeTitles = {"Обычное подключение", "Небезопасное подключение", "Альтернативное подключение"};
				connectionParamsElement.appendChild(createParameter(document, "ATOLConnectionType", "Тип подключения Bluetooth",
						"Number", "1", connectionTypeIds, connectionTypeTitles, true));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
			// The build starts whether the user accepted or refused, and hasBluetoothAdapter is
			// still true, so the Bluetooth options are listed either way.
			enableBluetoothSettings = resultCode == RESULT_OK;
			Log.d("Fptr1C", "Bluetooth enable = " + enableBluetoothSettings);
			RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
				@Override
				public void run() {
					try {
						buildDocument();
					} catch (Throwable e) {
						document = null;
						Writer writer = new StringWriter();
						PrintWriter printWriter = new PrintWriter(writer);
						e.printStackTrace(printWriter);
						Log.e("Fptr1C", writer.toString());
					}
				}
			}, this, REQUEST_GET_PARAMS);
		}
	}

	@Override
	public void onTaskFinished(int requestCode) {
		// Serializes document to an indented UTF-8 XML string with a declaration, logs it and
		// returns it as "TableParameters". A null document or any transform error is caught and
		// turned into RESULT_CANCELED, and finish runs on both paths.
		if (requestCode == REQUEST_GET_PARAMS) {
			try {
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// An extension key that sets two-space indentation on transformers that support
				// it.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

				StringWriter writer = new StringWriter();
				DOMSource domSource = new DOMSource(Objects.requireNonNull(document));
				StreamResult streamResult = new StreamResult(writer);

				transformer.transform(domSource, streamResult);
				Log.d("Fptr1C", writer.getBuffer().toString());

				Intent resultIntent = new Intent();
				resultIntent.putExtra("TableParameters", writer.getBuffer().toString());
				setResult(RESULT_OK, resultIntent);
			} catch (Throwable t) {
				// logging all exceptions
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				t.printStackTrace(printWriter);
				Log.e("Fptr1C", writer.toString());
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
	
}
