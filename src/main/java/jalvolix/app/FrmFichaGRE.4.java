package jalvolix.app;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.beans.Agente;
import jalvolix.beans.PedidosCab;
import jalvolix.ficha.ObservableScrollView;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private SQLiteDatabase db;
    private static String pcFichaCriterio, pcShEmpresa, pcShURL, pcshDelegacion;
    private static int piShEjer;

    TableLayout tabLinFija, tabLinScroll;
    private int piDeciCan;
    public TextView tvOrdena;
    private Menu myMenu;
    private LinearLayout lyPie;

    private String pcCli, pcCliEnvio;
    private int piDE;
    private Agente oAgente;
    private PedidosCab oPedidosCab;

    private String pcArt, pcFam, pcPress, pcFilaPulsada;
    boolean plFichaModifica;
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private boolean plSumaAuto = false;
    boolean plYapulsado = false;
    boolean plArtRepe = false;
    boolean plNoNego = false;
    private boolean plNotaE = false;
    
    /**
     * The footer turns orange and reads "Ordenando" while sorting, and goes back to green reading
     * "Ordena" otherwise.
     */
    private void pintacolorTV(boolean b) {
        try {
            if (b) {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));

                tvOrdena.setText("Ordenando");
            } else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));

                tvOrdena.setText("Ordena");
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Parameters are read first, because the title depends on pcFichaCriterio. Values other
        // than 0 to 5 leave the title unchanged.
        leeParametros();

        if (pcFichaCriterio.trim().equals("0")) getActivity().setTitle("Ficha " + (" (DIVISIONES)"));
        if (pcFichaCriterio.trim().equals("1")) getActivity().setTitle("Ficha " + (" (FAMILIAS)"));
        if (pcFichaCriterio.trim().equals("2")) getActivity().setTitle("Ficha " + (" (GRUPOS)"));
        if (pcFichaCriterio.trim().equals("3")) getActivity().setTitle("Ficha " + (" (SECCIONES)"));
        if (pcFichaCriterio.trim().equals("4")) getActivity().setTitle("Ficha " + (" (FABRICANTES)"));
        if (pcFichaCriterio.trim().equals("5")) getActivity().setTitle("Ficha " + (" (MARCAS)"));

        //Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.ficha, menu);

        // The item at index 0 starts hidden and is shown only when TieneNotifica() is true.
        menu.add(0, 1, 0, "Estadisticas");
        menu.getItem(0).setVisible(false);

        if (TieneNotifica()) {
            menu.getItem(0).setVisible(true);
        }

        menu.add(0, 2, 0, "Condiciones");

        myMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 1 and 2 are the items added by code in onCreateOptionsMenu.
        switch (item.getItemId()) {
            case 1:
                consultaEstadisticas();
                break;
            case 2:
                consultaCondiciones();
                break;
            case R.id.action_notificaciones:
                Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
                iNoti.putExtra("pcShURL", pcShURL);
                iNoti.putExtra("pcPantalla", "FrmFicha");
                iNoti.putExtra("pcCliente", pcCli);
                // Company and branch must be numeric strings, since parseInt throws otherwise and
                // nothing here catches it.
                iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                iNoti.putExtra("piEjercicio", piShEjer);
                iNoti.putExtra("piDE", piDE);
                iNoti.putExtra("piAge", oAgente.getCodigo());
                iNoti.putExtra("plAutomati", false);
                ReturnNoti.launch(iNoti);

                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void consultaCondiciones() {
        try {
            Intent intentC = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle bundleC = new Bundle();
            bundleC.putString("Cliente", pcCli);
            bundleC.putInt("DE", piDE);
            // The route sent is getRutRepa() when pcCliEnvio is "2" and getRutMov() otherwise.
            if (pcCliEnvio.trim().equals("2")){
                bundleC.putInt("Ruta", oPedidosCab.getRutRepa());
            } else {
                bundleC.putInt("Ruta", oPedidosCab.getRutMov());
            }
            intentC.putExtras(bundleC);

            startActivity(intentC);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void consultaSinConsumir(){
        try {
            boolean lDos = false;

            Intent intent = new Intent(getActivity(), FrmArtSinConsumir.class);
            Bundle bundle = new Bundle();

            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());

            // DOS is true only when getDos() is exactly "1" after trimming.
            if (oPedidosCab.getDos().trim().equals("1")) lDos=true;

            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());

            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void consultaEstadisticas(){
        try {
            boolean lDos = false;

            Intent intent = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle bundle = new Bundle();

            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());

            if (oPedidosCab.getDos().trim().equals("1")) lDos=true;

            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());

            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        String cTag, lcFilaPulsadaAux, cComm1;
        int i, ic, iTipo, iIDV, iTipo2;
        View row;
        TextView txt;
        Cursor d;

        iTipo = 0;
        cTag = "";
        String lcFilaPulsada = pcFilaPulsada;
        // The view id tells which table and row kind was pressed
        iIDV = v.getId();

        // Ids 1 and 3 are rows of the fixed table and 2 and 4 rows of the scrolling table. Any
        // other id is handled like 1. Rows of both tables are matched by tag, and only ids 3 and 4
        // paint the selection.
        switch (iIDV) {

            case 1://ar = articulo
            case 3://ar = articulo
            default:
                for (i = 0; i < tabLinFija.getChildCount(); i++) {
                    row = tabLinFija.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;

                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            // Column 0 holds the article code and column 1 the press, and both are
                            // taken from the fixed table only.
                            if (ic == 0) pcArt = txt.getText().toString();
                            if (ic == 1) pcPress = txt.getText().toString();
                            if (iIDV == 3) txt.setBackgroundResource(R.drawable.celda_seleccionada);
                        }
                    } else { //Quita
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            // Column 3 of the fixed table always keeps the celda_hoy background
                            // when a row is unselected.
                            if (ic == 3) txt.setBackgroundResource(R.drawable.celda_hoy);
                            else {
                                if (iIDV == 3) txt.setBackgroundResource(R.drawable.celda_articulo);
                                else txt.setBackgroundResource(R.drawable.celda_familia);
                            }
                        }
                    }
                }

                for (i = 0; i < tabLinScroll.getChildCount(); i++) {
                    row = tabLinScroll.getChildAt(i);
                    if (row.getTag().toString().equals(cTag)) {
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);

                            if (iIDV == 3) txt.setBackgroundResource(R.drawable.celda_seleccionada);
                        }
                    } else { //Quita anterior
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);

                            if (iIDV == 3) txt.setBackgroundResource(R.drawable.celda_articulo);
                            else txt.setBackgroundResource(R.drawable.celda_familia);

                        }
                    }

                }
                break;
            case 2://fa = familia
            case 4://fa = familia
                for (i = 0; i < tabLinScroll.getChildCount(); i++) {
                    row = tabLinScroll.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;

                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (iIDV == 4) txt.setBackgroundResource(R.drawable.celda_seleccionada);
                        }
                    } else { //Quita
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (iIDV == 4) txt.setBackgroundResource(R.drawable.celda_familia);
                            else txt.setBackgroundResource(R.drawable.celda_articulo);
                        }
                    }
                }
                for (i = 0; i < tabLinFija.getChildCount(); i++) {
                    row = tabLinFija.getChildAt(i);
                    if (row.getTag().toString().equals(cTag)) {
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) pcArt = txt.getText().toString();
                            if (ic == 1) pcPress = txt.getText().toString();
                            if (iIDV == 4) txt.setBackgroundResource(R.drawable.celda_seleccionada);
                        }
                    } else { //Quita anterior
                        for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            txt = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 3) txt.setBackgroundResource(R.drawable.celda_hoy);
                            else {
                                if (iIDV == 4) txt.setBackgroundResource(R.drawable.celda_familia);
                                else txt.setBackgroundResource(R.drawable.celda_articulo);
                            }
                        }
                    }
                }

                break;
        }

        // Ids 1 and 2 treat the press as a family. The family open before is repainted with tipo 0
        // while pcFilaPulsada briefly holds the row pressed before, and is then restored to the
        // new row. Any other id clears pcFam and takes the article path.
        if (iIDV == 1 || iIDV == 2 ) { //Fam
            if (this.pcFam != null) {
                if (!this.pcFam.trim().equals("")) {
                    lcFilaPulsadaAux = pcFilaPulsada;
                    pcFilaPulsada = lcFilaPulsada;
                    PintarVista(this.pcFam, 0, 1);
                    pcFilaPulsada = lcFilaPulsadaAux;
                }
            }
            this.pcFam = pcArt;
        } else  this.pcFam = "";

        if (!this.pcFam.trim().equals("")) {
            iTipo2 = 0;
            if (plNotaE==false) {
                // piDE is padded to three digits and placed unquoted in the SQL, so 7 becomes 007,
                // which SQLite reads as the number 7. plNotaE switches every statement here to the
                // FichaGREN table and its columns.
                d = db.rawQuery("SELECT fcChagTip FROM FichaGRE WHERE " + "fcChagCli = ? AND " + "fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND " + "fiChagFam = ?", new String[]{pcCli, this.pcFam});
            } else {
                d = db.rawQuery("SELECT fcChagNTip FROM FichaGREN WHERE " + "fcChagNCli = ? AND " + "fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND " + "fiChagNFam = ?", new String[]{pcCli, this.pcFam});
            }

            if (d.moveToFirst()) {
                iTipo2 = d.getInt(0);
                d.close();
            }

            // Toggle: a family read as tipo 0, or with no row found, becomes 2; any other value
            // becomes 0.
            if (iTipo2 == 0) iTipo=2;
            else iTipo=0;
            
            if (plNotaE==false) {
                // Every family of this client and DE is reset to tipo 0 before the pressed one may
                // be set to 2, so at most one family holds tipo 2. Pressing the family that
                // already holds 2 leaves all at 0, which toggles it closed.
                cComm1 = "UPDATE FichaGRE SET fcChagTip = " + "0 " + "WHERE " + "fcChagTip = 2 and " + "fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            } else {
                cComm1 = "UPDATE FichaGREN SET fcChagNTip = " + "0  " + "WHERE " + "fcChagNTip = 2  AND fcChagNCli = ?  AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            }

            try {
                db.execSQL(cComm1, new Object[]{pcCli});
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (iTipo == 2) {
                if (plNotaE==false) {
                    cComm1 = "UPDATE FichaGRE SET fcChagTip = " + "2 " + "WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fiChagFam = ?";
                } else {
                    cComm1 = "UPDATE FichaGREN SET fcChagNTip = " + "2  " + "WHERE fcChagNCli = ?  AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fiChagNFam = ?";
                }

                try {
                    db.execSQL(cComm1, new Object[]{pcCli, this.pcFam});
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            PintarVista(this.pcFam, iTipo, iIDV);

        } else {
            // The article is loaded only on the first press. plYapulsado then blocks further loads
            // until plNoNego or plArtRepe is set, which rearms it for the next press.
            if (!plYapulsado) {
                if (!pcArt.trim().equals("")) {
                    CargaDatosArticulo(pcArt, pcPress);
                    pcArt = "";
                    pcPress = "";
                }
            }
            plYapulsado = true;

            if (plNoNego) {
                plYapulsado = false;
                plNoNego = false;
            }

            if (plArtRepe) {
                plYapulsado = false;
                plArtRepe = false;
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Each scroll view copies the other's position, so the fixed and scrolling tables stay
        // aligned row by row.
        if (scrollView == sc1) {
            sc2.scrollTo(x, y);
        } else if (scrollView == sc2) {
            sc1.scrollTo(x, y);
        }
    }

    private void GrabaCantidad(float dCan) {
        int s, n, j, iUltimoID;
        float ldCantAnt;
        String cQ, cComm1;
        boolean lExiste;
        Cursor c, d;
        TableRow row;
        TextView txtHoy;

        lExiste=false;
        iUltimoID = 0;
        ldCantAnt = 0.0F;

        c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE " + "tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = ?", new String[]{pcArt, pcPress});
        if (c.moveToFirst()) {
            lExiste = true;
            if (!plFichaModifica) {
                ldCantAnt = c.getFloat(0);
            }
            c.close();
        }

        // Unless plFichaModifica is set, the new amount is added to the stored one: 2 stored plus
        // 3 entered saves 5. In modify mode the entered amount replaces it, and plSumaAuto
        // overrides both with SumaYaCan().
        if (lExiste) {
            if (!plFichaModifica){
                dCan = dCan + ldCantAnt;
            }

            if (plSumaAuto){
                dCan = SumaYaCan();
            }

            cQ = "UPDATE TmpFicha " + "SET " + "fdTmpFCan = " + FloatToString(dCan, piDeciCan) + " " + "WHERE " + " fcTmpFArt = ? AND fiTmpFPress = ?";
            db.execSQL(cQ, new Object[]{pcArt, pcPress});
        } else {
            // The new row takes the current highest fiTmpF_Ind as its index. On an empty table MAX
            // gives NULL, read as 0, so the index becomes 1.
            d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);

            if (d.moveToFirst()) {
                iUltimoID = d.getInt(0);

                if (iUltimoID == 0) iUltimoID = 1;

                d.close();
            }

            // The press is written as a three-digit literal (5 becomes 005). The five stock
            // columns start at zero and only the quantity carries piDeciCan decimals.
            cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, " + "fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan" + ") " + "VALUES (" + String.format(Locale.getDefault(), "%d", iUltimoID) + "," + "?," + "" + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPress)) + "," + FloatToString(0.0F, 2) + "," + FloatToString(0.0F, 2) + "," + FloatToString(0.0F, 2) + "," + FloatToString(0.0F, 2) + "," + FloatToString(0.0F, 2) + "," + FloatToString(dCan, piDeciCan) + ")";

            db.execSQL(cComm1, new Object[]{pcArt});
        }

        // pcFilaPulsada is the 1-based tag of the pressed row, so tag "4" is child 3. Only column
        // 3 of that fixed row shows the saved quantity.
        s = tabLinFija.getChildCount();
        for (n = 0; n < s; n++) {
            if (n == StringToInteger(pcFilaPulsada) - 1) {
                row = (TableRow) tabLinFija.getChildAt(n);
                for (j = 0; j < row.getChildCount(); j++) {
                    if (j == 3) {
                        txtHoy = (TextView) row.getChildAt(j);
                        txtHoy.setText(fFormataCan(dCan, 4, piDeciCan));
                        break;
                    }
                }
            }
        }
    }
}
