package jalvolix.app;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Precarga;
import jalvolix.beans.TmpONE;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.PrecaDialogFragment;

/**
 * Pre-load entry screen. An article code, plus a presentation when the article has one, is
 * resolved from typing, Enter, barcode dialogs or launched lists, and then handed to the line
 * dialog. It receives results from the presentation, EAN, key and barcode dialogs.
 */
public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener,DialogoEAN.onSubmitListener,DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener  {
    private GestorArt gestorART;
    private GestorTmpONE gestorONE;


    private EditText etArticulo,etPrese;
    private TextView 	tvDescripcion,tvRes,tvTacto;

    private Articulo    oArticulo;

    private General     oGeneral;
    private Agente      oAgente;

    private SQLiteDatabase db;

    private boolean     plHayImg,plCerrado=false,plPulsaOK=false,plBarras;
    private boolean   plCalMaxUV,plTesteandoEAN, plShCatalogo;

    private boolean     plYaArti;
    private int			piFoco, icodResp = 1;

    private String pcCodArt,pcAgruBarras, pcPrese;

    DialogoEAN  EANDialogo;


    PintarListener mCallback;


    /**
     * Focus-loss and Enter on both fields lead to the same sequence: leeArt, then TestArticulo,
     * then PintaArticulo, then DialogoLin. plYaArti stops a field that loses focus after the
     * article is painted from processing it again.
     */
    public void eventosEDIT() {
        etArticulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs only on focus loss with a non-empty code that has not already been
                // painted. Focus gain, or an empty code, takes the else branch.
                if (!hasFocus&&!plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                        if (TienePrese(etArticulo.getText().toString()) ) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etPrese.requestFocus();
                        } else {
                            // An article without presentations is fixed at presentation "000" and
                            // goes straight to the line dialog.
                            etPrese.setFocusable(false);
                            etPrese.setText("000");
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese = etPrese.getText().toString();
                            plPulsaOK=false;
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("","", 0);
                            }  else {Limpia();}
                        }
                    } else {
                        // The lookup used the default "000" presentation. If the article has
                        // presentations, the presentation field is opened instead of reporting an
                        // error.
                        if (etPrese.getText().toString().equals("000") &&  TienePrese(etArticulo.getText().toString())) {
                            etPrese.setFocusableInTouchMode(true);
                            etPrese.setFocusable(true);
                            etArticulo.setNextFocusDownId(R.id.etPrese);
                        } else {
                            // Opening the EAN dialog takes focus away from this field.
                            // plTesteandoEAN suppresses the not-found warning during that check.
                            if (!plTesteandoEAN)   {DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();}
                        }
                    }
                } else {
                    if (!plCerrado) {
                        piFoco = 1;
                        plYaArti = false;
                        if (etArticulo.getText().toString().trim().equals("")) {
                            gestorONE.Acerado();
                            if (!FrmStart.lshEan) {
                                // The character at index 6 of getPlus() selects the keypad, so
                                // that string must be at least 7 characters long. A "0" there
                                // gives a phone-style numeric keypad.
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                } else {
                                    etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            } else {

                                etArticulo.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (oGeneral.getPlus().substring(6, 7).equals("0")) {
                                    etArticulo.setRawInputType(InputType.TYPE_CLASS_PHONE);
                                }
                            }

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is forced up only when the article field is empty on
                            // focus gain.
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }
                }
            }
        });


        etArticulo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((arg1 == KeyEvent.KEYCODE_ENTER)&&(!etArticulo.getText().toString().trim().equals(""))) {
                        if (leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
                            if (TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etPrese.requestFocus();
                            } else {
                                etPrese.setFocusable(false);
                                etPrese.setText("000");
                                pcCodArt = etArticulo.getText().toString();
                                pcPrese = etPrese.getText().toString();
                                plPulsaOK=false;
                                if (TestArticulo()) {
                                    PintaArticulo();
                                    DialogoLin("","", 0);
                                } else {Limpia();}
                            }
                        } else {
                            if (etPrese.getText().toString().equals("000") &&  TienePrese(etArticulo.getText().toString())) {
                                etPrese.setFocusableInTouchMode(true);
                                etPrese.setFocusable(true);
                                etArticulo.setNextFocusDownId(R.id.etPrese);
                            } else {
                                // Unlike the focus-loss path, Enter treats an unknown code longer
                                // than 7 characters as a barcode and passes it to LeidoScan.
                                if (etArticulo.getText().toString().trim().length() > 7) {
                                    LeidoScan(etArticulo.getText().toString().trim());
                                } else {DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();}
                            }
                        }
                        // Returning true consumes Enter, so no default key handling follows.
                        return true;
                    }
                }
                return false;
            }
        });


        etPrese.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Posting lets the focus change settle before the keyboard is requested. This runs
                // on both gain and loss.
                etPrese.post(new Runnable() { public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etPrese, InputMethodManager.SHOW_IMPLICIT);
                }});

                if (!hasFocus&&!plYaArti && !etArticulo.getText().toString().trim().equals("")) {
                    if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
                        pcCodArt = etArticulo.getText().toString();
                        pcPrese  = etPrese.getText().toString();
                        if (TestArticulo()) {
                            PintaArticulo();
                            DialogoLin("","", 0);
                        } else {Limpia();}
                    } else {
                        DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
                    }
                } else {
                    piFoco = 2;
                    plYaArti = false;
                }
            }
        });

        etPrese.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((arg1 == KeyEvent.KEYCODE_ENTER)&&(!etArticulo.getText().toString().trim().equals(""))) {
                        if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
                            pcCodArt = etArticulo.getText().toString();
                            pcPrese  = etPrese.getText().toString();
                            // The presentation is redisplayed zero-padded to three digits, for
                            // example 7 becomes "007".
                            etPrese.setText(String.format(Locale.getDefault(), "%03d", StringToInteger(pcPrese) ));
                            if (TestArticulo()) {
                                PintaArticulo();
                                DialogoLin("","", 0);
                            } else {Limpia();}
                        } else {
                            DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }


    public boolean TestArticulo() {
        try {
            plHayImg=false;
            String cMensa;

            // The fields are overwritten from pcCodArt and pcPrese, so callers must set both
            // before calling.
            etArticulo.setText(pcCodArt); etPrese.setText(pcPrese);


            cMensa="";

            if (cMensa.trim().equals("")) {


                //Comprobamos que tenga imagen
                if (gestorART.TieneIMG(pcCodArt,pcPrese)) {
                    plHayImg=true;
                }

                return true;
            } else {DialogoAviso("Articulo no gestionable",cMensa,"",false);etArticulo.setText("");}

        } catch(Exception ex) {
            Toast.makeText(getActivity(), (CharSequence)ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return false;
    }


    private void PintaArticulo () {
        // This uses the oArticulo left by the last leeArt call, so it must follow a successful
        // lookup.
        tvDescripcion.setText(oArticulo.getDes());
        tvRes.setText(oArticulo.getRes());
        tvTacto.setText("");
        plYaArti = true;

    }


    public void consultaArticulos() {
        try {

            String cArtPress = "";
            // The list is filtered to one article's presentations only when focus is on the
            // presentation field and that article has presentations.
            if (piFoco == 2 &&
                    !etArticulo.getText().toString().trim().equals("") &&
                    TienePrese(etArticulo.getText().toString()) ) {
                cArtPress = etArticulo.getText().toString();
            }

            Intent i = new Intent(getActivity(), FrmConArtVenta.class);
            i.putExtra("proveedor","");
            i.putExtra("agevar",oAgente.getVAR());
            i.putExtra("tipo","");
            i.putExtra("decican",oGeneral.getDeciCan());
            i.putExtra("presentaciones",cArtPress);

            // Results for icodResp (1) are handled in onActivityResult.
            startActivityForResult(i,icodResp);
        } catch(Exception ex) {
            Toast.makeText(getActivity(), (CharSequence)ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    public void consultaCatalogo() {
        try {
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
            // commit writes the cleared flags synchronously, before the catalog activity starts.
            prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();
            Intent in = new Intent(getActivity(), FrmGridViewCata.class);

            Bundle bundle 	= new Bundle();
            bundle.putInt("CODIGO",1);
            bundle.putInt("filtro",1);
            in.putExtras(bundle);
            startActivityForResult(in,icodResp);
        } catch(Exception ex) {
            Toast.makeText(getActivity(), (CharSequence)ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The database may have been closed while another activity was in front, and the branches
        // below use it.
        if (!db.isOpen()) {AbrirBD();}

        // Request 3 repaints regardless of the result. After that, resultCode 2 is ignored for
        // every other request.
        if (requestCode == 3) {
            mCallback.PintamosLinea(111,db);
        }
        else if (resultCode == 2) {
            // sin acción
        }
        else if (requestCode == 5 && resultCode == 8) {
            // These branches call getExtras() without a check, so the returned intent must carry
            // its extras. Codes other than "FIN" and "CONTINUA" do nothing.
            pcCodArt    = intent.getExtras().get("codigo").toString();
            if (pcCodArt.trim().equals("FIN")) {
                FinDOCU();
            } else if (pcCodArt.trim().equals("CONTINUA")) {
                Limpia();
            }

        }
        else if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) {
            pcCodArt    = intent.getExtras().get("codigo").toString();
            pcPrese     = intent.getExtras().get("prese").toString();
            if (leeArt(pcCodArt,pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("","", 0);
                } else {Limpia();}
            } else {
                DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
            }
        }
        else if (requestCode == icodResp && resultCode == Activity.RESULT_OK) {
            pcCodArt    = intent.getExtras().get("codigo").toString();
            pcPrese     = intent.getExtras().get("prese").toString();
            if (leeArt(pcCodArt,pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("","", 0);
                } else {Limpia();}
            } else {
                DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
            }
        }
        else {
            // Any other combination, including a cancelled request 1, reads the selection the
            // catalog left in shared preferences.
            pulsadoCatalogo();
            if (plShCatalogo) {
                if (leeArt(pcCodArt,pcPrese)) {
                    if (TestArticulo()) {
                        PintaArticulo();
                        DialogoLin("","", 0);
                    } else {Limpia();}
                } else {
                    Limpia();
                }
            }
        }

    }

    public void pulsadoCatalogo() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcCodArt = prefe.getString("codigoArt","");
        pcPrese = prefe.getString("presentacion","");
        plShCatalogo = prefe.getBoolean("catalogo", true);
        // The selection keys are removed so that a later result cannot reuse them. The "catalogo"
        // flag is kept, and it defaults to true when missing.
        prefe.edit().remove("codigoArt").remove("presentacion").commit();
    }

    public void Limpia() {
        gestorONE.Acerado();
        etArticulo.setText("");
        etPrese.setText("000");
        tvDescripcion.setText("");
        tvRes.setText("");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etArticulo.requestFocus();
    }



    //Extrae un articulo de este código (string) de artículo
    private boolean leeArt(String cCodigo,String cDE ) {
        try {
            // oArticulo is replaced with the lookup result, which may be null. If an exception is
            // thrown, it keeps its previous value.
            return (oArticulo = gestorART.leeArt(cCodigo,cDE,plCalMaxUV))!=null;
        } catch(Exception ex) {
            Toast.makeText(getActivity(), (CharSequence)ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return false;
    }

    //comprobación de si el artículo tiene o no presentación
    private boolean TienePrese(String cCodigo){
        // The check uses the code left-padded to 10 characters, while leeArt receives it unpadded.
        // This local variable hides the field, so the field is not changed.
        String pcCodArt = MdShared.LPAD(cCodigo, 10);
        return gestorART.TienePrese(pcCodArt);
    }

    /**
     * This counts the rows returned, not the value of the first column. It returns -1 if the query
     * throws.
     */
    public int ExecuteScalar(String cQuery) {
        Cursor cursor;
        int iNum=0;
        try {
            cursor = db.rawQuery(cQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    iNum ++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception ex) {
            return -1;
        }
    }

    private void PulsaOK(){
        if (leeArt(etArticulo.getText().toString(),etPrese.getText().toString())) {
            pcCodArt = etArticulo.getText().toString();
            pcPrese  = etPrese.getText().toString();
            // Only this path sets plPulsaOK to true. The field-driven paths set it to false.
            plPulsaOK=true;
            if (TestArticulo()) {
                PintaArticulo();
                DialogoLin("","", 0);
            } else {Limpia();}
        } else {
            if (etArticulo.getText().toString().trim().length() > 7) {
                LeidoScan(etArticulo.getText().toString().trim());
            } else {DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();}

        }
    }



    @Override
    public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
        // The flag is cleared before branching, so not-found warnings resume whatever the dialog
        // returns.
        plTesteandoEAN=false;
        if ((arg).trim().equals("LeeBarras")) {
            pcCodArt=oTmpONE.getCodArt();
            // The presentation must be numeric. It is padded to three digits, for example "5"
            // becomes "005".
            pcPrese=String.format(Locale.getDefault(), "%03d",Integer.valueOf(oTmpONE.getPress()));
            pcAgruBarras=oTmpONE.getAgru();
            plBarras = true;
            if (leeArt(pcCodArt,pcPrese)) {
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("","", 0);
                } else {Limpia();}
            } else {
                DialogoAviso("","Art\u00edculo inexistente","",false);Limpia();
            }
        } else if ((arg).trim().equals("Maximo")) {
            Limpia();
        } else if ((arg).trim().equals("Cancelar")) {
            Limpia();
        }
        // The dialog is dismissed for every arg, including unrecognised ones.
        EANDialogo.dismiss();
    }

    private void DialogoEAN(String cLeido) {
        // This is set before the dialog is shown, so the focus loss it causes does not raise a
        // not-found warning.
        plTesteandoEAN=true;
        EANDialogo = new DialogoEAN();
        EANDialogo.mListener=this;
        EANDialogo.setCancelable(false);
        EANDialogo.pcLeido = cLeido;
        EANDialogo.pcYaArticulo = "";
        EANDialogo.piYaPress = 0;
        EANDialogo.db=db;
        EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
        EANDialogo.piDeciCan = oGeneral.getDeciCan();
        EANDialogo.gestorONE=gestorONE;
        EANDialogo.oGeneral=oGeneral;
        EANDialogo.pcLoteAnt="0";

        EANDialogo.show(getFragmentManager(), "");
    }

    @Override
    public void setOnSubmitListener(String arg, Precarga oPre) {
        if (arg.trim().equals("Grabar") || arg.trim().equals("ReGrabar") ) {
            String   cArt   =   oPre.getcArti();
            int iPress = oPre.getiPress();
            // Quotes in the code are doubled. The presentation is written unquoted, so "005" is
            // the integer literal 5.
            String cComm1   =   "SELECT fcPreTipArt FROM Precarga WHERE Precarga.fcPreArti = '" + cArt.replace("'", "''") +
                    "' AND Precarga.fiPrePress  = " + String.format(Locale.getDefault(), "%03d", iPress);
            // Any nonzero count, including -1, takes the rewrite path.
            if ( ExecuteScalar(cComm1)==0 ) {
                if ( NuevaLinea(oPre) ) {
                    // 88 repaints after a new line and 999 after a rewrite.
                    mCallback.PintamosLinea(88,db);
                } else {Aviso("","Error grabando linea");}
            } else {
                if ( RegrabaLinea(oPre) ) {
                    mCallback.PintamosLinea(999,db);
                } else {Aviso("","Error grabando linea");}
            }
        }
        // Cancelar runs for every arg, including those that saved nothing.
        Cancelar();
        if (arg.trim().equals("ReGrabar") ) {
            mCallback.MoveraSRCD();
        } else {
            etArticulo.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
