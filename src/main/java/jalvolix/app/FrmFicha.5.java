package jalvolix.app;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

/**
 * Builds a two-part grid: a fixed table with code, presentation, description and today's quantity,
 * and a scrolling table with one cell per day column. There is one line per article and
 * presentation pair.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener,ArtiDialogFragment.onSubmitListener {
    private String pcCli;
    private String pcProvNota;
    private int piDE;

    private String pcOrden = "";

    TableLayout tabLinFija;
    TableLayout tabLinScroll;

    private TableRow.LayoutParams wrapWrapTableRowParams ;
    private TextView recyclableTextView;

    private int scrollableColumnWidths[] = {30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;


    private String pcMatrizCaducidad[][];
    private String pcMatrizCaducidadCant[][];
    private int piMaxCeldas = 350;

    private final String pcDDMM[] = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    private final String pcAC[] = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    private final String pcACcad [] = {"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
    private String pcFiltro = "";
    int piNumFila = 1;

    private boolean plNotaE = false;


    private SQLiteDatabase db;
    private int piPantawidth;
    private int piPantaheight;

    private float pfPantaDensity;

    private int piDeciCan = 0;

    /**
     * Returns false after showing the exception message, and rows added before the failure stay in
     * both tables. Returns true when the cursor is fully read, including when it is empty.
     */
    private boolean CargaCUERPO(){
        String  cQuery;
        String[] aParam;
        Cursor Consulta;
        TableRow rowL;


        int i = 0;
        int iT = 0;


        int iPress = 0;
        String cCan = "";  //Hoy
        Cursor ConsultaArticulos;
        String cArt = "";
        String cDes = "";
        float fYaCan = 0;
        float fYaAC = 0;


        int iUltimoID = 0;

        try {

            piNumFila = 1; //Esta primera fila es de Cabeceras

            //Inicializar matrices Dias
            if (pcMatrizCaducidad==null){
                // Allocated once and reused on later loads. Rows are indexed by piNumFila, and row
                // 0 stays unused because the first grid row holds headers. Columns 1 to 25 are day
                // columns.
                pcMatrizCaducidad = new String[piMaxCeldas][26];
            }
            if (pcMatrizCaducidadCant==null){
                pcMatrizCaducidadCant = new String[piMaxCeldas][26];
            }

            // Both matrices are reset to "0" and TmpFichArti is emptied on every load, so nothing
            // from the previous client or filter survives.
            for(iT = 0;iT < piMaxCeldas; iT++) {
                for(i = 0;i < 26; i++) {
                    pcMatrizCaducidad[iT][i] = "0";
                    pcMatrizCaducidadCant[iT][i] = "0";
                }
            }


            //Borro datos tmp
            db.execSQL("DELETE FROM TmpFichArti");

            rowL = new TableRow(getActivity());

            if (plNotaE){
                cQuery = "SELECT FICHAGREN.fcChagNCli, FICHAGREN.fiChagNDE, FICHAGREN.fcChagNDia,  FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress, FICHAGREN.fdChagNAC,  Articulos.fcArtDes, Articulos.fcArtRes, FICHAGREN.fdChagNACD "
                        + " FROM FICHAGREN, Articulos "
                        + " WHERE FICHAGREN.fcChagNCli = ? "
                        + " AND FICHAGREN.fiChagNDE = " + String.format(Locale.getDefault(),"%03d",piDE)
                        + " AND FICHAGREN.fcChagNArt = Articulos.fcArtCodigo "
                        + " AND FICHAGREN.fiChagNPress = Articulos.fiArtPrese "
                        + " AND FICHAGREN.fcChagNProv = ?";
                aParam = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};

            }else {
                cQuery = "SELECT FichaGre.fcChagCli, FichaGre.fiChagDE, FichaGre.fcChagDia,  FichaGre.fcChagArt, FichaGre.fiChagPress,FichaGre.fdChagAC,  Articulos.fcArtDes, Articulos.fcArtRes, FichaGRE.fdChagACD "
                        + " FROM FichaGre, Articulos "
                        + " WHERE FichaGre.fcChagCli = ? "
                        + " AND FichaGre.fiChagDE = " + String.format(Locale.getDefault(),"%03d",piDE)
                        + " AND FichaGre.fcChagArt = Articulos.fcArtCodigo "
                        + "AND FichaGre.fiChagPress = Articulos.fiArtPrese ";
                aParam = new String[]{String.valueOf(pcCli)};
            }
            // pcFiltro is appended as raw SQL right after the last condition. It must bring its
            // own leading space and AND, since the delivery-note query ends in "?" with no space.
            if (pcFiltro != null) {
                cQuery = cQuery + pcFiltro;
            }
            // pcOrden starts as "", so these defaults apply only after it is set to null. It is
            // appended directly, and an empty value leaves the order to SQLite.
            if (pcOrden==null){
                if (plNotaE) {
                    pcOrden = "ORDER BY FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress";
                }else{
                    pcOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                }
            }
            cQuery = cQuery + pcOrden;

            // The outer query returns one row per day for each article, so the same pair comes
            // back several times. The TmpFichArti check below draws it only once.
            Consulta = db.rawQuery(cQuery,aParam);
            if (Consulta.moveToFirst()) {

                do {

                    cArt    = Consulta.getString(3);
                    iPress  = Consulta.getInt(4);
                    cDes    = Consulta.getString(6);
                    boolean lYaExiste = false;

                    // TmpFichArti holds the pairs already drawn in this load. The zero-padded
                    // presentation is a numeric literal to SQLite, so 005 compares as 5.
                    cQuery = "SELECT tmpFichArti.fiTmpA_Ind " +
                            "FROM TmpFichArti " +
                            "WHERE tmpFichArti.fcTmpAArt = ? " +
                            "AND tmpFichArti.fiTmpAPress = " +String.format(Locale.getDefault(),"%03d", iPress);
                    Cursor ConsultaLibres = db.rawQuery(cQuery, new String[]{String.valueOf(cArt)});

                    if (ConsultaLibres.moveToFirst()) {
                        lYaExiste = true;
                    }
                    ConsultaLibres.close();

                    if (!lYaExiste) {
                        //Leer MAX ID para insertar
                        iUltimoID = 1;
                        String cComando = "SELECT MAX(fiTmpA_Ind) FROM TmpFichArti";
                        ConsultaLibres = db.rawQuery(cComando, null);
                        if (ConsultaLibres.moveToFirst()) {
                            iUltimoID = ConsultaLibres.getInt(0);
                            ConsultaLibres.close();
                        }

                        cComando = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress) VALUES (" + String.format(Locale.getDefault(), "%d", iUltimoID) + ",?," + String.format(Locale.getDefault(),"%03d", iPress) + ")";

                        db.execSQL(cComando, new Object[]{String.valueOf(cArt)});

                        rowL = new TableRow(getActivity());
                        rowL.setClickable(true);
                        rowL.setOnClickListener(this);
                        // Id 1 marks the fixed half and id 2 the scrolling half of a line. Both
                        // halves carry the same piNumFila tag.
                        rowL.setId(1);
                        rowL.setTag(piNumFila);

                        rowL.setLayoutParams(wrapWrapTableRowParams);
                        rowL.setGravity(Gravity.CENTER);

                        recyclableTextView = makeTableRowWithText("CF",0,cArt,scrollableColumnWidths[1],fixedRowHeight);
                        rowL.addView(recyclableTextView);

                        recyclableTextView = makeTableRowWithText("CF",0,String.format(Locale.getDefault(),"%d",iPress),scrollableColumnWidths[1],fixedRowHeight);
                        rowL.addView(recyclableTextView);

                        recyclableTextView = makeTableRowWithText("CF",0,cDes,scrollableColumnWidths[0],fixedRowHeight);
                        rowL.addView(recyclableTextView);

                        // Stays empty when TmpFicha has no row for the pair or the quantity is 0.
                        // The priority 4 sets the background used for today's column.
                        cCan = "";
                        CantidadYA(cArt,iPress);
                        ConsultaArticulos = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + String.format(Locale.getDefault(),"%03d",iPress), new String[]{String.valueOf(cArt)});
                        if (ConsultaArticulos.moveToFirst()) {
                            fYaCan = ConsultaArticulos.getFloat(0);
                            if (fYaCan!=0) {
                                cCan = fFormataCan(fYaCan, 4, piDeciCan);
                            }
                            ConsultaArticulos.close();

                        }

                        recyclableTextView = makeTableRowWithText("CS",4,cCan,scrollableColumnWidths[1],fixedRowHeight);
                        rowL.addView(recyclableTextView);

                        rowL.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinFija.addView(rowL);

                        //************** LINEA Inferior ***********************************

                        rowL = new TableRow(getActivity());

                        rowL.setClickable(true);
                        rowL.setOnClickListener(this);
                        rowL.setId(2);
                        rowL.setTag(piNumFila);
                        rowL.setLayoutParams(wrapWrapTableRowParams);
                        rowL.setGravity(Gravity.CENTER);

                        // pcACcad is reset to "0", not "", because every entry is later parsed
                        // with Integer.valueOf.
                        for(i = 0;i < 26; i++) {
                            pcAC[i] = "";
                            pcACcad[i] = "0";
                        }

                        // AQUI VOY A COMPROBAR SI ES UNA NOTA DE ENTREGA Y USAR UNA U OTRA tabla
                        if (plNotaE) {
                            cQuery = "SELECT FICHAGREN.fcChagNDia, FICHAGREN.fdChagNAC, FICHAGREN.fcChagNTipCad,  FICHAGREN.fdChagNACD "
                                    + " FROM FICHAGREN "
                                    + " WHERE FICHAGREN.fcChagNCli = ? "
                                    + "AND FICHAGREN.fiChagNDE = " + String.format(Locale.getDefault(),"%03d",piDE)
                                    + " AND FICHAGREN.fcChagNArt = ? "
                                    + " AND FICHAGREN.fiChagNPress = " + String.format(Locale.getDefault(),"%03d",iPress)
                                    + " ORDER BY FICHAGREN.fcChagNDia  DESC";

                        } else {
                            cQuery = "SELECT FichaGre.fcChagDia, FichaGre.fdChagAC, FichaGRE.fcChagTipCad,  FichaGRE.fdChagACD "
                                    + " FROM FichaGRE "
                                    + " WHERE FichaGre.fcChagCli = ? "
                                    + "AND FichaGre.fiChagDE = " + String.format(Locale.getDefault(),"%03d",piDE)
                                    + " AND FichaGre.fcChagArt = ? "
                                    + " AND FichaGre.fiChagPress = " + String.format(Locale.getDefault(),"%03d",iPress)
                                    + " ORDER BY FichaGre.fcChagDia  DESC";
                        }

                        // Day rows arrive newest first. If two rows share a day, the one read last
                        // overwrites the earlier.
                        ConsultaArticulos = db.rawQuery(cQuery,new String[]{String.valueOf(pcCli), String.valueOf(cArt)});
                        if (ConsultaArticulos.moveToFirst()) { // No está vacío
                            do {
                                //Aqui se rellena matriz
                                String cDDMM  = ConsultaArticulos.getString(0);
                                String cCaduca = ConsultaArticulos.getString(2);
                                //CANT
                                fYaAC = ConsultaArticulos.getFloat(1)+ConsultaArticulos.getFloat(3);
                                cCan = fFormataCan(fYaAC,4,piDeciCan);

                                // The day goes to the first column whose trimmed pcDDMM text
                                // equals it. Index 0 is never matched, and a day with no matching
                                // column is dropped.
                                for(i = 1; i < 26; i++) {
                                    String cAc = pcDDMM[i].trim();
                                    if (cAc.equals(cDDMM)){
                                        pcAC[i] = cCan;
                                        pcACcad[i] = cCaduca;  //Voy a utilizar la matriz Tipo de Caducado para poner el color de fondo
                                        pcMatrizCaducidadCant[piNumFila][i] = cCan;
                                        // A type of "0" leaves the default "0" in
                                        // pcMatrizCaducidad, so only real expiry types are
                                        // recorded.
                                        if (!cCaduca.equals("0")) {
                                            pcMatrizCaducidad[piNumFila][i] = cCaduca; //Matriz CADUCIDAD. Filas= Articulos reg Columnas = Caducidades
                                        }
                                        break;
                                    }
                                }
                            } while (ConsultaArticulos.moveToNext()); //Aqui se rellena matriz
                        }

                        ConsultaArticulos.close(); //cierro ConsultaArticulos


                        //Hasta aqui itero todos los dias ya miro matriz y escribo ó color

                        for(i = 1; i < 25;i++) {
                            if(pcAC[i].trim().equals("")){
                                recyclableTextView = makeTableRowWithText("CS",Integer.valueOf(pcACcad[i]),"",scrollableColumnWidths[1],fixedHeaderHeight);
                                rowL.addView(recyclableTextView);

                            }else{
                                recyclableTextView = makeTableRowWithText("CS",Integer.valueOf(pcACcad[i]),pcAC[i],scrollableColumnWidths[1],fixedHeaderHeight);
                                rowL.addView(recyclableTextView);
                            }
                        }

                        rowL.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinScroll.addView(rowL);

                        piNumFila++;
                        // moveToLast makes the following moveToNext return false, so the loop
                        // stops after 349 article lines. The highest row index written is 349,
                        // inside piMaxCeldas.
                        if (piNumFila ==  350){
                            Consulta.moveToLast();
                            Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                        }
                    }

                } while(Consulta.moveToNext());
            } //Consulta Fichagre


            Consulta.close(); //* cierro consulta

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

        return true;

    }

    /**
     * Builds one cell. HF and HS get white text and the header background, and CF and CS get dark
     * grey text and the article background. HS and CS are right-aligned.
     */
    public TextView makeTableRowWithText(String cTip, int iPriCol, String text, int widthInPercentOfScreenWidth, int fixedHeightInPixels) {

        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);

        if (cTip.trim().equals("HF") || cTip.trim().equals("HS")){
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        }else {
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));
        }

        // Text size depends on pixel width, density and cell type, and setTextSize(int) takes
        // scaled pixels. Width 1000 or more uses the second block.
        if (piPantawidth < 1000) {

            if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    }else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (pfPantaDensity > 3) {
                    recyclableTextView.setTextSize((9));
                } else {
                    // Only here does FrmStart.cshLicencia change a size.
                    if (FrmStart.cshLicencia.trim().equals("CES")){
                        recyclableTextView.setTextSize((15));
                    }else {
                        recyclableTextView.setTextSize((12));
                    }
                }
            } else {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    }else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (pfPantaDensity > 3) {
                    recyclableTextView.setTextSize((10));
                } else {
                    recyclableTextView.setTextSize((12));
                }
            }
        }else { //ANCHURA >= 1000
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("CF")) {
                    recyclableTextView.setTextSize((14));
                }else {
                    recyclableTextView.setTextSize((14));
                }
            } else {
                if (cTip.trim().equals("CF")) {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        }else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize((12));
                        }
                    }
                }else {
                    if (pfPantaDensity < 2) {
                            if (pfPantaDensity <= 1.5) {
                                recyclableTextView.setTextSize(14);
                            }else {
                                recyclableTextView.setTextSize(10);
                            }
                    }else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize((12));
                        }
                    }
                }
            }
        }

        // Width is a percentage of screen width plus a per-case adjustment, using integer
        // division. Example: 7 percent, CS, portrait, density 3, width 720 gives (7+2)*720/100 =
        // 64.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (pfPantaDensity > 2.0) {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 0) * piPantawidth) / 100);
                } else {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
                }
            } else {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 10) * piPantawidth) / 100);
                } else {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 0) * piPantawidth) / 100);
                }
            }
        }else {
            if (pfPantaDensity > 2.0) {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth - 5) * piPantawidth) / 100);
                } else {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth - 1) * piPantawidth) / 100);
                }
            } else {
                // Matches only an exact 1024 by 600 screen at density 1.
                if (piPantawidth == 1024 && piPantaheight == 600 && pfPantaDensity == 1) {
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 0) * piPantawidth) / 100);
                    } else {
                        if (cTip.trim().equals("HS")){
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 1) * piPantawidth) / 100); //Cabeceras
                        }else{
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
                        }
                    }
                }else {
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth - 10) * piPantawidth) / 100);
                    } else {
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth - 2) * piPantawidth) / 100);
                    }

                }

            }
        }

        // Height is set in pixels, unscaled by density.
        recyclableTextView.setHeight(fixedHeightInPixels);

        if (cTip.trim().equals("HS") ||	cTip.trim().equals("CS")){
            recyclableTextView.setGravity(Gravity.RIGHT);
        }

        if (cTip.trim().equals("HS") ||	cTip.trim().equals("HF")){
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
        }

        if (cTip.trim().equals("CF") ||	cTip.trim().equals("CS")){
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
        }

        // Backgrounds set later replace earlier ones. A negative value turns red, and a priority
        // of 1, 2 or 4 then replaces even the red.
        if (StringToFloat(text)<0) {
            recyclableTextView.setBackgroundColor(Color.RED);
        }
        // Priority 0 keeps the background chosen from the cell type.
        if (iPriCol==1){
            recyclableTextView.setBackgroundColor(R.drawable.celda_articulocad);
        }
        if (iPriCol==2){
            recyclableTextView.setBackgroundColor(R.drawable.celda_articulocad);
        }
        if (iPriCol==4){
            recyclableTextView.setBackgroundColor(R.drawable.celda_hoy);
        }

        return recyclableTextView;
    }

}
