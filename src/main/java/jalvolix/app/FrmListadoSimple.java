/*
 * Shows a read-only list screen in one of two modes chosen by intent extras. With "lineas" unset
 * it can list the TmpPagCob rows for one entry number. With "lineas" true it loads the general
 * settings and the grouping names, then reads every line of one order joined to its article and
 * default image. For each line it resolves the incidence name, the traceability lots and the unit
 * names, and hands the rows to LinPedListAdapter. Every query method uses the database handle
 * opened in onCreate, and onDestroy closes it.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinPedListAdapter;
import jalvolix.adapters.SimpleAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.General;
import jalvolix.beans.ListadoSimple;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

public class FrmListadoSimple extends Activity {

    private GestorBD		myBDAdapter;
    private SQLiteDatabase db;

    private Cursor 	rdr;

    private General oGeneral;
    private ListadoSimple 	oListadoSimple;
    private PedidosLin		oPedidosLin;

    private String  cQuery;


    private GestorGeneral gestorGEN;

    /**
     * Rows for the entry-list mode; cleared before each fill and handed to SimpleAdapter.
     */
    private ArrayList<ListadoSimple> Lista_simple = new ArrayList<ListadoSimple>();
    private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();

    private TextView tv1;
    private TextView tv2;

    private ListView lv;

    private Button			btnSalir;
    /**
     * Grouping names indexed by grouping code, with 100 slots; CargaAgrupaciones fills it and
     * NombreAgru reads it.
     */
    private String[] pcNomAgru;
    /**
     * True selects the order-lines mode; it reads as false when the extra is missing.
     */
    private boolean plLineas = false;

    private String pcTitu1;
    private String pcTitu2;

    private int    piVal1;
    private int    piVal2;
    private int    piVal3;
    /**
     * When true, lines whose televenta column is "1" are left out of the order-lines list.
     */
    private boolean plResum;
    private String	pcVal1;
    private String	pcVal2;
    private String	pcVal3;

    private String pcPedido;
    private String pcSerie;
    private String pcTipo;
    /**
     * Order number kept as a float and compared against fdNum after formatting with %f.
     */
    private float  pdNum;

    private int	 piCen;
    private int	 piEjer;
    private int	 piTer;

    /**
     * One-character traceability switch taken from the general settings; "0" turns off lot lookup
     * for every line.
     */
    private String pcTipoTRZ;

    // pantalla_medios
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_medios);

        tv1 = (TextView)    findViewById(R.id.textView26);
        tv2 = (TextView)    findViewById(R.id.textView27);

        lv=(ListView)findViewById(R.id.listView1);

        btnSalir       = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Every key is read even if the chosen mode does not use it; missing int, float and
        // boolean keys read as 0, 0.0 or false, and missing strings read as null.
        Bundle bundle  = getIntent().getExtras();
        pcTitu1    = bundle.getString("cTitulo1");
        pcTitu2    = bundle.getString("cTitulo2");

        pcVal1     =   bundle.getString("cValor1");
        pcVal2     =   bundle.getString("cValor2");
        pcVal3     =   bundle.getString("cValor3");

        piVal1     =   bundle.getInt("iValor1");
        piVal2     =   bundle.getInt("iValor2");
        piVal3     =   bundle.getInt("iValor3");

        plLineas   =   bundle.getBoolean("lineas", false);

        pcPedido   =    bundle.getString("pedido");
        pcSerie    =    bundle.getString("serie");
        pcTipo     =    bundle.getString("tipo");

        piEjer     =    bundle.getInt("ejercicio");
        piCen      =    bundle.getInt("centro");
        piTer      =    bundle.getInt("terminal");
        pdNum      =    bundle.getFloat("numero");

        tv1.setText(pcTitu1);
        tv2.setText(pcTitu2);

        // With lineas false, only cValor1 equal to "1" fills the list; any other value leaves it
        // empty under the given titles. With lineas true, the titles are replaced by a fixed
        // heading and the order code.
        if (AbrirBD()) {
            if (!plLineas){
                if (pcVal1.trim().equals("1")) {
                    ListadoPagares();
                }
            } else {
                tv1.setText("LINEAS DOCUMENTO");
                tv2.setText(pcPedido);
                // CargaGenerales must run first because oGeneral feeds pcTipoTRZ and the default
                // grouping codes, and CargaAgrupaciones must fill pcNomAgru before CargarLineasPed
                // resolves unit names.
                CargaGenerales();
                CargaAgrupaciones();
                // Takes the single character at index 12 of the settings string, that is the 13th
                // character, as the traceability switch.
                pcTipoTRZ = oGeneral.getFun().substring(12,13);
                CargarLineasPed();
            }

        } else {
            // AbrirBD has already shown the exception text; finish then closes the screen before
            // any list is built.
            Toast.makeText(this, "No existe Base de Datos", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // db stays null when AbrirBD failed, so the null check avoids calling close on it.
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Lists the TmpPagCob rows whose fiTPCApunte equals the iValor1 extra, one text line per row,
     * numbered from 1.
     */
    private void ListadoPagares (){
        int 	iInd           = 0;
        int 	liApunte       = piVal1;

        cQuery = "SELECT * FROM TmpPagCob WHERE TmpPagCob.fiTPCApunte = "+ liApunte;
        rdr = db.rawQuery(cQuery, null);
        Lista_simple.clear();
        if (rdr.moveToFirst()) {
            do {
                iInd++;
                // Columns 2 and 3 are shown as text and column 4 through MdShared.fFormataVer with
                // 2, each wrapped in parentheses.
                String cTexto = "("+ rdr.getString(2) + ")   (" + rdr.getString(3)+  ")    ("+ MdShared.fFormataVer(rdr.getFloat(4), 2) + ")";
                oListadoSimple = new ListadoSimple(iInd, cTexto);
                Lista_simple.add(oListadoSimple);
            } while (rdr.moveToNext());
        }
        rdr.close();

        lv.setTextFilterEnabled(true);
        SimpleAdapter objAdapter = new SimpleAdapter(this, Lista_simple);
        lv.setAdapter(objAdapter);        
        
    }

    /**
     * Procedimiento que permite abrir la base de datos.
     * @return Un booleano que indica si la función se ha realizado o no.
     */
    public boolean AbrirBD(){

        boolean lOK = true;

        try{
            myBDAdapter = new GestorBD(this);
            // getWritableDatabase goes through GestorBD; any exception is shown as a toast and
            // turns the result false.
            db  		= myBDAdapter.getWritableDatabase();
        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            lOK = false;
        }
        return lOK;
    }

    // Muestra por la pantalla un aviso
    public void Aviso(String cTitu, String cMensaje){
        AlertDialog.Builder  myAlert =  new AlertDialog.Builder(this);
        // A blank or whitespace-only title is replaced by a fixed default title.
        if (cTitu.trim().equals("")) {
            myAlert.setTitle("Teradroid (Ejemplo)");
        } else {
            myAlert.setTitle(cTitu);
        }

        myAlert.setMessage(cMensaje);
        myAlert.setCancelable (false);
        myAlert.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog	alert   = myAlert.create();
        alert.show();
    }

    /**
     * Fills pcNomAgru from the Agrupaciones table. Codes of 100 or more are skipped, and any
     * exception is swallowed, keeping the slots loaded so far.
     */
    private void CargaAgrupaciones(){
        try {
            String cQ;
            pcNomAgru = new String[100];
            int iCod;
            cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            Cursor rdr1 = db.rawQuery(cQ,null);
            if (rdr1.moveToFirst()) {
                do{
                    iCod = rdr1.getInt(0);
                    if (iCod < 100) {
                        pcNomAgru[iCod] = rdr1.getString(1);
                    }
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }  catch (Exception e) {
        }
    }

    /**
     * Resolves the display name for a unit grouping: the article's own code wins, and 0 falls back
     * to the general default code. A resulting 0, a blank name, a null slot or an out-of-range
     * code yields cNomDef. Example: iAgru 0, iAgruGen 5 and pcNomAgru[5] "Caja" give "Caja"; if
     * slot 5 is null, the exception is caught and cNomDef is returned.
     */
    private String NombreAgru(final int iAgru,	final int iAgruGen,	final String cNomDef){
        String cRes;
        int iAgru1 = 0;

        if (iAgru == 0) {
            iAgru1 = iAgruGen;
        } else{
            iAgru1 =  iAgru;
        }

        if (iAgru1 == 0) {
            cRes = cNomDef;
        } else {
            try {
                if(pcNomAgru[iAgru1].trim().equals("")) {
                    cRes = cNomDef;
                } else {
                    cRes = pcNomAgru[iAgru1];
                }
            }  catch (Exception e) {
                cRes = cNomDef;
            }
        }
        return cRes;
    }

    /**
     * Builds Lista_pedlin from the PedidosLin rows of the current order, sorted by line number,
     * and binds it to LinPedListAdapter. Any exception is shown as a toast and skips the adapter
     * change.
     */
    public void CargarLineasPed(){

        boolean lVer = true;
        String cDesInc = "";

        try {
            // Order and series are bound as parameters; the numeric keys are inlined using
            // Locale.US, so they always use ASCII digits and a decimal point. The year is
            // padded to four digits. The number uses %f, which gives six decimals. Example: 12.5
            // becomes "12.500000".
            cQuery = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea,B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan,B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, " +
                    " B.fcClaveLP, B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, " +
                    " B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcClasesART, B.fcClaveAP, B.fdPrEExterna ,B.fcPrERefeEsta, B.fiReserva, B.fcProvision, B.fcDepoExc, B.fdPrEVal " +
                    " FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 WHERE B.fcPed = ?" +
                    " AND B.fiEje = " + String.format(Locale.US,"%04d", piEjer) + "  AND B.fcSer = ?" +
                    " AND B.fiCen = " + String.format(Locale.US,"%d", piCen) + "  AND B.fiTer = " + piTer +
                    "  AND B.fdNum = " + String.format(Locale.US,"%f", pdNum).replace(",", ".") + " ORDER BY B.fiLinea ";

            
            // The order code and series fill the two placeholders in the order they appear in the
            // query.
            Cursor cr = db.rawQuery(cQuery, new String[] { pcPedido, pcSerie });      
            
            // The inner finally closes the cursor even when building a row throws, before the
            // outer catch reports the error.
            try {
           Lista_pedlin.clear();
            if (cr.moveToFirst()) {
                do {
                    String cTrz = "0";
                    // Column 25 is fcInci; "000" or blank means no incidence and gives an empty
                    // description.
                    String cInci = cr.getString(25);
                    if (cInci.trim().equals("000") || cInci.trim().equals("")) {
                        cDesInc = "";
                    } else {
                        cDesInc = "";
                        // The code is inlined as read from the row; when INCILIN has no match, the
                        // description stays empty.
                        cQuery = "SELECT INCILIN.fcInlNom FROM INCILIN  WHERE INCILIN.fiInlCod = " + cInci;

                        Cursor cursor = db.rawQuery(cQuery, null);
                        if (cursor.moveToFirst()) {
                            cDesInc = cursor.getString(0);
                        }
                        cursor.close();
                    }

                    // Column 19 is fcTeleventa; when plResum is true, lines with "1" here are not
                    // added.
                    String cLinTV = cr.getString(19);
                    if (cLinTV.trim().equals("1")) {
                        lVer = true;
                    }

                    if (plResum) {
                        if (cLinTV.trim().equals("1")) {
                            lVer = false;
                        }
                    }

                    if (lVer) {

                        // Columns 31 to 35 are the article's grouping codes for storage, base,
                        // logistic, commercial and consumption units, each paired with the
                        // matching general default.
                        String cNomAlm = NombreAgru(cr.getInt(31), oGeneral.getAgAlm(), "Und.Alm");
                        String cNomBas = NombreAgru(cr.getInt(32), oGeneral.getAgBas(), "Und.Bas");
                        String cNomLog = NombreAgru(cr.getInt(33), oGeneral.getAgLog(), "Und.Log");
                        String cNomCom = NombreAgru(cr.getInt(34), oGeneral.getAgCom(), "Und.Com");
                        String cNomCsm = NombreAgru(cr.getInt(35), oGeneral.getAgCsm(), "Und.Csm");

                        // Lot lookup runs only when traceability is enabled globally and the
                        // article's fcArtTrz (column 36) is "1"; otherwise cTrz stays "0".
                        if (!pcTipoTRZ.trim().equals("0") && (cr.getString(36).trim().equals("1"))) {
                            cTrz = "1";
                            String cLote = "";
                            int liLot = 0;

                            // Lotes de trazabilidad de la línea
                            cQuery = "SELECT fcTRZLote " +
                                    "  FROM PedLinTRZ " +
                                    "  WHERE PedLinTRZ.fcTRZPedido = ?" +
                                    " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.US, "%04d", cr.getInt(1)) +
                                    "  AND PedLinTRZ.fcTRZSerie = ?" +
                                    " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.US, "%d", cr.getInt(3)) +
                                    "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.US, "%02d", cr.getInt(4)) +
                                    "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.US, "%f", cr.getFloat(5)).replace(",", ".") +
                                    "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.US, "%d", cr.getInt(6)) +
                                    "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.US, "%d", cr.getInt(7));

                            // The keys come from the current row; the terminal is padded to two
                            // digits, so 3 becomes "03".
                            Cursor rdr = db.rawQuery(cQuery, new String[] { cr.getString(0), cr.getString(2) });

                            if (rdr.moveToFirst()) {
                                do {
                                    cLote = rdr.getString(0);
                                    liLot++;
                                } while (rdr.moveToNext());
                            }

                            rdr.close();
                            // One lot shows its trimmed code, so "A1 " gives "LOTE(A1)". Two or
                            // more lots show "MAS", and none leaves "1".
                            if (liLot == 1) {
                                cTrz = "LOTE(" + cLote.trim() + ")";
                            } else if (liLot != 0) {
                                cTrz = "MAS";
                            }
                        }

                        boolean lRojo = false;
                        // Column 14 is fdCan. A type D document with a positive quantity, or a
                        // type V document with a negative quantity, marks the line red; for
                        // example, type V with -2 gives true.
                        if ((pcTipo.trim().equals("D") && (cr.getFloat(14) > 0))) {
                            lRojo = true;
                        } else if ((pcTipo.trim().equals("V") && (cr.getFloat(14) < 0))) {
                            lRojo = true;
                        }

                        // The arguments follow the PedidosLin constructor, not column order: the
                        // image (column 37) follows fcTDto, and column 24 is passed before column
                        // 23.
                        oPedidosLin = new PedidosLin(cr.getString(0), cr.getInt(1), cr.getString(2), cr.getInt(3), cr.getInt(4), cr.getFloat(5), cr.getInt(6), cr.getInt(7), cr.getString(8), cr.getInt(9),
                                cr.getString(10), cr.getString(11), cr.getString(12), cr.getFloat(13), cr.getFloat(14), cr.getInt(15), cr.getFloat(16),
                                cr.getFloat(17), cr.getString(18), cr.getString(37), oGeneral.getDeciCan(), oGeneral.getDeciPre(), oGeneral.getDeciDto(),
                                oGeneral.getDeciPV(), cr.getString(19), cr.getString(20), cr.getInt(21), cr.getInt(22), cr.getInt(24), cr.getInt(23),
                                cDesInc, cTrz, cr.getFloat(26), cr.getFloat(27), cr.getFloat(28), cr.getFloat(29), cr.getFloat(30), cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm, lRojo,
                                cr.getString(38), cr.getString(39), cr.getString(40), cr.getString(41), cr.getString(42), cr.getFloat(43), cr.getString(44), cr.getInt(45), cr.getString(46),
                                cr.getString(47), cr.getFloat(48));

                        Lista_pedlin.add(oPedidosLin);
                    } // fin del if (lVer)
                    } while (cr.moveToNext());
            }  //fin del if (cr.moveToFirst())
            } finally {
                cr.close();
            }

            // The adapter is set even when no rows matched, which gives an empty list.
            LinPedListAdapter objAdapter = new LinPedListAdapter(this, Lista_pedlin, true);
            lv.setAdapter(objAdapter);

        } catch(Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Reads the general settings row through GestorGeneral into oGeneral. On failure it shows a
     * toast and returns false, and oGeneral stays null.
     */
    private boolean CargaGenerales(){
        try {
            gestorGEN = new GestorGeneral(db);
            oGeneral  = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(this,"CargaGenerales() " + e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
    }

}
