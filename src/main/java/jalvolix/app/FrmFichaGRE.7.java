package jalvolix.app;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.beans.Articulo;
import jalvolix.beans.PedidosLin;
import jalvolix.ficha.ScrollViewListener;
import jalvolix.uti.ArtiDialogFragment;

/**
 * Fragment that builds the GRE sheet as a table of TextView cells and opens the order line for a
 * tapped article. Order lines are looked up by the static order key fields below.
 */
public class FrmFichaGRE extends Fragment  implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    int piNumFila=1;

    private int piPantawidth=0;
    private int piPantaheight=0;
    private float pfPantaDensity=0;

    boolean plFichaModifica;
    boolean plYapulsado=false;
    boolean plArtRepe=false;
    boolean plNoNego=false;
    /**
     * Static, so these values are shared by every instance of this fragment and outlive it.
     * Together they form the order key passed to every gestorPEDLIN lookup.
     */
    private static int piShEjer=0;
    private static int piShCentro=0;
    private static String pcShSerie;
    private static float pdShNumero=0;
    private static String pcShPedido;
    private static String pcShEmisor;
    private boolean plAltaLinea=false;
    private boolean plHayImg=false;
    private int piTabNego=0;

    /**
     * Row piNumFila is written with columns 0..25, so each row needs at least 26 entries.
     */
    private String[][] pcMatrizCaducidad;

    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private Articulo oArticulo;
    private PedidosLin oPedidosLin;
    private String pcArt;
    private String pcPress;
    private String pcCli;
    private String pcProvNota;
    private int piDE;

    private boolean plNotaE = false;

    /**
     * Marks row piNumFila of pcMatrizCaducidad as "1" or "2" from the expiry type of each
     * article's most recent records. If no marking applies, the row is left as it was.
     */
    private void RevisarCaducidadAgrupacion(String cFam) {
        int iPasada;
        String cCodArt;
        String cCodArtAnterior;
        float dAC;
        float dACD;
        String cTipCaduc;
        boolean lPrimeraMarcada=false;
        boolean lSegundaMarcada=false;
        boolean lPrimero=false;
        String cQuery;
        String[] cArgs;

        iPasada=0;
        cCodArt = "";
        cCodArtAnterior = "";
        dAC = 0.0F;
        dACD = 0.0F;
        lPrimeraMarcada=false;
        lSegundaMarcada=false;
        lPrimero=false;

        // plNotaE reads FichaGREN instead of FichaGRE and also filters by provider, which needs a
        // second bound argument.
        if(plNotaE) {
            cQuery = "SELECT DISTINCT FG.fcChagNArt, FG.fiChagNPress, Art.fcArtDes, Art.fcArtRes, " +
                    " FG.fcChagNDia, FG.fdChagNAC, FG.fdChagNACD, FG.fcChagNTipCad, FG.fcChagNCli, " +
                    " FG.fiChagNDE " +
                    " FROM FichaGREN FG, Articulos  Art " +
                    " WHERE FG.fcChagNCli = ?" +
                    " AND FG.fiChagNDE = " + String.format(Locale.getDefault(), "%d", piDE) +
                    " AND FG.fiChagNFam = " + cFam +
                    " AND TRIM(FG.fcChagNArt) <> ''  AND FG.fcChagNArt = Art.fcArtCodigo " +
                    " AND FG.fiChagNPress = Art.fiArtPrese" +
                    " AND FG.fcChagNProv  = ?" +
                    " ORDER BY FG.fcChagNArt ASC, FG.fiChagNPress ASC, FG.fcChagNDia DESC ";
            cArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
        } else {
            cQuery = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes," +
                    " FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad, " +
                    " FG.fcChagCli, FG.fiChagDE" +
                    " FROM FichaGRE FG, Articulos  Art " +
                    " WHERE FG.fcChagCli = ?" +
                    " AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE) +
                    " AND FG.fiChagFam = " + cFam +
                    " AND TRIM(FG.fcChagArt) <> ''  AND FG.fcChagArt = Art.fcArtCodigo" +
                    " AND FG.fiChagPress = Art.fiArtPrese" +
                    " ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
            cArgs = new String[]{String.valueOf(pcCli)};
        }

        // Rows come sorted by article, then presentation, then day descending, so the first row of
        // each article is its latest day.
        Cursor crTmp = db.rawQuery( cQuery, cArgs);

        if(crTmp.moveToFirst()) {
            do {
                cCodArt = crTmp.getString(0);
                dAC = crTmp.getFloat(5);
                dACD = crTmp.getFloat(6);
                cTipCaduc = crTmp.getString(7);

                // Runs are split by trimmed article code only, so all presentations of one article
                // share one run and one iPasada count.
                if(!cCodArtAnterior.trim().equals(cCodArt.trim())) {
                    cCodArtAnterior = cCodArt;
                    iPasada = 0;
                    lPrimero = true;
                }
                iPasada = iPasada + 1;

                // Assumes column 7 is never null, since it is trimmed without a check.
                if(cTipCaduc.trim().equals("1")) {
                    if (iPasada < 3) {
                        // lPrimero is cleared on the first type "1" row within the first two of a
                        // run, so each article marks at most once.
                        if (lPrimero) {
                            lPrimero = false;

                            // Type "1" on an article's latest row decides the result at once and
                            // ends the scan. Type "1" on its second row only sets the weaker mark,
                            // and scanning goes on.
                            if (iPasada == 1) {
                                lPrimeraMarcada = true;
                                break;
                            } else if (iPasada == 2) {
                                lSegundaMarcada = true;
                            }
                        }
                    }
                }
            } while (crTmp.moveToNext());
        }

        if(lSegundaMarcada) {
            pcMatrizCaducidad[piNumFila][0] = "2";
            for (int p = 1; p < 26; p++)  {
                pcMatrizCaducidad[piNumFila][p] = "0";
            }
        }

        // Checked after the "2" branch, so when both flags are set, "1" wins.
        if(lPrimeraMarcada) {
            pcMatrizCaducidad[piNumFila][0] = "1";
            for (int p = 1; p < 26; p++)  {
                pcMatrizCaducidad[piNumFila][p] = "0";
            }
        }
    }

    private TextView recyclableTextView=null;
    /**
     * Despite the field name, a new TextView is created on every call. Type codes in use are HF,
     * HS, CF, CF2, CS and CS2. Text sizes are in sp, and width and height are in pixels.
     */
    public TextView makeTableRowWithText(String cTip, int iPriCol, String text, int widthInPercentOfScreenWidth, int fixedHeightInPixels) {
        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);
        if (cTip.trim().equals("CF"))
            recyclableTextView.setTypeface(null, Typeface.BOLD_ITALIC);

        if (cTip.trim().equals("HF") || cTip.trim().equals("HS") )
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        else
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));

        if(piPantawidth<1000) {
            if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else {
                    if (pfPantaDensity > 3) {
                        recyclableTextView.setTextSize(9);
                    } else {
                        if (FrmStart.cshLicencia.trim().equals("CES"))
                            recyclableTextView.setTextSize(16);
                        else
                            recyclableTextView.setTextSize(12);
                    }
                }
            } else {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else {
                    if (pfPantaDensity > 3) {
                        recyclableTextView.setTextSize(10);
                    } else {
                        recyclableTextView.setTextSize(12);
                    }
                }
            }
        } else {
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setTextSize(10);
                } else {
                    recyclableTextView.setTextSize(12);
                }
            } else {
                if (cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                } else {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                }
            }
        }

        // Width is a percentage of the screen width in integer arithmetic. For example, 20% of 800
        // gives 160, and the "+2" variant gives 22 * 800 / 100 = 176.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth(widthInPercentOfScreenWidth * piPantawidth / 100);
                } else {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth + 2) * piPantawidth / 100);
                }
            } else {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth + 10) * piPantawidth / 100);
                } else {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth) * piPantawidth / 100);
                }
            }
        } else {
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth - 5) * piPantawidth / 100);
                } else {
                    recyclableTextView.setWidth((widthInPercentOfScreenWidth - 1) * piPantawidth / 100);
                }
            } else {
                    // Exact match for a 1024x600 screen at density 1 in landscape.
                    if (piPantawidth == 1024 && piPantaheight == 600 && pfPantaDensity == 1) {
                        if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                            recyclableTextView.setWidth((widthInPercentOfScreenWidth) * piPantawidth / 100);
                        } else {
                            if(cTip.trim().equals("HS"))
                                recyclableTextView.setWidth((widthInPercentOfScreenWidth + 1) * piPantawidth / 100);
                            else
                                recyclableTextView.setWidth((widthInPercentOfScreenWidth+2) * piPantawidth / 100);
                        }
                    } else {
                        if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                            recyclableTextView.setWidth((widthInPercentOfScreenWidth - 10) * piPantawidth / 100);
                        } else {
                            recyclableTextView.setWidth((widthInPercentOfScreenWidth - 2) * piPantawidth / 100);
                        }
                }
            }
        }

        recyclableTextView.setHeight(fixedHeightInPixels);
        if (cTip.trim().equals("HS") || cTip.trim().equals("CS") || cTip.trim().equals("CS2"))
            recyclableTextView.setGravity(Gravity.RIGHT);

        if (cTip.trim().equals("HS") || cTip.trim().equals("HF"))
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);

        if (cTip.trim().equals("CS"))
            recyclableTextView.setBackgroundResource(R.drawable.celda_familia);

        if (cTip.trim().equals("CF2") || cTip.trim().equals("CS2"))
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);

        // These background calls override one another in order. A negative value turns the cell
        // red, and iPriCol 1 or 4 then replaces that with its own drawable.
        if (StringToFloat(text) < 0)
            recyclableTextView.setBackgroundColor(Color.RED);

        if (iPriCol == 1)
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);

        // An asterisk in the text overrides the earlier colour with bold blue.
        if(text.contains("*")) {
            recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
            recyclableTextView.setTextColor(Color.BLUE);
        }

        if(iPriCol == 4) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }

        return recyclableTextView;
    }

    /**
     * Finds the order line for the article and presentation and opens it. If the line is missing,
     * CargaTeleventa runs first and the lookup is repeated. plFichaModifica selects QueLineaModi
     * instead of QueLinea.
     */
    private void CargaDatosArticulo(String cArti, String cPress) {
        int iLinea;

        if(!plFichaModifica) {
            try {
                iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                // A line number of 0 means no line was found.
                if (iLinea != 0) {   // EXISTE, LA MODIFICO
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    // If the line is still 0 after CargaTeleventa, nothing is opened and
                    // plYapulsado is left unchanged.
                    iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        LineaArticulo(iLinea);
                    }
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
                // Resetting plYapulsado lets the user press again after a failure.
                plYapulsado = false;
            }
        } else {
            try {
                iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {   // EXISTE, LA MODIFICO
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        LineaArticulo(iLinea);
                    }
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
                plYapulsado = false;
            }
        }
    }

    /**
     * Every failure path resets plYapulsado. Only the path that opens DialogoLin leaves it set.
     */
    private void LineaArticulo(int iLinea)  {
        boolean lValido=true;

        oPedidosLin=gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, 0);
        if(oPedidosLin!=null) {
            // The presentation is zero-padded to three digits, so 5 becomes "005".
            oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
            if (oArticulo != null) {
                pcArt = oArticulo.getCodigo();
                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());

                // The negotiation check runs only when piTabNego is non-zero. Otherwise lValido
                // stays true.
                if (piTabNego!=0) {
                    lValido=SiNegociado(pcArt,pcPress);
                }
                if(lValido) {
                    if (gestorART.TieneIMG(pcArt, pcPress)) {
                        plHayImg=true;
                    }
                    if(!plFichaModifica) {
                        ComprobarArt(oPedidosLin.getPed());
                    }
                    // plArtRepe is read as it stands after ComprobarArt, which is only called when
                    // the sheet is not in modify mode.
                    if (!plArtRepe) {
                        DialogoLin(oPedidosLin.getTeleventa(), "1", iLinea, 0);
                    } else {
                        NoRepeArt();
                        plYapulsado = false;
                    }
                } else {
                    AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
                    plNoNego=true;
                    plYapulsado = false;
                }
            } else {
                AvisoChulo("Leyendo articulo pedido", "Objeto Artículo erróneo", "");
                plYapulsado = false;
            }
        } else {
            AvisoChulo("Leyendo linea pedido", "Objeto Linea erróneo", "");
            plYapulsado = false;
        }
    }

}
