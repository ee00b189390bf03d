/*
 * Lets the user pick the payment terminal and stores the choice in the "parametros" preferences.
 * onCreate shows a progress dialog, then loadDevices builds the candidate list. showDevices puts
 * the display names into the list view and dismisses the dialog, all synchronously on the main
 * thread. Tapping an entry writes that device's type, name and connection details and closes the
 * screen.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ecopaynet.ecoa10.Device;
import com.ecopaynet.ecoa10.DeviceBluetooth;
import com.ecopaynet.ecoa10.DeviceSerial;
import com.ecopaynet.ecoa10.DeviceTcpip;
import com.ecopaynet.ecoa10.EcoA10;

import java.util.ArrayList;
import java.util.List;

public class FrmSelecDispositivo extends Activity {
    /**
     * Index-aligned with the adapter's names, because showDevices adds one name per device in the
     * same order; the click handler relies on this.
     */
    List<Device> availableDevicesList;
    ArrayAdapter<String> listAdapter;
    private TextView tvTitulo, tvTituTotal, tvTot;
    private Button btnSalir;
    private ListView lvDispositivos;

    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_lineasgastos);

        tvTitulo = (TextView) findViewById(R.id.lblTitu);
        tvTituTotal = (TextView) findViewById(R.id.textView7);
        tvTot = (TextView) findViewById(R.id.tvTot);
        tvTot.setVisibility(View.GONE);
        lvDispositivos = (ListView) findViewById(R.id.lvlineasPed);
        btnSalir = (Button) findViewById(R.id.btnSalir);

        tvTitulo.setText("Selección dispositivo Pagos");
        tvTituTotal.setVisibility(View.GONE);

        lvDispositivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getId() == R.id.lvlineasPed) {
                    // Save selected device to shared preferences
                    Device selectedDevice = availableDevicesList.get((int) id);

                    // An ArrayAdapter's item id equals its position, so the cast id indexes the
                    // matching device. A Bluetooth device is saved with its address, an empty IP
                    // and port 0. A TCP/IP device is saved with its IP and port and an empty
                    // address. A serial device matches no case, so nothing is written, yet the
                    // screen still closes.
                    switch (selectedDevice.getType()) {
                        case  BLUETOOTH:
                            saveSelectedDevice(selectedDevice.getType().toString(), selectedDevice.getName(), ((DeviceBluetooth)selectedDevice).getAddress(),"",0);
                            break;
                        case TCPIP:
                            saveSelectedDevice(selectedDevice.getType().toString(), selectedDevice.getName(),"", ((DeviceTcpip)selectedDevice).getIpAddress(), ((DeviceTcpip)selectedDevice).getPort());
                            break;
                    }
                    finish();
                }
            }
        });

        // Load and show devices
        progressDialog =  ProgressDialog.show(this, "Loading Devices", "Please wait...");
        loadDevices();
        showDevices();
    }


    private void loadDevices() {
        availableDevicesList = new ArrayList<>();

        // Fixed order: the loopback TCP/IP entry on port 5556 first, then one serial entry, then
        // every Bluetooth device EcoA10 reports as paired.
        availableDevicesList.add(new DeviceTcpip("Local Device", "127.0.0.1", 5556));

        availableDevicesList.add(new DeviceSerial());
        availableDevicesList.addAll(EcoA10.getBluetoothPairedDevices());
    }

    private void showDevices() {
        ArrayList<String> deviceNamesList = new ArrayList<>();

        for (int index = 0; index < availableDevicesList.size(); index++) {
            Device device = availableDevicesList.get(index);
            String deviceName = "";
            // A type outside these three cases keeps the empty name, so the list still gets
            // exactly one row per device.
            switch (device.getType()) {
                case BLUETOOTH:
                    deviceName = "BT: " + device.getName();
                    break;
                case SERIAL:
                    deviceName = "Serial Port Device";
                    break;
                case TCPIP:
                    deviceName = device.getName();
                    break;
            }

            deviceNamesList.add(deviceName);
        }

        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceNamesList);
        lvDispositivos.setAdapter(listAdapter);

        progressDialog.dismiss();
    }

    // Save selected device to shared preferences
    private void saveSelectedDevice(String cDeviceType, String cDevicename, String cDeviceAdress, String cDeviceIpAdress, int cDeviceport) {
        // commit writes synchronously before finish runs, so whatever reads "parametros" next sees
        // the new values.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().putString("DEVICE_TYPE", cDeviceType)
                .putString("DEVICE_NAME", cDevicename)
                .putString("DEVICE_ADDRESS", cDeviceAdress)
                .putString("DEVICE_IP_ADDRESS", cDeviceIpAdress)
                .putInt("DEVICE_PORT", cDeviceport).commit();
    }
}
