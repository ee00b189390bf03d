package jalvolix.app;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.General;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener,
		ScrollViewListener, ArtiDialogFragment.onSubmitListener {

	private General oGeneral;
	private SQLiteDatabase db;
	private GestorGeneral gestorGEN;

	private int piDE;
	private String pcCli;
	private Dialog ReservasDialgo = null;
	private Handler handler = null;
	private boolean plResul = false;
	private boolean plTieneWS;
	private String pcWSAgente;

	// Dice Si el articulo para la propia cliente, tiene el mismo codigo de barras, para otro articulo distino, por ejemplo mismo
	// articulo con distinto acabado.
	private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon)
	{
		boolean lCumplido = false ;
		String cQ1 = "SELECT fcBarrCod FROM CODBARR\tWHERE fcBarrArt = ? ";
		cQ1 = cQ1 + "AND fiBarrPrese = " + iPres ;

		Cursor c1 = db.rawQuery(cQ1,new String[] { cArt }) ;
		if (c1.moveToFirst())
		{
			// Checks every article and presentation sharing any barcode of cArt/iPres, including
			// cArt itself. Both loops stop at the first match.
			do
			{
				// Compared trimmed, so codes stored with padding still match.
				String  cQ2 = "SELECT fcBarrArt, fiBarrPrese FROM CODBARR\tWHERE TRIM(fcBarrCod) = ?";
				Cursor c2 = db.rawQuery(cQ2,new String[] { c1.getString(0).trim() }) ;
				if (c2.moveToFirst())
				{
					do
					{
						String cArt1 = c2.getString(0) ;
						int iPres1 = c2.getInt(1) ;
						String cQuery8 = "SELECT * FROM ESTCLI WHERE fcEstArt = ? AND  fiEstPre = " + iPres1 + " AND fcEstFecha BETWEEN ? AND ? AND fcEstCli = ? AND fiEstDE = "  +piDE + " And fdEstCan > 0 ";
						Cursor cEstCli2 = db.rawQuery(cQuery8,new String[] { cArt1, cFecha1, cFecha2, pcCli }) ;
						if (cEstCli2.moveToFirst())
						{ lCumplido = true ; }
						if (!lCumplido)
						{ lCumplido = EstaEnUnKit(cArt1,iPres1,cFecha1,cFecha2,dObjCon) ; }

						// Pending sale orders count only when dObjCon is under 100, and they are
						// not limited to the date range.
						if (!lCumplido)
						{
							if (! cEstCli2.moveToFirst() && dObjCon < 100)
							{
								String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C WHERE L.fcArticulo = ? AND L.fiPress = " + iPres1 + " AND L.fcPed = C.fcPedido ";
								cQuery9 = cQuery9 + " AND C.fcCliente = ? AND C.fiDE = " + piDE  + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
								Cursor cPedLin = db.rawQuery(cQuery9,new String[] { cArt1, pcCli }) ;
								if (cPedLin.moveToFirst())
									lCumplido = true ;
								else
									lCumplido = false ;
								cPedLin.close();
							}
						}
						cEstCli2.close();
					} while (c2.moveToNext() && !lCumplido);
				}
				c2.close();
			} while (c1.moveToNext() && !lCumplido);
		}
		c1.close();

		return lCumplido ;
	}
	private void GrabaOrdenImp (String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, String cArticulo, int iPress)
	{
		int iOrden = 0 ;
		int id = 0 ;
		boolean lYa = false ;

		try
		{
			String cQuery  = "SELECT fiImtOrden, fcImTCodigo, fiImtPres FROM TmpImTrz WHERE TmpImTrz.fcImTPedido = ? AND TmpImTrz.fiImTEje = " +  String.format(Locale.getDefault(),"%04d", iEje) + " AND TmpImTrz.fcImTSerie = ? AND TmpImTrz.fiImTCentro = " + String.format(Locale.getDefault(),"%d", iCen);
			// Numbers are formatted with the default locale, then any comma is turned into a dot
			// so the SQL literal stays valid. For example, 12.5 becomes "12,500000" and then
			// "12.500000".
			cQuery = cQuery + " AND TmpImTrz.fiImTTermi = " +  String.format(Locale.getDefault(),"%02d", iTer) + " AND TmpImTrz.fdImTNumero = " + String.format(Locale.getDefault(),"%f", dNum).replace(",",".");
			Cursor c = db.rawQuery(cQuery,new String[] { cPedido, cSer }) ;

			if (c.moveToFirst())
			{
				// If the same article and presentation is already listed for this document,
				// nothing is written. Otherwise the new order is the highest existing order plus
				// one, so orders 1 and 3 give 4.
				do
				{
					if (c.getString(1).trim().equals(cArticulo.trim()) && c.getInt(2) == iPress)
						lYa = true ;

					if (! lYa && c.getInt(0) > iOrden)
					 		iOrden = c.getInt(0) ;
				}while (c.moveToNext());
			}
			c.close();

			if (! lYa)
			{
				iOrden++ ;
				// On an empty table MAX returns NULL, which getInt reads as 0, so the first id is
				// 1.
				Cursor d = db.rawQuery("SELECT MAX(fiImT_Ind) FROM TmpImTrz", null);
				if (d.moveToFirst()) id = d.getInt(0) ;
				id++ ;
				d.close() ;
				String cComm1 = "INSERT INTO TmpImTrz(fiImT_Ind, fcImTPedido, fiImTEje, fcImTSerie, fiImTCentro, fiImTTermi, fdImTNumero, fcImTCodigo, fiImtPres, fiImtOrden) VALUES (" ;
				cComm1 = cComm1 + String.format(Locale.getDefault(),"%d", id)  + ",?," + String.format(Locale.getDefault(),"%04d", iEje) + ",?," + String.format(Locale.getDefault(),"%d", iCen) ;
				cComm1 = cComm1 + "," + String.format(Locale.getDefault(),"%d", iTer) + ","+String.format(Locale.getDefault(),"%f", dNum).replace(",",".") + ",?," + String.format(Locale.getDefault(),"%03d", iPress) + "," + String.format(Locale.getDefault(),"%d", iOrden)+ ")";
				String cCommand  = cComm1 ;
				db.execSQL(cCommand, new Object[] { cPedido, cSer, cArticulo });
			}

		}catch (Exception e)
		{
			// Errors are only shown as a toast; the caller is not told.
			Toast.makeText(this.getActivity(), "ImpTRZ " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true if any traceable article line (fcArtTrz "1") has lot quantities that do not add
	 * up exactly to the line quantity.
	 */
	private boolean RecargasNOPreparadas()
	{
		float dCantiTot = 0, dCantiSuma  = 0 ;
		boolean lRes = false ;
		String cQuery, cLoteLeido, cObliTRZ,cArti ;
		int iRecarga, iLin ;

		try
		{
			cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, fdTralCANCsm, fiTralNum,fcArtTrz FROM TrasLin A, Articulos B WHERE ";
			cQuery = cQuery + "A.fcTralArti = B.fcArtCodigo AND A.fiTralPress = B.fiArtPrese";
			Cursor rdr2 = db.rawQuery(cQuery, null) ;
			if (rdr2.moveToFirst())
			{
				do
				{
					iRecarga = rdr2.getInt(6) ;
					cArti = rdr2.getString(7).trim() ;

					if (cArti.equals("1"))
					{
						cObliTRZ = "" ;
						cQuery = "SELECT fcArtTRZObli FROM ArtiTRZ WHERE fcArtTRZCod = ? ";
						cQuery = cQuery + "AND fiArtTRZPres = " + String.format(Locale.getDefault(),"%03d",rdr2.getInt(1));
						Cursor rdr = db.rawQuery(cQuery, new String[] { rdr2.getString(0) }) ;
						if (rdr.moveToFirst())
						{
							do
							{
								cObliTRZ = rdr.getString(0);
							}while (rdr.moveToNext()) ;
						}
						rdr.close() ;

						if (cObliTRZ.trim().equals(""))  cObliTRZ = oGeneral.getTrzObli() ;

						dCantiTot = rdr2.getFloat(2) ;
						iLin = rdr2.getInt(4) ;
						dCantiSuma = 0 ;
						String cQuery1 = "SELECT fiTrzlLin, fiTrzlNum, fdTrzlUnd, fdTrzlSinMulti, fdTrzlCan, fcTrzlLote, fcTrzlFecCad, fcTrzlFecCon, fcTrzlFecEnv, fcTrzlFecFab ";
						cQuery1 = cQuery1 + " FROM TrasLinTRZ WHERE TrasLinTRZ.fiTrzlCod = " + String.format(Locale.getDefault(),"%d",iRecarga) + " AND TrasLinTRZ.fiTrzlLin = " + String.format(Locale.getDefault(),"%03d",iLin) ;
						Cursor rdr1 = db.rawQuery(cQuery1, null) ;
						if (rdr1.moveToFirst())
						{
							do
							{
								cLoteLeido = rdr1.getString(5) ;
								// Lot rows with a blank lot are not counted towards the total.
								if (!cLoteLeido.trim().equals(""))
								{
									dCantiSuma = dCantiSuma + rdr1.getFloat(4) ;
								}
							}while (rdr1.moveToNext());
						}
						rdr1.close() ;
						if (dCantiSuma != dCantiTot)
							lRes = true ;
					}
				}while (rdr2.moveToNext());
			}
			rdr2.close() ;
		}catch (Exception e)
		{
			// Any failure is treated as recharges not prepared.
			lRes = true ;
			AvisoYN("ERROR (Testeando TRZ)",e.getMessage(),this.getActivity());
		}
		return lRes ;
	}

	private void Finaliza(Intent i)
	{
		// Returns RESULT_OK with the given intent and closes the host activity.
		getActivity().setResult(Activity.RESULT_OK,i)  ;
		getActivity().finish();
	}

	private boolean TieneNotifica()
	{
		boolean lRes = false ;
		if(plTieneWS && gestorGEN.DistribuidorGRE())
		{
			// A null agent string is treated as empty, which gives false.
			if (pcWSAgente == null )pcWSAgente = "";
			// Needs more than 5 characters. The flags are at positions 1, 2 and 3, and position 0
			// is ignored, so "010000" gives true.
			if (pcWSAgente.trim().length()>5)
			{
				if (pcWSAgente.trim().substring(1,2).equals("1")) lRes = true ;
				if (pcWSAgente.trim().substring(2,3).equals("1")) lRes = true ;
				if (pcWSAgente.trim().substring(3,4).equals("1")) lRes = true ;
			}
		}
		return lRes ;
	}

	public void DialogoReservas(String cTitu,String cMensaje, String cMensaje2 , boolean lYesNo)
	{
		// Only one dialog is kept. A previous one is closed before the field is reused.
		if (ReservasDialgo != null) ReservasDialgo.dismiss() ;

		try
		{
			if (lYesNo)
			{
				// The Si/No buttons post a message to this handler; throwing from it ends the nested Looper.loop() below
				handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg)
					{
						throw new RuntimeException();
					}
				});
			}
			ReservasDialgo = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
			ReservasDialgo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ReservasDialgo.setCancelable(false);
			ReservasDialgo.setContentView(R.layout.dialogo_comun);

			TextView tvTitu = (TextView)ReservasDialgo.findViewById(R.id.tvTitulo) ;
			tvTitu.setText(cTitu);

			TextView tvMensa = (TextView)ReservasDialgo.findViewById(R.id.tvMsj1) ;
			tvMensa.setText(cMensaje);

			TextView tvMensa2 = (TextView)ReservasDialgo.findViewById(R.id.tvMsj2) ;
			tvMensa2.setText(cMensaje2);

			LinearLayout lybtYN = (LinearLayout)ReservasDialgo.findViewById(R.id.lyBtYN) ;
			LinearLayout lybtAcep = (LinearLayout)ReservasDialgo.findViewById(R.id.lyBtAcep) ;

			tvMensa.setText(cMensaje);

			if (!lYesNo)
			{
				lybtYN.setVisibility(View.GONE);
				lybtAcep.setVisibility(View.VISIBLE);
			}
			else
			{
				lybtYN.setVisibility(View.VISIBLE);
				lybtAcep.setVisibility(View.GONE);
			}

			((Button)ReservasDialgo.findViewById(R.id.btNo)).setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					return true;
				}
			});

			((Button) ReservasDialgo.findViewById(R.id.btSi)).setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					return true;
				}
			});

			((Button) ReservasDialgo.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						plResul = false ;
						// This message is what ends the nested loop. Without it the caller stays
						// blocked. The handler is only created when lYesNo is true, and only then
						// are these buttons visible.
						handler.sendMessage(handler.obtainMessage());
						ReservasDialgo.dismiss() ;
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "btNo  " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
			((Button) ReservasDialgo.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						plResul = true ;
						handler.sendMessage(handler.obtainMessage());
						ReservasDialgo.dismiss() ;
					} catch (Exception e) {
						Toast.makeText(v.getContext(), "btSi  " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
			((Button) ReservasDialgo.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ReservasDialgo.dismiss() ;
				}
			});

			ReservasDialgo.show() ;

			if (lYesNo)
			{
				try
				{
					// Blocks here in a nested message loop until Si or No posts to the handler.
					// The handler's RuntimeException unwinds out of Looper.loop(), so after this
					// line plResul holds the answer. With lYesNo false the method returns as soon
					// as the dialog is shown.
					Looper.loop();
				}
				catch(RuntimeException e2)
				{
					ReservasDialgo.dismiss() ;
				}
			}

		}
		catch (Exception e)
		{
			ReservasDialgo.dismiss() ;
		}
	}


}
