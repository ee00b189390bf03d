package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorPrecarga;
import jalvolix.bbdd.GestorTmpONE;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.Precarga;
import jalvolix.beans.TmpONE;
import jalvolix.uti.DialogoBarras;
import jalvolix.uti.DialogoClave;
import jalvolix.uti.DialogoEAN;
import jalvolix.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements
                                                PrecaDialogFragment.onSubmitListener,
                                                DialogoEAN.onSubmitListener,
                                                DialogoClave.onSubmitListener,
                                                DialogoBarras.onSubmitListener
{
    private SQLiteDatabase db;

    private TextView tvDescripcion;
    private TextView tvRes;
    private EditText etArticulo;
    private EditText etPrese;

    private General oGeneral;
    private Articulo oArticulo;
    /**
     * This is reused for each packaging article in turn and only holds the last one read.
     */
    private Articulo oArtEnv;
    private Agente oAgente;
    private Precarga oPre;
    private TmpONE oTmpONE;

    /**
     * Holds the last answer given in an AvisoYN question.
     */
    private boolean plResul;
    private String pcAgruBarras;
    private int piDeciCan;
    private boolean plBarras;
    private String pcCodArt;
    private String pcPrese;
    private boolean plHayImg;	//Si la empresa tiene imagenes
    private boolean plCalMaxUV;

    //declaracion de variables para manejar los datos
    private GestorArt gestorART;
    private GestorPrecarga gestorPRE;
    private GestorTmpONE gestorONE;
    private GestorAlmacen gestorALMA;
    
    /**
     * Starts false and is passed to the dialog as plValidadoBoton.
     */
    private boolean plPulsaOK = false;

    /**
     * Opens PrecaDialogFragment to add a line or modify one (cModi "1"). It passes the stock
     * totals already loaded for this article and presentation. cSRCD "1" sets plSRCDLin, and only
     * when modifying.
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin)
    {
        try
        {
            float dSumUnd	= 0;
            float dSumCan	= 0;

            boolean lContinua = true;

            if (oArticulo.getSituacion() == 0)
            {
                String lcMensa = "Articulo INACTIVO ¿Desea continuar?";
                AvisoYN(oArticulo.getDes(), lcMensa, getActivity());
                // The answer is read from plResul as soon as AvisoYN returns, so AvisoYN must
                // already have stored the user's choice there. Otherwise the answer to an earlier
                // question decides.
                if (plResul == false)
                    lContinua = false;
            }

            // Under the DRT licence no line can be added or changed once the precarga has been
            // sent or generated. This check runs even after the user agreed to continue with an
            // inactive article.
            if(FrmStart.cshLicencia.equals("DRT"))
            {
                if (gestorPRE.PreEnviada() || gestorPRE.PreGenerado())
                {
                    lContinua = false;
                    DialogoAviso("","Precarga ya enviada","debe actualizar la precarga y realizar una nueva",false);
                }
            }
            
            if(lContinua)
            {
                String lcQuery = "";
                lcQuery = "SELECT fdPreUnd, fdPreCan FROM Precarga";

                // The article code is bound as a parameter, while the presentation is written into
                // the SQL as an integer.
                lcQuery += " WHERE Precarga.fcPreArti = ?"
                        + " AND Precarga.fiPrePress = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());

                Cursor c = db.rawQuery(lcQuery, new String[] { String.valueOf(oArticulo.getCodigo()) });
                // This adds up every Precarga row with the same article and presentation, not only
                // the line being edited. With no matching rows both sums stay 0. For example, rows
                // of 2 and 3 units give dSumUnd = 5.
                if (c.moveToFirst())
                {
                    do
                    {
                        dSumUnd += c.getFloat(0);
                        dSumCan += c.getFloat(1);
                    } while (c.moveToNext());
                }
                c.close();

                PrecaDialogFragment PrecaDialogo = new PrecaDialogFragment();
                PrecaDialogo.mListener = this;
                PrecaDialogo.setCancelable(false);

                PrecaDialogo.db          = this.db;
                PrecaDialogo.gestorPRE   = this.gestorPRE;
                PrecaDialogo.gestorONE   = this.gestorONE;
                PrecaDialogo.gestorALMA  = this.gestorALMA;
                PrecaDialogo.oArticulo   = this.oArticulo;
                PrecaDialogo.oGeneral    = this.oGeneral;
                PrecaDialogo.oPre        = this.oPre;
                // The first TmpONE record is read again every time the dialog opens, so the dialog
                // gets the current values and not ones cached earlier.
                oTmpONE                  = gestorONE.leeInd(1);
                PrecaDialogo.oTmpONE     = this.oTmpONE;

                PrecaDialogo.pcAgruDef   = oAgente.getAgruDef();
                PrecaDialogo.pcCodArt    = oArticulo.getCodigo();
                PrecaDialogo.piPress     = oArticulo.getPrese();
                PrecaDialogo.pcDes       = tvDescripcion.getText().toString();
                PrecaDialogo.pcResum     = tvRes.getText().toString();
                PrecaDialogo.plBarras    = plBarras;
                PrecaDialogo.pcAgruBarras= pcAgruBarras;
                
                PrecaDialogo.piDeciCan   = oGeneral.getDeciCan();
                PrecaDialogo.piDeciDto   = oGeneral.getDeciDto();
                PrecaDialogo.piDeciPre   = oGeneral.getDeciPre();
                PrecaDialogo.piDeciPV    = oGeneral.getDeciPV();
                PrecaDialogo.pcGenFun    = oGeneral.getFun();
                PrecaDialogo.pcUsuFUN    = oAgente.getFUN();
                PrecaDialogo.pcUsuREC    = oAgente.getREC();
                PrecaDialogo.pcUsuVAR    = oAgente.getVAR();
                PrecaDialogo.pcUsuNomArt = oAgente.getNomArt();
                // The dialog always receives "0" here.
                PrecaDialogo.pcDos       = "0";
                PrecaDialogo.pcGenEnvases= oGeneral.getEnvases();
                PrecaDialogo.plHayImg    = plHayImg; //Si la empresa tiene imagenes

                PrecaDialogo.pdSumCan    = dSumCan;
                PrecaDialogo.pdSumUnd    = dSumUnd;

                PrecaDialogo.plValidadoBoton = plPulsaOK;

                // Only "1" after trimming means modifying an existing line. Any other value,
                // including an empty string, opens the dialog for a new line.
                if(cModi.trim().equals("1"))
                {//Viene de modificar una linea

                    PrecaDialogo.pcModi = "1";
                    // A modified line already exists in the table, while a new one does not yet.
                    PrecaDialogo.plYaGrabada = true;

                    pcCodArt = this.oPre.getcArti();
                    // The presentation is shown as three zero-padded digits, so presentation 7 is
                    // shown as "007".
                    pcPrese = String.format(Locale.getDefault(), "%03d", this.oPre.getiPress());

                    etArticulo.setText(pcCodArt);
                    etPrese.setText(pcPrese);

                    if (cSRCD.trim().equals("1"))
                    {
                        PrecaDialogo.plSRCDLin = true;
                    } else {
                        PrecaDialogo.plSRCDLin = false;
                    }

                    if (this.oPre != null) {
                        PrecaDialogo.oPre = this.oPre;
                        // These are the units and quantity the line had before this edit. A new
                        // line passes 0 for both.
                        PrecaDialogo.pdUndAntes = this.oPre.getdUnidades();
                        PrecaDialogo.pdCanAntes = this.oPre.getdCantidad();
                    }
                }
                else
                {//Alta de una linea nueva
                    PrecaDialogo.pcModi = "0";
                    PrecaDialogo.plYaGrabada = false;
                    PrecaDialogo.plSRCDLin = false;

                    PrecaDialogo.pdUndAntes = 0;
                    PrecaDialogo.pdCanAntes = 0;
                }
                
                PrecaDialogo.show(getFragmentManager(),"");
            }
            else
            {//Cancelo alta o modif desde el dialogo
                // This covers a refusal to continue with an inactive article and the DRT sent or
                // generated block. No dialog is opened in either case.
                Cancelar();
            }
        }
        catch (Exception e)
        {
            // Any failure while preparing the dialog is reported with the exception message and
            // leaves the dialog unopened.
            String lcMensa = e.getMessage();
            AvisoYN("ERROR (Enlace dialogo)", lcMensa, getActivity());
        }
    }

    /**
     * Inserts a new Precarga row from oPre. The six packaging tares come from the packaging
     * articles of the field oArticulo, not from the parameter. Returns false and shows the message
     * if anything throws.
     */
    private boolean NuevaLinea(Precarga oPre)
    {
        boolean lOK = true;
        
        // These defaults of 0 and "0" are stored whenever packaging is not tracked, a packaging
        // code is empty or "-1", or the packaging article cannot be found.
        float ldzzEnvAlmTar=0;	//Tara Envase de Almacen
        float ldzzEnvBasTar=0;	//Tara Envase de Base
        float ldzzEnvLogTar=0;	//Tara Envase Logistico
        float ldzzEnvComTar=0;	//Tara Envase Comercial
        float ldzzEnvCsmTar=0;	//Tara Envase de Consumo	
        float ldzzEnvPesTar=0;	//Tara Envase de Pesado
             
        String lczzEnvAlmTav="0";	//Tara variable Envase de Almacen
        String lczzEnvBasTav="0";	//Tara variable Envase de Base
        String lczzEnvLogTav="0";	//Tara variable Envase Logistico
        String lczzEnvComTav="0";	//Tara variable Envase Comercial
        String lczzEnvCsmTav="0";	//Tara variable Envase de Consumo	
        String lczzEnvPesTav="0";	//Tara variable Envase de Pesado
   
        try
        {
            // Packaging tares are looked up only when the general setting for packaging is not
            // "0".
            if(!oGeneral.getEnvases().trim().equals("0")) {	//Se llevan envases

                //*************************************************************************************
                //Envase de Almacen
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    // The article is first checked with leeArt and then read with
                    // gestorART.leeArt. The presentation is passed as three digits, so
                    // presentation 12 becomes "012".
                    if (leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }

                //*************************************************************************************
                //Envase de Base
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()), plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }

                //*************************************************************************************
                //Envase Logistico
                if (!oArticulo.getELog().trim().equals("")) {
                    if (!oArticulo.getELog().trim().equals("-1")) {
                        if (leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvLogTar = oArtEnv.getTara();
                                lczzEnvLogTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }

                //*************************************************************************************
                //Envase Comercial
                if (!oArticulo.getECom().trim().equals("")) {
                    if (!oArticulo.getECom().trim().equals("-1")) {
                        if (leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }

                //*************************************************************************************
                //Envase de Consumo
                if (!oArticulo.getECsm().trim().equals("")) {
                    if (!oArticulo.getECsm().trim().equals("-1")) {
                        if (leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm())))
                        {
                            oArtEnv = gestorART.leeArt(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()), plCalMaxUV);
                            if (oArtEnv != null)
                            {
                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }

                //*************************************************************************************
                //Envase de Pesado
                if (!oArticulo.getEPes().trim().equals("")) {
                    if (!oArticulo.getEPes().trim().equals("-1")) {
                        if (leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()), plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvPesTar = oArtEnv.getTara();
                                lczzEnvPesTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
            }

            // The tares are copied into oPre before the INSERT is built because cCommand2,
            // cCommand3 and aArgs read them back through oPre's getters. Moving these setters
            // below the INSERT would store the caller's previous tare values.
            oPre.setdEnvAlmTar(ldzzEnvAlmTar);   //Envase de Almacen
            oPre.setdEnvBasTar(ldzzEnvBasTar);   //Envase Base
            oPre.setdEnvLogTar(ldzzEnvLogTar);   //Envase Logístico.
            oPre.setdEnvComTar(ldzzEnvComTar);   //Envase Comercial.
            oPre.setdEnvCsmTar(ldzzEnvCsmTar);   //Envase de Consumo
            oPre.setdEnvPesTar(ldzzEnvPesTar);   //Envase de Pesado

            oPre.setcEnvAlmTav(lczzEnvAlmTav);   //Envase de Almacen
            oPre.setcEnvBasTav(lczzEnvBasTav);   //Envase Base
            oPre.setcEnvLogTav(lczzEnvLogTav);   //Envase Logístico.
            oPre.setcEnvComTav(lczzEnvComTav);   //Envase Comercial.
            oPre.setcEnvCsmTav(lczzEnvCsmTav);   //Envase de Consumo
            oPre.setcEnvPesTav(lczzEnvPesTav);   //Envase de Pesado

            // This id is taken from gestorPRE before the command is built and goes into fiPre_Ind.
            int id = gestorPRE.siguienteID();
            String cCommand = "INSERT INTO Precarga" +
                    " (fiPre_Ind, fcPreArti, fiPrePress, fcPreSiUnd, fdPreUndCan, fdPreUndTol," +
                    " fiPreMedi, fdPreTamU, fdPreTamC, fdPreMulti, fdPreUCom, fdPreULog," +
                    " fdPreULoB, fdPreCalB, fdPreUAlm, fdPreUnd," +
                    " fdPreCANAlm, fdPreCANBas, fdPreCANLog, fdPreCANCom, fdPreCANCsm," +
                    " fdPreCan, fdPreTara," +

                    " fcPreSiEnv," +

                    " fcPreEnvAlmCod, fiPreEnvAlmPrs, fdPreEnvAlmTar, fcPreEnvAlmTaV, fdPreEnvAlmCan," +

                    " fcPreEnvBasCod, fiPreEnvBasPrs, fdPreEnvBasTar, fcPreEnvBasTaV, fdPreEnvBasCan," +

                    " fcPreEnvLogCod, fiPreEnvLogPrs, fdPreEnvLogTar, fcPreEnvLogTaV, fdPreEnvLogCan," +

                    " fcPreEnvComCod, fiPreEnvComPrs, fdPreEnvComTar, fcPreEnvComTaV, fdPreEnvComCan," +

                    " fcPreEnvCsmCod, fiPreEnvCsmPrs, fdPreEnvCsmTar, fcPreEnvCsmTaV, fdPreEnvCsmCan,"+

                    " fcPreEnvPesCod, fiPreEnvPesPrs, fdPreEnvPesTar, fcPreEnvPesTaV, fdPreEnvPesCan,"+

                    " fcPreTipArt, fdPreCanPat, fdPreExiCam )" +
                    " VALUES (";

            // Text columns go in as ? placeholders and numeric ones are written into the SQL. The
            // 16 placeholders across cCommand1, cCommand2 and cCommand3 must stay in the same
            // order as aArgs, so a column added or moved in one place needs the same change in the
            // other.
            String cCommand1 = String.format(Locale.getDefault(), "%d", id) + ","
                    + "?,"
                    + oPre.getiPress() + ","
                    + "?,"
                    + FloatToString(oPre.getdUndCan(), 4) + ","
                    + FloatToString(oPre.getdUndTol(), 4)+ ","
                    + String.format(Locale.getDefault(), "%d", oPre.getiMedida())+ ","
                    + FloatToString(oPre.getdTamU(), 6) + ","
                    + FloatToString(oPre.getdTamC(), 6) + ","
                    + FloatToString(oPre.getdMulti(), 2)+ ","
                    + FloatToString(oPre.getdUCom(), 0) + ","
                    + FloatToString(oPre.getdULog(), 0) + ","
                    + FloatToString(oPre.getdULoB(), 0)+ ","
                    + FloatToString(oPre.getdCalB(), 0)+ ","
                    + FloatToString(oPre.getdUAlm(), 2)+ ","
                    + FloatToString(oPre.getdUnidades(), 0) + ",";

            String cCommand2 = FloatToString(oPre.getdCANAlm(), 2) + ","
                    + FloatToString(oPre.getdCANBas(), 2)+ ","
                    + FloatToString(oPre.getdCANLog(), 2) + ","
                    + FloatToString(oPre.getdCANCom(), 2) + ","
                    + FloatToString(oPre.getdCANCsm(), 2) + ","
                    + FloatToString(oPre.getdCantidad(), piDeciCan)+ ","
                    + FloatToString(oPre.getdTara(), piDeciCan) + ","
                    + "?,"

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvAlmPrs()) + ","
                    + FloatToString(oPre.getdEnvAlmTar(), 2)+ ","
                    + "?,"
                    + FloatToString(oPre.getdEnvAlmCan(), piDeciCan)+ ","

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvBasPrs()) + ","
                    + FloatToString(oPre.getdEnvBasTar(), 2)+ ","
                    + "?,"
                    + FloatToString(oPre.getdEnvBasCan(), piDeciCan)+ ","
                    ;

            // Every new line starts with fdPreCanPat and fdPreExiCam set to 0.
            String cCommand3 = "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvLogPrs()) + ","
                    + FloatToString(oPre.getdEnvLogTar(), 2) + ","
                    + "?,"
                    + FloatToString(oPre.getdEnvLogCan(), piDeciCan) + ","

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvComPrs()) + ","
                    + FloatToString(oPre.getdEnvComTar(), 2) + ","
                    + "?,"
                    + FloatToString(oPre.getdEnvComCan(), piDeciCan) + ","

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvCsmPrs()) + ","
                    + FloatToString(oPre.getdEnvCsmTar(), 2) + ","
                    + "?,"
                    + FloatToString(oPre.getdEnvCsmCan(), piDeciCan) + ","

                    + "?,"
                    + String.format(Locale.getDefault(), "%d", oPre.getiEnvPesPrs()) + ","
                    + FloatToString(oPre.getdEnvPesTar(), 2) + ","
                    + "?,"
                    + FloatToString(oPre.getdEnvPesCan(), piDeciCan) + ","

                    + "?," + FloatToString(0,2) + "," + FloatToString(0,2) + ")"
                    ;

            cCommand += cCommand1 + cCommand2 + cCommand3;
            // String.valueOf on a null getter result gives the text "null", so that word is stored
            // in the column rather than SQL NULL.
            Object[] aArgs = new Object[] {
                    String.valueOf(oPre.getcArti()),
                    String.valueOf(oPre.getcSiUnid()),
                    String.valueOf(oPre.getcSiEnv()),
                    String.valueOf(oPre.getcEnvAlmCod()),
                    String.valueOf(oPre.getcEnvAlmTav()),
                    String.valueOf(oPre.getcEnvBasCod()),
                    String.valueOf(oPre.getcEnvBasTav()),
                    String.valueOf(oPre.getcEnvLogCod()),
                    String.valueOf(oPre.getcEnvLogTav()),
                    String.valueOf(oPre.getcEnvComCod()),
                    String.valueOf(oPre.getcEnvComTav()),
                    String.valueOf(oPre.getcEnvCsmCod()),
                    String.valueOf(oPre.getcEnvCsmTav()),
                    String.valueOf(oPre.getcEnvPesCod()),
                    String.valueOf(oPre.getcEnvPesTav()),
                    String.valueOf(oPre.getcTipoArt())
            };
            // The execSQL error is caught below and makes the method return false.
            db.execSQL(cCommand, aArgs);
        }
        catch (Exception e)
        {
            AvisoYN("ERROR (NuevaLinea)", e.getMessage(), getActivity());
            lOK = false;
        }

        return lOK;
    }

}
