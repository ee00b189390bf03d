/*
 * Shows the sale and gift lines of one promotion grouping and validates them before returning the
 * grouping to the caller. On start it reads the grouping code and options from the Intent extras
 * and opens the database. It may first ask how many times the grouping is applied, then refills
 * the temporary tables TmpAP (chosen lines) and TmpART (articles allowed on each line). The two
 * list buttons rebuild Lista_AgPromLin from TmpAP for one line type and sort it by line number;
 * tapping a row opens FrmAgruPromModfLin, and the list reloads when that screen returns. Accepting
 * runs TEST and then stock control, whose dialogs block in a nested Looper loop until a button is
 * pressed. The caller gets AgCod, AgNom and Veces with RESULT_OK only when both checks pass.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import jalvolix.adapters.AdaptadorAgruProm;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorAlmaWW;
import jalvolix.bbdd.GestorAlmacen;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpAP;
import jalvolix.bbdd.GestorTmpART;
import jalvolix.beans.Agente;
import jalvolix.beans.AgruPromLin;
import jalvolix.beans.AlmaWW;
import jalvolix.beans.Almacen;
import jalvolix.beans.Articulo;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;

/**
 * Everything runs on the UI thread, and the methods talk through shared fields. A result often
 * depends on which method last set oArt, pcTipoLinea, piVeces, plExistencias or customDialog.
 */
public class FrmAgruPromLin extends Activity {
     /**
      * Single writable handle from GestorBD. Every Gestor built in AbrirBD and CargaGenerales
      * shares it, as do the raw queries here; Salida or onDestroy closes it.
      */
     private SQLiteDatabase db;

    //Botones de la pantalla
    private Button btnCancelar;
    private Button btnAceptar;


    private Button btnVendido;

    private Button btnRegalado;

    //titulo ventas, regalo enla pantalla
    private TextView tvTitu;
    //Listas para las ofertas y ventas
    private ListView lvAgruProm;
    /**
     * A new adapter replaces this one on every reload of the list.
     */
    private AdaptadorAgruProm adapAgProm;
    /**
     * Cleared and refilled by ConsultaLineasVentaDEF or ConsultaLineasOferDEF, then reordered in
     * place by OrdenarLista, which keeps the same ArrayList object that was handed to the adapter.
     */
    private ArrayList<AgruPromLin> Lista_AgPromLin = new ArrayList <AgruPromLin>();

    private AgruPromLin oAgruPLin;

    //Tipo de linea V de Venta o O de Oferta
    private String pcTipoLinea;
    /**
     * Request code for FrmAgruPromModfLin; onActivityResult reloads the list only for this code.
     */
    private final int piResulAgLin = 1;

    private boolean plLinVenta = true;

    //Bean General, Articulo
    private General oGeneral;
    /**
     * Last article read by the list loaders. NombreAgru and fxTamC read its grouping codes and
     * sizes, so it must be set for the current row before they run.
     */
    private Articulo oArt;
    private Almacen oAlmacen;
    private AlmaWW oAlmaWW;
    private Agente oAgente;

    //Gestores de la BD
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorTmpART gestorTmpART;
    private GestorTmpAP gestorTMPAP;
    private GestorAgente gestorAGE;
    private GestorArt gestorArt;

    public GestorAlmacen gestorALMA;
    public GestorAlmaWW gestorALMAWW;

    private String pcAgCod;
    private String pcAgNom;

    /**
     * Negotiation table number. Zero turns off the SiNegociado filter in CargaTmpART and the
     * negotiation phase of TEST.
     */
    private int piTabNego;
    private String pcTipoDoc;
    private String pcDocdoc;
    /**
     * "1" makes onCreate ask for the number of applications before the temporary tables are
     * filled.
     */
    private String pcPedir;
    /**
     * Written by fxTamC and read straight after it by NombreAgru(8).
     */
    private float pdTamC;

    /**
     * Outcome of stock control. ControlExistencias sets it, the DialogoExis buttons may overwrite
     * it, and PruebaTEST returns it.
     */
    private boolean plExistencias = true;

    //Dialogo de cantidad de agrupacion
    private EditText etCan;

    /**
     * Shared by the quantity dialog and both warning dialogs; DialogoAviso dismisses whatever it
     * still holds before replacing it.
     */
    private Dialog customDialog = null;
    /**
     * Its callback always throws, which is how a button press ends the nested Looper.loop in
     * DialogoAviso and DialogoExis.
     */
    private Handler handler = null;

    /**
     * Number of times the grouping is applied; it stays 1 unless the quantity dialog sets another
     * value. CargaDef receives it, TEST multiplies each line total by it, and it is returned as
     * Veces.
     */
    private int piVeces = 1;


