package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.sewoo.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmacenTRZ;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpImpInv;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

public class FrmImpriRegula extends Activity {
	private Handler handler = null;
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;

	private Dialog customDialog = null;

	private String pcWTITU = "";
	private String pcShLicencia;
	private boolean plSD;

	InputStream mmInputStream;
	OutputStream mmOutputStream;
	BluetoothSocket mmSocket;
	private BluetoothPort bluetoothPort;

	private GestorGeneral gestorGEN;
	private Agente oAgente;
	private General oGeneral;

	private GestorAgente gestorAGE;
	private GestorTmpImpInv gestorIMP;
	private GestorAlmacenTRZ gestorALMTRZ;

	private int piLinporPag[] = new int[50];
	private int piXXPapel, piXXCorte, piXXLibre, piXXCab, piXXPie, piXXLin;
	private int piHuecoP = 0;
	private int piHuecoG = 0;
	private int piUSUTipAgru, piUSUImp, piUSUPre, piUSUDto, piUSUDes, piUSUTip, piUSUCan, piUSUAgru, piUSUCod, piUSULot;
	private boolean plUSUSepCod, plUSUSepDes, plUSUSepLog, plUSUSepPre, plUSUSepDto, plUSUSepImp, plUSUSepTip,
			plUSUSepCan;
	private String[] pcWL = new String[50];
	private int[] piWLIN = new int[50];

	private boolean plUSUDto, plUSUImpPress;

