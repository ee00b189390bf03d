package jalvolix.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener{

    private static String pcFichaCriterioTxt;
    private SQLiteDatabase db;
    private String pcCli;
    private String pcFilaPulsada;
    String pcPrimeraFamilia;
    private int piDE;

    /*************************************************/
    private String[][] pcMatrizCaducidad;
    boolean plAmarillo;
    private String[][] pcMatrizCaducidadCant;
    int piNumFila=1;
    /*************************************************/
    private void PintarVista(String pcFam,int iTipo,int iIDV) {
        // iTipo=2 Abre Detalle Articulos de Familia
        View row;
        TextView txtCeldaCur;
        int iTag=0;
        int iCuenta=0;
        // Rows whose tag lies in (iFilaPulsada, iFilaPulsada + iCuenta] are taken as the article
        // rows of the pressed family, so article rows must follow their family row with
        // consecutive tags. For example, family at 4 with 3 articles gives rows 5, 6 and 7.
        Integer iFilaPulsada = Integer.valueOf(pcFilaPulsada);
        String cQuery="";
        // The count is of distinct non-blank article codes for this client, piDE and family. piDE
        // is zero-padded to three digits, so 5 becomes "005".
        if (plNotaE) {
            cQuery = "SELECT COUNT(*) FROM (SELECT DISTINCT FichaGREN.fcChagNArt FROM FichaGREN " +
                    " WHERE FichaGREN.fcChagNCli = ?  " +
                    " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " " +
                    " AND FichaGREN.fiChagNFam = " + pcFam +
                    " AND TRIM(FichaGREN.fcChagNArt) <> '' )";
        } else {
            cQuery = "SELECT COUNT(*) FROM   (SELECT DISTINCT FichaGRE.fcChagArt from FichaGRE " +
                    " WHERE FichaGRE.fcChagCli = ?  " +
                    " AND FichaGRE.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " " +
                    " AND FichaGRE.fiChagFam = " + pcFam +
                    " AND TRIM(FichaGRE.fcChagArt) <> '' )";
        }
        Cursor d = db.rawQuery(cQuery, new String[]{String.valueOf(pcCli)});
        if (d.moveToFirst()) {
            iCuenta = d.getInt(0);
            d.close();
        }
        //gestion pulsacion
        for (int i = 0; i < tabLinFija.getChildCount(); i++) {
            row = tabLinFija.getChildAt(i);
            // Fixed-table tags are parsed from their text, so either an Integer or a numeric
            // String tag works here.
            iTag = Integer.valueOf(row.getTag().toString());
            if (iTag > iFilaPulsada && iTag <= iFilaPulsada + iCuenta) {
                //selecciona Articulos
                if (iTipo == 2) {
                    row.setVisibility(View.VISIBLE);
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        txtCeldaCur = (TextView) ((ViewGroup) row).getChildAt(ic);
                        // Cell 3 is the "HOY" header column built in CargaCABFIJA and is always
                        // painted as today.
                        if (ic != 3) { // los demas excepto el 3
                            txtCeldaCur.setBackgroundResource(R.drawable.celda_articulo);
                            // The first non-"0" flag in the row decides the colour. "1" means
                            // expired, and "2" means near expiry but is shown only when plAmarillo
                            // is set.
                            for (int j = 0; j < 26; j++) {
                                String cAux = pcMatrizCaducidad[iTag][j];
                                if (cAux.equals("0")) {
                                    continue;
                                }
                                if (cAux.equals("1")) {
                                    txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocad);
                                }
                                if (cAux.equals("2") && plAmarillo) {
                                    txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocasicad);
                                }
                                break;
                            }
                        } else { // el 3
                            txtCeldaCur.setBackgroundResource(R.drawable.celda_hoy);
                        }
                    }
                } else {
                    // Any iTipo other than 2 collapses the article rows of the pressed family.
                    row.setVisibility(View.GONE);
                }
            } else {
                // restaura familias
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    txtCeldaCur = (TextView) ((ViewGroup) row).getChildAt(ic);
                    if (ic != 3) { // los demas excepto el 3
                        txtCeldaCur.setBackgroundResource(R.drawable.celda_familia);
                        for (int j = 0; j < 26; j++) {
                            String cAux = pcMatrizCaducidad[iTag][j];
                            if (cAux.equals("0")) {
                                continue;
                            }
                            if (cAux.equals("1")) {
                                txtCeldaCur.setBackgroundResource(R.drawable.celda_familiacad);
                            }
                            if (cAux.equals("2") && plAmarillo) {
                                txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocasicad);
                            }
                            break;
                        }
                    } else { // el 3
                        txtCeldaCur.setBackgroundResource(R.drawable.celda_hoy);
                    }
                }
            }
        }
        for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
            row = tabLinScroll.getChildAt(i);
            // This cast needs scroll-row tags to be Integer objects, unlike the fixed table.
            iTag = (Integer) row.getTag();
            if (iTag > iFilaPulsada && iTag <= iFilaPulsada + iCuenta) {
                if (iTipo == 2) {
                    row.setVisibility(View.VISIBLE);
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        txtCeldaCur = (TextView) ((ViewGroup) row).getChildAt(ic);
                        txtCeldaCur.setBackgroundResource(R.drawable.celda_articulo);
                        // Scroll cell ic maps to matrix column ic + 1, so a scroll row can hold at
                        // most 25 cells.
                        String cAux = pcMatrizCaducidad[iTag][ic + 1];
                        if (cAux.equals("1")) txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocad);
                        if (cAux.equals("2") && plAmarillo)
                            txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocasicad);
                    }
                } else {
                    row.setVisibility(View.GONE);
                }
            } else {
                // restaura familias
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    txtCeldaCur = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCeldaCur.setBackgroundResource(R.drawable.celda_familia);
                    String cAux = pcMatrizCaducidad[iTag][ic + 1];
                    if (cAux.equals("1")) txtCeldaCur.setBackgroundResource(R.drawable.celda_familiacad);
                    if (cAux.equals("2") && plAmarillo) txtCeldaCur.setBackgroundResource(R.drawable.celda_articulocasicad);
                }
            }
        }
    }

    private boolean CargaFicha() {
        boolean lRes = true;
        try {
            if (CargaCABFIJA()) {
                if (CargaCABSCROLL()) {
                    if (CargaCUERPO()) {
                        // The pressed row must be set before PintarVista, which parses it. Passing
                        // iTipo 0 starts the view with the first family's articles collapsed.
                        pcFilaPulsada="1";
                        // Flags are normalised before the first paint so colours follow the
                        // reduced marks.
                        TestCaducados();
                        PintarVista(pcPrimeraFamilia,0,1);
                        lRes=true;
                    } else {
                        lRes=false;
                    }
                } else {
                    lRes=false;
                }
            } else {
                lRes=false;
            }
        } catch (Exception e) {
            AvisoChulo("!!!!INICIO ERROR!!!", e.getMessage(),"");
            lRes=false;
        }
        return lRes;
    }

    private void TestCaducados(){
        // Row 0 and column 0 are not used; data rows run from 1 to piNumFila - 1.
        for (int i=1; i < piNumFila; i++) {
            int m=0;
            boolean lPrimeraMarcada=false;
            boolean lSegundaMarcada=false;
            int segundacolumna = 0;
            for (int j=1; j < 26; j++){
                String c = pcMatrizCaducidadCant[i][j];
                // Only the text before "*" counts as quantity, so "12*3" is read as 12.
                if (c.contains("*")) {
                    int fin = c.indexOf("*");
                    c = c.substring(0, fin);
                }
                // Blank and "0" quantities are skipped and do not advance m.
                if (!c.trim().equals("") && !c.trim().equals("0")) {
                    m++;
                    // si hay cantidad
                    if (pcMatrizCaducidad[i][j].equals("1")) {
                        if (m == 1) {
                            // If the first column with quantity is expired, the whole row from
                            // column 1 to 25 becomes "1".
                            lPrimeraMarcada=true;
                        }
                        if (m==2) {
                            // If the second column with quantity is expired, it becomes "2" and
                            // every later column becomes "0". For example, quantities in columns 2
                            // and 5 with column 5 flagged leave column 5 as "2" and set columns 6
                            // to 25 to "0".
                            pcMatrizCaducidad[i][j]="2";
                            segundacolumna=j+1;
                            lSegundaMarcada=true;
                        }
                        if (m>2) {
                            // desmarcar
                            pcMatrizCaducidad[i][j]="0";
                        }
                    }
                    // The scan stops at the first mark, so later columns are only changed by the
                    // fills below.
                    if (lPrimeraMarcada||lSegundaMarcada) {
                        break;
                    }
                }
            }
            if (lPrimeraMarcada) {
                for (int k = 1; k < 26; k++) {
                    pcMatrizCaducidad[i][k] = "1";
                }
            }
            if (lSegundaMarcada) {
                for (int k = segundacolumna; k < 26; k++) {
                    pcMatrizCaducidad[i][k] = "0";
                }
            }
        }
    }

    private void LimpiarFicha() {
        tabCabFija.removeAllViews();
        tabCabScroll.removeAllViews();
        tabLinFija.removeAllViews();
        tabLinScroll.removeAllViews();
        AceraFamilias();
        // Clears all four tables and the current family so the sheet can be rebuilt from empty.
        pcFam="";
    }

    TableLayout tabCabFija;
    TableLayout tabCabScroll;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private boolean CargaCABFIJA() {
        boolean lRes=true;
        try {
            // header with wrap_content as row_params

            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);

            // Width index 1 is the narrow column, 7, and index 0 the wide criterion column, 30.
            row.addView(makeTableRowWithText("HF", 0, "Cod", (int) tabLinFijaWidths[1], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Press", (int) tabLinFijaWidths[1], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, pcFichaCriterioTxt, (int) tabLinFijaWidths[0], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HS", 4, "HOY", (int) tabLinFijaWidths[1], fixedHeaderHeight));
            row.setBackgroundResource(R.drawable.celda_cabecera);

            tabCabFija.addView(row);
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes=false;
        }
        return lRes;
    }

    private final String[] pcDDMM={"","","","","","","","","","","","","","","","","","",
                             "","","","","","","","","","","","","","","","","",""
                            };
    private boolean CargaCABSCROLL() {
        boolean lRes=true;
        try {
            String cPeriodo, cPeriodo1;
            int iNum=1;
            //header with wrap_content as row_params
            TableRow rows = new TableRow(getActivity());
            rows.setLayoutParams(wrapWrapTableRowParams);
            rows.setGravity(Gravity.CENTER);

            String cQuery;
            Cursor rdr;
            if (plNotaE) {
                cQuery = "SELECT fcChacNDia FROM FichaCabN " +
                        " WHERE FichaCabN.fcChacNCli = ?  " +
                        " AND FichaCabN.fiChacNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " " +
                        " AND FichaCabN.fcChacNProv  = ? " +
                        " ORDER BY FichaCabN.fcChacNDia DESC";

                rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)});
                if (rdr.moveToFirst()) {
                    do {
                        cPeriodo = rdr.getString(0);
                        // The first eight characters of the stored day are read, so positions 6-7
                        // and 4-5 give the shown "xx/yy" label. A shorter value throws, which is
                        // caught and returns false.
                        cPeriodo1=cPeriodo.substring(6,8)+"/"+cPeriodo.substring(4,6);
                        rows.addView(makeTableRowWithText("HS", 0, cPeriodo1, (int) tabLinFijaWidths[1], fixedHeaderHeight));
                        // pcDDMM is filled from index 1 in newest-first order, matching the header
                        // cells. More than 35 days overflow the array.
                        pcDDMM[iNum]=rdr.getString(0);
                        iNum++;
                    } while (rdr.moveToNext());
                }
            } else {
                /******************/
                cQuery = "SELECT fcChacDia FROM FichaCab " +
                        " WHERE FichaCab.fcChacCli = ?  " +
                        " AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " " +
                        " ORDER BY FichaCab.fcChacDia DESC";
                rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcCli)});
                if (rdr.moveToFirst()) {
                    do {
                        cPeriodo = rdr.getString(0);
                        cPeriodo1=cPeriodo.substring(6,8)+"/"+cPeriodo.substring(4,6);
                        rows.addView(makeTableRowWithText("HS", 0, cPeriodo1, (int) tabLinFijaWidths[1], fixedHeaderHeight));
                        pcDDMM[iNum]=rdr.getString(0);
                        iNum++;
                    } while (rdr.moveToNext());
                }
                /******************/
            }
            rdr.close();
            // Blank header cells pad the row when fewer days exist.
            for (int i=iNum+1;i<26 ;i++ ) {
                rows.addView(makeTableRowWithText("HS", 0, "", (int) tabLinFijaWidths[1], fixedHeaderHeight));
                pcDDMM[iNum] = "";
            }
            rows.setBackgroundResource(R.drawable.celda_cabecera);
            rows.setPadding(2, 0, 0, 0);
            tabCabScroll.addView(rows);
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes=false;
        }

        return lRes;
    }

    /**
     * Width index 0 is for the criterion column and index 1 for every other column.
     */
    private int[] tabLinFijaWidths = { 30, 7  };
    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    private int fixedHeaderHeight = 80;

    private String pcFam;
    private String pcProvNota;
    private boolean plNotaE = false;

}
