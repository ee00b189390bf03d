package jalvolix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import jalvolix.app.R;
import jalvolix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements
		DialogoTRZ.onSubmitListener,DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {


	Button btAceptar;
	private Dialog dialogReserva = null;
	private Handler handler = null;


	public boolean plYabtnTrz = false;
	public boolean plSiReserva = false;
	public boolean plSiProvision = false;


	public interface onSubmitListener {
		void setOnSubmitListener(String cValor, PedidosLin oPedido, boolean lOpcion1, boolean lOpcion2);
	}


	public void AvisoReserva(String cTitu, String cMensaje,String cMensaje2, boolean lYesNo) {
	try {


		if (lYesNo) {
			// Its exception ends the nested Looper.loop() below once a button is pressed
			handler = new Handler() {
				@Override
				public void handleMessage(Message mensaje) {
					throw new RuntimeException();
				}
			};
		}
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());


			dialogReserva = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

		dialogReserva.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogReserva.setCancelable(false);
			dialogReserva.setContentView(R.layout.dialogo_comun);
			TextView tvTitu = (TextView) dialogReserva.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa = (TextView) dialogReserva.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2 = (TextView) dialogReserva.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);

			// Obtener referencias a los LinearLayouts
			LinearLayout lybtYN = (LinearLayout) dialogReserva.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep = (LinearLayout) dialogReserva.findViewById(R.id.lyBtAcep);



		tvMensa.setText(cMensaje);
		// Si/No show only when lYesNo is true, the same case in which handler is created.
		if (!lYesNo) {
			lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			} else {
			lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
		}


			final Button btnNo = (Button) dialogReserva.findViewById(R.id.btNo);
			btnNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Only the title "Provisiones" records the answer in plSiProvision; any other
				// title records it in plSiReserva.
				if(cTitu.trim().equals("Provisiones")){
					plSiProvision = false;
				}else {
					plSiReserva = false;
				}
					// The message is only queued here; the loop throws after onClick returns, so
					// the dismiss below still runs first.
					handler.sendMessage(handler.obtainMessage());
					dialogReserva.dismiss();
			}
		});
			final Button btnSi = (Button) dialogReserva.findViewById(R.id.btSi);
			btnSi.setOnClickListener(new View.OnClickListener(){
			@Override
				public void onClick(View v) {

					if (cTitu.trim().equals("Provisiones")) {
						plSiProvision = true;
					} else {
						plSiReserva = true;
					}


					handler.sendMessage(handler.obtainMessage());
					dialogReserva.dismiss();

			}
		});
			final Button btnAceptar = (Button) dialogReserva.findViewById(R.id.btAceptar);
			// Aceptar sends no message, because without lYesNo no nested loop is waiting.
			btnAceptar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
					dialogReserva.dismiss();
					PonerFoco();

			}
		});
			//Bloque que anula el boton back
			btnNo.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {


				return true;

			}
		});
			btnSi.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {


				return true;

			}
		});


			dialogReserva.show();
		if (lYesNo) {
			try {
				// Runs a nested message loop on this thread so the caller blocks until Si or No is
				// pressed; it must run on a thread that already has a Looper.
				Looper.loop();
			} catch (RuntimeException e2) {
					plYabtnTrz = false;
					dialogReserva.dismiss();
			}
		}
	} catch (Exception e) {
		plYabtnTrz = false;
			dialogReserva.dismiss();
	}
}


	public boolean AvisoProvision(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
		try {

			if (lYesNo) {
				handler = new Handler() {
					@Override
					public void handleMessage(Message mensaje) {
						throw new RuntimeException();
					}
				};
			}
			AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());

			dialogo1.setTitle(cTitu);
			dialogo1.setMessage(cMensaje + "\n"+cMensaje2);

			dialogo1.setCancelable(false);
			dialogo1.setPositiveButton("SI",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1,
											int id) {
							plSiProvision =true;

							handler.sendMessage(handler.obtainMessage());
						}
					});

			dialogo1.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogo1,
											int id) {
							plSiProvision =false;
							handler.sendMessage(handler.obtainMessage());
						}
					});

			AlertDialog alertDialog = dialogo1.create();

			alertDialog.show();
			try {

				// Blocks until SI or NO queues the message that ends the loop.
				Looper.loop();
			} catch (RuntimeException e2) {


			}
		} catch (Exception e) {

			plYabtnTrz = false;


		}
			// True only when SI was the last answer recorded; if the loop ended before a button
			// set it, the value left by an earlier call is returned.
			return plSiProvision;	}

}