	/**
	 * Builds the column title from fixed texts, each cut to its configured width. The 50 padding
	 * spaces let the width-based substrings succeed. pcWL[3] is only 3 characters and pcWL[5] only
	 * 2, so larger widths throw there, and the Toast then shows with pcWTITU part-built.
	 */
	private void CargaParamLIN() { // Configuracion de columnas y titulo de lineas
		try {
			pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
			pcWL[1] = " ";
			pcWL[2] = MdShared.Repite(" ", 50);
			pcWL[11] = "";
			pcWL[3] = "U.L";
			if (piUSUTipAgru == 3)
				pcWL[3] = "U.C";
			if (piUSUTipAgru == 1)
				pcWL[3] = "U.S";
			pcWL[12] = "";
			pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);
			pcWL[13] = "";
			pcWL[5] = "  ";
			pcWL[6] = " ";
			pcWL[7] = "      " + MdShared.Repite(" ", 50);
			pcWL[14] = "";
			pcWL[8] = "     " + MdShared.Repite(" ", 50);
			pcWL[15] = "";
			pcWL[9] = "       " + MdShared.Repite(" ", 50);
			pcWL[16] = "";
			pcWL[10] = "    " + MdShared.Repite(" ", 50);

			if (pcShLicencia.trim().equals("PJL")) {
				pcWL[3] = "Und";
				pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
			}

			piWLIN[0] = piUSUCod;
			// When this flag is set, the code column is 4 characters wider.
			if (plUSUImpPress)
				piWLIN[0] = piUSUCod + 4;
			if (plUSUSepCod)
				piWLIN[1] = 1;
			piWLIN[2] = piUSUDes;
			piWLIN[3] = piUSUAgru;
			piWLIN[4] = piUSUCan;
			piWLIN[5] = piUSUTip;
			if (plUSUSepTip)
				piWLIN[6] = 1;
			piWLIN[7] = piUSUPre;
			piWLIN[8] = piUSUDto;
			piWLIN[9] = piUSUImp;
			piWLIN[10] = piUSULot;
			// Entries 11 to 16 are separators between columns, either empty or one space.
			if (plUSUSepDes)
				pcWL[11] = " ";
			if (plUSUSepLog)
				pcWL[12] = " ";
			if (plUSUSepCan)
				pcWL[13] = " ";
			if (plUSUSepPre)
				pcWL[14] = " ";
			if (plUSUSepDto)
				pcWL[15] = " ";
			if (plUSUSepImp)
				pcWL[16] = " ";

			pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piUSUDes);
			pcWTITU += pcWL[11] + pcWL[3].substring(0, piWLIN[3]);
			// The quantity width adds the point, the configured decimals and one more character.
			// For example, width 6 with 2 decimals gives 6 + 1 + 2 + 1 = 10.
			pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);
			pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
			pcWTITU += pcWL[6] + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
			if (plUSUDto)
				pcWTITU += pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];
			// The amount column always reserves 2 decimals, whatever oGeneral holds.
			pcWTITU += pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
			pcWTITU += pcWL[16] + pcWL[10].substring(0, piWLIN[10]);

		} catch (Exception e) {
			Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sorts each TmpImp row by fcImpTip into header (C, D, F), article line (L) or footer (N to X)
	 * counts, then splits the article lines into per-page amounts in piLinporPag. The counts add
	 * to the current field values, so this expects them at zero and piXXPapel already set by
	 * CargaAgente.
	 */
	private void TestOcupa() { // estudia el tipo de lineas por pagina
		int iT, iPagCount = 0, iPagG, iUltimaPag;
		try {
			String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
			Cursor rdr1 = this.db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					String cTip = rdr1.getString(0);
					if (cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F"))
						piXXCab++;
					if (cTip.trim().equals("L"))
						piXXLin++;
					if (cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q")
							|| cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T")
							|| cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X"))
						piXXPie++;

				} while (rdr1.moveToNext());
			}
			rdr1.close();

			piXXCorte = 6;
			piXXLibre = 1;

			// Primer caso, las lineas de articulos se ubican con las lineas de la cabecera
			iT = piXXPapel - piXXCab - piXXPie - piXXCorte;
			piHuecoP = iT;

			if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre)) {
				piLinporPag[0] = piXXLin + piXXLibre;
			} else {
				/// pasamos ahora al segundo caso lineas de cabeceras y de articulos por
				/// separado
				// Dato del hueco grande
				piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
				// If piHuecoG is 0 this division throws, and the empty catch leaves piLinporPag as
				// far as it was filled.
				iPagG = (piXXLin + piXXLibre) / piHuecoG;
				if (iPagG < 1) { // Ocupa una sola pagina pero en 2 pedacitos
					piLinporPag[0] = piHuecoP;
					piLinporPag[1] = piXXLin + piXXLibre - piHuecoP;
				} else { // Ocupa enteras mas lineas
					for (int x = 0; x < iPagG; x++) {
						piLinporPag[x] = piHuecoG;
						iPagCount++;
					}
					// la ultima
					iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;
					if (iUltimaPag > piHuecoP) {
						piLinporPag[iPagCount] = piHuecoP;
						piLinporPag[iPagCount + 1] = iUltimaPag - piHuecoP;
					} else
						piLinporPag[iPagCount] = iUltimaPag;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * When lParada is set, the caller is held in a nested Looper.loop until the handler throws.
	 * Pressing No sends that message, so the RuntimeException breaks out of the loop and is
	 * swallowed below. Yes closes the screen through Salida.
	 */
	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, boolean lSalida) {
		if (lYesNo) {
			handler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					throw new RuntimeException();
				}
			});
		}
		this.customDialog = new Dialog(FrmImpriRegula.this, R.style.Theme_Dialog_Translucent);
		this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.customDialog.setCancelable(false);
		this.customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtNoSi = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);

		lybtNoSi.setVisibility(View.VISIBLE);

		final Button btAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);
		final Button btNo = (Button) this.customDialog.findViewById(R.id.btNo);
		final Button btSi = (Button) this.customDialog.findViewById(R.id.btSi);

		if (!lYesNo) {
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);
		} else {
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);
		}

		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);

		LinearLayout linearLayout2 = (LinearLayout) this.customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);

		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmImpriRegula.this.handler.sendMessage(FrmImpriRegula.this.handler.obtainMessage());
				FrmImpriRegula.this.customDialog.dismiss();
			}
		});
		btSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmImpriRegula.this.customDialog.dismiss();
				Salida();
			}
		});

		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmImpriRegula.this.customDialog.dismiss();
				if (lSalida)
					Salida();
			}
		});
		this.customDialog.show();

		if (lParada)
			try {
				Looper.loop();
			} catch (RuntimeException e1) {}
	}

	/**
	 * Must run after AbrirBD, because every manager is built on db.
	 */
	private void CargaGestores() {
		try {
			gestorGEN = new GestorGeneral(db); // Instanciamos el gestor genarales
			gestorAGE = new GestorAgente(db); // Instanciamos el gestor Agentes
			gestorIMP = new GestorTmpImpInv(db); // Instanciamos el gestor Impresion
			gestorALMTRZ = new GestorAlmacenTRZ(db); // Instanciamos el gestor almacentrz
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show();
		}

	}

	public boolean AbrirBD() {
		try {
			this.myBDAdapter = new GestorBD(this);
			this.db = myBDAdapter.getWritableDatabase();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private boolean CargaGenerales() { // Carga general
		General general;
		try {
			oGeneral = gestorGEN.leeGeneral();
			general = oGeneral;
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return general != null;
	}

	/**
	 * Needs oGeneral loaded first. The agent's print line count becomes piXXPapel, the page length
	 * used by TestOcupa.
	 */
	private boolean CargaAgente() { // Carga AGENTE
		try {
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente != null) {
				piXXPapel = oAgente.getLinImp();
				return true;
			} else
				return false;
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		plSD = prefe.getBoolean("sdBD", false);
	}

	/**
	 * Disconnects the printer port, flushes output before closing it, and then closes the input
	 * and the socket. A stream error only shows a Toast, and the database is still closed
	 * afterwards.
	 */
	private void Salida() {
		try {
			if (bluetoothPort != null)
				bluetoothPort.disconnect();
			if (mmOutputStream != null) {
				mmOutputStream.flush();
				mmOutputStream.close();
			}
			if (mmInputStream != null)
				mmInputStream.close();
			if (this.mmSocket != null)
				this.mmSocket.close();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		if (this.db != null)
			this.db.close();
		this.myBDAdapter.close();
		finish();
	}

	/**
	 * Always holds the caller in a nested message loop, and the only button closes the screen
	 * through Salida.
	 */
	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {
		this.customDialog = new Dialog(FrmImpriRegula.this, R.style.Theme_Dialog_Translucent);
		this.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.customDialog.setCancelable(false);
		this.customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) this.customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) this.customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) this.customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtYN = (LinearLayout) this.customDialog.findViewById(R.id.lyBtYN);
		LinearLayout lybtAcep = (LinearLayout) this.customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);

		lybtYN.setVisibility(View.GONE);
		lybtAcep.setVisibility(View.VISIBLE);

		final Button btAceptar = (Button) this.customDialog.findViewById(R.id.btAceptar);

		btAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FrmImpriRegula.this.customDialog.dismiss();
				Salida();
			}
		});
		this.customDialog.show();

		try {
			Looper.loop();
		} catch (RuntimeException e1) {}
	}

	/**
	 * Any text that is not a plain integer returns 0, including "3,5", which becomes "3.5" after
	 * the comma is replaced. A null value throws from trim() and is not caught.
	 */
	private int StringToInteger(String cValor) {
		int iRes;
		try {
			iRes = Integer.parseInt(cValor.trim().replace(",", "."));
		} catch (NumberFormatException e) {
			return 0;
		}
		return iRes;
	}

	/**
	 * Negative values are formatted as positive, and "-" is placed after the decimals. The decimal
	 * digits come from "%.5f" with the leading "0" and separator dropped. For example, 0.25 gives
	 * "0,25000", then "25000", and 2 digits leave "25". The parts are joined with a comma.
	 */
	private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {
		Float dDecimal;
		String cEntero, cResul;
		int iEntero;
		boolean lNeg = false;
		if (dValor < 0) {
			lNeg = true;
			dValor = 0 - dValor;
		}
		iEntero = dValor.intValue();
		cEntero = MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7).substring(0, iDigEntero).trim();
		cEntero = MdShared.LPAD(cEntero, iDigEntero);
		dDecimal = dValor - iEntero;
		String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);
		cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);

		if (lNeg)
			cDecimal = cDecimal.trim() + "-";

		if (iDigDecimal == 0)
			cResul = cEntero;
		else
			cResul = cEntero + "," + cDecimal;

		return cResul;
	}

	/* muestra aviso */
	public void Aviso(String cMensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog;
		builder.setTitle("ERROR");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Cuts toward zero rather than rounding. For example, Trunca(2, 3.789f) gives 378 / 100 =
	 * 3.78, and -3.789f gives -3.78. For large values the int cast of numeroAux * numero saturates
	 * at the int limits.
	 */
	public float Trunca(int numeroDecimales, float numero) {
		int entero;
		float dRes;

		if (numeroDecimales == 0) {
			dRes = (int) numero;
		} else {
			int numeroAux = 1;
			for (int i = 0; i < numeroDecimales; i++) {
				numeroAux *= 10;
			}
			entero = (int) (numeroAux * numero);
			dRes = (float) entero / numeroAux;
		}
		return dRes;
	}

	/* entrega hora actual */
	public static String getHoraActual() {
		String formato = "HH:mm:ss";
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat(formato, java.util.Locale.getDefault());
		return formateador.format(ahora);
	}

	/* entrega fecha actual */
	public static String getFechaActual() {
		// Day first, for example 05/03/2024, in the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String cFecha = sdf.format(new Date());
		return cFecha;
	}
}
