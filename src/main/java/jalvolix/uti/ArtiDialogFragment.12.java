package jalvolix.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.DecimalFormat;
import java.util.Locale;
import jalvolix.app.R;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements
		DialogoTRZ.onSubmitListener,DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener,
		DialogoPrevi.onSubmitListener {

	Button btAceptar;
	private Button btnCoe,btnDto,btnOfe,btnProm;
	private CheckBox chkCoe,chkOfe;
	private EditText etDto,etPrec;
	private TextView tvTipoDto;
	private Dialog customDialog = null;
	public SQLiteDatabase db;

	public boolean plSWFR;
	public boolean plYabtnTrz = false;
	public int piDeciPre,piDeciDto;
	public int piProm = 0;
	private String pcOfCla="";

	public Articulo oArticulo;
	public Cliente oCliente;
	public General oGeneral;
	private boolean plModPre,plResul;
	private Handler handler = null;
	private float pdOfPreRES;
	private float pdPreUlt,pdCanUlt;
	private String pcFecUlt,pcOpci;

	public String pcProvNota,pcUsuFUN,pcShLicencia;
	public String pcCliPromInt,pcF10PromInt,pcGesCAM,pcPromExt;

	/**
	 * Devuelve la línea de pedido al que lo escucha.
	 */
	public interface onSubmitListener {
		void setOnSubmitListener(String p0, PedidosLin p1, boolean p2, boolean p3);
	}

    /**
     * Recupera y devuelve el precio utilizado la última vez que el cliente
     * compró el artículo seleccionado.
     *
     * <p>
     * La consulta se realiza sobre la tabla <b>EstCli</b>, filtrando por:
     * </p>
     *
     * <ul>
     *   <li>Código de cliente ({@code fcEstCli})</li>
     *   <li>Delegación ({@code fiEstDE})</li>
     *   <li>Código de artículo ({@code fcEstArt})</li>
     *   <li>Presentación ({@code fiEstPre})</li>
     * </ul>
     *
     * <p>
     * El resultado se ordena por fecha ascendente
     * ({@code ORDER BY fcEstFecha ASC}), por lo que se obtiene
     * la última compra registrada.
     * </p>
     *
     * <p>
     * Además del precio, se actualizan las variables miembro
     * correspondientes con la cantidad y la fecha de la última compra.
     * </p>
     *
     * <p>
     * En caso de error, se muestra un mensaje, se activa {@code plYabtnTrz = false}
     * y se devuelve {@code 0}.
     * </p>
     *
     * @return Último precio utilizado por el cliente para el artículo,
     *         o {@code 0} si no existe o se produce un error.
     */
	private float PreUltimo() {
		String cQuery;
		float dRes = (float) 0.0;
		Cursor rdr;
		try {
			Reabre();
			if (oCliente!= null) {
				// Ascending date order plus the loop that overwrites on every row leaves the
				// newest purchase in the members and in dRes. DE and presentation go into the SQL
				// as zero-padded literals, e.g. DE 5 becomes "005".
				cQuery="SELECT fdEstPrec, fdEstCan, fcEstFecha FROM EstCli WHERE fcEstCli = ? AND fiEstDE = "+ String.format(Locale.getDefault(),"%03d",oCliente.getDE()) + " AND fcEstArt = ?  AND fiEstPre = " + String.format(Locale.getDefault(),"%03d",oArticulo.getPrese()) + " ORDER BY fcEstFecha ASC";
				rdr = db.rawQuery(cQuery, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
				// With no rows, the result is 0 and pdPreUlt, pdCanUlt and pcFecUlt keep whatever
				// they held before.
				if (rdr.moveToFirst()) {
					do {
						pdPreUlt=rdr.getFloat( 0 );
						pdCanUlt=rdr.getFloat( 1 );
						pcFecUlt=rdr.getString( 2 );
						dRes=pdPreUlt;
					} while( rdr.moveToNext() );
				}
				rdr.close();
			} else {
				dRes= (float) 0.0;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PreUltimo() " + e.getMessage(), Toast.LENGTH_LONG).show();
			dRes= (float) 0.0;
			plYabtnTrz=false;
		}
		return dRes;
	}

	/**
     * Gestiona el botón de promociones para el artículo actual y,
     * cuando corresponde, actualiza precio, descuento y configuración de controles.
     *
     * <p>
     * El método actúa en función del texto actual del botón de promociones:
     * </p>
     *
     * <ul>
     *   <li>Si el botón muestra <b>"Promociones"</b>, se evalúan las promociones
     *       externas y/o internas disponibles.</li>
     *   <li>En otro caso, se restablecen los valores normales del artículo y se
     *       vuelven a activar o ajustar los controles de precio y descuento.</li>
     * </ul>
     *
     * <p>
     * En el flujo de promociones puede:
     * </p>
     *
     * <ul>
     *   <li>Mostrar un diálogo de opción cuando se gestionan promociones externas.</li>
     *   <li>Delegar en {@code PromocionII()} cuando se trata de una promoción interna.</li>
     *   <li>Avisar de que no se gestionan promociones.</li>
     * </ul>
     *
     * <p>
     * En el flujo de desactivación de promociones:
     * </p>
     *
     * <ul>
     *   <li>Se restaura el precio de tarifa del artículo.</li>
     *   <li>Se pone a cero el descuento mostrado en pantalla.</li>
     *   <li>Se vuelven a habilitar los campos de precio y descuento si el usuario
     *       dispone de permisos para modificarlos.</li>
     *   <li>Se restablecen los controles de COE, ofertas y promociones.</li>
     * </ul>
     *
     * <p>
     * Si se produce cualquier excepción, se muestra un mensaje informativo.
     * </p>
     */
	private void Promocion() {
		String cQuery,cNEPromExt="";
		Cursor rdr;
		// Resetting to "0" makes PromocionII treat the call as "left without choosing" unless a
		// path below sets an option.
		pcOpci="0";
		try {
			// The button text holds the promotion state. PromocionII changes it to "(X)
			// Promociones" when a promotion is applied, so any other text here means one is active
			// and must be undone.
			if (btnProm.getText().toString().equals("Promociones")) {
				if (pcPromExt.trim().equals("1")) {
					DialogoOpcion("PROMOCION","");
				} else {  // no tienen externas. veo si gestiono internas
                    // pcUsuFUN, pcGesCAM, getFun(), getPlus(), getCliSW() and getcVarios() are
                    // read as strings of positional "1" flags. A string shorter than the position
                    // throws, and the catch below turns that into a toast.
                    if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1")) {
                        pcOpci="1";
						PromocionII();
					} else {
						Aviso("No se gestionan promociones");
					}
				}
			} else {
				// Pongo las variables como originales del articulo
				piProm=0;
				btnDto.setText("Dto(%)");
				tvTipoDto.setText("Descuento en porcentaje");
				tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
				etDto.setBackgroundColor(getResources().getColor(R.color.white));
				btnDto.setBackgroundResource(R.drawable.efecto_boton);
				etDto.setText(MdShared.fFormataVer(0.0F, piDeciDto));
				// The tariff price replaces any promotion price, and the discount goes back to 0
				// before the fields are re-enabled.
				etPrec.setText(MdShared.fFormataVer(BuscaTarifa() ,piDeciPre));

				if (pcGesCAM.substring(1,2).trim().equals("1")) {
					etPrec.setEnabled(true);
				}
				if (pcGesCAM.substring(2,3).trim().equals("1")) {
					etDto.setEnabled(true);
				}
				// Pongo el boton de las promociones
				btnProm.setText("Promociones");
				// Pongo ofertas, promociones y demas como originales.
				if (!plSWFR) {
					if(oGeneral.getFun().substring(7, 8).equals("1") && pcProvNota.trim().equals("")) { //COE
						if (oCliente.getCliSW().substring(17, 18).equals("1")) {
							fxCOE(true);
						}
					}
					if(oGeneral.getFun().substring(6, 7).equals("1") && pcProvNota.trim().equals("")) { //OFERTAS
						if (oCliente.getCliSW().substring(16, 17).equals("1")) {
							fxOfe(true, false);
						}
					}
					if(oGeneral.getPlus().substring(7, 8).trim().equals("1") && !plSWFR) {
						if (oArticulo.getcVarios().trim().substring(1, 2).equals("1")) {
							if (pcProvNota.trim().equals("")) {
								fxPrE(true);
							} else {
								Reabre();
								cQuery = "SELECT fcNEProPromExt FROM NEProveedores WHERE NEProveedores.fcNEProProv = ?";
								rdr = db.rawQuery(cQuery, new String[]{pcProvNota});
								// If there are several rows, the last one wins. If there are none,
								// cNEPromExt stays "" and the external promotion button is not
								// restored.
								if (rdr.moveToFirst()) {
									do {
										cNEPromExt = rdr.getString(0);
									} while (rdr.moveToNext());
								}
								rdr.close();
								if (cNEPromExt.trim().equals("1")) {
									fxPrE(true);
								}
							}
						}
					}
				}
				// This runs only after price, discount and controls are restored, so the line
				// amount and the later check use the original values.
				fxImpLin();
				fxMiraCOP();
				PonerFoco();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Promocion() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}	
	}	

	/**
	 * Aplica la promoción elegida en pcOpci y modifica precio y descuento
	 */
    private void PromocionII() {
        boolean plExit;
        // cTP "0" means closed without a choice, "1" and "2" lock the price to 0, and "3" and "4"
        // keep the price and lock the fields.
        String cTP=pcOpci,cParamEXT;
        try {
            plExit = false;
            // A value of "A" in this flag keeps the current discount for types 3 and 4, and puts
            // the offer price in only when an offer class is set.
            cParamEXT=oGeneral.getVarios().substring(29, 30);
            if (cTP.trim().equals("0")) {  // me he salido sin elegir
                piProm=0;
            } else {
                if (!plExit) {
                    piProm=StringToInteger(cTP);
                    // Offers and COE are cleared and hidden so they cannot combine with the
                    // promotion.
                    btnProm.setText("(X) Promociones");
                    chkOfe.setChecked(false);
                    chkCoe.setChecked(false);
                    chkOfe.setVisibility(View.GONE);
                    chkCoe.setVisibility(View.GONE);
                    btnOfe.setVisibility(View.GONE);
                    btnCoe.setVisibility(View.GONE);
                }
                if (cTP.trim().equals("3") || cTP.trim().equals("4")) {
                    if (!cParamEXT.trim().equals("A")) {
                        etDto.setText(MdShared.fFormataVer(0.0F, piDeciDto));
                    } else {if (!pcOfCla.trim().equals("")) { etPrec.setText(fFormataVer(pdOfPreRES, piDeciPre)); }}
                    if (cTP.trim().equals("3")) {
                        btnDto.setText("Prom.I");
                        etPrec.setEnabled(false);
                        etDto.setEnabled(false);
                    } else {
                        btnDto.setText("Prom.%");
                        etPrec.setEnabled(false);
                        etDto.setEnabled(false);
                    }
				} else {
					// Type 1 needs the client to have internal promotions unless plSWFR is set.
					// plExit then skips the price lock and the SHE text dialog.
					if (cTP.trim().equals("1") && !pcCliPromInt.trim().equals("1") && !plSWFR) { // El cliente no tiene promociones internas
						Aviso("Cliente sin promociones internas");
						piProm=0;
						plExit = true;
					}
					if (!plExit) {
						plModPre = true;
						etPrec.setText(MdShared.fFormataVer(0.0F ,piDeciPre));
						btnDto.setText("Dto(%)");
						tvTipoDto.setText("Descuento en porcentaje");
						tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
						etDto.setBackgroundColor(getResources().getColor(R.color.white));
						btnDto.setBackgroundResource(R.drawable.efecto_boton);
						etDto.setText(MdShared.fFormataVer(0.0F ,piDeciDto));
						etPrec.setEnabled(false);
						etDto.setEnabled(false);
					}
				}
				if (cTP.trim().equals("1") || cTP.trim().equals("2")) {
					if (!plExit) {
						if (pcShLicencia.trim().equals("SHE")) {
							DialogoTexto();
						}
					}
				}
				fxImpLin();
				fxMiraCOP();
				// For types 3 and 4, etDto is enabled and focusable again after being disabled
				// above, so it ends editable.
				if (cTP.trim().equals("3") || cTP.trim().equals("4")) {
					etDto.setFocusableInTouchMode(true);
					etDto.setFocusable(true);
					etDto.setEnabled(true);
				} else {
					PonerFoco();
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PromocionII() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
    }

	/**
	 * Formatea un número decimal en caracter, según el número de decimales especificado.
	 *
	 * @param dNume El número decimal a formatear.
	 * @param iDeci El número de decimales a incluir en el formato.
	 * @return La cadena formateada.
	 */
	private static String fFormataVer(float dNume, int iDeci) {
		String cResul;
		// Only 0 to 6 decimals are formatted; any other value falls back to no decimals.
		// DecimalFormat uses the default locale's separator and HALF_EVEN rounding, e.g. 3.14159
		// with 2 gives "3.14".
		switch (iDeci) {
			case 0:
				DecimalFormat formatter = new DecimalFormat("#####0");
				cResul=formatter.format(dNume);
				return cResul;
			case 1:
				formatter = new DecimalFormat("#####0.0");
				cResul=formatter.format(dNume);
				return cResul;
			case 2:
				formatter = new DecimalFormat("#####0.00");
				cResul=formatter.format(dNume);
				return cResul;
			case 3:
				formatter = new DecimalFormat("#####0.000");
				cResul=formatter.format(dNume);
				return cResul;
			case 4:
				formatter = new DecimalFormat("#####0.0000");
				cResul=formatter.format(dNume);
				return cResul;
			case 5:
				formatter = new DecimalFormat("#####0.00000");
				cResul=formatter.format(dNume);
				return cResul;
			case 6:
				formatter = new DecimalFormat("#####0.000000");
				cResul=formatter.format(dNume);
				return cResul;
			default:
				formatter = new DecimalFormat("#####0");
				cResul=formatter.format(dNume);
				return cResul;
		} 
	}
	
	/**
	 * Redondea un número decimal según el número de decimales especificado.
	 *
	 * @param numero El número decimal a redondear.
	 * @param digitos El número de decimales a incluir en el redondeo.
	 * @return El número redondeado.
	 */
	private static float Redondear(float numero, int digitos)
	{
		int cifras=(int) Math.pow(10,digitos);
		// cifras is 10^digitos, e.g. Redondear(2.345f, 2) gives round(234.5)/100 = 2.35, subject
		// to float precision.
		return (float) Math.round(cifras*numero)/cifras;
	}

	/**
	 * Devuelve el valor del parámetro de entrada en formato Float
	 *
	 * @param cValor=El 'String' a convertir
	 * @return Valor del parámetro
	 */
	private float StringTofloat(String cValor) {
		try {
			// A decimal comma is accepted, so "1,5" parses as 1.5. Only NumberFormatException is
			// caught, so a null argument still throws to the caller.
			float dRes= Float.parseFloat(cValor.trim().replace(",", "."));
			return dRes;		
		}
		catch(NumberFormatException e) {
			plYabtnTrz=false;
            return 0;
		}
	}
	
	/**
	 * Devuelve el valor del parámetro de entrada en formato Integer
	 *
	 * @param cValor=El 'String' a convertir
	 * @return Valor del parámetro
	 */
	private int StringToInteger(String cValor) {
		try {
			// The comma-to-dot swap means "1,5" becomes "1.5", which parseInt rejects, so the
			// result is 0.
			int iRes= Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;		
		}
		catch(NumberFormatException e) {
			plYabtnTrz=false;
            return 0;
		}
	}    

	/**
	 * Comprueba si la SELECT cQuery del parámetro de entrada tiene 
	 * algún valor o no
	 *
	 * @param cQuery='String' de la SELECT a comprobar
	 * @return Número de registros encontrados
	 */
	public int ExecuteScalar(String cQuery) {
		int iNum=0;
		Cursor rdr;
		Reabre();
		// The query runs outside the try, so a bad SELECT throws to the caller instead of
		// returning -1.
		rdr = db.rawQuery(cQuery, null);
		try {
			// This counts rows rather than reading a scalar value. An empty result gives 0.
			if (rdr.moveToFirst()) {
				do {
					iNum++;
				} while (rdr.moveToNext());
			}
			rdr.close();
			return iNum;
		}
		catch  (Exception e) {
			plYabtnTrz=false;
			rdr.close();
			return -1;
		}    
	}

	/**
	 * Muestra un mensaje por pantalla
	 *
	 * @param cMensaje=El mensaje a mostrar
	 */
	public void Aviso(String cMensaje) {

		// Not cancelable, so the dialog closes only through Aceptar, which also puts the focus
		// back.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Teradroid (Softejemplo)");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				PonerFoco();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Muestra un mensaje por pantalla en un diálogo personalizado.
	 * Guarda la respuesta del usuario el valor lógico plResul.
	 * La ventana bloquea la pantalla inferior
	 *
	 * @param cTitu=Titulo a mostrar
	 * @param cMensaje=El mensaje 1 a mostrar
	 * @param cMensaje2=El mensaje 2 a mostrar
	 * @param lYesNo=Booleano para indicar si muestra botonera SI/NO o solo ACEPTAR
	 */
    public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        Button btAcep,btNo,btSi;

        try {
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa=customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2=customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN= customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep= customDialog.findViewById(R.id.lyBtAcep);
            btAcep= customDialog.findViewById(R.id.btAceptar);
            btNo= customDialog.findViewById(R.id.btNo);
            btSi= customDialog.findViewById(R.id.btSi);
            tvMensa.setText(cMensaje);
            // In Aceptar-only mode the method returns at once. In Yes/No mode it blocks below
            // until an answer arrives.
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul=false;
                    // The nested Looper.loop() ends only when a RuntimeException escapes it. The
                    // handler field has to throw on this message, as the handler in AvisoYN does,
                    // or the call never returns.
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul =true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            btAcep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            // Every key is consumed on both buttons, so the answer can only be given by tapping.
            btNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;  // bloquear las teclas
                }
            });
            btSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return true;  // bloquear las teclas
                }
            });
            customDialog.show();
            if (lYesNo) {
                // The nested loop keeps the UI thread drawing while the caller waits. A
                // RuntimeException is the normal way out, and plResul then holds the answer.
                try { Looper.loop(); } catch (RuntimeException e) { plYabtnTrz=false; customDialog.dismiss(); }
            }
        } catch  (Exception e) {
            plYabtnTrz=false;
            customDialog.dismiss();
        }
    }
	
	/**
	 * Muestra un mensaje por pantalla con opcion SI/NO.
	 * Guarda la respuesta del usuario el valor lógico plResul.
	 * La ventana bloquea la pantalla inferior
     *
	 * @param title=Titulo a mostrar
	 * @param message=El mensaje a mostrar
	 * @param context=Contexto desde el que se llama
	 * @return Respuesta del usuario
	 */
	public boolean AvisoYN(String title, String message, Context context) {
		 // Throwing on any message is what breaks the Looper.loop() below, so the method can
		 // return the answer synchronously.
		 final Handler handler = new Handler(new Handler.Callback() {
		     public boolean handleMessage(Message msg) {
		         throw new RuntimeException();
		     }
		 });
		 
		 AlertDialog.Builder alert = new AlertDialog.Builder(context);
		 alert.setTitle(title);
		 alert.setMessage(message);
		 alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 plResul = true;
		    	 handler.sendMessage(handler.obtainMessage());
		     }
		 });
		 alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 plResul = false;
		    	 handler.sendMessage(handler.obtainMessage());
		     }
		 });
		 // Every key, including back, is consumed, so the dialog closes only through Yes or No.
		 alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                return true;
	            }
	        });
		 alert.show();
		 // Each answer reaches the catch, so plYabtnTrz is cleared whenever this dialog is
		 // answered, not only on failure.
		 try { Looper.loop(); }  catch (RuntimeException e) { plYabtnTrz=false; }
		 return plResul;
	}

	/**
	 * Muestra un mensaje por pantalla en un diálogo personalizado con botón ACEPTAR.
	 * Si cMensaje2 vale "LETRAGRANDE" pinta la letra en tamaño grande.
	 * La ventana bloquea la pantalla inferior
     *
	 * @param cTitu=Titulo a mostrar
	 * @param cMensaje=El mensaje 1 a mostrar
	 * @param cMensaje2=El mensaje 2 a mostrar
	 */
	public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2) {
		Button btAcepta;
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);
		// "LETRAGRANDE" is a marker, not text. The second line is left blank and the first is
		// drawn at size 30.
		if (cMensaje2.trim().equals("LETRAGRANDE")) {
			TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa=customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			tvMensa.setTextSize(30);
			TextView tvMensa2=customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText("");
			LinearLayout lybtYN= customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep= customDialog.findViewById(R.id.lyBtAcep);
			btAcepta= customDialog.findViewById(R.id.btAceptar);
			tvMensa.setText(cMensaje);
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		} else {
			TextView tvTitu = customDialog.findViewById(R.id.tvTitulo);
			tvTitu.setText(cTitu);
			TextView tvMensa=customDialog.findViewById(R.id.tvMsj1);
			tvMensa.setText(cMensaje);
			TextView tvMensa2=customDialog.findViewById(R.id.tvMsj2);
			tvMensa2.setText(cMensaje2);
			LinearLayout lybtYN= customDialog.findViewById(R.id.lyBtYN);
			LinearLayout lybtAcep= customDialog.findViewById(R.id.lyBtAcep);
			btAcepta= customDialog.findViewById(R.id.btAceptar);
			tvMensa.setText(cMensaje);
			lybtYN.setVisibility(View.GONE);
			lybtAcep.setVisibility(View.VISIBLE);
		}
		btAcepta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				PonerFoco();
			}
		});
		customDialog.show();
	}


}
