/*
 * Shows a dialog with four spinners, filled from the Grupos, Secciones, Fabricantes and Marcas
 * tables, and turns the chosen codes into extra SQL conditions on ARTICULOS. onCreate fills every
 * spinner first and only then attaches the selection listeners. Each listener keeps the chosen
 * code in an int field, where 0 stands for the leading "all" entry. Accepting builds one clause
 * per chosen code and passes the text to the Acotaciones callback with true. Cancelling passes an
 * empty string and false, and both buttons dismiss the dialog after calling back.
 */
package jalvolix.uti;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ComboAdapter;
import jalvolix.app.R;
import jalvolix.beans.Combo;

public class DialogoAcotaFicha extends Dialog implements android.view.View.OnClickListener {
    /**
     * Activity passed to the constructor; it is the context for every ComboAdapter.
     */
    public Activity c;
    /**
     * Receives the result exactly once per button press, just before the dialog is dismissed.
     */
    public Acotaciones myListener;
    /**
     * Must be assigned by the caller before the dialog is shown, because onCreate queries it at
     * once. If it is still null, each load throws inside its try and only a Toast is shown.
     */
    public SQLiteDatabase db;
    private Button btnOK;
    private Button btnCancelar;
    private Combo oCombo;
    Spinner spGrupos;
    Spinner spSecciones;
    Spinner spFabricantes;
    Spinner spMarcas;
    private String pcFiltro="";
    /**
     * Codes of the current spinner selections. 0 means no condition is added for that column.
     */
    private int piGrupo=0;
    private int piSeccion=0;
    private int piFabricante=0;
    private int piMarca=0;


    public DialogoAcotaFicha(Activity a, Acotaciones clik) {
        super(a);
        c = a;
        myListener=clik;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogo_filtrosficha);
        btnOK=(Button) findViewById(R.id.btnaceptar);
        btnCancelar=(Button) findViewById(R.id.btncancelar);
        spGrupos=(Spinner)findViewById(R.id.spgrupos);
        spSecciones=(Spinner)findViewById(R.id.spsecciones);
        spFabricantes=(Spinner)findViewById(R.id.spfabricantes);
        spMarcas=(Spinner)findViewById(R.id.spmarcas);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clauses are plain text, each starting with " and ". With group 7 and brand
                // 12 chosen, the result is " and ARTICULOS.fiArtGru=7  and ARTICULOS.fiArtMar=12
                // ". The caller has to append this after an existing WHERE condition.
                if (piGrupo!=0) pcFiltro=pcFiltro + " and ARTICULOS.fiArtGru=" + piGrupo + " ";
                // A section code of -2 is treated like 0 and adds no condition.
                if ((piSeccion!=0) && (piSeccion!=-2)) pcFiltro=pcFiltro + " and ARTICULOS.fiArtSecc=" + piSeccion+ " ";
                if (piFabricante!=0) pcFiltro=pcFiltro + " and ARTICULOS.fiArtFab=" + piFabricante+ " ";
                if (piMarca!=0) pcFiltro=pcFiltro + " and ARTICULOS.fiArtMar=" + piMarca+ " ";
                myListener.finDialogoCC(pcFiltro,true);
                dismiss();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myListener.finDialogoCC("",false);
                dismiss();
            }
        });
        // The adapters are set before Eventos registers any listener, so the listeners always find
        // a ComboAdapter behind each spinner.
        cargaSpGrupos();
        cargaSpSecciones();
        cargaSpFabricantes();
        cargaSpMarcas();
        Eventos();
    }

    private void Eventos() {
        spGrupos.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The adapter gives back the zero-padded code text for the row, and parseInt turns
                // it into a number. For example, "007" becomes 7 and the "000" entry becomes 0.
                ComboAdapter adap=(ComboAdapter)parentView.getAdapter();
                piGrupo= Integer.parseInt(adap.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        spSecciones.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap=(ComboAdapter)parentView.getAdapter();
                piSeccion= Integer.parseInt(adap.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        spFabricantes.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap=(ComboAdapter)parentView.getAdapter();
                piFabricante= Integer.parseInt(adap.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        spMarcas.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ComboAdapter adap=(ComboAdapter)parentView.getAdapter();
                piMarca= Integer.parseInt(adap.getCodigo(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void cargaSpGrupos() {
        ComboAdapter adap;
        String cCod;
        String cNom;
        int iPos=0;
        int iPosSpinner=0;

        try{
            ArrayList<Combo> arrPos= new ArrayList<Combo>();
            String cQuery= "Select * From Grupos ";
            arrPos.add(oCombo=new Combo("000","Todos"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()){
                do {
                    // Pads the id to at least three digits: 7 becomes "007", while 1234 stays
                    // "1234".
                    cCod=String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    arrPos.add(oCombo=new Combo(cCod,cNom));
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adap= new ComboAdapter(c,arrPos);
            spGrupos.setAdapter(adap);
            spGrupos.setSelection(iPosSpinner);
        }catch(Exception e){
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as cargaSpGrupos, applied to the Secciones table, with "Todas" as the code-000
     * entry.
     */
    private void cargaSpSecciones() {
        ComboAdapter adap;
        String cCod;
        String cNom;
        int iPos=0;
        int iPosSpinner=0;

        try{
            ArrayList<Combo> arrPos= new ArrayList<Combo>();
            String cQuery= "Select * From Secciones ";
            arrPos.add(oCombo=new Combo("000","Todas"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()){
                do {
                    cCod=String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    arrPos.add(oCombo=new Combo(cCod,cNom));
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adap= new ComboAdapter(c,arrPos);
            spSecciones.setAdapter(adap);
            spSecciones.setSelection(iPosSpinner);
        }catch(Exception e){
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as cargaSpGrupos, applied to the Fabricantes table.
     */
    private void cargaSpFabricantes() {
        ComboAdapter adap;
        String cCod;
        String cNom;
        int iPos=0;
        int iPosSpinner=0;

        try{
            ArrayList<Combo> arrPos= new ArrayList<Combo>();
            String cQuery= "Select * From Fabricantes ";
            arrPos.add(oCombo=new Combo("000","Todos"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()){
                do {
                    cCod=String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    arrPos.add(oCombo=new Combo(cCod,cNom));
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adap= new ComboAdapter(c,arrPos);
            spFabricantes.setAdapter(adap);
            spFabricantes.setSelection(iPosSpinner);
        }catch(Exception e){
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as cargaSpGrupos, applied to the Marcas table, with "Todas" as the code-000
     * entry.
     */
    private void cargaSpMarcas() {
        ComboAdapter adap;
        String cCod;
        String cNom;
        int iPos=0;
        int iPosSpinner=0;

        try{
            ArrayList<Combo> arrPos= new ArrayList<Combo>();
            String cQuery= "Select * From Marcas ";
            arrPos.add(oCombo=new Combo("000","Todas"));
            iPos++;
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()){
                do {
                    cCod=String.format(Locale.getDefault(),"%03d",rdr1.getInt(0));
                    cNom=rdr1.getString(1);
                    arrPos.add(oCombo=new Combo(cCod,cNom));
                    iPos++;
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            adap= new ComboAdapter(c,arrPos);
            spMarcas.setAdapter(adap);
            spMarcas.setSelection(iPosSpinner);
        }catch(Exception e){
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The buttons get their own anonymous listeners in onCreate; this interface method does
     * nothing.
     */
    @Override
    public void onClick(View v) {

    }

    public interface Acotaciones {
        /**
         * filtro holds the clause text when aplica is true, and is empty when aplica is false.
         */
        public void finDialogoCC(String filtro, boolean aplica);
    }
}