    /**
     * Loads the grouping for the code in the extras. AbrirBD must succeed before CargaGenerales,
     * which builds gestorArt on the same db; the list loaders and TEST need both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_agrupromlin);

        //recogemos los datos de la agrupacion
        Bundle bundle =getIntent().getExtras();
        // trim() runs on each extra, so AgCod and AgNom must be present; Bundle.getString gives
        // null for a missing key, and trim() then throws.
        pcAgCod = bundle.getString("AgCod").trim();
        pcAgNom = bundle.getString("AgNom").trim();
        // Bundle.getInt gives 0 when tabnego is absent, which disables the negotiation checks.
        piTabNego =bundle.getInt("tabnego");
        pcTipoDoc=bundle.getString("TipoDoc");
        pcDocdoc=bundle.getString("Docdoc");
        pcPedir=bundle.getString("Pedir");

        //Enlazar con los componentes de la pantalla
        lvAgruProm = (ListView) findViewById(R.id.listView1);
        btnCancelar = (Button) findViewById(R.id.btnSalir);
        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        btnVendido = (Button) findViewById(R.id.btnVendido);
        btnRegalado = (Button) findViewById(R.id.btnRegalado);
        tvTitu = (TextView) findViewById(R.id.tvtitu);

        //Enlazar componentes con eventos
        Eventos();

        if (AbrirBD())
            if (CargaGenerales()) {
                // With Pedir "1" the dialog's buttons fill the tables once piVeces is known.
                // Otherwise piVeces stays 1 and the tables are filled straight away.
                if (pcPedir.trim().equals("1")){
                    DialogoCan();
                }else{
                    CargaTablaDEF();
                    CargaTmpART();
                    // performClick runs the Vendido handler synchronously, so the screen opens on
                    // the sale lines with pcTipoLinea set to "V".
                    btnVendido.performClick();
                }
            }
            else {
                Toast.makeText(this, "FrmAgruPrimLin - Error Cargando generales", Toast.LENGTH_SHORT).show();
            }
        else{
            Toast.makeText(this, "FrmAgruPrimLin - Error Abrir BD", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // COmproba que viene de la pantalla correcta
        if (requestCode == piResulAgLin){
            // resultCode and data are not read, so the list reloads from TmpAP whether the child
            // screen accepted or cancelled. pcTipoLinea still holds the type that was showing when
            // the row was tapped.
            if (pcTipoLinea.equals("V")) {
                ConsultaLineasVentaDEF();
            }
            if (pcTipoLinea.equals("O")) {
                ConsultaLineasOferDEF();
            }
            OrdenarLista();
        }
    }

    @Override
    protected void onDestroy() {
        // Salida may already have closed db, hence the isOpen check before closing it again.
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        super.onDestroy();
    }

    //Enlace componentes con los eventos
    private void Eventos(){
        // Salida finishes without setResult, so the caller sees the Activity default,
        // RESULT_CANCELED.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        //Comprueba el TEST
                        if (PruebaTEST()) {
                            // By the time PruebaTEST returns, any error or stock dialog it showed
                            // has already been answered, because those dialogs block.
                            Intent i = new Intent();
                            i.putExtra("AgCod",pcAgCod);
                            i.putExtra("AgNom", pcAgNom);
                            // Veces tells the caller how many applications the validated TmpAP
                            // content was built for.
                            i.putExtra("Veces", piVeces);
                            setResult(RESULT_OK, i);
                        }else {
                            setResult(RESULT_CANCELED,null);
                        }

                        // finish runs on both paths, so a failed check also closes the screen,
                        // with RESULT_CANCELED.
                        finish();

            }
        });

        btnVendido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pone en negodo el boton
                btnVendido.setBackgroundResource(R.drawable.degradado_verderaya);
                btnRegalado.setBackgroundResource(R.drawable.degradado_rojo);

                tvTitu.setText("Articulos a vender");
                // Set before loading because onActivityResult and the row click read it later to
                // know which type is on screen.
                pcTipoLinea = "V";
                lvAgruProm.setBackgroundResource(R.drawable.degradado_verdeclaro);
                //cargar lineas de venta
                ConsultaLineasVentaDEF();
                OrdenarLista();
            }
        });

        btnRegalado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pone en negodo el boton
                btnVendido.setBackgroundResource(R.drawable.degradado_verde);
                btnRegalado.setBackgroundResource(R.drawable.degradado_rojoraya);

                tvTitu.setText("Articulos a regalar");
                pcTipoLinea = "O";
                //cargar lineas de ofertas
                ConsultaLineasOferDEF();
                OrdenarLista();
                lvAgruProm.setBackgroundResource(R.drawable.degradado_rojoclaro);

            }
        });

        // Al pulsar sobre un articulo pasa a la mismomento a la pantalla para darle una cantidad
        lvAgruProm.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Obtenemos el AdaptadorPromociones asociado a la vista -> listview.getAdapter()
                AdaptadorAgruProm adapAG = (AdaptadorAgruProm) parent.getAdapter();

                // Creamos un Intent para abrir la actividad con ese evento
                Intent i = new Intent(view.getContext(), FrmAgruPromModfLin.class);

                //Pasar las cabeceras de la promocion
                i.putExtra("AgCod",pcAgCod);
                //Tabla de negociacion
                i.putExtra("tabnego",piTabNego);
                //Linea de la opcion de la promocion
                i.putExtra("lin",adapAG.getLinea(position));
                //Tipo venta u oferta
                i.putExtra("tipo",pcTipoLinea);

                // piVeces goes along with the tapped line object and the current type;
                // FrmAgruPromModfLin is started with piResulAgLin so onActivityResult reloads on
                // return.
                i.putExtra("veces", piVeces);

                //Invocamos la actividad con la descripcion esperado startActivityForResult
                startActivityForResult(i, piResulAgLin);

            }
        });

    }

    /**
     * Rebuilds Lista_AgPromLin from the TmpAP rows of type V and binds a new adapter. Each row
     * gets the article description, its default image and a readable unit label. Columns are read
     * by position: 4 is the article code, 5 the presentation, 6 the unit letter, and 7, 9, 10 and
     * 11 are copied into the line.
     */
    private void ConsultaLineasVentaDEF(){
        String cDescri;
        String cImg;
        String lcTipCan;
        String cTdt;
        try{
            Lista_AgPromLin.clear();
            String cQ = "SELECT * FROM (TmpAP as B ) WHERE trim(fcTmpAPTiL) = 'V'";

            Cursor c1 = db.rawQuery(cQ, null);
            if (c1.moveToFirst()){
                //Si existen articulos
                do {
                    // A missing article only skips its row. continue inside do-while jumps to the
                    // moveToNext test, so the loop still advances.
                    oArt = gestorArt.leeArt(c1.getString(4),String.valueOf(c1.getInt(5)),true);
                    if (oArt == null) {
                        Toast.makeText(this,"Articulo no encontrado " + c1.getString(4).trim(),Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    //consulta la descripcion imagen del articulos
                    cDescri = oArt.getDes();
                    cImg = gestorArt.LeeIMGPredeterminada(c1.getString(4),String.valueOf(c1.getInt(5)));

                    // The one-letter unit code becomes a name: C gives NombreAgru(6), U 7, L 5, A
                    // 3 and B 4, and any other letter is kept as it is. NombreAgru reads oArt,
                    // which was set for this row just above.
                    lcTipCan = c1.getString(6);
                    if (lcTipCan.trim().equals("C")){
                        lcTipCan = NombreAgru(6);
                    }
                    if (lcTipCan.trim().equals("U")){
                        lcTipCan = NombreAgru(7);
                    }
                    if (lcTipCan.trim().equals("L")){
                        lcTipCan = NombreAgru(5);
                    }
                    if (lcTipCan.trim().equals("A")){
                        lcTipCan = NombreAgru(3);
                    }
                    if (lcTipCan.trim().equals("B")){
                        lcTipCan = NombreAgru(4);
                    }

                    // When column 11 is zero the text from column 10 is replaced by "%". For
                    // example, 0 in column 11 always shows "%", while 2.5 keeps column 10's text.
                    cTdt = c1.getString(10);
                    if (c1.getFloat(11) == 0) {
                        cTdt = "%";
                    }
                    oAgruPLin = new AgruPromLin(
                            c1.getInt(0),
                            pcAgCod.trim(),
                            c1.getString(1),
                            c1.getInt(2),
                            c1.getInt(3),
                            c1.getString(4),
                            c1.getInt(5),
                            lcTipCan,
                            c1.getFloat(7),
                            c1.getFloat(9),
                            cTdt,
                            c1.getFloat(11),
                            cDescri,
                            cImg);
                    Lista_AgPromLin.add(oAgruPLin);
                }while (c1.moveToNext());
            }
            c1.close();


            // Binding happens only after the whole cursor has been read.
            adapAgProm = new AdaptadorAgruProm(this,Lista_AgPromLin,false,true);
            lvAgruProm.setAdapter(adapAgProm);

        }catch (Exception ex){
            // On an exception the new adapter is not bound, and Lista_AgPromLin keeps only the
            // rows added before the failure.
            Toast.makeText(this, "Error Cargando Lineas Venta " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same row mapping as ConsultaLineasVentaDEF, for the type O rows; the cursor is also closed
     * when an exception is caught.
     */
    private void ConsultaLineasOferDEF(){
        String cDescri;
        String cImg;
        String lcTipCan;
        String cTdt;

        Cursor c1 = null;
        try{
                Lista_AgPromLin.clear();
                String cQ = "SELECT * FROM TmpAP as B  WHERE trim(fcTmpAPTiL) = 'O'";

                c1 = db.rawQuery(cQ, null);
                if (c1.moveToFirst()){
                    //Si existen articulos
                    do {
                        //consulta la descripcion imagen del articulos
                        oArt = gestorArt.leeArt(c1.getString(4),String.valueOf(c1.getInt(5)),true);
                        // Skipping works as in the sale loader: continue reaches moveToNext.
                        if (oArt == null) {
                            Toast.makeText(this,"Articulo no encontrado " + c1.getString(4).trim(),Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        cDescri = oArt.getDes();
                        cImg = gestorArt.LeeIMGPredeterminada(c1.getString(4),String.valueOf(c1.getInt(5)));
                        lcTipCan = c1.getString(6);
                        if (lcTipCan.trim().equals("C")){
                            lcTipCan = NombreAgru(6);
                        }
                        if (lcTipCan.trim().equals("U")){
                            lcTipCan = NombreAgru(7);
                        }
                        if (lcTipCan.trim().equals("L")){
                            lcTipCan = NombreAgru(5);
                        }
                        if (lcTipCan.trim().equals("A")){
                            lcTipCan = NombreAgru(3);
                        }
                        if (lcTipCan.trim().equals("B")){
                            lcTipCan = NombreAgru(4);
                        }

                        cTdt = c1.getString(10);
                        if (c1.getFloat(11) == 0) {
                            cTdt = "%";
                        }
                        oAgruPLin = new AgruPromLin(
                                c1.getInt(0),
                                pcAgCod.trim(),
                                c1.getString(1),
                                c1.getInt(2),
                                c1.getInt(3),
                                c1.getString(4),
                                c1.getInt(5),
                                lcTipCan,
                                c1.getFloat(7),
                                c1.getFloat(9),
                                cTdt,
                                c1.getFloat(11),
                                cDescri,
                                cImg);
                        Lista_AgPromLin.add(oAgruPLin);

                    }while (c1.moveToNext());
                }
                c1.close();


                adapAgProm = new AdaptadorAgruProm(this,Lista_AgPromLin,false,true);
                lvAgruProm.setAdapter(adapAgProm);

        }catch (Exception ex){
            // The cursor may already be closed if the failure came after the loop.
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
            Toast.makeText(this, "Error Cargando Lineas Oferta " + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }

    private  void OrdenarLista(){
        //Ordenamos las lista
        AgruPromLin[] arAgruPromLin = new AgruPromLin[Lista_AgPromLin.size()];
        arAgruPromLin = Lista_AgPromLin.toArray(arAgruPromLin);
        Arrays.sort(arAgruPromLin,
                new Comparator<AgruPromLin>() {
                @Override
                public int compare(AgruPromLin agruPromLin, AgruPromLin t1) {
                    if (agruPromLin.getiLinea()>t1.getiLinea()){
                        return 1;
                    }
                    if (agruPromLin.getiLinea()<t1.getiLinea()){
                        return -1;
                    }
                    return 0;
                }
            }
        );
        // Clearing and refilling keeps the same list object instead of putting a new one in its
        // place.
        Lista_AgPromLin.clear();
        for (int i = 0; i < arAgruPromLin.length; i++) {
            Lista_AgPromLin.add(arAgruPromLin[i]);
        }


    }

    /**
     * Asks for the number of applications in a dialog that cannot be cancelled, prefilled with
     * "1". Tables are filled only after No or Sí is pressed, so the screen stays empty until then.
     */
    public void DialogoCan() {
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_cantidad);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
        TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
        etCan = (EditText) customDialog.findViewById(R.id.editText1);
        tvTitu.setText(pcAgNom);
        tvTitu2.setText("Cantidad");
        etCan.setText(fFormataVer(1,0));

        (customDialog.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No keeps a single application, loads TmpAP and TmpART for it and shows the sale
                // lines.
                piVeces = 1;
                customDialog.dismiss();
                CargaTablaDEF();
                CargaTmpART();
                btnVendido.performClick();
            }
        });

        (customDialog.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any text Integer.parseInt accepts is kept, including 0 or a negative number.
                    // Anything else shows a toast and returns, with the dialog still open so the
                    // user can retry.
                    piVeces =Integer.parseInt(etCan.getText().toString());
                } catch (NumberFormatException ex) {
                    Toast.makeText(view.getContext(), "Cantidad no valida", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before loading. TmpAP is then rebuilt with the new piVeces,
                // and the sale view is shown.
                customDialog.dismiss();
                CargaTablaDEF();
                CargaTmpART();
                btnVendido.performClick();
            }
        });
        customDialog.show();
    }
    /**
     * piVeces is set before the check because TEST scales quantities by it.
     */
    private void Valida(int iVeces) {
        piVeces = iVeces;
        //Comprueba el TEST
        if (PruebaTEST()) {
            // Same result contract as the Aceptar button, but the application count is passed in.
            Intent i = new Intent();
            i.putExtra("AgCod",pcAgCod);
            i.putExtra("AgNom", pcAgNom);
            i.putExtra("Veces", piVeces);
            setResult(RESULT_OK, i);
        }else {
            setResult(RESULT_CANCELED,null);
        }
        finish();
    }

    /**
     * Leaves without setting a result. onDestroy later sees db already closed and skips it.
     */
    private void Salida(){
        //Cierra la BD
        if (db!=null){
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    /**
     * True only when TEST reports nothing and stock control leaves plExistencias true. An error
     * text goes to DialogoAviso in blocking mode, so this returns false only after the user
     * presses Aceptar.
     */
    private boolean PruebaTEST(){
        String cErr;
        boolean lRes = true;
        cErr = TEST();
        if (cErr.trim().equals("")){
            // ControlExistencias may block in DialogoExis, whose buttons set plExistencias, so the
            // field is read only after it returns.
            ControlExistencias();
            lRes = plExistencias;
        }else{
            DialogoAviso("", cErr, "", false, true);
            lRes = false;
        }
        return lRes;
    }

    /**
     * Needs db from AbrirBD, and gestorArt is created here rather than there. If leeGeneral gives
     * null, getAge throws, and the method returns false with a toast.
     */
    private boolean CargaGenerales(){
        try {
            //coge la cabecera de General
            oGeneral = gestorGEN.leeGeneral();
            //Recoger datos del agente
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            //Carga las fichas articulos
            gestorArt= new GestorArt(db);
            return true;
        }catch (Exception ex){
            Toast.makeText(this, "CargaGenerales() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return  false;
        }
    }

    /**
     * All Gestor objects share the one writable db. Any failure returns false, and onCreate then
     * stops before touching the temporary tables.
     */
    public boolean AbrirBD(){

        try{
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorTMPAP = new GestorTmpAP(db,this);
            gestorTmpART = new GestorTmpART(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMAWW = new GestorAlmaWW(db);
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Formats with 0 to 6 decimals; any other iDeci falls back to none. The pattern always keeps
     * one integer digit, and DecimalFormat uses HALF_EVEN rounding and the default locale's
     * separator. So 2.5 with 0 decimals gives "2", and 0.25 with 1 decimal gives "0.2" or "0,2"
     * depending on the locale.
     */
    private static String fFormataVer(float dNume, int iDeci) {
        String cResul = "";
        switch (iDeci) {
            case 0: {
                DecimalFormat formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;
            }
            case 1: {
                DecimalFormat formatter = new DecimalFormat("#####0.0");
                cResul = formatter.format(dNume);
                break;
            }
            case 2: {
                DecimalFormat formatter = new DecimalFormat("#####0.00");
                cResul = formatter.format(dNume);
                break;
            }
            case 3: {
                DecimalFormat formatter = new DecimalFormat("#####0.000");
                cResul = formatter.format(dNume);
                break;
            }
            case 4: {
                DecimalFormat formatter = new DecimalFormat("#####0.0000");
                cResul = formatter.format(dNume);
                break;
            }
            case 5: {
                DecimalFormat formatter = new DecimalFormat("#####0.00000");
                cResul = formatter.format(dNume);
                break;
            }
            case 6: {
                DecimalFormat formatter = new DecimalFormat("#####0.000000");
                cResul = formatter.format(dNume);
                break;
            }

            default:
                DecimalFormat formatter = new DecimalFormat("#####0");
                cResul = formatter.format(dNume);
                break;
        }
        return cResul;
    }

    /**
     * Empties TmpAP and refills it for this grouping with piVeces, so piVeces must be set first.
     * On failure it returns false with a toast; the callers in this class do not read the result.
     */
    private boolean CargaTablaDEF(){
        try{
            //Vacia la tabla de tmpAP
            gestorTMPAP.Acerado();
            //Carga la tabla de TmpAP
            gestorTMPAP.CargaDef(pcAgCod.trim(),piVeces);
            return true;
        }catch (Exception ex){
            Toast.makeText(this, "CargaTablaDEF() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }


    }

    /**
     * Empties TmpART, then writes one row for each article allowed on each AGPROMOSLINS line of
     * the grouping. Column 5 says how column 6 is read. ART is a single article. FAM, GRU, SEC,
     * FAB and MAR select every ARTICULOS row with that family, group, section, fab or marca
     * number. CLA takes the articles linked to that class in VINCLASES. iInd numbers the written
     * rows from 1 across all lines.
     */
    private void CargaTmpART(){
        String cCodArt = "";
        String cTipoLin = "";
        int iLinea = 0;
        int iSubLinea = 0;
        String cTipoCodigo = "";
        int iPrese = 0;
        int iInd = 0;
        boolean lValido = true;
        String cArtDes = "";

        try{
            //Acera la cache de articulos
            gestorTmpART.Acerado();
            // pcAgCod was trimmed in onCreate, so it matches the trimmed column.
            String cQuery = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ?" ;
            Cursor cur = db.rawQuery(cQuery, new String[]{pcAgCod});
            if (cur.moveToFirst()) {
                do {
                    cArtDes = cur.getString(1);
                    cTipoLin = cur.getString(2).trim();
                    iLinea = cur.getInt(3);
                    iSubLinea = cur.getInt(4);
                    cTipoCodigo = cur.getString(5).trim();
                    cCodArt = cur.getString(6).trim();
                    iPrese = cur.getInt(7);
                    //Graba Articulo

                    if (cTipoCodigo.equals("ART")){
                        // With piTabNego 0, lValido keeps its starting true and every article is
                        // written; otherwise SiNegociado decides each one.
                        cArtDes = gestorArt.leeDescripcion(cCodArt,iPrese);

                        if (piTabNego!=0) {
                        // The presentation goes in as three digits, so 5 becomes "005".
                        lValido = SiNegociado(cCodArt, String.format(Locale.getDefault(),"%03d",iPrese));
                        }
                        if (lValido) {
                            iInd++;
                            gestorTmpART.GrabaART(iInd, cTipoLin, iLinea, cCodArt, iPrese, iSubLinea);
                        }
                    }
                    //Graba familia
                    if (cTipoCodigo.equals("FAM")){

                        lValido = true;

                        // Each member of the family is checked and written on its own, with the
                        // line's type, line and sub-line; a family with no articles writes nothing
                        // for that line.
                        String cQfam = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtFam = " + MdShared.StringToInteger(cCodArt);
                        Cursor curFam = db.rawQuery(cQfam, null);
                        if (curFam.moveToFirst()) {
                            do {
                                if (piTabNego!=0) {
                                    lValido = SiNegociado(curFam.getString(0), String.format(Locale.getDefault(), "%03d", curFam.getInt(1)));
                                }
                                cCodArt = curFam.getString(0);
                                iPrese = curFam.getInt(1);
                                cArtDes = curFam.getString(2);
                                if (lValido) {
                                    iInd++;
                                    gestorTmpART.GrabaART(iInd, cTipoLin, iLinea,cCodArt, iPrese, iSubLinea);
                                }
                            } while (curFam.moveToNext());
                        }
                        curFam.close();
                    }//fin familia

                    //Graba grupo
                    if (cTipoCodigo.equals("GRU")){

                        lValido = true;

                        // Same expansion as the family branch, by group number.
                        String cQGru = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtGru = " + MdShared.StringToInteger(cCodArt);
                        Cursor curGru = db.rawQuery(cQGru, null);
                        if (curGru.moveToFirst()) {
                            do {
                                if (piTabNego!=0) {
                                    lValido = SiNegociado(curGru.getString(0), String.format(Locale.getDefault(), "%03d", curGru.getInt(1)));
                                }
                                cCodArt = curGru.getString(0);
                                iPrese = curGru.getInt(1);
                                cArtDes = curGru.getString(2);
                                if (lValido) {
                                    iInd++;
                                    gestorTmpART.GrabaART(iInd, cTipoLin, iLinea,cCodArt, iPrese, iSubLinea);
                                }
                            }while (curGru.moveToNext());
                        }
                        curGru.close();
                    }//fin grupo

                    //Graba seccion
                    if (cTipoCodigo.equals("SEC")){
                        lValido = true;

                        // Same expansion by section number.
                        String cQSec = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtSecc = " + MdShared.StringToInteger(cCodArt);
                        Cursor curSec = db.rawQuery(cQSec, null);
                        if (curSec.moveToFirst()) {
                            do {
                                if (piTabNego!=0) {
                                    lValido = SiNegociado(curSec.getString(0), String.format(Locale.getDefault(), "%03d", curSec.getInt(1)));
                                }
                                cCodArt = curSec.getString(0);
                                iPrese = curSec.getInt(1);
                                cArtDes = curSec.getString(2);
                                if (lValido) {
                                    iInd++;
                                    gestorTmpART.GrabaART(iInd, cTipoLin, iLinea,cCodArt, iPrese, iSubLinea);
                                }
                            }while (curSec.moveToNext());
                        }
                        curSec.close();
                    }//fin seccion

                    //Graba fabricante
                    if (cTipoCodigo.equals("FAB")){
                        lValido = true;
                        // Same expansion by fab number.
                        String cQFab = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtFab = " + MdShared.StringToInteger(cCodArt);
                        Cursor curFab = db.rawQuery(cQFab, null);
                        if (curFab.moveToFirst()) {
                            do {
                                if (piTabNego!=0) {
                                    lValido = SiNegociado(curFab.getString(0), String.format(Locale.getDefault(), "%03d", curFab.getInt(1)));
                                }
                                cCodArt = curFab.getString(0);
                                iPrese = curFab.getInt(1);
                                cArtDes = curFab.getString(2);
                                if (lValido) {
                                    iInd++;
                                    gestorTmpART.GrabaART(iInd, cTipoLin, iLinea,cCodArt, iPrese, iSubLinea);
                                }
                            } while (curFab.moveToNext());
                        }
                        curFab.close();
                    }//fin fabricante

                    //Graba marca
                    if (cTipoCodigo.equals("MAR")){
                        lValido = true;
                        // Same expansion by marca number.
                        String cQMar = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS WHERE fiArtMar = " + MdShared.StringToInteger(cCodArt);
                        Cursor curMar = db.rawQuery(cQMar, null);
                        if (curMar.moveToFirst()) {
                            do {
                                if (piTabNego!=0) {
                                    lValido = SiNegociado(curMar.getString(0), String.format(Locale.getDefault(), "%03d", curMar.getInt(1)));
                                }
                                cCodArt = curMar.getString(0);
                                iPrese = curMar.getInt(1);
                                cArtDes = curMar.getString(2);
                                if (lValido) {
                                    iInd++;
                                    gestorTmpART.GrabaART(iInd, cTipoLin, iLinea,cCodArt, iPrese, iSubLinea);
                                }
                            } while (curMar.moveToNext());
                        }
                        curMar.close();
                    }//fin marca


                    //Graba Clase
                    if (cTipoCodigo.equals("CLA")){
                        lValido = true;
                        // The class code is right-padded to 8 to match fcVClaClase. Descriptions
                        // come from gestorArt because this query returns none.
                        String cQMar = "SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cCodArt,8) + "'";
                        Cursor curMar = db.rawQuery(cQMar, null);
                        if (curMar.moveToFirst()) {
                            do {
                                if (piTabNego!=0) {
                                    lValido = SiNegociado(curMar.getString(0), String.format(Locale.getDefault(), "%03d", curMar.getInt(1)));
                                }
                                cCodArt = curMar.getString(0);
                                iPrese = curMar.getInt(1);
                                cArtDes = gestorArt.leeDescripcion(cCodArt,iPrese);
                                if (lValido) {
                                    iInd++;
                                    gestorTmpART.GrabaART(iInd, cTipoLin, iLinea, cCodArt, iPrese, iSubLinea);
                                }
                            } while (curMar.moveToNext());
                        }
                        curMar.close();
                    }//fin clase

                }while (cur.moveToNext());
            }
            cur.close();

        }catch (Exception ex){
            // A failure leaves TmpART with only the rows written so far, and TEST then reports the
            // TmpAP articles that are missing from it.
            Toast.makeText(this, "Error cargando TmpART " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides whether an article and presentation fall under negotiation table piTabNego. It reads
     * the article's division, family, subfamily, group, fab, marca and section. It then tries
     * NegoLin levels 1 to 8 in order and stops at the first match: exact article and presentation,
     * the same article with presentation 1000, division, family with subfamily, family, group,
     * section, fab, marca. A match still fails if NegoExc holds an exclusion for it. A missing
     * article or any query error gives false.
     */
    private boolean SiNegociado (String cArticulo, String cPress){
        String cQuery;
        int iPress = 0;
        String cClaExc;
        int iDivi = 0;
        int iFam = 0;
        int iSubf = 0;
        int iGru = 0;
        int iMarca = 0;
        int iFab = 0;
        int iSecc = 0;
        boolean lArtNego = false, lExiste = false;
        boolean lRes = false;
        int iNum;
        try {
            Cursor rdr;
            // cPress arrives as three digits, for example "005". Its integer 5 feeds the keys
            // below, while the text itself goes into the SQL.
            iPress = MdShared.StringToInteger(cPress);
            cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = '";
            cQuery = cQuery + MdShared.LPAD(cArticulo, 15) + "' AND Articulos.fiArtPrese = " + cPress;
            rdr = db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    lExiste = true;
                    iDivi = rdr.getInt(2);
                    iFam = rdr.getInt(0);
                    iSubf = rdr.getInt(1);
                    iGru = rdr.getInt(3);
                    iMarca = rdr.getInt(5);
                    iFab = rdr.getInt(4);
                    iSecc = rdr.getInt(6);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            String cErr = "SiNegociados() " + e.getMessage();
            Toast.makeText(this, cErr, Toast.LENGTH_LONG).show();
            lExiste = false;
        }

        if (lExiste == true) {
            //Comprueba que el artículo este negociado
            try {
                // cClaExc records which level matched, each field at a fixed offset: article 0–14,
                // presentation 15–18, division 19–21, family 22–25, subfamily 26–28, group 29–31,
                // section 32–34, fab 35–37, marca 38–40. With the 15-wide article field, the space
                // counts make every variant 80 long.
                cClaExc = MdShared.Repite(" ", 80);
                cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +  String.format(Locale.getDefault(),"%d",piTabNego);
                cQuery = cQuery + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = " + cPress;
                iNum = ExecuteScalar(cQuery);
                if (iNum > 0) {
                    cClaExc = MdShared.LPAD(cArticulo, 15) + String.format(Locale.getDefault(),"%04d",iPress) + MdShared.Repite(" ", 61);
                    lArtNego = true;
                }
                //*****Para ver si vale presentacion 1000
                if (lArtNego == false) {
                    // A level-1 row with presentation 1000 matches every presentation of the
                    // article, and the key then carries "1000" instead of the real presentation.
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego);
                    cQuery = cQuery + " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = 1000";
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.LPAD(cArticulo, 15) + "1000"+ MdShared.Repite(" ", 61);
                        lArtNego = true;
                    }
                }
                //*****Para ver si vale presentacion 1000

                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego);
                    cQuery = cQuery + " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(),"%d",iDivi);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(),"%03d",iDivi) + MdShared.Repite(" ", 58);
                        lArtNego = true;
                    }
                }
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego);
                    cQuery = cQuery + " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam)  + " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(),"%d",iSubf);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(),"%04d",iFam) + String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ", 51);
                        lArtNego = true;
                    }
                }
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego);
                    cQuery = cQuery + " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        // For family 12 the key is 22 spaces, "0012" and 54 spaces, which makes 80
                        // characters.
                        cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ", 54);
                        lArtNego = true;
                    }
                }
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego);
                    cQuery = cQuery + " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " +String.format(Locale.getDefault(),"%d",iGru);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(),"%03d",iGru) + MdShared.Repite(" ", 48);
                        lArtNego = true;
                    }
                }
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego);
                    cQuery = cQuery + " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(),"%d",iSecc);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(),"%03d",iSecc) + MdShared.Repite(" ", 45);
                        lArtNego = true;
                    }
                }
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego);
                    cQuery = cQuery + " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(),"%d",iFab);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(),"%03d",iFab) + MdShared.Repite(" ", 42);
                        lArtNego = true;
                    }
                }
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego);
                    cQuery = cQuery + " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(),"%d",iMarca);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(),"%03d",iMarca) + MdShared.Repite(" ", 39);
                        lArtNego = true;
                    }

                }
                if (lArtNego == true) {
                    //Comprueba si el articulo esta excluido de la negociacion
                    cQuery = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + cClaExc.substring(0, 79) + "'";
                    cQuery = cQuery + " AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo, 15) + "'";
                    cQuery = cQuery + " AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(),"%04d",iPress);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        lArtNego = false;
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, "SiNegociado() " + e.getMessage(), Toast.LENGTH_LONG).show();
                lArtNego = false;
            }
            // lRes stays false when the article row was not found.
            lRes = lArtNego;
        }
        return lRes;
    }

    /**
     * Returns how many rows the query yields, not a column value; callers here only test for more
     * than 0. An exception while stepping the cursor gives -1, but one thrown by rawQuery itself
     * reaches the caller.
     */
    public int ExecuteScalar(String cQuery){
        Cursor cursor = db.rawQuery(cQuery, null);
        int iNum = 0;
        try{
            if (cursor.moveToFirst()){
                do{
                    iNum++;
                }while (cursor.moveToNext());
            }
            cursor.close();

        }catch (Exception ex){
            iNum = -1;
            cursor.close();
        }
        return iNum;
    }

    /**
     * Returns the collected error text, empty when the grouping is valid. Phase one checks that
     * each TmpAP article exists and, with piTabNego set, is negotiated; any failure there returns
     * at once. Otherwise four more checks run. Each TmpAP row must appear in TmpART for its type
     * and line, and each line total must equal its promotion quantity times piVeces. Sale lines
     * must reach their obligatory minimum, and gift lines must stay within their maximum.
     */
    private String TEST() {
        float dCan = 0;
        float dCanLin = 0;
        float dCanObliXX = 0;
        float dCanMaxXX = 0;
        int iPres = 0;
        int iPressXX = 0;
        int iPressTmp = 0;
        int iLinXX = 0;
        String cErr = "";
        String cTipo = "", cTiLXX = "", cCodArt = "", cArtXX = "", cTipoCodXX = "", cArtTmp = "", lcTipo = "";
        boolean lContinua = true;

        try {
            //Comprobación de Existencia
            String cQuery4 = "SELECT * FROM TmpAP";
            Cursor cur4 = db.rawQuery(cQuery4, null);
            if (cur4.moveToFirst()) {
                do {
                    cCodArt = cur4.getString(4);
                    iPres = cur4.getInt(5);
                    // The presentation goes in as three digits, as in SiNegociado.
                    if (gestorArt.Existe(cCodArt, String.format(Locale.getDefault(),"%03d",iPres)) == false) {
                        lContinua = false;
                        cErr = cErr + "\n" + cCodArt + "/" + iPres + " NO EXISTE.";
                    }
                } while (cur4.moveToNext());
            }
            cur4.close();

            //Comprobación de Negociado
            if (lContinua == true && piTabNego != 0) {
                String cQuery3 = "SELECT * FROM TmpAP";
                Cursor cur3 = db.rawQuery(cQuery3, null);
                if (cur3.moveToFirst()) {
                    do {
                        cCodArt = cur3.getString(4);
                        iPres = cur3.getInt(5);
                        if (SiNegociado(cCodArt, String.format(Locale.getDefault(),"%03d",iPres)) == false) {
                            lContinua = false;
                            cErr = cErr + "\n" + cCodArt + "/" + iPres + " NO NEGOCIADO.";
                        }
                    } while (cur3.moveToNext());
                }
                cur3.close();

            }

            if (lContinua == false) {
                return cErr;
            }
            // cTipo is the gift type code; it is used only to label the messages.
            cTipo = "O";
            //Comprobamos que cada articulo de TmpAP este en TmpART para su linea
            String cQuery2 = "SELECT * FROM TmpAP";
            Cursor cur2 = db.rawQuery(cQuery2, null);
            if (cur2.moveToFirst()) {
                do {
                    lcTipo = "";
                    if (cur2.getString(1).trim().equals("V")) {
                        lcTipo = "venta";
                    }
                    if (cur2.getString(1).trim().equals(cTipo)) {
                        lcTipo = "regalo";
                    }

                    // TmpART is keyed by type, line, article and presentation, so an article
                    // chosen on the wrong line is reported even if it is allowed on another.
                    if (gestorTmpART.Existe(cur2.getString(1), cur2.getInt(2), cur2.getString(4), cur2.getInt(5)) == false) {
                        cErr = cErr + "\nArticulo " + cur2.getString(4).trim() + "/" + String.format(Locale.getDefault(),"%03d",cur2.getInt(5)) + "en linea de " + lcTipo + " " + String.format(Locale.getDefault(),"%d",cur2.getInt(2)) + "es incorrecto";
                    }

                } while (cur2.moveToNext());
            }
            cur2.close();

            //Comprobamos que las cantidades de cada linea cuadran con la promocion
            String cQuery = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? " ;
            Cursor cur1 = db.rawQuery(cQuery, new String[]{pcAgCod});
            if (cur1.moveToFirst()) {
                do {
                    lcTipo = "";
                    if (cur1.getString(2).trim().equals("V")) {
                        lcTipo = "venta ";
                    }
                    if (cur1.getString(2).trim().equals(cTipo)) {
                        lcTipo = "regalo ";
                    }
                    if (cur1.getInt(4) == 1) {
                        dCan = gestorTMPAP.SumaCanLin(cur1.getString(2), cur1.getInt(3));
                        // This is an exact float comparison.
                        if (dCan != cur1.getFloat(9)*piVeces ) {
                            cErr = cErr + "\nLas cantidades en la linea de " + lcTipo + " " + String.format(Locale.getDefault(),"%02d",cur1.getInt(3)) + " no son correctas.";
                        }
                    }
                } while (cur1.moveToNext());
            }
            cur1.close();
            //Fin de comprobar Promociones

            //Comprobamos cantidades obligatoria en linea de venta
            //Consultamos Promociones
            cQuery = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? AND TRIM(fcAgPLsTipoLinea) = 'V' " ;
            Cursor cur5 = db.rawQuery(cQuery, new String[]{pcAgCod});
            if (cur5.moveToFirst()) {
                do {
                    // Zero in column 10 means no minimum. continue jumps to the while test, so the
                    // cursor still advances.
                    if (cur5.getFloat(10) == 0) {
                        continue;
                    }
                    cTiLXX =  cur5.getString(2).trim();
                    iLinXX = cur5.getInt(3);
                    cArtXX = cur5.getString(6);
                    iPressXX = cur5.getInt(7);
                    cTipoCodXX = cur5.getString(5);
                    dCanObliXX = cur5.getFloat(10);
                    lcTipo = "";
                    if (cur5.getString(2).trim().equals("V")) {
                        lcTipo = "venta ";
                    }
                    if (cur5.getString(2).trim().equals(cTipo)) {
                        lcTipo = "regalo ";
                    }
                    dCanLin = 0;
                    // Adds up what SumaCanObliLin returns for every article TmpART allows on this
                    // line, measured against the promotion's code type, article and presentation.
                    // The total must be at least column 10, which is compared as stored, without
                    // piVeces.
                    String cQ2 = "SELECT * FROM TmpART WHERE TRIM(TmpArt.fcTmpATip) = '" + cTiLXX.trim() + "' AND tmpART.fiTmpALin = " + iLinXX;
                    Cursor cur6 = db.rawQuery(cQ2, null);
                    if (cur6.moveToFirst()) {
                        do {
                            cArtTmp = cur6.getString(3);
                            iPressTmp = cur6.getInt(4);
                            dCanLin = dCanLin + gestorTMPAP.SumaCanObliLin(cTipoCodXX, cTiLXX, iLinXX, cArtTmp, iPressTmp, cArtXX, iPressXX);
                        } while (cur6.moveToNext());
                    }
                    cur6.close();
                    if (dCanLin < dCanObliXX) {
                        cErr = cErr + "\nLas cantidades obligatorias en la linea de " + lcTipo + " " + String.format(Locale.getDefault(),"%02d",iLinXX) + " no son correctas.";
                    }
                } while (cur5.moveToNext());
            }
            cur5.close();
            //Fin de comprobar Promociones
            //Comprobamos cantidades maximas de regalo en linea de regalo
            //Consultamos Promociones
            cQuery = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ? AND TRIM(fcAgPLsTipoLinea) = 'O' " ;
            Cursor cur7 = db.rawQuery(cQuery, new String[]{pcAgCod});
            if (cur7.moveToFirst()) {
                do {
                    // Zero in column 11 means no maximum for this gift line.
                    if (cur7.getFloat(11) == 0) {
                        continue;
                    }
                    cTiLXX = cur7.getString(2).trim();
                    iLinXX = cur7.getInt(3);
                    cArtXX = cur7.getString(6);
                    iPressXX = cur7.getInt(7);
                    cTipoCodXX = cur7.getString(5);
                    dCanMaxXX = cur7.getFloat(11);
                    lcTipo = "regalo ";
                    dCanLin = 0;
                    String cQ2 = "SELECT * FROM TmpART WHERE TRIM(TmpArt.fcTmpATip) = '" + cTiLXX.trim() + "' AND tmpART.fiTmpALin = " + iLinXX;
                    Cursor cur9 = db.rawQuery(cQ2, null);
                    if (cur9.moveToFirst()) {
                        do {
                            cArtTmp = cur9.getString(3);
                            iPressTmp = cur9.getInt(4);
                            dCanLin = dCanLin + gestorTMPAP.SumaCanObliLin(cTipoCodXX, cTiLXX, iLinXX, cArtTmp, iPressTmp, cArtXX, iPressXX);
                        } while (cur9.moveToNext());
                    }
                    cur9.close();
                    // For example, with maximum 4 a summed 5 adds the error, while exactly 4
                    // passes.
                    if (dCanLin > dCanMaxXX) {
                        cErr = cErr + "\nLas cantidades maximas de regalo en la linea de " + lcTipo + " " + String.format(Locale.getDefault(),"%02d",iLinXX) + " no son correctas.";
                    }
                } while (cur7.moveToNext());
            }
            cur7.close();
            //Fin de comprobar Promociones

        } catch (Exception e) {
            // An exception stops the remaining checks, and only the text gathered so far is
            // returned.
            Toast.makeText(this, "TEST() " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

        return cErr;

    }

    /**
     * Turns a unit field number into a label. 3 gives Und.Alm, 4 Und.Bas, 5 Und.Log, 6 Und.Com and
     * 7 Und.Csm. Each is replaced by the Agrupaciones name when the article's grouping code, or
     * failing that the general one, is non-zero. 8 gives "Cantidad" or a measure label, and any
     * other number gives an empty string. It reads oArt, so the caller must have set it.
     */
    private String NombreAgru(int iCampo){

        String cNom = "";
        String cQuery;
        Cursor rdr;
        int iCodAgru;

        if(iCampo==3) {
            cNom = "Und.Alm";
            if (oArt.getAgAlm() == 0 && oGeneral.getAgAlm() == 0) {

            } else {
                // For example, article code 0 and general code 7 look up grouping 7. If no row
                // matches, the default label stays; if several match, the last one wins.
                iCodAgru = oArt.getAgAlm();
                if (iCodAgru == 0)
                    iCodAgru = oGeneral.getAgAlm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()){
                    do{
                        cNom = rdr.getString(0);
                    }while (rdr.moveToNext());
                }
                rdr.close();
            }
        }

        if (iCampo==4){
            cNom = "Und.Bas";
            if (oArt.getAgBas()==0 && oGeneral.getAgBas()==0) {
            } else {
                iCodAgru = oArt.getAgBas();
                if (iCodAgru==0){
                    iCodAgru = oGeneral.getAgBas();
                }
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()){
                    do{
                        cNom = rdr.getString(0);
                    }while (rdr.moveToNext());
                }
                rdr.close();
            }
        }
        if (iCampo==5){
            cNom = "Und.Log";
            if (oArt.getAgLog()==0 && oGeneral.getAgLog()==0) {
            } else {
                iCodAgru = oArt.getAgLog();
                if (iCodAgru==0)iCodAgru = oGeneral.getAgLog();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()){
                    do{
                        cNom = rdr.getString(0);
                    }while (rdr.moveToNext());
                }
                rdr.close();
            }
        }

        if (iCampo==6) {
            cNom = "Und.Com";
            if (oArt.getAgCom() == 0 && oGeneral.getAgCom() == 0) {
            } else {
                iCodAgru = oArt.getAgCom();
                if (iCodAgru == 0) iCodAgru = oGeneral.getAgCom();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }

        if (iCampo==7){
            cNom = "Und.Csm";
            if (oArt.getAgCsm()==0 && oGeneral.getAgCsm()==0) {
            } else {
                iCodAgru = oArt.getAgCsm();
                if (iCodAgru==0) iCodAgru = oGeneral.getAgCsm();
                cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()){
                    do{
                        cNom = rdr.getString(0);
                    }while (rdr.moveToNext());
                }
                rdr.close();
            }
        }

        if (iCampo==8){
            cNom = "Cantidad";
            pdTamC = 0;
            // fxTamC sets pdTamC, which is read on the next line. Type "2" or a size of exactly 1
            // switches to the long measure label.
            fxTamC(oArt.getTipArt(), oArt.getSumTam(), oArt.getMult(), oArt.getUndCsm());
            if (oArt.getTipArt().trim().equals( "2") || pdTamC == 1) {
                cNom = fxLabCan(oArt.getMed(), false);
            }
        }
        return cNom;
    }

    /**
     * Sets pdTamC to the article size divided by its multiple. A size of 0 or less counts as 1,
     * and the multiple becomes 1 when it is 0 or the type is "2". A result of 0 or less, or type
     * "2", forces 1. For example, size 12 and multiple 6 give 2, size 0 and multiple 4 give 0.25,
     * and size 12 and multiple -6 end at 1.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        float dTamU = dSumTam;
        if (dTamU <= 0) dTamU = 1;
        if ((dMulti!=0) && !(cTipoArt.trim().equals("2"))){
            dMulti = dMulti;
        }else {
            dMulti = 1;
        }
        float dCmoC = dCsm/dMulti;
        pdTamC = dTamU/dMulti;
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        if (cTipoArt.trim().equals( "2")){
            pdTamC = 1;
        }
    }

    /**
     * Maps the measure code to a long or short label, depending on lResum. For example, "2" gives
     * "Litrs" long and "Ltrs" short.
     */
    private String fxLabCan(String cMedida, boolean lResum) {
        String lcLab;
        int iUniMed = 0;
        // When MdShared.isNumerico rejects the text the code stays 0, which falls to the default
        // units label.
        if (MdShared.isNumerico(cMedida,0)){
            iUniMed = Integer.parseInt(cMedida.trim());
        }
        if (lResum){
            switch (iUniMed){
                case 1: lcLab = "Kgms";break;
                case 2: lcLab = "Ltrs";break;
                case 3: lcLab = "Mtrs";break;
                case 4: lcLab = "Mtrs2";break;
                case 5: lcLab = "Mtrs3";break;
                case 6: lcLab = "Unds";break;
                case 7: lcLab = "Docs";break;
                case 8: lcLab = "U100g";break;
                case 9: lcLab = "U100ml";break;
                case 10: lcLab = "Lvds";break;
                case 11: lcLab = "Tnms";break;
                default:lcLab = "Unds";break;
            }
        }else{
            switch (iUniMed){
                case 1: lcLab = "Kgms";break;
                case 2: lcLab = "Litrs";break;
                case 3: lcLab = "Metrs";break;
                case 4: lcLab = "Metrs2";break;
                case 5: lcLab = "Metrs3";break;
                case 6: lcLab = "Unidades";break;
                case 7: lcLab = "Docenas";break;
                case 8: lcLab = "Und.100g";break;
                case 9: lcLab = "Und.100ml";break;
                case 10: lcLab = "Lavados";break;
                case 11: lcLab = "Toneladas";break;
                default:lcLab = "Unidades";break;
            }

        }
        return lcLab;
    }


    /**
     * Shows a message dialog. With lParada it blocks: a nested Looper.loop runs on the current
     * thread until a button posts a message. The handler's callback then throws, which unwinds
     * into the catch, closes the dialog and lets the method return.
     */
    public void DialogoAviso(String cTitu, String cMensaje,String cMensaje2 , boolean lYesNo, boolean lParada) {

        if (customDialog!=null) {
            customDialog.dismiss();
        }
        try{
            final boolean lEspera = lParada;
            // The handler is created only for lYesNo or lParada. The Aceptar button posts only
            // when lParada is set, so it never needs the handler otherwise.
            if (lYesNo || lParada) {
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }

            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN  = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep  = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(LinearLayout.GONE);
                lybtAcep.setVisibility(LinearLayout.VISIBLE);
            }else {
                lybtYN.setVisibility(LinearLayout.VISIBLE);
                lybtAcep.setVisibility(LinearLayout.GONE);
            }

            (customDialog.findViewById(R.id.btNo)).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consuming every key event on the Yes/No buttons means only a touch can
                    // trigger them.
                    return  true;
                }
            });

            (customDialog.findViewById(R.id.btSi)).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return  true;
                }
            });

            (customDialog.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Posting comes first, so the throw happens later, when the nested loop
                        // dispatches the message; the dismiss runs right away.
                        handler.sendMessage(handler.obtainMessage());
                        customDialog.dismiss();
                    }catch (Exception ex){
                        Toast.makeText(view.getContext(),"btNo  " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            (customDialog.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        handler.sendMessage(handler.obtainMessage());
                        customDialog.dismiss();
                    }catch (Exception ex){
                        Toast.makeText(view.getContext(),"btSi  " + ex.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            });

            (customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lEspera) {
                        handler.sendMessage(handler.obtainMessage());
                    }
                    customDialog.dismiss();
                }
            });
            customDialog.show();

            if (lParada) {
                try {
                    // The only way out is a RuntimeException; any one raised while this loop
                    // dispatches messages ends the wait, not only the handler's.
                    Looper.loop();
                }catch( RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        }catch (Exception ex){
            // Any other failure while building the dialog just closes it.
            customDialog.dismiss();
        }
    }

    /**
     * Sets plExistencias for the current TmpAP content. Nothing is checked for a Docdoc of
     * "Pedido", for a document type other than V, or when the agent's control mode (first
     * character of getExiControl) is 0. A row fails only in modes 2 and 3, and only when its
     * article has inventory management and its quantity exceeds stock. Mode 2 then asks whether to
     * continue; mode 3 only informs and keeps the failure.
     */
    private void ControlExistencias(){
        plExistencias = true;

        if (pcDocdoc.trim().equals("Pedido")) {return;}
        //ControlExistencias********************************************************************************

        if (!(pcTipoDoc.trim().equals( "V"))) {return;}
        if ((oAgente.getExiControl().substring(0, 1).trim().equals( "0"))) {return;}

        String cExiMen = "";
        float dCanL;
        float ldExi = 0;
        String cCodArt = "";
        int iPres = 0;

        String cQuery3 = "SELECT * FROM TmpAP";
        Cursor cur3 = db.rawQuery(cQuery3, null);
        if (cur3.moveToFirst()) {
            do {
                // Stock needed is the TmpAP quantity, already scaled by piVeces. For example,
                // quantity 6 needs 6, so 5 in stock fails.
                dCanL = cur3.getFloat(7);
                cCodArt = cur3.getString(4);
                iPres = cur3.getInt(5);
                // Each TmpAP row is compared on its own with the full stock total. For example,
                // stock 10 passes a quantity of 10 and fails 11.
                ldExi = ExiArticulo(cCodArt, iPres);

                if (gestorArt.TieneGestInventario(cCodArt, iPres)) {
                    if (ldExi - dCanL >= 0) {
                    } else {
                        if (oAgente.getExiControl().substring(0, 1).trim().equals( "3")) {
                            plExistencias = false;
                            cExiMen = cExiMen + "\n" + "Articulo " + cCodArt.trim() + "/" + iPres + " Existencia NO DISPONIBLE";
                        } else if (oAgente.getExiControl().substring(0, 1).trim().equals( "2")) {
                            plExistencias = false;
                            cExiMen = cExiMen + "\n" + "Articulo " + cCodArt.trim() + "/" + iPres + " Existencia NO DISPONIBLE";
                        }
                    }
                } //Fin de es almacenable

            }while (cur3.moveToNext());
        }//Fin de mover al primero
        cur3.close();

        // Both calls block until a button is pressed. In mode 2, Sí sets plExistencias back to
        // true; in mode 3 only Aceptar shows, which keeps it false.
        if (plExistencias == false) {
            if (oAgente.getExiControl().substring(0, 1).trim().equals( "2")) {
                DialogoExis("AVISO EXISTENCIAS", cExiMen,"¿Desea Continuar?", true, false);}
            if (oAgente.getExiControl().substring(0, 1).trim().equals( "3")) {
                DialogoExis("AVISO EXISTENCIAS", cExiMen,"", true,true );}
        }
        //FIN ControlExistencias********************************************************************************

    }

    /**
     * Stock is the sum of getdCan over Almacen stores 0 and 1 and AlmaWW stores 0 and 1, with a
     * missing record counting as 0. For example, 10, 2, nothing and 3 give 15. An exception
     * returns 0, so any positive quantity then fails.
     */
    private float ExiArticulo(String cCodigo , int iPress){
        float dCanAlma = 0;
        float dUndAlma = 0;

        try {
            //AlmaCen 0
            oAlmacen = null;
            oAlmacen =gestorALMA.leeAlmacen(cCodigo, iPress, "0");
            if (oAlmacen != null) {
                dCanAlma = oAlmacen.getdCan();
                dUndAlma = oAlmacen.getdUnd();
            }
            //AlmaCen 1
            oAlmacen = null;
            oAlmacen = gestorALMA.leeAlmacen(cCodigo, iPress, "1");
            if (oAlmacen != null) {
                dCanAlma = dCanAlma + oAlmacen.getdCan();
                dUndAlma = dUndAlma + oAlmacen.getdUnd();
            }
            //AlmaWW 0
            oAlmaWW = null;
            oAlmaWW = gestorALMAWW.leeAlmaWW(cCodigo, iPress, "0");
            if (oAlmaWW != null) {
                dCanAlma += oAlmaWW.getdCan();
                dUndAlma += oAlmaWW.getdUnd();
            }
            //AlmaWW 1
            oAlmaWW = null;
            oAlmaWW = gestorALMAWW.leeAlmaWW(cCodigo, iPress, "1");
            if (oAlmaWW != null) {
                dCanAlma += oAlmaWW.getdCan();
                dUndAlma += oAlmaWW.getdUnd();
            }
        }catch (Exception ex){

            Toast.makeText(this, "ExiArticulo() " + ex.getMessage(), Toast.LENGTH_LONG).show();
            dCanAlma = 0;
        }
        return dCanAlma;

    }

    /**
     * Works like DialogoAviso, but its buttons record the decision in plExistencias: Sí sets true,
     * No and Aceptar set false. It blocks whenever lYesNo is set, and lAceptar forces the single
     * Aceptar button. It reuses an existing handler and does not dismiss an earlier customDialog.
     */
    public void DialogoExis(String cTitu, String cMensaje,String cMensaje2 , boolean lYesNo, boolean lAceptar) {

        try{
            if (lYesNo) {
                if (handler == null) {
                    handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            throw new RuntimeException();
                        }
                    });
                }
            }

            customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN  = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep  = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            if (!lAceptar) {
                if (!lYesNo) {
                    lybtYN.setVisibility(LinearLayout.GONE);
                    lybtAcep.setVisibility(LinearLayout.VISIBLE);
                }else {
                    lybtYN.setVisibility(LinearLayout.VISIBLE);
                    lybtAcep.setVisibility(LinearLayout.GONE);
                }
            }else {
                    lybtYN.setVisibility(LinearLayout.GONE);
                    lybtAcep.setVisibility(LinearLayout.VISIBLE);
            }

            (customDialog.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is written before the message is posted, so PruebaTEST reads the
                    // choice once the nested loop unwinds.
                    plExistencias = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });

            (customDialog.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plExistencias = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });


            (customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plExistencias = false;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            customDialog.show();
            if (lYesNo) {
                try {
                    // Ends when a button's message makes the handler throw, which the catch turns
                    // into a dismiss and a normal return.
                    Looper.loop();
                }catch( RuntimeException e2) {
                    customDialog.dismiss();
                }
            }
        }catch (Exception ex){
            customDialog.dismiss();
        }
    }
}
