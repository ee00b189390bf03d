/*
 * Builds a login link for the received customer and delivery address and shares it by email or
 * through the messaging app with package com.whatsapp, optionally adding a page parameter picked
 * from a five-item list. onCreate reads the customer and delivery beans from the intent extras,
 * shows the base link and wires the buttons. Tapping one share button hides the other and opens
 * the option list. From then on, which of the two buttons is still visible tells the handlers
 * which share mode is active. Choosing a row stores its index in piSeleccionado, which both
 * generaURL and openWhatsApp read. Accepting rebuilds the link with that index and then opens the
 * email panel or the messaging app.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jalvolix.adapters.ListViewOpcionesAdapter;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;

public class FrmWebPedidos extends Activity {

	private Button btnSalir;

	private Cliente oCliente;
	private Entrega oEntrega;
	private LinearLayout lyOpciones, lyEmail, lyWhatsapp;
	private ListView lvOpciones;
	private Button btAceptarOpcion, btCancelarOpcion, btnEnviarEmail, btCancelarEmail;
	private ImageButton btnWhatsapp, btnEmail;
	private EditText etReceptor, etAsunto;
	/**
	 * Both arrays run parallel to each other and to the cases in generaURL, so index 2 is the
	 * last-order option, the page=ultped parameter and the third message.
	 */
	private String[] pcOpciones = {"Gama de Productos", "Tus consumos", "Último pedido", "Novedades", "Ofertas de la semana" };
	private String[] pcMensaje = { "Échale un vistazo a nuestra gama de productos y que no se te escape ninguno:",
							"Por si no te acordabas de los productos que más te gustan, te los recordamos para que no se te olviden: ",
							"¿Quieres saber que productos adquiristes en tu último pedido? Nosotros te lo recordamos: ",
							"¿Aún no has visto nuestros nuevos productos? No te los pierdas: ",
							"¿Todavía no te has enterado de nuestras ofertas semanales? Corre antes de que finalicen:" };

	private ListViewOpcionesAdapter lvOpcionesAdapter;
	/**
	 * A value of -1 means no row is chosen. mostrarOpciones and ocultarOpciones reset it, and the
	 * row listener sets it to 0–4.
	 */
	private int piSeleccionado=-1;
	/**
	 * The row that is highlighted now, kept so its colour can be restored when another row is
	 * tapped.
	 */
	private View vAnterior;
	/**
	 * pcURL holds the link last built by generaURL and is the text that gets sent. pcShLicencia is
	 * only stored.
	 */
	private String pcURL, pcShLicencia;
	private AutoCompleteTextView actvRuta;
	private Dialog customDialog = null;
	/**
	 * Request code passed to startActivityForResult when the store page is opened.
	 */
	public static final int REQUEST_CODE = 89;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_web_pedidos);

		// The extras must carry "cliente" and "dirEntrega", because generaURL and the email
		// prefill call methods on both beans.
		Bundle bundle = getIntent().getExtras();
		pcShLicencia = bundle.getString("licencia");
		oCliente = (Cliente) bundle.getSerializable("cliente");
		oEntrega = (Entrega) bundle.getSerializable("dirEntrega");
		actvRuta = (AutoCompleteTextView)findViewById(R.id.actvRuta);
		// This has to come after actvRuta is found, since generaURL writes the link into that
		// field.
		generaURL(-1);//genera la url sin el parametro 'page' que aporta la opcion

		lvOpciones = (ListView)findViewById(R.id.lvOpciones);
		etReceptor = (EditText)findViewById(R.id.etreceptor);
		etAsunto = (EditText)findViewById(R.id.etasunto);

		// The recipient is prefilled only when the delivery address has a non-empty email, and the
		// subject is always set.
		if( oEntrega.getEmail()!=null && !oEntrega.getEmail().equals("") )
			etReceptor.setText(oEntrega.getEmail());
		etAsunto.setText("Envío de dirección URL");

		btnWhatsapp = (ImageButton)findViewById(R.id.imgBt);
		btnEmail = (ImageButton)findViewById(R.id.imgEmail);
		lyEmail = (LinearLayout)findViewById(R.id.lyEmail);

		lyOpciones = (LinearLayout)findViewById(R.id.lyOpciones);
		lyOpciones.setVisibility(View.GONE);

		lyEmail.setVisibility(View.GONE);

		btnWhatsapp.setOnClickListener(new OnClickListener() {

	    	@Override
	    	public void onClick(View view) {
	    		// A visible email button means messaging mode is being entered. Hiding that button
	    		// marks the mode, and a second tap restores it and closes the list.
	    		if( btnEmail.getVisibility() ==View.VISIBLE ){
	    			btnEmail.setVisibility(View.GONE);
	    			mostrarOpciones();
	    		}
	    		else{
	    			btnEmail.setVisibility(View.VISIBLE);
	    			ocultarOpciones();
	    		}
	    	}
	    });

		//Envio por email: muestra u oculta las opciones
		btnEmail.setOnClickListener(new OnClickListener() {

	    	@Override
	    	public void onClick(View view) {
	    		// Resets the link to its page-less form before the email mode toggles on or off.
	    		generaURL(-1);
	    		if( btnWhatsapp.getVisibility() ==View.VISIBLE ){
	    			btnWhatsapp.setVisibility(View.GONE);
	    			mostrarOpciones();
	    		}
	    		else{
	    			btnWhatsapp.setVisibility(View.VISIBLE);
	    			ocultarOpciones();
	    		}
	    		// The email panel is hidden in both branches, so it only appears again after an
	    		// option is accepted.
	    		lyEmail.setVisibility(View.GONE);
	    	}
	    });

		//Salir de la pantalla
		btnSalir = (Button)findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new OnClickListener() {

	    	@Override
	    	public void onClick(View view) {
	    		finish();
	    	}
	    });

		//Enviar por email la url
		btnEnviarEmail = (Button)findViewById(R.id.btAceptar);
		btnEnviarEmail.setOnClickListener(new View.OnClickListener() {

	           @Override
	           public void onClick(View v) {
	        	   sendEmail();
	           }
	       });

		//CANCELAR Enviar por email la url
		btCancelarEmail = (Button)findViewById(R.id.btCancelarEmail);
		btCancelarEmail.setOnClickListener(new View.OnClickListener() {

	           @Override
	           public void onClick(View v) {
	        	   generaURL(-1);
	     		  ocultarOpciones();
	     		  btnWhatsapp.setVisibility(View.VISIBLE);
	        	   lyEmail.setVisibility(View.GONE);
	           }
	       });

		//CANCELAR de opciones
		btCancelarOpcion = (Button)findViewById(R.id.btCancelarOpcion);
		btCancelarOpcion.setOnClickListener(new View.OnClickListener() {

	           @Override
	           public void onClick(View v) {
	        	   generaURL(-1);//genera la url sin el parametro 'page' que aporta la opcion
	     		  ocultarOpciones();
	     		  // Restores whichever share button was hidden. A hidden messaging button means
	     		  // email mode was active.
	     		  if( btnWhatsapp.getVisibility() == View.GONE )
	     			  btnWhatsapp.setVisibility(View.VISIBLE);
	     		  else
	     			  btnEmail.setVisibility(View.VISIBLE);
	           }
	       });

		//Aceptar la opcion
		btAceptarOpcion = (Button)findViewById(R.id.btAceptarOpcion);
		// Stays disabled until a row is tapped, so piSeleccionado is 0–4 whenever the accept
		// handler runs.
		btAceptarOpcion.setEnabled(false);
		btAceptarOpcion.setOnClickListener(new View.OnClickListener() {

	           @Override
	           public void onClick(View v) {
	        	   generaURL(piSeleccionado);//genera la url con el parametro 'page'
	     		  // A visible email button means email mode. The list is swapped for the email
	     		  // panel, and sendEmail then sends the rebuilt link.
	     		  if( btnEmail.getVisibility() == View.VISIBLE  ){
	     			  lyOpciones.setVisibility(View.GONE);
	     			  lyEmail.setVisibility(View.VISIBLE);
	     		  }
	     		  else{
									// The messaging app counts as present when this directory
									// exists. Otherwise the install dialog is shown.
									final String WhatsappDir="/storage/emulated/0/Android/data/com.whatsapp";
	     			  if( whatsappInstalledOrNot(WhatsappDir) == false )
	     				  showDownloadDialog();//whatsapp no instalado
	     			  else
	     				  openWhatsApp();
	     		  }
	           }
	       });

		lvOpciones.setOnItemClickListener(new OnItemClickListener() {

	   	    @Override
	   	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	   	    	// On the first pick only the new row is highlighted. After that, the previous row
	   	    	// goes back to the list colour before the new one is marked.
	   	    	if( piSeleccionado == -1 ){
	   	    		v.setBackgroundColor( getResources().getColor(R.color.azulmenosclaro) );
	   	    		vAnterior = v;
	   	    	}
	   	    	else{
	   	    		vAnterior.setBackgroundColor( getResources().getColor(R.color.verdeclaro) );
	   	    		vAnterior = v;
	   	    		v.setBackgroundColor( getResources().getColor(R.color.azulmenosclaro) );
	   	    	}
	   	    	piSeleccionado = position;

	   	    	btAceptarOpcion.setEnabled(true);
	   	    }

	   	});// Fin OnItemClickListener

	}
	// Fin onCreate()

	private void generaURL(int opcion){
		// Example: code " 123 ", delivery id 7 and option 2 give the base plus
		// "123&direnv=7&page=ultped". The customer code is trimmed, and the delivery id is not.
		String URLbase="https://pedidos.example/pedidos/login.aspx?autoLog=ok&cli=";

		URLbase += oCliente.getCodigo().trim();
		URLbase += "&direnv="+oEntrega.getiDE();
		// Any value outside 0–4 adds no page parameter, the same as -1.
		switch(opcion){
		case 0:
			URLbase += "&page=prod";
			break;
		case 1:
			URLbase += "&page=consu";
			break;
		case 2:
			URLbase += "&page=ultped";
			break;
		case 3:
			URLbase += "&page=nove";
			break;
		case 4:
			URLbase += "&page=ofer";
			break;
		case -1://Ninguna seleccionada
			break;
		}
		pcURL = URLbase;
		// Showing the link lets the user see the exact text that will be sent.
		actvRuta.setText(URLbase);
	}

	protected void sendEmail() {
        // The single recipient is the field text as typed, with no checking.
        String[] TO = {etReceptor.getText().toString()};

        Intent emailIntent = new Intent(Intent.ACTION_SEND,Uri.parse("mailto:"));

        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Intent.setType clears the data set in the constructor, so matching apps are picked by
        // the message/rfc822 type.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
        emailIntent.putExtra(Intent.EXTRA_TEXT, pcURL);
        try {
            // the user can choose the email client
            startActivity(Intent.createChooser(emailIntent, "Seleccione gestor email ..."));
        }
        catch (android.content.ActivityNotFoundException e) {
           // Reached when no activity can handle the chooser intent.
           Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
        }
    }// Fin sendEmail()


	private boolean whatsappInstalledOrNot(String uri) {
		File apkFile=new File(uri);
		boolean isInstalled=false;

		// Returns true only when the path exists and is a directory. A plain file at that path
		// gives false.
		if( apkFile.isDirectory() && apkFile.exists()==true)
			isInstalled=true;
		else
			isInstalled=false;

		return isInstalled;
	}

	/**
	 * Aviso para mostrar el error
	 * @param cTitu, Titulo de la pantalla
	 * @param cMensaje, descripcion del error
	 * @param cMensaje2, se usa para multilinea con fonts diferentes
	 */
	public void avisoSale(String cTitu, String cMensaje, String cMensaje2){
		// Builds a non-cancelable dialog with no title that shows only the single accept button
		// row and closes on that button.
		customDialog = new Dialog(FrmWebPedidos.this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);
		final LinearLayout lybtYN = (LinearLayout)customDialog.findViewById(R.id.lyBtYN);
		final LinearLayout lybtAcep = (LinearLayout)customDialog.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button)customDialog.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				customDialog.dismiss();
			}
		});

		customDialog.show();
		try {
			// Looper.loop runs the thread's message loop inside this call, so the method stays
			// here until a RuntimeException leaves the loop. That exception is discarded.
			Looper.loop();
		}
		catch(RuntimeException re) { }
	}

	/**
	 * The caller ignores the returned dialog. Choosing "No" closes the whole screen, not just the
	 * dialog.
	 */
	private AlertDialog showDownloadDialog() {
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
		downloadDialog.setTitle("¿Instalar Whatsapp para Android?");
		downloadDialog.setMessage("Esta función necesita Whatsapp para Android. ¿Quiere instalarla?");
		downloadDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Uri uri = Uri.parse("market://details?id=com.whatsapp");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					// Opens the store listing. When no app handles the market scheme, the error
					// dialog is shown instead.
					startActivityForResult(intent, REQUEST_CODE);
				} catch (ActivityNotFoundException ex) {
					avisoSale("", "Android market no esta instalado, no puedo instalar VLC para Android","");
				}
			}
		});
		downloadDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		return downloadDialog.show();
	}

	private void openWhatsApp(){
	    try{
	        Intent sendIntent = new Intent("android.intent.action.MAIN");
	        sendIntent.setAction(Intent.ACTION_SEND);
	        sendIntent.setType("text/plain");
	        // The message for the chosen option comes first, then a blank line, then the link. For
	        // example, option 3 sends the news message followed by the link with page=nove.
	        sendIntent.putExtra(Intent.EXTRA_TEXT, pcMensaje[piSeleccionado]+"\n\n"+pcURL);
	        sendIntent.putExtra("jid", "@s.whatsapp.net");
	        // setPackage limits delivery to that one app, and any exception on start is shown as a
	        // short toast.
	        sendIntent.setPackage("com.whatsapp");
	        startActivity(sendIntent);
	    }
	    catch(Exception e){
	    	Toast.makeText(this, "Error/n"+ e.toString(), Toast.LENGTH_SHORT).show();
	    }
	}


	/**
	 * A fresh adapter is built on each opening, so the highlight from an earlier visit is gone
	 * along with the old selection.
	 */
	private void mostrarOpciones(){
		piSeleccionado = -1;
		vAnterior = null;
		lyOpciones.setVisibility(View.VISIBLE);
		lvOpcionesAdapter = new ListViewOpcionesAdapter(this,pcOpciones);
		lvOpciones.setAdapter(lvOpcionesAdapter);
	}
	/**
	 * Clears the selection and disables accept, so the next visit to the list needs a new tap
	 * before accepting.
	 */
	private void ocultarOpciones(){
		piSeleccionado = -1;
		vAnterior = null;
		lyOpciones.setVisibility(View.GONE);
		lvOpcionesAdapter = null;
		if( btAceptarOpcion != null )
			btAceptarOpcion.setEnabled(false);
	}
}
