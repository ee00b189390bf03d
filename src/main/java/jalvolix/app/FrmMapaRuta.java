/*
 * Shows a list of clients as numbered markers on a Google map, and lets the user fly to one client
 * or open an external map on that client's address. Client names, address strings and stored
 * latitude and longitude strings arrive as parallel lists in the launching intent, or in the saved
 * state after recreation. onCreate requests the map asynchronously. onMapReady then adds one
 * marker per client, fills the spinner, wires its listener and clears plINI, so the spinner's own
 * initial selection does not move the camera. markerPoints is filled in the same order as the
 * spinner entries, so a spinner position picks the matching coordinates. Tapping a marker's info
 * window runs a yes/no dialog that waits for an answer before the external map is launched.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.beans.Combo;
import jalvolix.zoom.PopupAdapterMapa;

@SuppressLint("NewApi")
public class FrmMapaRuta  extends FragmentActivity implements OnMapReadyCallback {

	GoogleMap mapa; //objeto que contiene el mapa
	/**
	 * Coordinates of every marker added, in insertion order; index i matches spinner position i
	 * and client i.
	 */
	ArrayList<LatLng> markerPoints; //para marcadores		
	private Combo oCombo;
	private ArrayList<String> NombresClientes;
    private ArrayList<String> CoordClientes;
	private ArrayList<String> gpsClientesLat;
	private ArrayList<String> gpsClientesLon;
	Spinner spDirecciones; 
	/**
	 * Coordinates of the first client, used as the camera target once all markers are placed.
	 */
	private double iLatIni = 0;
	private double iLongIni = 0;
	/**
	 * Client count, set from CoordClientes in onMapReady before any marker is added; NuevoMarcador
	 * compares the growing marker count with it to choose the destination icon.
	 */
	private int NumElem = 0;

	private Dialog customDialog = null;
	/**
	 * Answer of the last yes/no dialog: true for the yes button, false for the no button; read
	 * right after DialogoAviso returns.
	 */
	private boolean plResul;
	/**
	 * Its callback throws, which is how the nested Looper.loop in DialogoAviso is ended once a
	 * button posts a message.
	 */
	private Handler handler = null;
	/**
	 * True until onMapReady finishes setup, so the selection event raised by the spinner's initial
	 * setSelection is ignored.
	 */
	boolean plINI=true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        try{
	        setContentView(R.layout.pantalla_maparuta);
			Bundle bundle = this.getIntent().getExtras();
			CoordClientes = bundle.getStringArrayList("LocGPS");
			NombresClientes = bundle.getStringArrayList("NomClien");
			gpsClientesLat = bundle.getStringArrayList("GPSLatitud");
			gpsClientesLon = bundle.getStringArrayList("GPSLongitud");
	        spDirecciones = (Spinner) findViewById(R.id.spinner1);
	        /////////cuando se gira la pantalla
			if (savedInstanceState != null && savedInstanceState.containsKey("LocGPS")) {
				this.CoordClientes = savedInstanceState.getStringArrayList("LocGPS");
				this.NombresClientes = savedInstanceState.getStringArrayList("NomClien");
				this.gpsClientesLat = savedInstanceState.getStringArrayList("GPSLatitud");
				this.gpsClientesLon= savedInstanceState.getStringArrayList("GPSLongitud");
			}
	        
	        markerPoints = new ArrayList<LatLng>();
			SupportMapFragment fm = 
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.map);
            // Markers and the spinner are built only in onMapReady, because mapa stays null until
            // that callback runs.
            fm.getMapAsync(this);
	        
	        }catch (Exception e) {
	        	// Any exception during setup ends here with only a toast; the map is then never
	        	// requested.
	        	Toast.makeText(getApplicationContext(), "DEBE ACTUALIZAR las aplicaciones externas de Google: Google Maps, Google Play, etc. " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
	 }

    /**EVENTOS...............................................................................................*/
    private void Eventos() {
    	
    	spDirecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Ignores the event fired while the spinner is still being populated.
				if(!plINI){
					String cCod;
					ComboAdapter adap= (ComboAdapter) parentView.getAdapter();
					cCod=adap.getCodigo(position);
					if(!cCod.trim().equals("")){
						//EXTRAIGO LA POSICION DEL ARRAYLIST PASADO INICIALMENTE
						LatLng point = markerPoints.get(position);
						Menu3D(point.latitude ,point.longitude);
					}
				}
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
    };
    
    /**
     * Adds a marker whose icon is a copy of a pin drawable with the order number drawn on it. The
     * first marker gets the origin pin, the one that brings the count to NumElem gets the
     * destination pin, and the rest get the plain pin. With NumElem equal to 1, the single marker
     * gets the origin pin because that check runs first.
     */
    private void NuevoMarcador(int Orden,double lat, double lng, String titulo, String desc) {
    	float scale = getApplicationContext().getResources().getDisplayMetrics().density;
    	LatLng Coordenadas = new LatLng(lat, lng);
		
		String cTexto = String.valueOf(Orden);
		//para después extraer los valores que en ella estén guardados en el evento del botón
		markerPoints.add(Coordenadas);		
		MarkerOptions options = new MarkerOptions();
		//Icono---------------		
        Bitmap bmp;
        if (markerPoints.size() == 1) {
        	bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.marcador_mapa_origen);
        }else if(markerPoints.size() == NumElem){
        	bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.marcador_mapa_destino);
        }else{
        	bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.marcador_mapa);
        }
        // A decoded bitmap can report a null config, so ARGB_8888 is used to give createBitmap a
        // valid one.
        Bitmap.Config conf = bmp.getConfig();
        if(conf == null){
        	conf = Bitmap.Config.ARGB_8888;
        }
        // The number is drawn on a new mutable copy, since a Canvas needs a mutable bitmap.
        Bitmap bmpMutable = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), conf);
        Canvas canvas = new Canvas(bmpMutable); 
	 	canvas.drawBitmap(bmp, 0, 0, null);       	
       	//Texto---------------
       	options.position(Coordenadas).title(titulo).snippet(desc).visible(true); //Muestra el marcador en el mapa
       	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
       	paint.setColor(Color.BLACK);
	 	paint.setStyle(Paint.Style.FILL);
	 	// Scaled by screen density; a density of 2.0 gives 20 px text.
	 	paint.setTextSize((int) (10*scale)); //10dp
       	paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
       	paint.setTextAlign(Paint.Align.LEFT);
       	Rect bounds = new Rect();
       	paint.getTextBounds(cTexto, 0, cTexto.length(), bounds);
       	// The text is centred horizontally, and y puts the baseline at a third of (pin height +
       	// text height), in the upper part of the pin; a 90 px pin with 18 px text gives y = 36.
       	int x = (bmpMutable.getWidth() - bounds.width())/2; //Centrado horizontal
       	int y = (bmpMutable.getHeight() + bounds.height())/3; //Centrado vertical	
       	canvas.drawText(cTexto, x, y, paint); 
       	options.icon(BitmapDescriptorFactory.fromBitmap(bmpMutable));
		this.mapa.addMarker(options);
    }
    
	/**
	 * Animates the camera to a close, rotated and tilted view of the point; mapa must already be
	 * set.
	 */
	private void Menu3D(double lat, double lng){
    	    	
    	LatLng Coordenadas = new LatLng(lat, lng);
    	
	   	CameraPosition camPos = new CameraPosition.Builder()
        .target(Coordenadas)   //Centramos el mapa en esas coordenadas
        .zoom(19)         //Establecemos el zoom en 19
        .bearing(45)      //Establecemos la orientación de la cámara
        .tilt(70)         //Ponemos el ángulo de la cámara a 70 grados        
        .build();                   
	   	CameraUpdate camUpd3 =
	   			CameraUpdateFactory.newCameraPosition(camPos);
	   	mapa.animateCamera(camUpd3);
    }

    /**
     * Opens an external viewer on a map place URL built from the address text; a null or blank
     * address shows a toast instead.
     */
    public void lanzarGoogleMaps(String Destino){
    	String lcDirMapa="";
    	
    	if(Destino!=null){
    		// Encodes everything except spaces, then turns spaces into '+', so "Calle Mayor 5"
    		// becomes "Calle+Mayor+5".
    		lcDirMapa=Uri.encode(Destino, " ").replace(" ", "+");
    	}
    		
    	if(!lcDirMapa.trim().equals("")){	    		
    		Intent viewIntent = new Intent("android.intent.action.VIEW",
    	    	Uri.parse("https://www.google.es/maps/place/"+lcDirMapa));
    		startActivity(viewIntent);
    	}else{
    		Toast.makeText(this, "El cliente no tiene dirección", Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Uses the stored coordinates when the parsed latitude is nonzero; otherwise geocodes the
     * address and takes the first match. It falls back to (0,0) when there is no match or an
     * IOException. A latitude or longitude string that does not parse throws out of this method.
     */
    private LatLng ObtenerLatLng(String cDireccion,String cLati,String cLongi){
    	LatLng Coordenadas= new LatLng(0, 0);//por defecto
    	Geocoder geoCoder;
    	List<Address> addresses;
    	boolean lUsarGeocode=false;
    	double ldLatitud,ldLongitud;
    	
    	ldLatitud=Float.valueOf(cLati);
		ldLongitud=Float.valueOf(cLongi);
					
		// Only the latitude is tested: a latitude of exactly 0 counts as no stored position,
		// whatever the longitude is.
		if(ldLatitud==0)
			lUsarGeocode=true;
		else{
			Coordenadas= new LatLng(ldLatitud, ldLongitud);
			lUsarGeocode=false;
		}
		
		if(lUsarGeocode){
			geoCoder = new Geocoder(this, Locale.getDefault());
			try {
			// Blocking call that asks for at most one result.
			addresses = geoCoder.getFromLocationName(cDireccion, 1);
				if (addresses.size() > 0) {
			    Coordenadas = new LatLng(addresses.get(0).getLatitude(),addresses.get(0).getLongitude());
				}else{
					Coordenadas =new LatLng(0, 0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}				
    	
    	return Coordenadas;
    }
    
    /**
     * Builds one spinner entry per client, with code i+1 and the client name, so positions line up
     * with markerPoints; any exception is shown in the waiting dialog.
     */
    private void CargaSpin() {
		ArrayList<Combo> arrPos;
		ComboAdapter adap;
		int iPosSpinner = 0;
		String cCod, cNom;
		
		try {
			arrPos = new ArrayList<Combo>();
			for (int i = 0; i < NumElem; i++) {
				cCod = String.valueOf(i+1);
				cNom = NombresClientes.get(i);	
				arrPos.add(oCombo = new Combo(cCod, cNom));
			}
			adap = new ComboAdapter(this, arrPos);
			this.spDirecciones.setAdapter(adap);
			this.spDirecciones.setSelection(iPosSpinner);
		} catch (Exception e) {
			DialogoAviso("Cargar de direcciones GPS","Error cargando direcciones GPS",e.getMessage(),true);
		}
	}
    

    private int vista = 0;
    /**
     * Steps the map type on each call through normal, hybrid, satellite and terrain, then wraps;
     * vista starts at 0, so the first call switches to hybrid.
     */
    private void alternarVista() {
        vista = ( vista + 1 ) % 4;
        switch( vista ) {
          case 0: 
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            break;
          case 1: 
        	  mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
       
            break;
          case 2: 
        	  mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            break;
          case 3: 
        	  mapa.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            break;
        }

	}
    
    //------------------------------------------------------------------------------------------------------
 	public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo){
        /**
         * HANDLER PARA DIALOGO (QUE PARE LA EJECUCION HASTA QUE SE HAYA PULSADO UN BOTÓN... Y DEVUELVA UN RESULTADO)
         * */
    	if(lYesNo){
        // A press on either button posts a message to this handler on the current looper. The
        // throw escapes the Looper.loop below and is caught there, so DialogoAviso returns only
        // after the dialog is answered.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                throw new RuntimeException();
            }});
    	}
        //Creamos un dialogo personalizado
        customDialog = new Dialog(FrmMapaRuta.this,R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto       
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //No cancelable
        customDialog.setCancelable(false);
        //obligamos al usuario a pulsar los botones para cerrarlo
        customDialog.setContentView(R.layout.dialogo_comun);
        //titulo
        final TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        //mensajes
        final TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        final TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        
        final LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        final LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
       
        tvMensa.setText(cMensaje);
        // The yes/no buttons are shown and the single accept layout hidden whatever lYesNo is.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);
       
        Button btNo = (Button) customDialog.findViewById(R.id.btNo);
        btNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	// Set before the message is posted, so the result is in place when the nested loop
            	// ends.
            	plResul=false;
            	handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
        Button btSi = (Button) customDialog.findViewById(R.id.btSi);
        btSi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	plResul=true;
            	handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }
        });
       
        //mostramos el dialogo
        customDialog.show();
        //Si se espera respuesta, ejecutamos el loop del manejador de eventos hasta que se pulse un botón
        if(lYesNo){
        // Runs the looper nested inside this call, dispatching events until the handler's
        // exception unwinds it; the empty catch swallows that exception so execution continues
        // here.
        try{Looper.loop();}catch(RuntimeException runtimeException){}
        }
    }
 	
 	/** MENU **/
 	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frm_mapa_google, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    	switch ( item.getItemId() ) {
		       case R.id.action_alternarVista:
		         alternarVista(); 
		         break;
	    	}
	    return super.onOptionsItemSelected(item); 
    }

	@Override
	public void onMapReady(GoogleMap map) {
		if(map !=null){
	          this.mapa = map ;//guardamos el mapa en la variable

	          // The maps library throws SecurityException here if location permission has not been
	          // granted.
	          this.mapa.setMyLocationEnabled(true);
	          this.mapa.setInfoWindowAdapter(new PopupAdapterMapa(getLayoutInflater()));
	          
	          this.mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					
					//al pulsar en la ventana del marcador, se ofrece abrir Google Maps con su dirección
					@Override
					public void onInfoWindowClick(Marker arg0) {
						// DialogoAviso returns only after a button is pressed, so plResul already
						// holds this answer when it is checked.
						DialogoAviso("Mapa de la Ruta","Se dispone a abrir Google Maps para establecer la ruta al cliente seleccionado","¿Desea abrir Google Maps?", true);
						if(plResul){
	    					// The snippet is the client's address string given to NuevoMarcador,
	    					// used as the place to open.
	    					lanzarGoogleMaps(arg0.getSnippet());
						}
					}
				});
				        
	            // The four lists are read with the same index, so each needs at least
	            // CoordClientes.size() entries.
	            this.NumElem=this.CoordClientes.size();
		        LatLng point;  
		        
		        for ( int i = 0;i < NumElem; i++) {	            
					point = ObtenerLatLng(this.CoordClientes.get(i),this.gpsClientesLat.get(i),this.gpsClientesLon.get(i));
					//GUARDAR LOS DATOS DEL PRIMERO (SIN CONTAR EL DE POSICION ACTUAL, YA QUE NO IRÁ)
					if(i==0){
						iLatIni=point.latitude;
						iLongIni=point.longitude;
					}
					Log.i("PUNTOS","Punto: lat = "+ String.valueOf(point.latitude) +" y: "+ String.valueOf(point.longitude)+" "+this.CoordClientes.get(i));
					// Order numbers and titles are 1-based: the client at index 0 becomes marker
					// "1" titled "(1) " plus its name.
					NuevoMarcador(i + 1,point.latitude, point.longitude, "(" + String.valueOf(i + 1) + ") " + this.NombresClientes.get(i), this.CoordClientes.get(i));
				}
		       
	            this.CargaSpin();
	      	
	            Eventos();
	            this.plINI=false;
				// Centres on the first client; with no clients iLatIni and iLongIni stay 0, so the
				// camera moves to (0,0).
				this.Menu3D(iLatIni ,iLongIni);
	      }	
	}
}
