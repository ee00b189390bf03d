/*
 * Shows an Android screen listing the gift articles of a promotion's tiers and lets the user pick
 * gifts for an order. onCreate reads the order key and accumulated total from the intent extras
 * and opens the database. It calls Acerado(12) on the temporary store, copies the order's saved
 * type-12 lines into it with YaGrabadas, then builds the list with Listado. Each tap adds or
 * removes a temporary "P" row through ValidaLinea and rebuilds the list. Salida returns RESULT_OK
 * only when the number of rows lee12(12) reports equals the gift count of the reached tier.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.KittDesAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpNew;
import jalvolix.beans.General;
import jalvolix.beans.KittArt;
import jalvolix.beans.MdShared;
import jalvolix.beans.TmpNewArt;

public class FrmLinTramo extends Activity {



    /**
     * Writable database from GestorBD; every query in this screen and both gestores share this one
     * handle, and onDestroy closes it through myBDAdapter.
     */
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private GestorTmpNew gestorTmpNew;
    private KittArt oKittArt;

    /**
     * First visible row and its top offset, saved on each tap so the rebuilt list can scroll back
     * to where the user was; while piPosition is 0 the list jumps to piPosi.
     */
    private int piPosition=0;
    private int piOffset=0;
    private int piDeciCan;

    private ListView lv;
    private Button btnSalir, btnOK;
    private Cursor cr, crPlus;
    private ArrayList<KittArt> Lista_kit = new ArrayList<>();

    private TextView tvTitu, tvTotal;
    /**
     * Number of gifts allowed for the reached tier, taken from Listado; it stays at the field
     * default 0 if no tier was reached, and both the tap limit and Salida compare against it.
     */
    private int piNumObs;
    private int piTramo;
    private int piPreSel, piSubLin, piLin, piShCentro;
    /**
     * piSelecc counts the rows of the reached tier already found in the temporary store; Listado
     * resets it and recounts on every rebuild.
     */
    private int piSelecc, piOkTramo;
    /**
     * List position of the first article of the reached tier, used to scroll there on first
     * display.
     */
    private int piPosi=0;
    private int piShEjercicio;

    private String pcClaTramo, pcPrECla, pcCodSel,pcDesSel, pcShSerie, pcShPedido, pcShEmisor;
    private float pdCanSel;
    private float pdTotal;
    private float pdShNumero;

    private TmpNewArt oTmpNewArt;

    //********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listainven);

        Bundle objetoBundle = this.getIntent().getExtras();
        // piTramo and piOkTramo select the reached tier in Listado; when both are 0 the list is
        // shown read-only and the total is hidden.
        piTramo         = objetoBundle.getInt("Tramo");
        piOkTramo       = objetoBundle.getInt("TramoOk");
        // The "Clave" extra holds the complete SQL text that Listado runs to read the tier row.
        pcClaTramo      = objetoBundle.getString("Clave");
        // Amount already accumulated on the order; Listado subtracts it from each tier threshold
        // to show what remains.
        pdTotal      = objetoBundle.getFloat("Acum");
        pcShPedido      = objetoBundle.getString("Pedido");
        piShEjercicio      = objetoBundle.getInt("Ejercicio");
        pcShSerie      = objetoBundle.getString("Serie");
        piShCentro      = objetoBundle.getInt("Centro");
        pcShEmisor      = objetoBundle.getString("Terminal");
        pdShNumero      = objetoBundle.getFloat("Numero");

        tvTotal    = (TextView) findViewById(R.id.tvTotal);

        lv    = (ListView) findViewById(R.id.listView1);
        tvTitu = (TextView) findViewById(R.id.tvTitulo);
        tvTitu.setText("Politica promocional");

        if(  (piTramo==0) && (piOkTramo==0) ){
            tvTotal.setVisibility(View.GONE);
        }
        else tvTotal.setText("Acumulado: " + MdShared.fFormataVer(pdTotal, 2));

        //SALIR YA!
        btnSalir = (Button) findViewById(R.id.btnSalir);
        // Leaving by this button finishes without calling setResult, so the caller receives the
        // Activity default RESULT_CANCELED.
        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 // Calls Acerado(12) on the temporary store before closing, the same call onCreate
                 // makes before loading.
                 gestorTmpNew.Acerado(12);
                 FrmLinTramo.this.finish();
            }
        });

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Salida only finishes when the selected count matches the allowed gift count;
                // otherwise it shows a message and stays.
                Salida();
            }
        });

        //ABRIR EL FICHERO BASE DE DATOS
        if( AbrirBD() ){

            //Cargar gestores
            CargaGestores();

            // gestorTmpNew is used right after this, so CargaGestores must run before any of these
            // steps; its boolean result is ignored.
            if(CargaGenerales()){

                piDeciCan = oGeneral.getDeciCan();

                // The order matters: Acerado(12) runs first, then YaGrabadas copies saved lines,
                // so Listado can find them with leePlus and star them as already chosen.
                gestorTmpNew.Acerado(12);
                YaGrabadas();

                Listado();
            }
            else     Aviso("Inicio politica","Error generales");
        }
        else{
            Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }
    //************************************************************************************************


    private void YaGrabadas() {

        try {

            String s="SELECT PedidosLin.fcArticulo,PedidosLin.fiPress, PedidosLin.fcPrECla, " ;
            s+= "PedidosLin.fiLinea, PedidosLin.fiSublinea, PedidosLin.fcDesc, " ;
            s+="PedidosLin.fdCan " ;
            s+="FROM PedidosLin " ;
            // Builds the filter partly by concatenation: the year is padded to four digits (5
            // becomes 0005), the terminal goes through StringToInteger, and the number is printed
            // with %f in the default locale and any comma turned into a dot, so 1234 in a comma
            // locale becomes 1234.000000. Only sublines (fiSubLinea not 0) of type 12 are read.
            s+="WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = "+String.format(Locale.getDefault(), "%04d",piShEjercicio)+ "  AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = "+String.format(Locale.getDefault(), "%d",piShCentro)+ "  AND PedidosLin.fiTer = " +StringToInteger(pcShEmisor) + "  AND PedidosLin.fdNum = "+String.format(Locale.getDefault(), "%f",pdShNumero).replace(",", ".") +" AND fiSubLinea <> 0 ";
            s+=" AND fiPrETipo = 12 ";
            s+=" ORDER BY PedidosLin.fiLinea ";

            // Order id and series are passed as bind arguments for the two placeholders, in that
            // order.
            crPlus  = db.rawQuery(s, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (crPlus.moveToFirst()) {
                do {
                    int iNum = gestorTmpNew.siguienteID();
                    // Maps cursor columns to GrabaTmp: description (5), clave (2), article (0),
                    // presentation (1), line (3), subline (4) and quantity (6), each written as
                    // type 12 with "P" under a fresh id from siguienteID.
                    gestorTmpNew.GrabaTmp(iNum, 12, "P", crPlus.getString(5), crPlus.getString(2),
                            crPlus.getString(0), crPlus.getInt(1), crPlus.getInt(3), crPlus.getInt(4),crPlus.getFloat(6));
                } while(crPlus.moveToNext());
            }
            crPlus.close();
        } catch(Exception ex) {
            // Any failure just shows the message; the screen continues with whatever rows were
            // already copied.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //********************************************************************************************
    private void Listado(){

        // The tier row is unpacked into five tiers of up to four gift articles each: per tier a
        // threshold, an allowed gift count, and for each slot an article code, presentation and
        // quantity.
        String cArtP[][];
        int iPreP[][];
        float dDesde[];
        float dCanP[][];
        int  iNumObs[];

        float dValor    = 0;
        int iLin        = 0;

        cArtP   = new String[5][4];
        iPreP   = new int[5][4];
        dCanP   = new float[5][4];
        dDesde  = new float[5];
        iNumObs = new int[5];

        piPosi  = 0;

        try {
            String query = pcClaTramo ;

            Cursor rdr2;
            // Runs the SQL received in the "Clave" extra unchanged, with no arguments.
            rdr2 = db.rawQuery(query, null);

            if (rdr2.moveToFirst()) {
                do {

                    // Fixed column layout of the tier row: thresholds in columns 2-6, article
                    // codes in 7-26, presentations in 27-46, quantities in 47-66 and gift counts
                    // in 67-71, four slots per tier; tier i slot j reads code 7+4i+j, presentation
                    // 27+4i+j and quantity 47+4i+j. If several rows come back, each overwrites the
                    // arrays and only the last one is kept.
                    dDesde[0]   = rdr2.getFloat(2);
                    iNumObs[0]  = rdr2.getInt(67);
                    cArtP[0][0] = rdr2.getString(7);
                    cArtP[0][1] = rdr2.getString(8);
                    cArtP[0][2] = rdr2.getString(9);
                    cArtP[0][3] = rdr2.getString(10);
                    iPreP[0][0] = rdr2.getInt(27);
                    iPreP[0][1] = rdr2.getInt(28);
                    iPreP[0][2] = rdr2.getInt(29);
                    iPreP[0][3] = rdr2.getInt(30);
                    dCanP[0][0] = rdr2.getFloat(47);
                    dCanP[0][1] = rdr2.getFloat(48);
                    dCanP[0][2] = rdr2.getFloat(49);
                    dCanP[0][3] = rdr2.getFloat(50);

                    dDesde[1]   = rdr2.getFloat(3);
                    iNumObs[1]  = rdr2.getInt(68);
                    cArtP[1][0] = rdr2.getString(11);
                    cArtP[1][1] = rdr2.getString(12);
                    cArtP[1][2] = rdr2.getString(13);
                    cArtP[1][3] = rdr2.getString(14);
                    iPreP[1][0] = rdr2.getInt(31);
                    iPreP[1][1] = rdr2.getInt(32);
                    iPreP[1][2] = rdr2.getInt(33);
                    iPreP[1][3] = rdr2.getInt(34);
                    dCanP[1][0] = rdr2.getFloat(51);
                    dCanP[1][1] = rdr2.getFloat(52);
                    dCanP[1][2] = rdr2.getFloat(53);
                    dCanP[1][3] = rdr2.getFloat(54);

                    dDesde[2]   = rdr2.getFloat(4);
                    iNumObs[2]  = rdr2.getInt(69);
                    cArtP[2][0] = rdr2.getString(15);
                    cArtP[2][1] = rdr2.getString(16);
                    cArtP[2][2] = rdr2.getString(17);
                    cArtP[2][3] = rdr2.getString(18);
                    iPreP[2][0] = rdr2.getInt(35);
                    iPreP[2][1] = rdr2.getInt(36);
                    iPreP[2][2] = rdr2.getInt(37);
                    iPreP[2][3] = rdr2.getInt(38);
                    dCanP[2][0] = rdr2.getFloat(55);
                    dCanP[2][1] = rdr2.getFloat(56);
                    dCanP[2][2] = rdr2.getFloat(57);
                    dCanP[2][3] = rdr2.getFloat(58);

                    dDesde[3]   = rdr2.getFloat(5);
                    iNumObs[3]  = rdr2.getInt(70);
                    cArtP[3][0] = rdr2.getString(19);
                    cArtP[3][1] = rdr2.getString(20);
                    cArtP[3][2] = rdr2.getString(21);
                    cArtP[3][3] = rdr2.getString(22);
                    iPreP[3][0] = rdr2.getInt(39);
                    iPreP[3][1] = rdr2.getInt(40);
                    iPreP[3][2] = rdr2.getInt(41);
                    iPreP[3][3] = rdr2.getInt(42);
                    dCanP[3][0] = rdr2.getFloat(59);
                    dCanP[3][1] = rdr2.getFloat(60);
                    dCanP[3][2] = rdr2.getFloat(61);
                    dCanP[3][3] = rdr2.getFloat(62);

                    dDesde[4]   = rdr2.getFloat(6);
                    iNumObs[4]  = rdr2.getInt(71);
                    cArtP[4][0] = rdr2.getString(23);
                    cArtP[4][1] = rdr2.getString(24);
                    cArtP[4][2] = rdr2.getString(25);
                    cArtP[4][3] = rdr2.getString(26);
                    iPreP[4][0] = rdr2.getInt(43);
                    iPreP[4][1] = rdr2.getInt(44);
                    iPreP[4][2] = rdr2.getInt(45);
                    iPreP[4][3] = rdr2.getInt(46);
                    dCanP[4][0] = rdr2.getFloat(63);
                    dCanP[4][1] = rdr2.getFloat(64);
                    dCanP[4][2] = rdr2.getFloat(65);
                    dCanP[4][3] = rdr2.getFloat(66);
                } while (rdr2.moveToNext());
            }
            rdr2.close();

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        try {
            piSelecc = 0;
            int FILAS   = 5;
            int COLUMNAS = 4;


            // The list is rebuilt from scratch on every call, including after each tap.
            Lista_kit.clear();

            for (int i = 0; i < FILAS; i++) {
                for (int j = 0; j < COLUMNAS; j++) {

                    // Empty slots are skipped, so a tier with two articles yields only two list
                    // rows.
                    if (cArtP[i][j] == null)                continue;
                    if (cArtP[i][j].trim().equals(""))      continue;

                    try {
                        String query = "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtDes,  " +
                                "Articulos.fcArtRes, Articulos.fdArtMult, Articulos.fdArtUndCsm,  " +
                                "Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtUndAlm,  " +
                                "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2,  " +
                                "Articulos.fdArtTar3, Articulos.fdArtTar4, Articulos.fdArtTar5,  " +
                                "Articulos.fdArtTar6, ARTIMG.fcArtImgFich ";
                        query += "from ";
                        // The left join keeps articles without an image; only the default image
                        // row (fcArtImgPredet=1) is joined, and fcArtImgFich (column 16) is null
                        // when there is none.
                        query += "ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod AND ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 ";
                        query += "WHERE Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = "+ iPreP[i][j];

                        cr = db.rawQuery(query, new String[]{cArtP[i][j]});
                        if (cr.moveToFirst()) {
                            do {

                                // Read-only mode: every article is listed with state 0, no star,
                                // and dValor still 0.
                                if( (piTramo==0) && (piOkTramo==0) ){
                                    iLin++;
                                    oKittArt = new KittArt(cr.getString(0), cr.getInt(1), cr.getString(2), "XXX",
                                            dDesde[i], dValor , dValor, dCanP[i][j], piDeciCan,0,0,cr.getString(16),iNumObs[i]);

                                    Lista_kit.add(oKittArt);
                                }
                                else{

                                    iLin++;

                                    //tramo conseguido
                                    if( (i==(piTramo-2))  ||  (i==(piOkTramo-1)) ){

                                        //posicion del primer articulo del tramo conseguido
                                        if(piPosi==0){
                                            piPosi = iLin - 1;
                                        }

                                        int iEstrella = 0;

                                        // A row already present in the temporary store for this
                                        // article and presentation marks it starred and counts
                                        // toward piSelecc; its clave, line and subline are kept in
                                        // fields.
                                        oTmpNewArt =   gestorTmpNew.leePlus(12, "P", cr.getString(0),cr.getInt(1));
                                        if( oTmpNewArt != null ){
                                            pcPrECla    = oTmpNewArt.getcCla();
                                            piLin       = oTmpNewArt.getiLin();
                                            piSubLin    = oTmpNewArt.getiSul();
                                            iEstrella   = 1;
                                            piSelecc++;
                                        }

                                        // Remaining amount to reach the tier, floored at 0:
                                        // threshold 150 with total 120 gives 30, with total 200
                                        // gives -50, shown as 0.
                                        dValor = dDesde[i] - pdTotal;


                                        if(dValor<0) dValor=0;

                                        // State 1 marks rows of the reached tier; the adapter's
                                        // getConseguido is checked for 1 before any tap can add or
                                        // remove a gift.
                                        oKittArt = new KittArt(cr.getString(0), cr.getInt(1), cr.getString(2), "XXX",
                                                dDesde[i], dValor , dValor, dCanP[i][j], piDeciCan,1,iEstrella,cr.getString(16),iNumObs[i]);

                                        // Gift count of the reached tier, read later by the tap
                                        // limit and by Salida.
                                        piNumObs= iNumObs[i];
                                        Lista_kit.add(oKittArt);
                                    }
                                    else{



                                        //cuanto queda para conseguirlo//restar total
                                        dValor = dDesde[i] - pdTotal;



                                        //que no salga negativo
                                        if(dValor<0) dValor=0;

                                        // Rows of other tiers get state 2 and no star, so taps on
                                        // them do nothing.
                                        oKittArt = new KittArt(cr.getString(0), cr.getInt(1), cr.getString(2), "XXX",
                                                dDesde[i], dValor , dValor, dCanP[i][j], piDeciCan,2,0,cr.getString(16),iNumObs[i]);

                                        Lista_kit.add(oKittArt);

                                    }//************
                                }//**************
                            } while (cr.moveToNext());
                        }
                        cr.close();

                    } catch (Exception ex) {
                        // A failure on one article shows its message and moves on to the next
                        // slot.
                        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            if (iLin!=0) cr.close();


            lv.setTextFilterEnabled(true);
            KittDesAdapter adapter = new KittDesAdapter(this,Lista_kit);
            lv.setAdapter(adapter);

            // The listener is set again on each rebuild; taps are ignored while both piTramo and
            // pdTotal are 0.
            lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Stores the scroll position before the rebuild so the later
                    // setSelectionFromTop can restore it.
                    piPosition = lv.getFirstVisiblePosition();
                    View v = lv.getChildAt(0);
                    piOffset = (v == null) ? 0 : v.getTop();

                    if (piTramo != 0 || pdTotal!=0){
                        KittDesAdapter iAdapter   = (KittDesAdapter)parent.getAdapter();
                        if ( iAdapter.getConseguido(position)==1) {

                            if ( iAdapter.getElejido(position)==0 ){

                                //si piSelecc está a piNumObs no hay mas piSelecc

                                if(piSelecc>=piNumObs){
                                    Toast.makeText(view.getContext(), "Maximo numero de regalos ya concedidos", Toast.LENGTH_LONG).show();
                                }
                                else{
                                    pcCodSel = iAdapter.getCodK(position);
                                    piPreSel = iAdapter.getPresK(position);
                                    pdCanSel = iAdapter.getCan(position);
                                    pcDesSel = iAdapter.getDes(position);

                                    // Adds the temporary row, then rebuilds so the new star and
                                    // piSelecc count appear.
                                    ValidaLinea("+", pcCodSel, piPreSel, pdCanSel, pcDesSel);
                                    Listado();
                                }
                            }

                            else{
                                if ( (iAdapter.getConseguido(position)==1) && (iAdapter.getElejido(position)==1) ) {
                                    pcCodSel = iAdapter.getCodK(position);
                                    piPreSel = iAdapter.getPresK(position);
                                    pdCanSel = iAdapter.getCan(position);
                                    pcDesSel = iAdapter.getDes(position);

                                    // Removes the temporary row for a starred article, then
                                    // rebuilds to clear its star.
                                    ValidaLinea("-", pcCodSel, piPreSel, pdCanSel, pcDesSel);
                                    Listado();
                                }//Ifiladesel
                            }
                        }//ifcolusel
                    }//ifcargado
                }//on item click
            });//setoniclick

            OcultaTeclado();
            if(piPosition==0){
                // On first display jumps to the reached tier; after any tap it restores the saved
                // position instead.
                lv.setSelection(piPosi);
            }
            else lv.setSelectionFromTop(piPosition,piOffset);


        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //*************************************************************************************************

    private void ValidaLinea(String pcAccion, String pcArt, int piPres, float pdCan, String pcDescripcion){

        // Rows added here carry a "(P-PROM)" prefix on the description, an empty clave and line
        // and subline 0, unlike rows copied by YaGrabadas.
        String lcD = "(P-PROM)" + pcDescripcion;

        try{

            if(pcAccion.trim().equals("+")) {

                //tmpNew
                oTmpNewArt =   gestorTmpNew.leePlus(12, "P", pcArt,piPres);
                // Skips the insert when a row for this article and presentation already exists, so
                // repeated adds do not duplicate it.
                if(oTmpNewArt == null) {

                    int iNum = gestorTmpNew.siguienteID();
                    gestorTmpNew.GrabaTmp(iNum, 12, "P", lcD, "", pcArt, piPres, 0, 0, pdCan);
                }
            }
            else{

                oTmpNewArt =   gestorTmpNew.leePlus(12, "P", pcArt,piPres);
                // Deletes only when leePlus finds the row; deleting an absent article is a no-op.
                if(oTmpNewArt != null) gestorTmpNew.Borrar(12, "P", pcArt,piPres);
            }

        }catch(Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //******************************************************************************************************
    private void Salida(){

        // The count from lee12(12) must equal piNumObs exactly, so selecting fewer gifts keeps the
        // screen open; when no tier was reached piNumObs is 0.
        if(gestorTmpNew.lee12(12) !=  piNumObs ){
            Toast.makeText(this, "Debe seleccionar "+ piNumObs + " articulos de regalo.", Toast.LENGTH_LONG).show();
        }
        else{
            // RESULT_OK tells the caller the selection is complete; the temporary rows are left in
            // place.
            setResult(RESULT_OK);
            FrmLinTramo.this.finish();
        }
    }

    //******************************************************************************************************
    public boolean AbrirBD(){
        try{
            // Returns false instead of throwing, and onCreate then closes the screen with a toast.
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return(true);
        }
        catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return(false);
        }
    }//AbrirBD
    //**********************************************************************************
    private boolean CargaGestores() {

        try{
            // Both gestores wrap the same db handle opened by AbrirBD, so this must run after it.
            gestorGEN       = new GestorGeneral(db);
            gestorTmpNew    = new GestorTmpNew(db);

            return(true);
        }
        catch(Exception e){
            return(false);
        }
    }
    //**********************************************************************************
    //Buscar los datos de cabecera de configuracion de la suite
    private boolean CargaGenerales(){

        try{
            // A thrown error or a null result both report false, which onCreate shows as an error
            // dialog.
            oGeneral    =   gestorGEN.leeGeneral();
        }
        catch(Exception e){
            return(false);
        }

        if(oGeneral!=null) return(true);
        else return(false);
    }
    //**************************************************************************************
    public void Aviso(String cTitu, String cMensaje) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A blank title falls back to a fixed default title.
        if(cTitu.trim().equals("")){
            builder.setTitle("Teradroid (Ejemplo)");
        }
        else {
            builder.setTitle(cTitu);
        }

        builder.setMessage(cMensaje);
        // Not cancelable, so only the Aceptar button closes the dialog.
        builder.setCancelable(false);

        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //************************************************************************
    private int StringToInteger(String pcString) {

        int iNumero;

        try {
            // Trims and turns commas into dots before parsing as an int, so " 7 " gives 7, while
            // "1,5" becomes "1.5" and, like "abc", yields 0.
            iNumero = Integer.parseInt(pcString.trim().replace(",", "."));
            return iNumero;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
    //******************************************************************************************************
    @SuppressLint("WrongConstant")
    private void OcultaTeclado(){
        // Keeps the keyboard hidden for this window and also hides it from the focused view, if
        // there is one, after each list rebuild.
        FrmLinTramo.this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus();
        if (cur_focus != null) {
            imm.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }
}
