package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;
import jalvolix.bbdd.GestorSerie;
import jalvolix.bbdd.GestorTmpImp;
import jalvolix.beans.Agente;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;
import jalvolix.beans.Series;

/**
 * Loads the header texts, the per-user column layout and the series name for a document. It also
 * builds the column title line in pcWTITU and has fixed-width number formatters and a PDF viewer
 * launcher.
 */
public class FrmTotales extends Activity {
    private SQLiteDatabase db;
    private GestorTmpImp gestorIMP;
    private GestorSerie gestorSERIE;

    private Dialog customDialog = null;
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private Agente oAgente;
    private Series oSerie;

    private String pcNomFac="";
    private String pcFValorada="1";
    private String pcShLicencia;
    private String pcDos;
    private String pcWTITU="";

    private boolean plUSUSepCod;
    private boolean plUSUSepDes;
    private boolean plUSUSepLog;
    private boolean plUSUSepCan;
    private boolean plUSUSepTip;
    private boolean plUSUSepPre;
    private boolean plUSUSepDto;
    private boolean plUSUSepLot;
    private boolean plUSUResum;
    private boolean plUSUDto;

    private String pcNomSerie;

    private String pcTipoDoc="";
    private String pcTXTCAB1="";
    private String pcTXTCAB2="";
    private String pcTXTCAB3="";
    private String pcTXTCAB4="";
    private String pcTXTCAB5="";
    private String pcTXTPIE1="";

    private int piUSUCod;
    private int piUSUAgru;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUDto;
    private int piUSUPre;
    private int piUSUDes;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUTipAgru;
    private boolean plUSUImpPress;

    private boolean plUSULotSub;

    private final String[] pcWL = new String[50];
    private final int[] piWLIN = new int[50];
    private int piComaCan;
    private int piComaDto;
    private int piComaPre;

    // **************************** Metodos  **************************** //

