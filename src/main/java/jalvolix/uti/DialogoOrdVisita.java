/*
 * Dialog that lets the user move one item of a visit list to a new position, showing its name and
 * current position and taking the new one as a number. The caller must set piInd, piOldOrd,
 * pcNomFis and piUltimo before show(), because onCreate reads them once, and receives the outcome
 * through myOnClickListener.finDialogo. It also offers helper alerts: AvisoYN and AvisoVOLVER
 * block the calling thread in a nested Looper.loop() until a button is pressed, while Aviso
 * returns at once.
 */
package jalvolix.uti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalvolix.app.R;

public class DialogoOrdVisita extends Dialog implements
	android.view.View.OnClickListener {

    public Activity c;
    public myOnClickListener myListener;

    // etiquetas
    private TextView lblNom;
    private EditText etNueOrd, etOrden;

    // botones
    public Button btYes, btCancelar, btPrimero, btUltimo;

    // variables
    public boolean plModEfe;
    /**
     * piOldOrd is zero-based while the positions shown and typed are one-based; piUltimo is the
     * value the last-position button fills in.
     */
    public int piInd, piNewOrd, piOldOrd, piUltimo;
    public String pcNomFis;

    public interface myOnClickListener {

	/**
	 * accion is "YES" with the typed position as valor, or "CANCELAR" with 0; indice echoes piInd.
	 */
	public void finDialogo(int indice, String accion, int valor);
    }

    // *********************************************************************
    public Dialog customDialog = null;
    /**
     * Answer of the last AvisoYN call, written by its button or cancel listener before the nested
     * loop ends.
     */
    public boolean plResul;

    private String pcResp = "";

    public DialogoOrdVisita(Activity activity, myOnClickListener myclick) {
	super(activity);
	this.c = activity;
	myListener = myclick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialogo_ordenvisita);

	lblNom = (TextView) findViewById(R.id.tvcambiar);
	etOrden = (EditText) findViewById(R.id.editText3);
	etNueOrd = (EditText) findViewById(R.id.editText4);
	btYes = (Button) findViewById(R.id.btSi);
	btCancelar = (Button) findViewById(R.id.btCancelar);

	btPrimero = (Button) findViewById(R.id.btprimero);
	btUltimo = (Button) findViewById(R.id.btultimo);

	btPrimero.setOnClickListener(this);
	btUltimo.setOnClickListener(this);

	btYes.setOnClickListener(this);
	btCancelar.setOnClickListener(this);

	// mostramos el teclado
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	// Shows the current position one-based, e.g. piOldOrd 4 appears as "5"; the field is disabled
	// so only the new position can be typed.
	etOrden.setText("" + (piOldOrd + 1));
	lblNom.setText(pcNomFis);

	etOrden.setEnabled(false);
	etNueOrd.requestFocus();

    }

    // *********************************************************************

    public void Aviso(String cMensaje) {
	pcResp = "";
	AlertDialog.Builder builder = new AlertDialog.Builder(c);
	builder.setTitle("Teradroid (Madinsa)");
	builder.setMessage(cMensaje);
	builder.setCancelable(false);
	builder.setNeutralButton("Aceptar",
		new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int id) {
		    pcResp = "";
		    dialog.cancel();
		    dialog.dismiss();
		}
	    });

	AlertDialog dialog = builder.create();
	dialog.show();

    }

    /**
     * Returns the activity passed to the constructor.
     */
    private Context getActivity() {

	return c;
    }

    /**
     * Blocks until the user answers: each button or a cancel sets plResul, then posts a message
     * whose handler throws, and that exception is what ends the nested Looper.loop() below. Must
     * run on a thread with a Looper, such as the main thread, since the Handler binds to it.
     */
    public boolean AvisoYN(String title, String message, Context activity) {

	// el handler rompe el Looper.loop() al pulsar un boton
	final Handler handler = new Handler(new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message mesg) {
		throw new RuntimeException();
	    }
	});

	AlertDialog.Builder alert = new AlertDialog.Builder(this.c);
	alert.setTitle(title);
	alert.setMessage(message);
	alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
		plResul = true;
		handler.sendMessage(handler.obtainMessage());
	    }
	});

	alert.setNegativeButton("No",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    plResul = false;
		    handler.sendMessage(handler.obtainMessage());
		}
	    });
	alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			plResul = false;
			handler.sendMessage(handler.obtainMessage());
		}
	});
	alert.show();

	try {
	    // Runs the current thread's message queue here, so the alert stays responsive while this
	    // method waits; the empty catch absorbs the exception used to leave the loop.
	    Looper.loop();
	} catch (RuntimeException e) {
	}

	return plResul;
    }

    /**
     * Shows the common layout with only the accept row visible and, like AvisoYN, waits in a
     * nested loop until accept is pressed; the dialog is not cancelable, so that button is the
     * only way out.
     */
    public void AvisoVOLVER(String cTitu, String cMensaje, String cMensaje2,
	    final String cAccion) {

	customDialog = new Dialog(c, R.style.Theme_Dialog_Translucent);
	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	customDialog.setCancelable(false);
	customDialog.setContentView(R.layout.dialogo_comun);

	Button btOK = (Button) customDialog.findViewById(R.id.btAceptar);

	TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
	TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
	TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);

	LinearLayout lybtYN = (LinearLayout) customDialog
		.findViewById(R.id.lyBtYN);
	LinearLayout lybtAcep = (LinearLayout) customDialog
		.findViewById(R.id.lyBtAcep);

	tvTitu.setText(cTitu);
	tvMensa.setText(cMensaje);
	tvMensa2.setText(cMensaje2);
	tvMensa.setText(cMensaje);

	lybtYN.setVisibility(View.GONE);
	lybtAcep.setVisibility(View.VISIBLE);

	// el handler rompe el Looper.loop() al pulsar el boton
	final Handler handler = new Handler(new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message mesg) {
		throw new RuntimeException();
	    }
	});

	btOK.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The dialog is dismissed before the message is posted, so it is gone when the loop exits
		// and the caller resumes.
		customDialog.dismiss();
		handler.sendMessage(handler.obtainMessage());
		if (cAccion.trim().equals("etPagado")) {
		} else if (cAccion.trim().equals("etEfectivo")) {
		}
	    }

	});

	customDialog.show();

	try {
	    Looper.loop();
	} catch (RuntimeException e) {
	}

    }

    @Override
    public void onClick(View v) {

	switch (v.getId()) {
	case R.id.btSi:

	    // An empty field shows a warning and keeps this dialog open instead of reporting.
	    if (etNueOrd.getText().toString().trim().equals("")) {
		Aviso("No existe Nueva posicion");
		break;
	    }

	    piNewOrd = Integer.parseInt(etNueOrd.getText().toString().trim());
	    // The listener runs before dismiss, so the caller gets the new position while the dialog
	    // is still showing.
	    myListener.finDialogo(piInd, "YES", piNewOrd);
	    dismiss();

	    break;

	case R.id.btprimero:
	    // The shortcuts only fill the field; the move is reported only when the accept button is
	    // pressed.
	    etNueOrd.setText(String.valueOf(1));
	    break;
	case R.id.btultimo:
	    etNueOrd.setText(String.valueOf(piUltimo));
	    break;

	case R.id.btCancelar:
	    myListener.finDialogo(piInd, "CANCELAR", 0);
	    dismiss();
	    break;
	// Any other clicked view closes the dialog without calling the listener.
	default:
	    dismiss();
	    break;
	}

    }

}
