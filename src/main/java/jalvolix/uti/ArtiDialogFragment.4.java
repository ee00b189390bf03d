package jalvolix.uti;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;
import jalvolix.adapters.PlantillaPromAdapter;
import jalvolix.app.R;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.beans.AlmaWW;
import jalvolix.beans.Almacen;
import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PlantillaProm;

public class ArtiDialogFragment extends DialogFragment implements

    DialogoTRZ.onSubmitListener,
    DialogoTexto.onSubmitListener,
    DialogoEAN.onSubmitListener,
    DialogoPrevi.onSubmitListener {


    public GestorAlmacen gestorALMA;
    public GestorAlmaWW gestorALMAWW;

    public String pcCodArt ;
    public int  piPress;
    public Articulo oArticulo;
    public int piDeciCan;
    public int piDeciPre;
    public int piDeciDto;
    public boolean plYabtnTrz=false;
    public int piProm=0;



    private TextView tvTipoDto;

    private EditText etDto;
    private EditText etPrec;


    private Button btnDto;
    private Button btnAceptar;


    private View 	vAnterior;
    private int piSeleccionado=-1;

    private Almacen oAlmacen;
    private AlmaWW oAlmaWW;

    private ArrayList<PlantillaProm> lineasPlantProm ;
    private  Dialog dialogoPlantilla;
    private ListView lvPromociones;
    PlantillaPromAdapter adapterPtr;
    PlantillaProm ptrSel=null;
    boolean plPlantillaFin;

    /**
     * Returns the stock quantity as the sum of four reads: Almacen keys "0" and "1", then AlmaWW
     * keys "0" and "1". Any read that returns null adds nothing. If any read throws, the partial
     * sum is dropped and 0 is returned after a toast.
     */
    private float ExiArticulo(String pcCodArt, int piPress) {

        float pdCanAlma = 0,pdUndAlma =0 ;

        try {

                // Primero leemos el Almacen

                oAlmacen=null;

                    oAlmacen = gestorALMA.leeAlmacen(pcCodArt, piPress, "0");
                if (oAlmacen != null) {
                    pdCanAlma = oAlmacen.getdCan();
                    pdUndAlma = oAlmacen.getdUnd();
                }

                oAlmacen=null;

                    oAlmacen = gestorALMA.leeAlmacen (pcCodArt, piPress, "1");

                if (oAlmacen != null) {
                    pdCanAlma += oAlmacen.getdCan();
                    pdUndAlma += oAlmacen.getdUnd();
                }


                oAlmaWW=null;

                    oAlmaWW = gestorALMAWW.leeAlmaWW(pcCodArt,piPress,"0");

                if (oAlmaWW != null) {
                    pdCanAlma+= oAlmaWW.getdCan();
                    pdUndAlma+= oAlmaWW.getdUnd();

                }


                oAlmaWW=null;

                   oAlmaWW = gestorALMAWW.leeAlmaWW(pcCodArt,piPress,"1");

                if (oAlmaWW != null) {
                    pdCanAlma+= oAlmaWW.getdCan();
                    pdUndAlma+= oAlmaWW.getdUnd();
                }


        } catch (Exception e) {

            Toast.makeText(getActivity(),"ExiArticulo() "+e.getMessage(), Toast.LENGTH_LONG).show();
            pdCanAlma = 0;
        }
        return pdCanAlma;
    }
    /**
     * Applies the chosen template line (ptrSel) to the line's fields according to its type. Types
     * 2 and 7 change no field and set plPlantillaFin. Every other type leaves plPlantillaFin
     * false, and unlisted types do nothing else.
     */
    private void CalculaProm() {

        plPlantillaFin=false;
        switch (ptrSel.getiTip()) {
            case 8 : // Descuento en importe
                    // The mode is switched before the value is written because switching through
                    // TipoDto rewrites etDto to zero. The button is clicked only when its label
                    // shows the other mode, so repeated calls do not toggle it back.
                    if (btnDto.getText().equals("Dto(%)")) btnDto.performClick();
                    float f=ptrSel.getdValDto();
                    // Building from the string form keeps the float's short decimal text, so 0.1f
                    // stays "0.1" and not its long binary expansion. With 12.5 and piDeciDto 2 the
                    // field shows "12,50", since the display uses a comma as the decimal
                    // separator.
                    BigDecimal big = new BigDecimal(f+"");
                    big = big.setScale(piDeciDto, RoundingMode.HALF_UP);
                    etDto.setText(String.valueOf(big).replace(".", ","));
                break;


            case 4 : // Descuento en porcentaje
                    // The opposite of type 8: the button is clicked only when it is not already in
                    // percentage mode.
                    if (!btnDto.getText().equals("Dto(%)")) btnDto.performClick();
                    float ff=ptrSel.getdValDto();
                    BigDecimal bigg = new BigDecimal(ff+"");
                    bigg = bigg.setScale(piDeciDto, RoundingMode.HALF_UP);
                    etDto.setText(String.valueOf(bigg).replace(".", ","));
                break;

            case 6 : // Precio especial
                    float fff=ptrSel.getdValDto();
                    BigDecimal biggg = new BigDecimal(fff+"");
                    // A special price is rounded to price decimals, not discount decimals.
                    biggg = biggg.setScale(piDeciPre, RoundingMode.HALF_UP);
                    etPrec.setText(String.valueOf(biggg).replace(".", ","));
                break;

            case 2 :  // No se cambia nada, solo se marca la plantilla como finalizada

                   plPlantillaFin=true;

                break;
            case 7 : // No se cambia nada, solo se marca la plantilla como finalizada
                   plPlantillaFin=true;
                break;
        }

    }

    private void dialogoPlantilla( ) {

        dialogoPlantilla = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        // The dialog cannot be cancelled, so only Salir or Aceptar closes it.
        dialogoPlantilla.dismiss();
        dialogoPlantilla = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
        dialogoPlantilla.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoPlantilla.setCancelable(false);
        dialogoPlantilla.setContentView(R.layout.dialogo_plantilla_prom);

        TextView tvTitu = (TextView) dialogoPlantilla.findViewById(R.id.tvTitulo);
        // The press number is zero padded to three digits, so 7 shows as "007".
        tvTitu.setText("Plantilla promocional Art: "+pcCodArt.trim()+"/"+ String.format(Locale.getDefault(),"%03d",piPress));


        // Componentes
        lvPromociones= (ListView) dialogoPlantilla.findViewById(R.id.lvPromociones);
        btnAceptar=(Button) dialogoPlantilla.findViewById(R.id.btnaceptar);
        Button btnSalir=(Button) dialogoPlantilla.findViewById(R.id.btSalir);
        //Inicio
        btnAceptar.setVisibility(View.GONE);

        // Only one row is highlighted at a time. The previously picked row is set back to
        // verdeclaro before the new one is marked. piSeleccionado == -1 means no row has been
        // picked yet.
        lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> a,View v,int pos,long id) {
                 if (piSeleccionado==-1) {
                         v.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                         vAnterior=v;
                      } else {
                         vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                          vAnterior=v;
                          v.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));

                      }
                      piSeleccionado=pos;
                      // Aceptar stays hidden until a row is picked, so the click handler below has
                      // an index to read.
                      btnAceptar.setVisibility(View.VISIBLE);

            }
        });


        // Click CANCELAR
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    dialogoPlantilla.dismiss();
            }
        });

        // Click aceptar
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ptrSel=lineasPlantProm.get(piSeleccionado);

                CalculaProm();

                dialogoPlantilla.dismiss();


            }
        });

        // Rellenar el adapter con los datos y mostrar dialogo
        adapterPtr = new PlantillaPromAdapter(getActivity(),lineasPlantProm);
        lvPromociones.setAdapter(adapterPtr);


        //Mostrar dialogo
        dialogoPlantilla.show();
    }

    /**
     * Splits a stock quantity into logistic units (Mult*UndCom*UndLog), commercial units
     * (Mult*UndCom) and supply units (Mult), each taken from the remainder of the previous one.
     * Example: with Mult 1, UndCom 6, UndLog 10 and exi 130, the result is "Ex:
     * Log(2)Com(1)Csm(4)". Returns "" if anything throws.
     */
    private String AgruExi(float exi) {

        float pdCnt = 0;
        boolean plNegativa = false;

        String cResul = "";
        String nombAgru = "";


        try {

            cResul = "Ex: ";

            // Articles of type "2" are not grouped. Only the raw quantity is shown, with piDeciCan
            // decimals.
            if (oArticulo.getTipArt().trim().equals("2")) {
                cResul += "Can(" + MdShared.fFormataVer(exi, piDeciCan).trim() + ")";
                return cResul;
            }

            float pdLog = 0;
            float pdCom = 0;
            float pdCsm = 0;

            float pdDivi;
            float pdAgru;
            float pdResto = 0;

            if (oArticulo.getUndLog() != 0 && oArticulo.getUndCom() != 0) {


                    // CANTIDAD DE UNIDADES LOGISTICAS
                pdDivi = oArticulo.getMult() * oArticulo.getUndCom()*oArticulo.getUndLog();

                if (pdDivi != 0) {

                    pdCnt=exi;

                    // Division is done on the absolute value and the sign is put back afterwards,
                    // so both parts truncate toward zero. With the example values, -130 gives
                    // Log(-2) and a remainder of -10.
                    if (pdCnt < 0) {
                        pdCnt = (-1) * pdCnt;
                        plNegativa = true;
                    } else
                        plNegativa = false;

                    pdAgru = ((int) (pdCnt / pdDivi));
                    pdResto = pdCnt % pdDivi;

                    if (plNegativa) {
                        pdCnt = (-1) * pdCnt;
                        pdAgru = (-1) * (pdAgru);
                        pdResto = (-1) * (pdResto);
                    }

                    if (pdAgru == 0) {
                        pdDivi = 0;
                    } else {
                        pdLog = pdAgru;
                    }

                }

                // CANTIDAD DE UNIDADES COMERCIALES
                if ((oArticulo.getUndCom()) != 0 && (oArticulo.getUndCom()) != 1) {
                    pdDivi = oArticulo.getMult() * (oArticulo.getUndCom());

                    if (pdDivi != 0) {

                        pdCnt = pdResto; // con resto calculado del Calculo de las Unidades Logisticas
                        if (pdCnt < 0) {
                            pdCnt = (-1) * pdCnt;
                            plNegativa = true;
                        } else
                            plNegativa = false;

                        pdAgru = (int) (pdCnt / pdDivi);
                        pdResto = pdCnt % pdDivi;

                        if (plNegativa) {
                            pdCnt = (-1) * pdCnt;
                            pdAgru = (-1) * pdAgru;
                            pdResto = (-1) * pdResto;
                        }

                        if (pdAgru == 0) {
                            pdDivi = 0;

                        } else {
                            pdCom = pdAgru;

                        }


                    }
                }



            } else {

                    // CANTIDAD DE UNIDADES COMERCIALES
                    pdResto = exi;

                if ((oArticulo.getUndCom()) != 0 && (oArticulo.getUndCom()) != 1) {
                    pdDivi = oArticulo.getMult() * (oArticulo.getUndCom());

                    if (pdDivi != 0) {

                        pdCnt = pdResto; // con la existencia completa
                        if (pdCnt < 0) {
                            pdCnt = (-1) * pdCnt;
                            plNegativa = true;
                        } else
                            plNegativa = false;

                        pdAgru = (int) (pdCnt / pdDivi);
                        pdResto = pdCnt % pdDivi;

                        if (plNegativa) {
                            pdCnt = (-1) * pdCnt;
                            pdAgru = (-1) * pdAgru;
                            pdResto = (-1) * pdResto;
                        }

                        if (pdAgru == 0) {
                            pdDivi = 0;
                        } else {
                            pdCom = pdAgru;
                        }

                    }
                }


            }





            // CANTIDAD DE UNIDADES SUMINISTRO o UNIDAD DE UNIDAD DE MEDIDA
            if (oArticulo.getMult() != 1) {
                pdDivi = (oArticulo.getMult());

                if (pdDivi != 0) {

                    pdCnt = pdResto; // con resto calculado del Calculo de Unidades Logisticas o las Unidades Comerciales si no se han calculado las Logisticas
                    if (pdCnt < 0) {
                        pdCnt = (-1) * pdCnt;
                        plNegativa = true;
                    } else
                        plNegativa = false;

                    pdAgru = (int) (pdCnt / pdDivi);
                    pdResto = pdCnt % pdDivi;

                    if (plNegativa) {
                        pdCnt = (-1) * pdCnt;
                        pdAgru = (-1) * pdAgru;
                        pdResto = (-1) * pdResto;
                    }

                    if (pdAgru == 0) {
                        pdDivi = 0;
                    } else {
                        pdCsm = pdAgru;
                    }

                }

              }else {
                pdCsm=pdResto;
            }



                if (pdLog != 0) {

                    if (NombreAgru(5).trim().equals(""))
                        cResul += "Log(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";
                    else {
                        try {
                            nombAgru = NombreAgru(5);

                            // substring(0, 3) throws on a name shorter than three characters. The
                            // catch then falls back to the fixed label.
                            if (nombAgru.trim().equals("Und.Log")) nombAgru = "Log";

                            cResul += nombAgru.substring(0, 3) + "(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";

                        } catch (Exception e) {
                            plYabtnTrz = false;
                            cResul += "Log(" + MdShared.fFormataVer(pdLog, 0).trim() + ")";
                        }
                    }
                }

                if (pdCom != 0) {

                    if (NombreAgru(6).trim().equals(""))
                        cResul += "Com(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";
                    else {

                        try {
                            nombAgru = NombreAgru(6);

                            if (nombAgru.trim().equals("Und.Com")) nombAgru = "Com";

                            cResul += nombAgru.substring(0, 3) + "(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";

                        } catch (Exception e) {
                            plYabtnTrz = false;
                            cResul += "Com(" + MdShared.fFormataVer(pdCom, 0).trim() + ")";
                        }
                    }
                }

                if (pdResto != 0) {

                    if (NombreAgru(7).trim().equals(""))
                        cResul += "Csm(" + MdShared.fFormataVer(pdCsm, piDeciCan).trim() + ")";
                    else {

                        try {
                            nombAgru = NombreAgru(7);

                            if (nombAgru.trim().equals("Und.Csm")) nombAgru = "Csm";

                            cResul += nombAgru.substring(0, 3) + "(" + MdShared.fFormataVer(pdCsm, piDeciCan).trim() + ")";

                        } catch (Exception e) {
                            plYabtnTrz = false;
                            cResul += "Csm(" + MdShared.fFormataVer(pdCsm, piDeciCan).trim() + ")";
                        }
                    }
                }

        } catch (Exception e) {
            Toast.makeText(getActivity()," AgruExi() "+e.getMessage(), Toast.LENGTH_LONG).show();
            cResul = "";
        }

        return cResul;
    }

    /**
     * Toggles the discount between percentage and amount. The toggle only happens while etDto is
     * editable and no promotion has been applied (piProm == 0). Switching always resets the
     * discount to zero: amount mode uses price decimals and percentage mode uses discount
     * decimals.
     */
    private void TipoDto() {
        String ptrComando;

        try {

            if (etDto.isEnabled()) {
                if (piProm==0) {  // Solamente se puede cambiar el tipo de descuento si no ha sido calculada la promocion
                    ptrComando = btnDto.getText().toString();
                    if (ptrComando.trim().equals("Dto(%)")) {
                        tvTipoDto.setText("Descuento en importe");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.azul));
                        etDto.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton_azul);
                        btnDto.setText("Dto(I)");
                        etDto.setText(MdShared.fFormataVer(0f / 100, piDeciPre));
                    } else {
                        tvTipoDto.setText("Descuento en porcentaje");
                        tvTipoDto.setTextColor(getResources().getColor(R.color.verde));
                        etDto.setBackgroundColor(getResources().getColor(R.color.white));
                        btnDto.setBackgroundResource(R.drawable.efecto_boton);
                        btnDto.setText("Dto(%)");
                        etDto.setText(MdShared.fFormataVer(0f / 100, piDeciDto));
                    }
                }
            }
            // These recalculations run even when the mode did not change.
            fxImpLin();
            fxMiraCOP();
        } catch (Exception e) {
            Toast.makeText(getActivity(),"TipoDto() "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public interface onSubmitListener {
        void setOnSubmitListener(String sCodigo,  PedidosLin oLinea, boolean val, boolean val2);
    }


}