    private void CargaParamCAB()
    {
        try{
            String cQuery;

            pcTipoDoc=oPedidosCab.getDocDoc();

            // An empty provider takes the texts for this agent and pcDos. Otherwise it takes the
            // texts from the provider row. If several rows match, the last one wins. If none
            // match, the earlier values are kept.
            if(oPedidosCab.getProveedor().trim().equals("")) {
                cQuery =  "SELECT * " +
                        "FROM TextosImp " +
                        "WHERE TextosImp.fiTxtUsu = " + String.format(Locale.getDefault(),"%03d", oGeneral.getAge()) + " " +
                        "AND TextosImp.fcTxtDos = ?";

                Cursor rdr = db.rawQuery(cQuery, new String[]{pcDos});
                if (rdr.moveToFirst()) {
                    do {
                        pcTXTCAB1= rdr.getString(2);
                        pcTXTCAB2= rdr.getString(3);
                        pcTXTCAB3= rdr.getString(4);
                        pcTXTCAB4= rdr.getString(5);
                        pcTXTCAB5= rdr.getString(6);
                        pcTXTPIE1= rdr.getString(7);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
            else
            {

                cQuery =  "SELECT * " +
                        "FROM Neproveedores " +
                        "WHERE fcNEProProv = ?";

                Cursor rdr = db.rawQuery(cQuery, new String[]{oPedidosCab.getProveedor()});
                if (rdr.moveToFirst()) {
                    do {
                        pcTXTCAB1= rdr.getString(5);
                        pcTXTCAB2= rdr.getString(6);
                        pcTXTCAB3= rdr.getString(7);
                        pcTXTCAB4= rdr.getString(8);
                        pcTXTCAB5= rdr.getString(9);
                        pcTXTPIE1= rdr.getString(7);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }

        }
        catch (Exception e ){
            Toast.makeText(this, "Error en cargar datos cabecera", Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamUSU(){

        try {
            // Fields are read from fixed positions of the agent LIN string, so it needs at least
            // 24 characters. A shorter string throws at the first position past its end, and every
            // field after that keeps its earlier value. Flags are only ever set to true, never
            // cleared.
            piUSUCod = StringToInteger(oAgente.getLIN().substring(0,2));
            if (oAgente.getLIN().substring(2,3).equals("1")) plUSUSepCod = true;
            piUSUDes = StringToInteger(oAgente.getLIN().substring(3,5));
            if (oAgente.getLIN().substring(5,6).equals("1")) plUSUResum = true;
            piUSUCan = StringToInteger(oAgente.getLIN().substring(6,7));
            piUSUTip = StringToInteger(oAgente.getLIN().substring(7,8));
            if (oAgente.getLIN().substring(8,9).equals("1")) plUSUSepTip = true;
            piUSUPre = StringToInteger(oAgente.getLIN().substring(9,10));
            piUSUDto = StringToInteger(oAgente.getLIN().substring(10,11));
            // This flag is inverted compared with the others: a "0" here turns the discount column
            // on.
            if (oAgente.getLIN().substring(11,12).equals("0")) plUSUDto = true;
            piUSUImp = StringToInteger(oAgente.getLIN().substring(12,13));
            piUSULot = StringToInteger(oAgente.getLIN().substring(13,14));
            piUSUAgru = StringToInteger(oAgente.getLIN().substring(14,15));
            if (oAgente.getLIN().substring(15,16).equals("1")) plUSUSepDes = true;
            if (oAgente.getLIN().substring(16,17).equals("1")) plUSUSepLog = true;
            if (oAgente.getLIN().substring(17,18).equals("1")) plUSUSepCan = true;
            if (oAgente.getLIN().substring(18,19).equals("1")) plUSUSepPre = true;
            if (oAgente.getLIN().substring(19,20).equals("1")) plUSUSepDto = true;
            if (oAgente.getLIN().substring(20,21).equals("1")) plUSUSepLot = true;
            if (oAgente.getLIN().substring(21,22).equals("1")) plUSUImpPress = true;
            piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22,23));
            if (oAgente.getLIN().substring(23,24).equals("1")) plUSULotSub = true;
        }

        catch (Exception e){
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void CargaParamLIN()
    {
        try			{
            // The trailing 50 spaces let the substring calls below cut each title to its column
            // width. A width longer than the padded text throws. Slot 3 has 5 characters, so the
            // grouping width must be 4 or less. Slot 5 has 2 characters, so the type width must be
            // 2 or less.
            pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);

            // Slots 11 to 16 are column separators. Each stays empty unless its separate flag is
            // set, and then it holds one space.
            pcWL[11] = "";
            pcWL[3] = "Ag.  ";

            if (piUSUTipAgru == 3) pcWL[3] = "U.C  ";
            if (piUSUTipAgru == 1) pcWL[3] = "U.S  ";

            pcWL[12] = "";
            pcWL[4] = " CANTIDAD" + MdShared.Repite(" ", 50);
            pcWL[13] = "";
            pcWL[5] = "  ";
            pcWL[6] = " ";

            if (pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO" + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "  DTO" + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "  IMP. " + MdShared.Repite(" ", 50);
            }
            else {
                pcWL[7] = "      " + MdShared.Repite(" ", 50);
                pcWL[14] = "";
                pcWL[8] = "     " + MdShared.Repite(" ", 50);
                pcWL[15] = "";
                pcWL[9] = "       " + MdShared.Repite(" ", 50);
            }

            pcWL[16] = "";
            if(pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))
                pcWL[10] = "LT. " + MdShared.Repite(" ", 50);
            else
                pcWL[10] = "LOTE" + MdShared.Repite(" ", 50);

            if (pcShLicencia.trim().equals("PJL"))
            {
                pcWL[3] = "Und  ";
                pcWL[4] = " Cant.   " + MdShared.Repite(" ", 50);

            }
            if (pcShLicencia.trim().equals("GRE"))
            {
                pcWL[4] =  " CANTID. " + MdShared.Repite(" ", 50);
            }


            piWLIN[0] = piUSUCod;
            // Press printing widens the code column by 4 characters.
            if (plUSUImpPress) piWLIN[0] = piWLIN[0] + 4;
            if (plUSUSepCod) piWLIN[1] = 1;
            piWLIN[2] = piUSUDes;
            piWLIN[3] = piUSUAgru;
            piWLIN[4] = piUSUCan;
            piWLIN[5] = piUSUTip;
            if (plUSUSepTip) piWLIN[6] = 1;
            piWLIN[7] = piUSUPre;
            piWLIN[8] = piUSUDto;
            piWLIN[9] = piUSUImp;
            piWLIN[10] = piUSULot;

            if (plUSUSepDes) pcWL[11] = " ";
            if (plUSUSepLog) pcWL[12] = " ";
            if (plUSUSepCan) pcWL[13] = " ";
            if (plUSUSepPre) pcWL[14] = " ";
            if (plUSUSepDto) pcWL[15] = " ";
            if (plUSUSepLot) pcWL[16] = " ";

            piComaCan = 0;
            piComaDto = 0;
            piComaPre = 0;
            // Each width gets one extra character for the decimal comma, but only when that value
            // has decimals. For example, a quantity width of 5 with 2 decimals gives 5 + 1 + 2 + 1
            // = 9 characters of " CANTIDAD".
            if (oGeneral.getDeciCan() != 0) piComaCan = 1;
            if (oGeneral.getDeciDto()!=0) piComaDto = 1;
            if (oGeneral.getDeciPre() != 0) piComaPre = 1;

            // For GRE and SDM the lot column comes right after code and description, and the comma
            // is always counted. For all other licences the lot column goes last.
            if(pcShLicencia.trim().equals("GRE")||pcShLicencia.trim().equals("SDM")) {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1+ oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1);
                    pcWTITU = pcWTITU + pcWL[15];
                }
                // The amount title width is digits + comma + 2 decimals + sign. This matches the
                // fixed width that fFormataImp returns for 2 decimals.
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
            }
            else
            {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + piComaCan + oGeneral.getDeciCan() + 1);
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);
                pcWTITU = pcWTITU + pcWL[6];
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + piComaPre + oGeneral.getDeciPre()) + pcWL[14];
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1);
                    pcWTITU = pcWTITU + pcWL[15];
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0, piWLIN[10]);
            }

            // When pcDos is "1" the series uses its second name. With no series and a type other
            // than V or D, pcNomSerie keeps its earlier value.
            oSerie = gestorSERIE.LeeSerie(oPedidosCab.getCentro(),oPedidosCab.getSerie());

            if (oSerie!=null) {
                if(pcDos.trim().equals("1"))
                    pcNomSerie = oSerie.getNom2();
                else
                    pcNomSerie = oSerie.getNom();
            }
            else {
                if(oPedidosCab.getTipoDoc().trim().equals("V"))
                    pcNomSerie = oPedidosCab.getDocDoc().trim() + " VENTA";
                if(oPedidosCab.getTipoDoc().trim().equals("D"))
                    pcNomSerie = oPedidosCab.getDocDoc().trim() + " DEVOLUCION";
            }
        }
        catch (Exception e){
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The order matters. The line layout reads the user flags loaded by CargaParamUSU, and Acera
     * runs only after all three loads return.
     */
    private void CargaParametros()
    {   try	{
            CargaParamCAB();
            CargaParamUSU();
            CargaParamLIN();

            gestorIMP.Acera();
        }
        catch (Exception e){
            AvisoSale("Error cargando ParamCABUSULIN","","");
        }
    }

    private void AceraWL(){

        // Resets all 50 slots of pcWL to empty strings.
        for (int x = 0; x <50; x++) {
            pcWL[x]="";
        }
    }

    private void AbrirPDF()
    {
        Intent AbrePDF = new Intent(android.content.Intent.ACTION_VIEW);

        // The read grant lets the PDF viewer open the content URI. The authority string must match
        // the provider declared for this app.
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File f = new File(pcNomFac);

        Uri contentUri = FileProvider.getUriForFile(this, "jalvolix.app.provider", f);
        AbrePDF.setDataAndType(contentUri,"application/pdf");
        startActivity(AbrePDF);
    }

    /**
     * Any character with code 165 or 209 becomes "N", and an apostrophe becomes ".". The string is
     * read one character at a time, and characters that match nothing are copied unchanged.
     */
    private String Filtro(String cDato){
        String cRes="";

        for(int i=0; i < cDato.length(); i++) {
            int c=(int)cDato.charAt(i);

            if (c==165||c==209)
                cRes=cRes+"N";
            else
                cRes=cRes+cDato.substring(i,i+1);
        }

        String cAcute=cRes;
        cRes="";
        String cNuevaLetra;
        for(int i=0; i < cAcute.length(); i++) {
            cNuevaLetra="";
            String cLetra=cAcute.substring(i,i+1);

            if (cLetra.trim().equals("\u00c3\u00a1") || cLetra.trim().equals("\u00c3\u00a0")) cNuevaLetra = "a";
            if (cLetra.trim().equals("\u00c3\u00a9") || cLetra.trim().equals("\u00c3\u00a8")) cNuevaLetra = "e";
            if (cLetra.trim().equals("\u00c3\u00ad") || cLetra.trim().equals("\u00c3\u00ac")) cNuevaLetra = "i";
            if (cLetra.trim().equals("\u00c3\u00b3") || cLetra.trim().equals("\u00c3\u00b2")) cNuevaLetra = "o";
            if (cLetra.trim().equals("\u00c3\u00ba") || cLetra.trim().equals("\u00c3\u00b9")) cNuevaLetra = "u";
            if (cLetra.trim().equals("\u00c3\u0081") || cLetra.trim().equals("\u00c3\u0080")) cNuevaLetra = "A";
            if (cLetra.trim().equals("\u00c3\u0089") || cLetra.trim().equals("\u00c3\u0088")) cNuevaLetra = "E";
            if (cLetra.trim().equals("\u00c3\u008d") || cLetra.trim().equals("\u00c3\u008c")) cNuevaLetra = "I";
            if (cLetra.trim().equals("\u00c3\u0093") || cLetra.trim().equals("\u00c3\u0092")) cNuevaLetra = "O";
            if (cLetra.trim().equals("\u00c3\u009a") || cLetra.trim().equals("\u00c3\u0099")) cNuevaLetra = "U";
            if (cLetra.trim().equals("'")) cNuevaLetra = ".";


            if(!cNuevaLetra.trim().equals(""))
                cRes=cRes+cNuevaLetra;
            else
                cRes=cRes+cAcute.substring(i,i+1);
        }

        return cRes;
    }

    public void AvisoSale(String cTitu, String cMensaje, String cMensaje2){
        if(customDialog!=null) customDialog.dismiss();
        // Any earlier dialog is dismissed first, so only one notice is showing at a time.
        customDialog = new Dialog(FrmTotales.this,R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog cannot be cancelled, so only the accept button closes it, and that always
        // calls Salida.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu=(TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa=(TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2=(TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);

        tvMensa.setText(cMensaje);

        lybtYN.setVisibility(LinearLayout.GONE);
        lybtAcep.setVisibility(LinearLayout.VISIBLE);
        final Button miAcepB1= (Button) customDialog.findViewById(R.id.btAceptar);
        miAcepB1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog.dismiss();
                Salida();
            }
        });

