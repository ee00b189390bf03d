/*
 * Shows a photo from the path in the "Imagen" extra and lets the user mail it as an attachment.
 * onCreate wires both buttons and calls Pantalla, which decodes the file, shows it and prefills
 * the subject and body. If the file is missing, nothing is shown and the fields are left as they
 * are. The send button hands a share intent to a chooser through SendEmail. A load error opens a
 * blocking dialog whose button closes the screen.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class FrmEnvioEmail  extends Activity {
	
	/**
	 * Per instance, so each screen keeps the path it was opened with.
	 */
	private String pcImagen;
	private EditText etReceptor;
	private EditText etAsunto;
	private EditText etMensaje;
	private Button btnSalir;
	private Button btnEmail;
	private LinearLayout lyEmail;
    private ImageView mImageView;
    private Dialog customDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_envio_fotoemail);	
		Bundle extras = getIntent().getExtras();
		pcImagen = extras.getString("Imagen");
		etReceptor = findViewById(R.id.etreceptor);
		etAsunto = findViewById(R.id.etasunto);
		etMensaje = findViewById(R.id.etMensaje);
		lyEmail = findViewById(R.id.lyEmail);
		mImageView = findViewById(R.id.imageView1);
			
		btnSalir = findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmEnvioEmail.this.finish();
			}
		});
		
		btnEmail = findViewById(R.id.btAceptar);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//Enviar Email
				FrmEnvioEmail.this.SendEmail();
				// The screen closes right after the chooser is requested, even when no mail app
				// was found.
				FrmEnvioEmail.this.finish();
            }
	    });
		
		Pantalla();
	}
	
	
	private void Pantalla(){
		try{
			File imgFile = new  File(pcImagen);
			// The form is prefilled only when the file exists.
			if(imgFile.exists()){
			    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			    mImageView.setImageBitmap(myBitmap);
			    EnviarEmail();
			}
		}
		catch (Exception e){
		  // The exception text goes into the title and into both message lines of the dialog.
		  AvisoSale("Error cargando imagen"+e.getMessage(),e.getMessage(), e.getMessage());
		}
	}
	
	private void EnviarEmail(){
		lyEmail.setVisibility(View.VISIBLE);
		etReceptor.setText("");
		etAsunto.setText("Envio imagen cliente");
		etMensaje.setText("Imagen contenida en fichero adjunto.");
	}
	
	protected void SendEmail() {
	    // A single recipient taken from the field; an empty field still gives one empty address.
	    String[] recipients = { etReceptor.getText().toString()};
		// setType below replaces this data URI, so apps are matched on the message/rfc822 type.
		Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
	    // Lets the receiving mail app read the content URI attached below.
	    email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    email.setType("message/rfc822");
	    // Add all the needed fields
	    email.putExtra(Intent.EXTRA_EMAIL, recipients);
	    email.putExtra(Intent.EXTRA_SUBJECT, etAsunto.getText().toString());
	    email.putExtra(Intent.EXTRA_TEXT, etMensaje.getText().toString());
		File f = new File(pcImagen);
		Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
		email.putExtra(Intent.EXTRA_STREAM, contentUri);
	    // Start Email client
	    try {
	        startActivity( Intent.createChooser(email, "Seleccione gestor email ...")	);
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(this, "No hay ningun gestor email instalado.", Toast.LENGTH_LONG).show();
	    }
	}
	

	private void Salida(){
		finish();
	}
	
	
	/**
	 * Blocks in a nested Looper.loop until Aceptar is pressed. The click dismisses the dialog,
	 * finishes the activity and throws, which unwinds the loop into the empty catch below.
	 */
	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2){
		
		
		customDialog = new Dialog(this,
	       	     R.style.Theme_Dialog_Translucent);
		
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);    
	   
		final TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);

		final TextView tvMensa = customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);

		final TextView tvMensa2 = customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		final LinearLayout lybtYN = customDialog.findViewById(R.id.lyBtYN);

		final LinearLayout lybtAcep = customDialog.findViewById(R.id.lyBtAcep);

		tvMensa.setText(cMensaje);
		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);
		   
		Button btSeguir = customDialog.findViewById(R.id.btAceptar);
		btSeguir.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				customDialog.dismiss();
				Salida();
				throw new RuntimeException();
			}
		});
	   
		customDialog.show();
		try {
		Looper.loop();
	    }
	    catch(RuntimeException e){}
	}
}
