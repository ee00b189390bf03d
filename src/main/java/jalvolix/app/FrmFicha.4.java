package jalvolix.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.beans.PedidosCab;
import jalvolix.ficha.ObservableScrollView;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener,ScrollViewListener,ArtiDialogFragment.onSubmitListener {

    private boolean plFichaModifica;
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    //cabeceras fija y scroll
    TableLayout tabCabFija,tabCabScroll;
    //lineas de ficha fija y scroll
    TableLayout tabLinFija,tabLinScroll;
    //cuanto mide cada col de cabeceras y lineas
    private int [] tabLinFijaWidths = {30,7};//[0]=articulos [1]=la resta
    private int fixedHeaderHeight = 80;
    private String pcFilaPulsada;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    /**
     * Indexed by scroll column starting at 1, so index 0 is not used.
     */
    private final String[] pcDDMM={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    private String pcCli,pcCliEnvio,pcArt,pcPress,pcProvNota;
    private PedidosCab oPedidosCab;
    /**
     * Both matrices are indexed [row][column], each starting at 1, matching the row tags and the
     * scroll columns.
     */
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;
    private int piDE,piDeciCan;
    private boolean plSumaAuto = false;
    /**
     * Row numbers start at 1; TestCaducados visits rows 1 through piNumFila - 1.
     */
    int piNumFila = 1;
    private SQLiteDatabase db;
    private boolean plSiDialog = true;
    private boolean plArtRepe = false;
    private boolean plNoNego = false;
    private boolean plNotaE = false;

    private  void consultaCondiciones() {
        try{
            Intent intentC = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle bundleC = new Bundle();
            bundleC.putString("Cliente",pcCli );
            bundleC.putInt("DE", piDE);
            // Client delivery type "2" sends the delivery route, any other value the sales route.
            if(pcCliEnvio.trim().equals("2")){
                bundleC.putInt("Ruta", oPedidosCab.getRutRepa());
            }else{
                bundleC.putInt("Ruta", oPedidosCab.getRutMov());
            }
            intentC.putExtras(bundleC);
            startActivity(intentC);
        } catch (Exception e) {
            // Any failure while building or starting the activity only shows a toast.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {

        String cTag = "";
        if (plSiDialog) {
            // Id 2 means the click came from a row of the scroll pane. The article is then read
            // from the fixed row that carries the same tag.
            if (v.getId() == 2) {
                for (int i = 0; i < this.tabLinScroll.getChildCount(); i++) {
                    View row = this.tabLinScroll.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;
                        break;
                    }
                }
                //recupera art
                for (int i = 0; i < this.tabLinFija.getChildCount(); i++) {
                    View row = this.tabLinFija.getChildAt(i);
                    //fila con el mismo tag
                    if (row.getTag().toString().equals(cTag)) {
                        //recorre columnas
                        for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                            //columna en si
                            TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                            // Fixed columns follow the header built in CargaCABFIJA: 0 is the
                            // code, 1 is the press and 3 is HOY.
                            if (ic == 0) {
                                pcArt = txtCell.getText().toString();
                            }
                            if (ic == 1) {
                                pcPress = txtCell.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }

            } else {
                //recupera art
                for (int i = 0; i < this.tabLinFija.getChildCount(); i++) {
                    View row = this.tabLinFija.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;
                        //recorre columnas
                        for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                            //columna en si
                            TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) {
                                pcArt = txtCell.getText().toString();
                            }
                            if (ic == 1) {
                                pcPress = txtCell.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            if (plSiDialog)
                PintarVista();
            if (!pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);
                // Cleared after use so a later click that matches no row does not reload the
                // previous article.
                pcArt = "";
                pcPress = "";
            }

        }
        // After a handled click further clicks are ignored until PintarVista runs again or
        // plNoNego or plArtRepe reopen them here.
        plSiDialog=false;
        if(plNoNego){
            plSiDialog=true;
            plNoNego=false;
        }

        if(plArtRepe){
            plSiDialog=true;
            plArtRepe=false;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        //sincroniza la posicion de las dos zonas con scroll
        if(scrollView == sc1) {
            sc2.scrollTo(x, y);
        }else if(scrollView == sc2){
            sc1.scrollTo(x, y);
        }
    }


    private void GrabaCantidad(float dCan) {
        boolean lExiste=false;
        int iUltimoID = 0;

        Cursor c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{pcArt});
        if (c.moveToFirst()) {
            lExiste=true;
        }
        c.close();

        if(lExiste){
            //graba
            if(plSumaAuto){
                dCan =  SumaYaCan();
            }

            // This adds to the stored quantity instead of replacing it.
            String cQ = "UPDATE TmpFicha SET fdTmpFCan = fdTmpFCan + " +  FloatToString(dCan,piDeciCan ) + " WHERE  fcTmpFArt = ? AND fiTmpFPress = " + pcPress;
            db.execSQL(cQ, new Object[]{pcArt});

        }else{
            // On an empty table MAX returns one NULL row, and getInt reads it as 0.
            Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha" , null  );
            if (d.moveToFirst()) {
                iUltimoID = d.getInt(0);
                d.close();
            }

            //las cantidades de almacen, base, logistica, compra y consumo van a 0
            String cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) VALUES (" +  String.format(Locale.getDefault(),"%d", iUltimoID)   +  ",?," +  String.format(Locale.getDefault(),"%03d", StringToInteger(pcPress) ) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(0,2) + "," + FloatToString(dCan,piDeciCan ) + ")";

            //insertar
            db.execSQL(cComm1, new Object[]{pcArt});
        }

        // Unless modifying, HOY shows the accumulated total read back from TmpFicha, not just the
        // amount just entered.
        if(!plFichaModifica){
            Cursor c2 = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{pcArt});
            if (c2.moveToFirst()) {
                dCan = c2.getFloat(0);
                c2.close();
            }
        }
        //pone hoy en la fila pulsada
        int s = tabLinFija.getChildCount();
        for (int n = 0; n < s; ++n) {
            // pcFilaPulsada holds a 1-based row number while child indexes start at 0, so row "3"
            // is child 2.
            if (n == ( StringToInteger(pcFilaPulsada) - 1 )  ){
                TableRow row = (TableRow) tabLinFija.getChildAt(n);
                for (int j = 0; j < row.getChildCount(); ++j) {
                    // Column 3 is HOY.
                    if (j == 3) {
                        TextView txtHoy = (TextView) row.getChildAt(j);
                        txtHoy.setText(fFormataCan(dCan,4,piDeciCan));
                    }
                }
            }
        }

    }

    private void PintarVista() {
        plSiDialog=true;
        //no guarda id sino numero de fila
        int iFilaPulsada = 0;
        // With no row chosen iFilaPulsada stays 0. Row tags start at 1, so no row gets the
        // selected colour.
        if(pcFilaPulsada != null){
            if(!pcFilaPulsada.trim().equals("")){
                iFilaPulsada=Integer.valueOf(pcFilaPulsada);
            }
        }

        //recorre filas fijas
        for (int i = 0; i < this.tabLinFija.getChildCount(); i++) {
            View row = this.tabLinFija.getChildAt(i);
            // Fixed rows are compared through the text of their tag, while scroll rows must carry
            // an Integer tag for the cast below.
            if(Integer.valueOf(row.getTag().toString()) == iFilaPulsada){ //fila pulsada
                //pinta en diferente color
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                }

            }else{
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                    //HOY
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    if(ic == 3){
                        txtCell.setBackgroundResource(R.drawable.celda_hoy);
                    }else {
                        txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }
        }

        //recorre filas con scroll
        for (int i = 0; i < this.tabLinScroll.getChildCount(); i++) {
            View row = this.tabLinScroll.getChildAt(i);
            int iTag = (Integer) row.getTag();
            if(iTag == iFilaPulsada){ //fila pulsada
                //pinta en diferente color
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                }

            }else{
                //recorre columnas
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ++ic) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    String cAux;
                    // Scroll column ic maps to matrix column ic + 1 because the matrices are
                    // 1-based. "1" paints expired, "2" nearly expired, anything else keeps the
                    // default.
                    cAux = pcMatrizCaducidad[iTag][ic + 1];
                    if (cAux.equals("1")) {
                        //caducado
                        txtCell.setBackgroundResource(R.drawable.celda_articulocad);
                    }
                    if (cAux.equals("2")) {
                        //casicaducado
                        txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);

                    }
                }
            }


        }

    }

    /**
     * Steps run in order and stop at the first failure. TestCaducados needs the body loaded, and
     * it must run before PintarVista, which paints from its marks.
     */
    private boolean CargaFicha(){
        boolean lRes;
        if (!CargaCABFIJA() )
        {	lRes = false;
        } else{
            if (!CargaCABSCROLL()){
                lRes = false;
            }else{
                if (!CargaCUERPO()  ) {
                    lRes = false;
                } else {
                    lRes = true;
                    TestCaducados();
                    PintarVista();
                }

            }
        }

        return lRes;
    }

    /**
     * Per row, columns with a non-empty, non-zero quantity are counted in order; the first counted
     * column marked expired decides the row. If it is the first one, the whole row becomes "1". If
     * it is the second, that column becomes "2" and every later column is cleared. With quantities
     * in columns 1, 3 and 5 and column 3 marked, column 3 becomes "2" and columns 4 to 25 become
     * "0".
     */
    private void TestCaducados() {

        for (int i = 1; i < this.piNumFila; ++i) {

            String c;
            int m = 0;
            int segundacolumna = 0;
            boolean lPrimeraMarcada = false;
            boolean lSegundaMarcada = false;
            for (int j = 1; j < 26; ++j)
            {
                //cantidad
                c = pcMatrizCaducidadCant[i][j];
                if (!c.trim().equals("") && !c.trim().equals("0")) {
                        m = m + 1;

                    //columna con cantidad marcada como caducada
                    if (pcMatrizCaducidad[i][j].equals("1")) {
                        if (m == 1) {
                            lPrimeraMarcada = true;
                        }
                        if (m == 2) {

                            pcMatrizCaducidad[i][j] = "2";
                            // The cleanup starts after this column so its "2" survives.
                            segundacolumna = j + 1;
                            lSegundaMarcada = true;
                        }
                        // A marked column past the second is cleared and the scan goes on, because
                        // no flag was set.
                        if (m > 2) {
                                pcMatrizCaducidad[i][j] = "0";
                        }
                    }
                    if (lPrimeraMarcada || lSegundaMarcada) {
                        break;
                    }
                }
            }
            int k;
                if(lPrimeraMarcada) {
                    //toda la fila caducada
                    for (k = 1; k < 26; ++k) {
                        pcMatrizCaducidad[i][k] = "1";

                    }
                }

            if (lSegundaMarcada) {
                //a partir de la segunda columna sin marca
                for (k = segundacolumna; k < 26; ++k) {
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
    }

    private boolean  CargaCABFIJA() {
        boolean lRes = true;
        try{
            TableRow row = new TableRow( getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);
            // The order of these headers fixes the column indexes read in onClick and
            // GrabaCantidad.
            row.addView(makeTableRowWithText("HF",0,"Cod",tabLinFijaWidths[1],fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF",0,"Press",tabLinFijaWidths[1],fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF",0,"Articulo",tabLinFijaWidths[0],fixedHeaderHeight));
            row.addView(makeTableRowWithText("HS",0,"HOY",tabLinFijaWidths[1],fixedHeaderHeight));
            row.setBackgroundResource(R.drawable.celda_cabecera);
            this.tabCabFija.addView(row);
        } catch (Exception e) {
            Toast.makeText( getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;

    }

    private boolean  CargaCABSCROLL(){

        boolean lRes = true;

        try{
            String cQuery;
            String[] aArgs;
            int iNum = 1;
            TableRow rows = new TableRow( getActivity());
            rows.setLayoutParams(wrapWrapTableRowParams);
            rows.setGravity(Gravity.CENTER);
            // With plNotaE the dates come from FICHACABN and are also filtered by provider.
            if(plNotaE){
                cQuery = "SELECT fcChacNDia FROM FICHACABN  WHERE FICHACABN.fcChacNCli = ?  AND FICHACABN.fiChacNDE = " + String.format(Locale.getDefault(),"%03d", piDE)  + " AND FICHACABN.fcChacNProv = ?  ORDER BY FICHACABN.fcChacNDia DESC";
                aArgs = new String[]{pcCli, pcProvNota};
            }else{
                // Dates are sorted newest first, so scroll column 1 is the most recent one.
                cQuery="SELECT fcChacDia FROM FichaCab WHERE FichaCab.fcChacCli = ? AND FichaCab.fiChacDE = " +   String.format(Locale.getDefault(),"%03d", piDE)  + " ORDER BY FichaCab.fcChacDia DESC";
                aArgs = new String[]{pcCli};
            }

            Cursor rdr = db.rawQuery(cQuery,aArgs);
            if (rdr.moveToFirst()) {
                do
                {
                    //fecha AAAAMMDD a DD/MM
                    String cPeriodo = rdr.getString(0);
                    // Takes characters 7-8 and then 5-6 of the AAAAMMDD value.
                    String cPeriodo1 = cPeriodo.substring(6, 8) + "/" + cPeriodo.substring(4, 6);
                    rows.addView(makeTableRowWithText("HS",0,cPeriodo1,tabLinFijaWidths[1],fixedHeaderHeight));
                    this.pcDDMM[iNum]=rdr.getString(0);
                    iNum = iNum + 1;
                }while(rdr.moveToNext());
            }

            rdr.close();

            // Paso las filas que faltan
            for (int i = iNum+1; i < 26; i++) {
                rows.addView(makeTableRowWithText("HS", 0, "", tabLinFijaWidths[1], fixedHeaderHeight));
                this.pcDDMM[iNum]="";
            }


            rows.setBackgroundResource(R.drawable.celda_cabecera);
            rows.setPadding(2,0,0,0);
            this.tabCabScroll.addView(rows);
        } catch (Exception e) {
            Toast.makeText( getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;

    }


}