        customDialog.show();

        // Blocks here until the dialog handler ends the loop
        try {
            Looper.loop();
        }
        catch(RuntimeException e2)	{
        }
    }

    /**
     * The minus sign is written after the decimals, and the whole sign is dropped when iDigDecimal
     * is 0.
     */
    private String fFormataAImp(Float dValor , int iDigEntero,int iDigDecimal){

        String cResul;


        boolean lNeg=false;

        if (dValor<0){
            lNeg=true;
            dValor=0-dValor;
        }


        // >>>>> Parte entera
        int iEntero= dValor.intValue();

        String cEntero=String.format(Locale.getDefault(),"%7d",iEntero);
        cEntero=(MdShared.RPAD(cEntero,7));
        cEntero=cEntero.substring(0,iDigEntero).trim();
        cEntero=MdShared.LPAD(cEntero,iDigEntero);

        float dEntero= iEntero;
        float dDecimal= dValor-dEntero;

        String cDecimal =String.format(Locale.getDefault(),"%.5f",dDecimal);
        cDecimal =(MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5));
        cDecimal =cDecimal.substring(0,iDigDecimal);

        if(lNeg)
            cDecimal =cDecimal.trim() + "-";

        // >>>>> Consolida

        if(iDigDecimal==0)
            cResul= cEntero;
        else
            cResul= cEntero + "," + cDecimal;

        return cResul;
    }

    /**
     * The result always has a trailing "-" or " ", so the width stays iDigEntero + 1 + iDigDecimal
     * + 1 whatever the sign is.
     */
    private String fFormataImp(Float dValor , int iDigEntero,int iDigDecimal){

        String cResul;


        boolean lNeg=false;

        if (dValor<0){
            lNeg=true;
            dValor=0-dValor;
        }


        // >>>>> Parte entera
        int iEntero= dValor.intValue();

        String cEntero=String.format(Locale.getDefault(),"%7d",iEntero);
        cEntero=(MdShared.RPAD(cEntero,7));
        cEntero=cEntero.substring(0,iDigEntero).trim();
        cEntero=MdShared.LPAD(cEntero,iDigEntero);

        float dEntero= iEntero;
        float dDecimal= dValor-dEntero;

        // This assumes the formatted fraction starts with "0" and one separator, and keeps the
        // digits after them. For example, 12.25 with 2 decimals gives "0.25000", then "25000",
        // then "25".
        String cDecimal =String.format(Locale.getDefault(),"%.5f",dDecimal);
        cDecimal =(MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5));
        cDecimal =cDecimal.substring(0,iDigDecimal);

        // >>>>> Consolida

        if(iDigDecimal==0)
            cResul= cEntero;
        else
            cResul= cEntero + "," + cDecimal;

        if(lNeg)
            cResul= cResul + "-";
        else
            cResul= cResul + " ";

        return cResul;
    }

    /**
     * There is no separate sign handling. The result keeps only the rightmost iDigEntero + 1 +
     * iDigDecimal characters, or iDigEntero when there are no decimals.
     */
    private String fFormataPre(Float dValor , int iDigEntero,int iDigDecimal){

        String cResul;

        // >>>>> Parte entera

        int iEntero= dValor.intValue();

        String cEntero=String.format(Locale.getDefault(), "%7d",iEntero);
        cEntero=(MdShared.RPAD(cEntero,7));
        cEntero=cEntero.substring(0,iDigEntero).trim();
        cEntero=MdShared.LPAD(cEntero,iDigEntero);

        float dEntero= iEntero;
        float dDecimal= dValor-dEntero;

        String cDecimal =String.format(Locale.getDefault(),"%.5f",dDecimal);
        cDecimal =(MdShared.RPAD(cDecimal.substring(2,cDecimal.length()),5));
        cDecimal =cDecimal.substring(0,iDigDecimal);

        // >>>>> Consolida

        if(iDigDecimal==0) {
            cResul = cEntero;
            cResul = cResul.substring(cResul.length() - (iDigEntero), cResul.length());
        }
        else {
            cResul = cEntero + "," + cDecimal;
            cResul = cResul.substring(cResul.length() - (iDigEntero + 1 + iDigDecimal), cResul.length());
        }

        return cResul;
    }

    /**
     * Right-aligns cDato in a field of iEspacios characters. Shorter input is padded on the left
     * with spaces. Longer input loses its leading characters, so ("12345", 3) gives "345" and
     * ("7", 3) gives "  7".
     */
    public static String Hacha(String cDato, int iEspacios)
    {
        String cRes = "";

        try
        {

            // >>>>> Anade blancos

            String ceros="";
            int cantidad=iEspacios - cDato.length();
            if(cantidad>=1) {
                for (int i=0; i <cantidad; i++)
                    ceros = ceros + " ";

                cRes=ceros + cDato;
            }
            else
                cRes=cDato;

            // >>>>> Hacha

            int iLast = cRes.length();
            // A negative iEspacios makes this substring throw. The catch then returns the text
            // built so far.
            int iBegin = ( iLast - iEspacios );
            cRes = cRes.substring(iBegin, iLast);

        }
        catch (Exception e )
        {
        }

        return cRes;
    }
}
