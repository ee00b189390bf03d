package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorCliente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorNECli;
import jalvolix.bbdd.GestorPedCAB;
import jalvolix.beans.Agente;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.NEClientes;
import jalvolix.beans.PedidosCab;

/**
 * Prints a line for one order to a paired printer whose name contains "BT-200", using an RFCOMM
 * serial socket.
 */
public class FrmBluetooth extends Activity {

	/**
	 * The order key arrives in the intent extras. These fields are static, so all instances of
	 * this activity share the last key loaded.
	 */
	private static String pcShPedido;
	private static int piShEjer;
	private static String pcShSerie;
	private static int piShCentro;
	private static String pcShEmisor;
	private static float pdShNumero;
	
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN; private General oGeneral;
	private GestorAgente gestorAGE;	private Agente oAgente;
	private GestorPedCAB gestorPEDCAB; private PedidosCab oPedidosCab;
	
	private GestorCliente gestorCLI;	private Cliente oCliente;
	private GestorNECli gestorNECLI;	private NEClientes oNECli;
	
	private String pcProvNota;
	private String pcCli;
	private int piDE;
	private boolean plSWFR = false; // Cliente nuevo
	
	private String pcMensa;
	private boolean plSalirAviso = false; // Aceptar cierra la pantalla
	
	BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    int counter;
    volatile boolean stopWorker;
    
    private Button btnSalir;
    private Button btnImprimir;
    private Button btnONOFF;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_bluetooth);

    	Bundle pBundle = getIntent().getExtras();
    	
    	// All six extras are expected. A missing int or float reads as 0 and a missing string as
    	// null.
    	pcShPedido=pBundle.getString("Pedido");
    	piShEjer=pBundle.getInt("Ejercicio");
    	pcShSerie=pBundle.getString("Serie");
    	piShCentro=pBundle.getInt("Centro");
    	pcShEmisor=pBundle.getString("Terminal");
    	pdShNumero=pBundle.getFloat("Numero");
    	
		// Referencias al layout
		btnSalir = (Button) findViewById(R.id.button1);
		btnImprimir = (Button) findViewById(R.id.button2);
		btnONOFF = (Button) findViewById(R.id.button3);

		// Evento de salida
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Salida();
			}
		});

		// Evento On/Off
		btnONOFF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button label doubles as the adapter state. "ON" routes to off(), and any
				// other label routes to on(). A device without an adapter has nothing to switch.
				if (mBluetoothAdapter == null) return;
				if (btnONOFF.getText().equals("ON")) {
					off();
				}else{
					on();
				}
			}
		});
		
		// Imprimir
		btnImprimir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Impresion();
			}
		});
		
		
		PantaInicial();
	}
	
	/**
	 * The steps run in dependency order: database, managers, GENERALES row, agent, order header,
	 * then customer records. The first failure shows a message and closes the screen.
	 */
	private void PantaInicial(){
			
		if (AbrirBD()){
			leeParametros();
			CargaGestores();
			if (CargaGenerales()){				
				if (CargaAgente()){					
					if (CargaCAB()){
						LOADFrmImpri();
						// The NE manager is only built when the order has a supplier note.
						// CargaCliNE returns early on a blank note, so it never uses the unbuilt
						// manager.
						if (!pcProvNota.trim().equals("")){
							CargaGestoresNE();
						}
						if (CargaCliente()){
							if (CargaCliNE()){
								// Printing stays disabled unless BuscaImpVinculada finds the
								// printer.
								btnImprimir.setEnabled(false);
								BuscaImpVinculada();
							}else{
								CerrarActivity("Cliente NE " + oPedidosCab.getCliente() + "/" + String.format(Locale.getDefault(), "%d", oPedidosCab.getDE()) + " no encontrado."); 
							}
						}else{
							CerrarActivity("Cliente " + oPedidosCab.getCliente() + "/" + String.format(Locale.getDefault(), "%d", oPedidosCab.getDE()) + " no encontrado."); 
						}
					}else{
						CerrarActivity("Pedido " + pcShPedido + " no encontrado.");
					}
				}else{
					CerrarActivity("Agente " + oGeneral.getAge() + " no encontrado.");
				}
			}else{
				CerrarActivity("ERROR en tabla GENERALES");
			}
		}else{
			CerrarActivity("No existe BD");
		}
	}
	
	/**
	 * The customer code "NUEVO CLIE" marks a new customer, and CargaCliente then skips the
	 * customer table lookup.
	 */
	private void LOADFrmImpri(){
		
		pcProvNota = oPedidosCab.getProveedor();
		pcCli= oPedidosCab.getCliente();
		piDE = oPedidosCab.getDE();
		
		if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE")){
			plSWFR = true;
		}else{
			plSWFR = false;
		}		
	}
	
	private void CargaGestores(){
		gestorGEN = new GestorGeneral(db);
		gestorAGE = new GestorAgente(db);
		gestorPEDCAB = new GestorPedCAB(db);
		gestorCLI = new GestorCliente(db);
	}
	
	private void CargaGestoresNE(){
		gestorNECLI = new GestorNECli(db);
	}

	
	private boolean CargaGenerales(){
		
		try{
			oGeneral = gestorGEN.leeGeneral();

			return oGeneral != null;
			
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private boolean CargaAgente(){

		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());

			if (oAgente != null){
				return true;
			}else{
				return false;
			}
			
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private boolean CargaCliente(){

		if (plSWFR){
			return true;
		}

		try{
			// The DE number is passed as a decimal string; for example, 5 becomes "5".
			oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));

			if (oCliente!=null){
				return true;
			}else{
				return false;
			}
			
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private boolean CargaCliNE(){
		
		if (pcProvNota.trim().equals("")){
			return true;
		}
		
		try{
			oNECli = gestorNECLI.LeeNECli(pcProvNota, pcCli, String.format(Locale.getDefault(), "%d", piDE));
			
			if (oNECli!=null){
				return true;
			}else{
				return false;
			}
			
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		
	}
	
	private boolean CargaCAB(){
		
		try{
			
			// The terminal id must be numeric. A NumberFormatException lands in the catch and is
			// reported as the order not being found.
			oPedidosCab = gestorPEDCAB.leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero);

			if (oPedidosCab != null){
				return true;
			}else{
				return false;
			}
			
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Result codes: 1 means no adapter or an error, 2 no bonded devices, 3 printer found, 4 not
	 * found. Only 3 enables printing.
	 */
	private void BuscaImpVinculada(){
		
		int iRes=0;
		pcMensa="";
		
		try{
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        
	        if(mBluetoothAdapter == null){
	        	
	        	iRes=1;
	        	
	    		btnONOFF.setText("ON");
	            pcMensa="Bluetooth apagado";
	        	Aviso(pcMensa);
	        }else {
	        	
	        	// Habilitamos el Bluethooth si no esta activado
	        	if(!mBluetoothAdapter.isEnabled()) {
	        		Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        		// The enable request is asynchronous and the bonded set is empty while the
	        		// adapter is off, so it is read in onActivityResult once the user enables it.
	        		startActivityForResult(enableBluetooth, 0); // Preguntara al usuario si activa Bluetooth o no
		    		btnONOFF.setText("OFF");	        		
		    		return;
	        	} 
	        	
	        	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	        	
	        	if(pairedDevices.size() > 0){
	        		for(BluetoothDevice device : pairedDevices){
	        			// Devices are matched by substring. Each non-matching device seen before a
	        			// match shows its own "NO encontrada" dialog. A device with a null name
	        			// ends in the NullPointerException handler with code 1.
	        			if(device.getName().indexOf("BT-200") != -1){
	        				iRes=3;	        				
	        				pcMensa="BT-200 encontrada";
	        				mmDevice = device;
	        				break; // Encontrada
	        			}else{
	        				iRes=4;
	        				
	        				pcMensa="BT-200 NO encontrada";
	        				Aviso(pcMensa);
	        				
	        			}
	        		}
	        	}else{
	        		iRes=2;
	        		
	        		pcMensa="No hay dispositivos asociados";
	        		Aviso(pcMensa);
	        	}
	        }
			
		}catch (NullPointerException e) {
			e.printStackTrace();
	    	iRes=1;
	    	
			pcMensa="Error Bluetooth " + e.getMessage();
			Aviso(pcMensa);
	    } catch(Exception e){
	    	e.printStackTrace();
	    	iRes=1;
	    	
			pcMensa="Error Bluetooth " + e.getMessage();
			Aviso(pcMensa);
	    }
		
		if (iRes==3) btnImprimir.setEnabled(true);
		else btnImprimir.setEnabled(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Bluetooth enabled by the user: the paired printer is searched for again.
		if (requestCode == 0 && resultCode == RESULT_OK) BuscaImpVinculada();
	}
	
	 // Encendemos el Bluethooth
    public void on() {
        if (!mBluetoothAdapter.isEnabled()){
            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetooth, 0);
        }
		btnONOFF.setText("OFF");
    }
    
    // Apagamos el Bluethooth
    public void off(){
    	// This switches the adapter off directly, without asking the user.
    	mBluetoothAdapter.disable();
		btnONOFF.setText("ON");
    }
	
	void openBT() throws IOException{
		
		try{ 
		
		    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //UUID estandar para comunicaciones SPP
		    mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
		    
		    // connect() blocks the calling thread until it connects or fails. A failure goes on to
		    // Impresion, which shows it and prints nothing.
		    mmSocket.connect();
		    
		    mmOutputStream = mmSocket.getOutputStream();
		    mmInputStream = mmSocket.getInputStream();
		    beginListenForData();
		    
		} catch (NullPointerException e) {
	    	e.printStackTrace();
	    } catch(Exception e){
	    	e.printStackTrace();
	    	throw e;
	    }
	}
	
	 void beginListenForData(){
		 
			try{
			
		        final Handler handler = new Handler();
		        final byte delimiter = 10; //Valor en ASCII para el salto de línea
		        
		        stopWorker = false;
		        readBufferPosition = 0;
		        readBuffer = new byte[1024];
		        
		        workerThread = new Thread(new Runnable(){
		            public void run(){
		            	
		            	// Polls available() until the thread is interrupted, closeBT sets
		            	// stopWorker, or a read fails.
		            	while(!Thread.currentThread().isInterrupted() && !stopWorker) {
		                    try {
		                        int bytesAvailable = mmInputStream.available();
		                        if(bytesAvailable > 0){
		                            byte[] packetBytes = new byte[bytesAvailable];
		                            mmInputStream.read(packetBytes);
		                            for(int i=0;i<bytesAvailable;i++){
		                                byte b = packetBytes[i];
		                                if(b == delimiter){
		                                    // A complete line is copied out and the buffer
		                                    // restarts. The posted runnable is empty, so the line
		                                    // goes unused.
		                                    byte[] encodedBytes = new byte[readBufferPosition];
		                                    System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
		                                    readBufferPosition = 0;
		                                    
		                                    handler.post(new Runnable(){ public void run(){ } });
		                                }else{
		                                    // A line keeps its first 1024 bytes; the rest of it,
		                                    // up to the newline, is dropped.
		                                    if (readBufferPosition < readBuffer.length) readBuffer[readBufferPosition++] = b;
		                                }
		                            }
		                        }
		                    } catch (IOException ex) {
		                        stopWorker = true;
		                    }
		                }
		            }
		        });
		        
		        workerThread.start();
			} catch (NullPointerException e) {
		    	e.printStackTrace();
		    } catch(Exception e){
		    	e.printStackTrace();
		    }
	        
	    }
	 
	 /**
	  * Each press closes the previous connection and opens a new one before writing.
	  */
	 private void Impresion(){

			try{				
				closeBT();
				openBT();
				ImprimeCAB();
			}catch(Exception e){
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		 
	 }

	    private void ImprimeCAB() throws IOException {
			
	    	try{
	    		
	    		String msg = "Prueba de impresion de Android documento " + pcShPedido;
	    		
		    	msg += "\n";
		    	// The text is encoded with the platform default charset and ends in "\n".
		    	mmOutputStream.write(msg.getBytes());
		    	
	    	}catch(NullPointerException e){
	    		e.printStackTrace();
	    	}catch (Exception e){
	    		e.printStackTrace();
	    	}
			
		}

	    public void Aviso(String cMensaje){
	    	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Teradroid (Distribuciones Ejemplo)");
			builder.setMessage(cMensaje);
			builder.setCancelable(false);
			
			builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
					if (plSalirAviso) Salida();
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	private boolean AbrirBD(){

	    try{
	    	
	    	myBDAdapter = new GestorBD(this);

	    	db = myBDAdapter.getWritableDatabase();
	    	
	        return true;
	        
	    }catch(Exception e){
	    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    	return false;
	    }
	}

	public void leeParametros() {
	}
	
	/**
	 * show() does not block, so the screen is closed when Aceptar is pressed.
	 */
	private void CerrarActivity(String cMensa){
		plSalirAviso = true;
		Aviso(cMensa);
	}
	
	/**
	 * Bluetooth is closed first so the worker loop stops before the database is released.
	 */
	private void Salida(){
		
		try{ 
			closeBT();
			
		} catch (IOException e) {}
		
		// Cerrar BD
		if (db!=null) db.close();
		// Cerrar conexion con el Gestor BD
		myBDAdapter.close();

    	finish();
	}
	
	// Close the connection to bluetooth printer.
	 void closeBT() throws IOException {
	        
	        try { 
	        	// This is set first so the worker loop ends. A null stream throws here and skips
	        	// the closes after it.
	        	stopWorker = true;
		        mmOutputStream.close();
		        mmInputStream.close();
		        mmSocket.close();
		        
		    } catch (NullPointerException e) {
		    	e.printStackTrace();
		    } catch(Exception e){
		    	e.printStackTrace();
		    }
	 }
	
	
	
}
