/*
 * Shows which promotions on one order are still incomplete and how many more units each one needs.
 * On creation the activity opens the SQLite database, builds the managers and loads the General
 * record. CargarOfertas then empties TmpPROM and totals the order's PedidosLin quantities, first
 * per offer key (fcOfeCla) and then per extended-promotion key (fcPrECla). For each key it works
 * out the shortfall from the offer or PromExt record, or from the tiered quantity tables, and
 * inserts positive shortfalls into TmpPROM. ConsulPedLin reads TmpPROM back into the list: tapping
 * a row finishes with result 60 and the exit button finishes with result 0. Every query uses the
 * shared db field, so it must stay open until the list is built.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.LinPedListAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorOfertas;
import jalvolix.bbdd.GestorPromExt;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.Ofertas;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.PromExt;

public class FrmCompletaProm extends Activity {
    /**
     * Writable database that AbrirBD obtains from myBDAdapter. All queries, the TmpPROM delete and
     * the TmpPROM inserts in this class use it. It is closed by the exit button, by onDestroy, or
     * by ConsulPedLin when nothing is pending.
     */
    private SQLiteDatabase db;
    /**
     * Helper that owns the database. It is created in AbrirBD and closed together with db.
     */
    private  GestorBD myBDAdapter;
    /**
     * Manager built on db in cargaGestores. CargaGenerales uses it to read oGeneral.
     */
    private GestorGeneral gestorGEN;
    /**
     * General record read once in onCreate. CargarOfertas reads character index 6 of its getPlus()
     * string to decide whether type 7 keys get their first 15 characters rebuilt with
     * MdShared.RPAD.
     */
    private General oGeneral;
    /**
     * Used by BuscarOferta with iProm 1 to fill oOferta. It is public, unlike the other managers.
     */
    public  GestorOfertas gestorOFERTA;
    /**
     * Offer for the fcOfeCla group being processed. BuscarOferta sets it to null before each
     * lookup, so a failed lookup never leaves the previous group's offer here. Its description and
     * getCan() feed the shortfall.
     */
    private Ofertas oOferta;
    private GestorPromExt gestorPROMEXT;
    /**
     * Extended promotion for the current fcPrECla group, filled by BuscarOferta with iProm 2. Its
     * description and getCan1() are used the same way oOferta's are.
     */
    private PromExt oPromExt;

    /**
     * Rows shown in the ListView, rebuilt from TmpPROM by ConsulPedLin. The adapter is given this
     * same list instance.
     */
    private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();
    private PedidosLin oPedidosLin;

    /**
     * Order identifiers taken from the intent extras. pcPed and pcSerie are bound as query
     * arguments, while the four numbers are formatted straight into the SQL text.
     */
    private String pcPed ;
    private String pcSerie;
    private int    piEjer ;
    private int    piCen ;
    private int    piTer ;
    private float  pdNum ;
    private ProgressDialog progress;

    private ListView lv;
    private TextView tvTotal,tvTitulo;
    private Button btnSalir;

    /**
     * Decimal counts copied from oGeneral in onCreate, only after CargaGenerales succeeds.
     */
    private int piDeciCan, piDeciDto, piDeciPre, piDeciPV;
    /**
     * Grouping codes copied from oGeneral by cargarNombreAgru.
     */
    private int piAgAlm, piAgBas, piAgLog , piAgCom, piAgCsm;
    /**
     * Grouping names indexed by code, with 100 slots, allocated and filled by CargaAgrupaciones.
     * While it is still null, NombreAgru returns its default name.
     */
    private String pcNomAgru[];

		/** Llamada inicial a la activity. */
		@Override
		protected void onCreate(Bundle bundle) {
			// The order of steps matters. Extras are read before anything else because
			// CargarOfertas formats them into its SQL. The database must be open before the
			// managers are built on it. The General record must be loaded before CargarOfertas,
			// which reads getPlus() from it. If opening or loading fails, the list simply stays
			// empty.
			super.onCreate(bundle);
			setContentView(R.layout.pantalla_listainven);
			progress = new ProgressDialog(this);

                Bundle extras = getIntent().getExtras();
                // A missing String extra stays null. String.valueOf later turns it into the text
                // "null" when it is bound as a query argument.
                pcPed = extras.getString("Pedido");
                pcSerie = extras.getString("Serie");
                piEjer = extras.getInt("Ejercicio");
                piCen = extras.getInt("Centro");
                // Terminal arrives as a string and is parsed here. A non-numeric value throws
                // NumberFormatException, which onCreate does not catch.
                piTer = Integer.parseInt(extras.getString("Terminal"));
                pdNum = extras.getFloat("Numero");

                lv = (ListView) findViewById(R.id.listView1);
                tvTotal= (TextView)findViewById(R.id.tvTotal);
                // Only the list, the title and the exit button of pantalla_listainven are used on
                // this screen, so the total line is hidden.
                tvTotal.setVisibility(View.GONE);
                tvTitulo= (TextView)findViewById(R.id.tvTitulo);
                tvTitulo.setText("ESTADO PROMOS");
                btnSalir= (Button)findViewById(R.id.btnSalir);

                btnSalir.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Result 0 reports that the user left without tapping a row, as opposed to
                        // the 60 set on item click. finish() only schedules the close, so the
                        // database is still closed on the following lines. onDestroy checks isOpen
                        // before closing db again.
                        setResult(0);
						finish();
                        if (db != null) {db.close();}
                        myBDAdapter.close();
					}
				});

                // Each step runs only if the previous one succeeded. cargaGestores reports its own
                // errors and does not stop this chain.
                if (AbrirBD()) {
                    cargaGestores();
                    if (CargaGenerales()) {
                        piDeciCan = oGeneral.getDeciCan();
                        piDeciDto = oGeneral.getDeciDto();
                        piDeciPre = oGeneral.getDeciPre();
                        piDeciPV = oGeneral.getDeciPV();
                        // Builds TmpPROM and then the list synchronously on the UI thread.
                        CargarOfertas();
                    }
                }
	}

    /**
     * Releases the database however the activity ends. The null and isOpen checks cover an earlier
     * close by the exit button or by ConsulPedLin, and a failed AbrirBD.
     */
    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {db.close();}
        if (myBDAdapter != null) {myBDAdapter.close();}
        super.onDestroy();
    }

    /**
     * Makes two passes over the order's lines. The first groups by offer key fcOfeCla and the
     * second by extended-promotion key fcPrECla. For each key it sums the quantity, loads the
     * promotion, computes how many units are still missing, and stores positive results in
     * TmpPROM. Any exception ends the whole run through the catch at the bottom, which skips the
     * remaining keys and the list load.
     */
    private void CargarOfertas(){
    try {
        float dCan, dOfeCan;
        Cursor rdr2, rdr3;
        String cQuery = null, cQ, lcCla, cDescrPROM;
        float dCanVend,dCanFaltan=0;

            // Empties TmpPROM first so that rows from an earlier run cannot mix with this order's
            // results.
            Acerado();

        // When FrmStart.cshLicencia equals "GEV", every matching line of the order counts.
        // Otherwise only lines with fcRecu = 'R' are summed. The two query texts differ only in
        // that condition.
        if (FrmStart.cshLicencia.equals("GEV")) {
            cQuery =
                    "SELECT SUM(B.fdCan), B.fcOfeCla, B.fiOfeTip "  +
                            "FROM PedidosLin as B " +
                            "WHERE  B.fcPed = ? " +
                            "AND B.fiEje = " + String.format(Locale.getDefault(),"%04d", piEjer) + " " +
                            "AND B.fcSer = ? " +
                            "AND B.fiCen = " + String.format(Locale.getDefault(),"%d", piCen) + " " +
                            "AND B.fiTer = " + String.format(Locale.getDefault(),"%02d", piTer) + " " +
                            "AND B.fdNum = " + String.format(Locale.getDefault(),"%f", pdNum).replace(",", ".") + " " +
                            "AND B.fcTeleventa <> '1' " +
                            "AND (B.fcPrECla <> '' OR B.fcOfeCla <> '' OR B.fcCoECla <> '') " +
                            "AND (fiOfeTip = 3 OR fiOfeTip = 7 OR fiOfeTip = 2)  AND B.fiSubLinea = 0 " +
                            "GROUP BY B.fcOfeCla  " +
                            "ORDER BY  B.fcOfeCla, B.fiLinea ";
        }
        else{
            cQuery =
                    "SELECT SUM(B.fdCan), B.fcOfeCla, B.fiOfeTip "  +
                            "FROM PedidosLin as B " +
                            "WHERE  B.fcPed = ? " +
                            "AND B.fiEje = " + String.format(Locale.getDefault(),"%04d", piEjer) + " " +
                            "AND B.fcSer = ? " +
                            "AND B.fiCen = " + String.format(Locale.getDefault(),"%d", piCen) + " " +
                            "AND B.fiTer = " + String.format(Locale.getDefault(),"%02d", piTer) + " " +
                            "AND B.fdNum = " + String.format(Locale.getDefault(),"%f", pdNum).replace(",", ".") + " " +
                            "AND B.fcTeleventa <> '1' " +
                            "AND (B.fcPrECla <> '' OR B.fcOfeCla <> '' OR B.fcCoECla <> '') " +
                            "AND (fiOfeTip = 3 OR fiOfeTip = 7 OR fiOfeTip = 2)  AND B.fiSubLinea = 0 AND B.fcRecu = 'R' " +
                            "GROUP BY B.fcOfeCla  " +
                            "ORDER BY  B.fcOfeCla, B.fiLinea ";
        }

            // Each result row holds the summed quantity in column 0, the offer key in column 1 and
            // the offer type in column 2.
            rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcPed), String.valueOf(pcSerie)});
            if (rdr2.moveToFirst()) {
                do {
                // dCan is the group's total quantity. dCanFaltan is reset for each group, so one
                // key's shortfall never carries over into the next.
                dCan = rdr2.getFloat(0);
                lcCla = rdr2.getString(1);
                dCanFaltan = 0;
                // Loads oOferta from fields cut out of the fixed-width key. If the lookup yields
                // null, getDesc on the next line throws and the run ends in the outer catch.
                BuscarOferta(rdr2.getString(1),rdr2.getFloat(0),1);
                cDescrPROM = oOferta.getDesc();

                // Type 7 offers use the tiered table OFETABPROCAN. The key is first reshaped into
                // the 120-character form that is compared with fcOfeTClave.
                if (rdr2.getInt(2) == 7) {
                    // getPlus() must be at least 7 characters long, or substring throws and aborts
                    // the run.
                    if (oGeneral.getPlus().substring(6,7).equals("1")) //Se comprueba si el valor del plus es 1
                    lcCla = MdShared.RPAD(lcCla.substring(0,15),15) + lcCla.substring(15,lcCla.length()); //Cadena articulo formato 15alfanumerico

                    // Keeps the first 85 characters and appends 35 spaces, giving 120. A key
                    // shorter than 85 characters throws StringIndexOutOfBoundsException.
                    lcCla = lcCla.substring(0, 85) + MdShared.Repite(" ", 120 - 85); //Formato de 120c

                    cQ = "SELECT * FROM OFETABPROCAN WHERE fcOfeTClave = ?";
                    rdr3 = db.rawQuery(cQ, new String[]{lcCla});
                    if (rdr3.moveToFirst()) {
                        do {
                            // Each OFETABPROCAN row recomputes dCanFaltan from scratch, so when
                            // several rows share the key, the last row's value is the one kept.
                            // The starting value is the first tier minus the total, which turns
                            // negative once the total passes that tier.
                            dOfeCan = rdr3.getFloat(2);
                            dCanFaltan = dOfeCan - dCan;
                            // Columns 2 to 11 hold ten tier quantities, and columns 12 to 21 hold
                            // one matching value per tier. A tier counts only if the total reaches
                            // it and both its quantity and the value ten columns further on are
                            // nonzero. Each level does one of two things. If a next tier exists,
                            // it sets the units missing to reach it. If the next tier is 0, making
                            // this the top tier, it takes the remainder past whole multiples and
                            // asks OfeCant what that remainder lacks.
                            if (dCan >= rdr3.getFloat(2) && rdr3.getFloat(2) != 0 && rdr3.getFloat(12) != 0) {
                                //mostramos una más y luego repetimos
                                if (rdr3.getFloat(3) == 0) {
                                    // The int cast truncates toward zero. With tier 5 and dCan 12,
                                    // (int)(12/5) is 2, times 5 is 10, and 12 - 10 leaves a
                                    // remainder of 2 units past full multiples.
                                    dCanFaltan = (int) (dCan / rdr3.getFloat(2)); //veo el multiplo
                                    dCanFaltan = dCanFaltan * rdr3.getFloat(2);
                                    dCanFaltan = dCan - dCanFaltan;
                                    // A zero remainder means the total is an exact multiple of the
                                    // top tier, so nothing is missing.
                                    if (dCanFaltan != 0) {
                                        dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                    } else {
                                        dCanFaltan = 0;
                                    }
                                } else if ((rdr3.getFloat(2) - dCan) == 0) {//veo que falte mas de una
                                    dCanFaltan = 0;
                                } else {
                                    dCanFaltan = rdr3.getFloat(3) - dCan;
                                }

                                // Repeats the step for the tier in column 3, whose value is in
                                // column 13. This level is reached only after the previous tier
                                // was passed, so the deepest tier the total reaches decides
                                // dCanFaltan. With tiers 5 and 10, column 4 at 0 and dCan 12, this
                                // level takes the remainder 12 - 10 = 2 and calls OfeCant.
                                if (dCan >= rdr3.getFloat(3) && rdr3.getFloat(3) != 0 && rdr3.getFloat(13) != 0) {
                                    //mostramos una más y luego repetimos
                                    if (rdr3.getFloat(4) == 0) {
                                        dCanFaltan = (int) (dCan / rdr3.getFloat(3)); //veo el multiplo
                                        dCanFaltan = dCanFaltan * rdr3.getFloat(3);
                                        dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                        if (dCanFaltan != 0) {
                                            dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                        } else {
                                            dCanFaltan = 0;
                                        }
                                    } else if ((rdr3.getFloat(3) - dCan) == 0) {//veo que falte mas de una
                                        dCanFaltan = 0;
                                    } else {
                                        dCanFaltan = rdr3.getFloat(4) - dCan;
                                    }

                                    // Same step for the tier in column 4 and its value in column
                                    // 14, with column 5 as the next tier.
                                    if (dCan >= rdr3.getFloat(4) && rdr3.getFloat(4) != 0 && rdr3.getFloat(14) != 0) {
                                        //mostramos una más y luego repetimos
                                        if (rdr3.getFloat(5) == 0) {
                                            dCanFaltan = (int) (dCan / rdr3.getFloat(4)); //veo el multiplo
                                            dCanFaltan = dCanFaltan * rdr3.getFloat(4);
                                            dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                            if (dCanFaltan != 0) {
                                                dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                            } else {
                                                dCanFaltan = 0;
                                            }
                                        } else if ((rdr3.getFloat(4) - dCan) == 0) {//veo que falte mas de una
                                            dCanFaltan = 0;
                                        } else {
                                            dCanFaltan = rdr3.getFloat(5) - dCan;
                                        }
                                        // Same step for column 5 and value column 15. The nesting
                                        // continues one column pair deeper at each level, up to
                                        // column 11.
                                        if (dCan >= rdr3.getFloat(5) && rdr3.getFloat(5) != 0 && rdr3.getFloat(15) != 0) {
                                            //mostramos una más y luego repetimos
                                            if (rdr3.getFloat(6) == 0) {
                                                dCanFaltan = (int) (dCan / rdr3.getFloat(5)); //veo el multiplo
                                                dCanFaltan = dCanFaltan * rdr3.getFloat(5);
                                                dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                if (dCanFaltan != 0) {
                                                    dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                                } else {
                                                    dCanFaltan = 0;
                                                }
                                            } else if ((rdr3.getFloat(5) - dCan) == 0) {//veo que falte mas de una
                                                dCanFaltan = 0;
                                            } else {
                                                dCanFaltan = rdr3.getFloat(6) - dCan;
                                            }
                                            if (dCan >= rdr3.getFloat(6) && rdr3.getFloat(6) != 0 && rdr3.getFloat(16) != 0) {
                                                //mostramos una más y luego repetimos
                                                if (rdr3.getFloat(7) == 0) {
                                                    dCanFaltan = (int) (dCan / rdr3.getFloat(6)); //veo el multiplo
                                                    dCanFaltan = dCanFaltan * rdr3.getFloat(6);
                                                    dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                    if (dCanFaltan != 0) {
                                                        dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                                    } else {
                                                        dCanFaltan = 0;
                                                    }
                                                } else if ((rdr3.getFloat(6) - dCan) == 0) {//veo que falte mas de una
                                                    dCanFaltan = 0;
                                                } else {
                                                    dCanFaltan = rdr3.getFloat(7) - dCan;
                                                }
                                                if (dCan >= rdr3.getFloat(7) && rdr3.getFloat(7) != 0 && rdr3.getFloat(17) != 0) {
                                                    //mostramos una más y luego repetimos
                                                    if (rdr3.getFloat(8) == 0) {
                                                        dCanFaltan = (int) (dCan / rdr3.getFloat(7)); //veo el multiplo
                                                        dCanFaltan = dCanFaltan * rdr3.getFloat(7);
                                                        dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                        if (dCanFaltan != 0) {
                                                            dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                                        } else {
                                                            dCanFaltan = 0;
                                                        }
                                                    } else if ((rdr3.getFloat(7) - dCan) == 0) {//veo que falte mas de una
                                                        dCanFaltan = 0;
                                                    } else {
                                                        dCanFaltan = rdr3.getFloat(8) - dCan;
                                                    }
                                                    if (dCan >= rdr3.getFloat(8) && rdr3.getFloat(8) != 0 && rdr3.getFloat(18) != 0) {
                                                        //mostramos una más y luego repetimos
                                                        if (rdr3.getFloat(9) == 0) {
                                                            dCanFaltan = (int) (dCan / rdr3.getFloat(8)); //veo el multiplo
                                                            dCanFaltan = dCanFaltan * rdr3.getFloat(8);
                                                            dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                            if (dCanFaltan != 0) {
                                                                dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                                            } else {
                                                                dCanFaltan = 0;
                                                            }
                                                        } else if ((rdr3.getFloat(8) - dCan) == 0) {//veo que falte mas de una
                                                            dCanFaltan = 0;
                                                        } else {
                                                            dCanFaltan = rdr3.getFloat(9) - dCan;
                                                        }
                                                        // Same step for column 9 and value column 19. A
                                                        // nonzero remainder here also records dCanVend
                                                        // before OfeCant is called.
                                                        if (dCan >= rdr3.getFloat(9) && rdr3.getFloat(9) != 0 && rdr3.getFloat(19) != 0) {
                                                            //mostramos una más y luego repetimos
                                                            if (rdr3.getFloat(10) == 0) {
                                                                dCanFaltan = (int) (dCan / rdr3.getFloat(9)); //veo el multiplo
                                                                dCanFaltan = dCanFaltan * rdr3.getFloat(9);
                                                                dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                                if (dCanFaltan != 0) {
                                                                    dCanVend = rdr3.getFloat(9) - dCanFaltan;
                                                                    dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                                                }else {
                                                                    dCanFaltan = 0;
                                                                }
                                                            } else if ((rdr3.getFloat(9) - dCan) == 0) {//veo que falte mas de una
                                                                dCanFaltan = 0;
                                                            } else {
                                                                dCanFaltan = rdr3.getFloat(10) - dCan;
                                                            }

                                                            if (dCan >= rdr3.getFloat(10) && rdr3.getFloat(10) != 0 && rdr3.getFloat(20) != 0) {
                                                                //mostramos una más y luego repetimos
                                                                if (rdr3.getFloat(11) == 0) {
                                                                    dCanFaltan = (int) (dCan / rdr3.getFloat(10)); //veo el multiplo
                                                                    dCanFaltan = dCanFaltan * rdr3.getFloat(10);
                                                                    dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                                    if (dCanFaltan != 0) {
                                                                        dCanVend = rdr3.getFloat(10) - dCanFaltan;
                                                                        dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                                                    } else {
                                                                        dCanFaltan = 0;
                                                                    }
                                                                } else if ((rdr3.getFloat(10) - dCan) == 0) {//veo que falte mas de una
                                                                    dCanFaltan = 0;
                                                                } else {
                                                                    dCanFaltan = rdr3.getFloat(11) - dCan;
                                                                }
                                                                // Top tier, in column 11 with its value in column
                                                                // 21. There is no further tier to aim for, so a
                                                                // total past it always uses the remainder over
                                                                // multiples of column 11.
                                                                if (dCan >= rdr3.getFloat(11) && rdr3.getFloat(11) != 0 && rdr3.getFloat(21) != 0) {
                                                                    //mostramos una más y luego repetimos
                                                                    dCanFaltan = (int) (dCan / rdr3.getFloat(11)); //veo el multiplo
                                                                    dCanFaltan = dCanFaltan * rdr3.getFloat(11);
                                                                    dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                                    if (dCanFaltan != 0) {
                                                                        dCanVend = rdr3.getFloat(11) - dCanFaltan;
                                                                        dCanFaltan = OfeCant(lcCla, dCanFaltan);
                                                                    } else {
                                                                        dCanFaltan = 0;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } }
                                            }
                                        }
                                    }
                                }
                            }
                        } while (rdr3.moveToNext());
                    }
                    // Closed once all table rows for this key have been read, before the next
                    // group is handled.
                    rdr3.close();
                }

                // Types 2 and 3 use the single quantity from the offer record, and the shortfall
                // is what completes the next whole multiple. With getCan() 6 and dCan 14, the
                // remainder is 14 - 12 = 2, so 4 units are missing; with dCan 12 the remainder is
                // 0 and nothing is missing. With getCan() 0 and a positive total, the float
                // division gives infinity, the remainder equals dCan, and the shortfall comes out
                // negative.
                if (rdr2.getInt(2) == 3 || rdr2.getInt(2) == 2){
                    dCanVend = (int) (dCan / oOferta.getCan());
                    dCanVend = dCanVend * oOferta.getCan();
                    dCanVend = dCan - dCanVend;

                    if (dCanVend != 0)
                        dCanFaltan = oOferta.getCan() - dCanVend;
                    else
                        dCanFaltan = 0;
                }

                // Only positive shortfalls are stored. Completed or over-filled promotions give 0
                // or a negative value and do not appear in the list.
                if (dCanFaltan > 0) {
                    // Stores the raw key, the description, the summed quantity and the shortfall
                    // as one TmpPROM row.
                    GrabarPromo(rdr2.getString(1), cDescrPROM, rdr2.getFloat(0), dCanFaltan);
                }
                } while (rdr2.moveToNext());
            }
            rdr2.close();

        // The second pass follows the same pattern for extended promotions: it groups by fcPrECla,
        // reads PromExt and PrxTabProCan, and uses PromoCant in place of OfeCant.
        if (FrmStart.cshLicencia.equals("GEV")) {
            // Same filters and number formatting as the offer query, except that only types 3 and
            // 7 are selected here; type 2 is not included.
            cQuery =
                    "SELECT SUM(B.fdCan), B.fcPrECla, B.fiPrETipo " +
                            " FROM PedidosLin as B " +
                            " WHERE  B.fcPed = ? " +
                            "AND B.fiEje = " + String.format(Locale.getDefault(),"%04d", piEjer) + " " +
                            "AND B.fcSer = ? " +
                            "AND B.fiCen = " + String.format(Locale.getDefault(),"%d", piCen) + " " +
                            "AND B.fiTer = " + String.format(Locale.getDefault(),"%02d", piTer) + " " +
                            "AND B.fdNum = " + String.format(Locale.getDefault(),"%f", pdNum).replace(",", ".") + " " +
                            "AND B.fcTeleventa <> '1' " +
                            "AND (B.fcPrECla <> '' OR B.fcOfeCla <> '' OR B.fcCoECla <> '') " +
                            "AND (fiPrETipo = 3 OR fiPrETipo = 7) AND B.fiSubLinea = 0" +
                            " GROUP BY  B.fcPrECla " +
                            " ORDER BY B.fcPrECla, B.fiLinea ";
        }
        else{
            cQuery =
                    "SELECT SUM(B.fdCan), B.fcPrECla, B.fiPrETipo " +
                            " FROM PedidosLin as B " +
                            " WHERE  B.fcPed = ? " +
                            "AND B.fiEje = " + String.format(Locale.getDefault(),"%04d", piEjer) + " " +
                            "AND B.fcSer = ? " +
                            "AND B.fiCen = " + String.format(Locale.getDefault(),"%d", piCen) + " " +
                            "AND B.fiTer = " + String.format(Locale.getDefault(),"%02d", piTer) + " " +
                            "AND B.fdNum = " + String.format(Locale.getDefault(),"%f", pdNum).replace(",", ".") + " " +
                            "AND B.fcTeleventa <> '1' " +
                            "AND (B.fcPrECla <> '' OR B.fcOfeCla <> '' OR B.fcCoECla <> '') " +
                            "AND (fiPrETipo = 3 OR fiPrETipo = 7) AND B.fiSubLinea = 0 AND B.fcRecu = 'R'" +
                            " GROUP BY  B.fcPrECla " +
                            " ORDER BY B.fcPrECla, B.fiLinea ";
        }
            // Result columns are the summed quantity, the fcPrECla key and fiPrETipo, in that
            // order.
            rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcPed), String.valueOf(pcSerie)});
            if (rdr2.moveToFirst()) {
                do {
                dCan = rdr2.getFloat(0);
                dCanFaltan = 0;
                // Loads oPromExt with iProm 2, which reads the key up to character 101. A null
                // result makes getDesc throw into the outer catch.
                BuscarOferta(rdr2.getString(1),rdr2.getFloat(0),2);
                cDescrPROM = oPromExt.getDesc();

                if (rdr2.getInt(2) == 7) {
                    lcCla = rdr2.getString(1);
                    // Here the key is cut to 95 characters before padding to 120, and the
                    // 15-character rebuild runs after the padding. This is the reverse of the
                    // order used in the offer pass. A key shorter than 95 characters throws.
                    lcCla = lcCla.substring(0, 95);
                    lcCla = lcCla + MdShared.Repite(" ", 120 - lcCla.length());

                    if (oGeneral.getPlus().substring(6,7).equals("1")) //Se comprueba si el valor del plus es 1
                    lcCla = MdShared.RPAD(lcCla.substring(0,15),15) + lcCla.substring(15,lcCla.length()); //Cadena articulo formato 15alfanumerico

                    // Rows in this table are read with the same layout as OFETABPROCAN: tier
                    // quantities in columns 2 to 11 and their values in columns 12 to 21.
                    cQ = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
                    rdr3 = db.rawQuery(cQ, new String[]{lcCla});
                    if (rdr3.moveToFirst()) {
                        do {
                            // As in the offer pass, each row overwrites dCanFaltan, so the last
                            // matching row decides the result.
                            dOfeCan = rdr3.getFloat(2);
                            dCanFaltan = dOfeCan - dCan;
                            // Same tier walk as the offer pass. A tier counts only when the total
                            // reaches it and both its quantity and its value column are nonzero.
                            if (dCan >= rdr3.getFloat(2) && rdr3.getFloat(2) != 0 && rdr3.getFloat(12) != 0) {
                                //mostramos una más y luego repetimos
                                if (rdr3.getFloat(3) == 0) {
                                    // Example: first tier 4, next tier 0 and dCan 10. (int)(10/4)
                                    // = 2, 2 * 4 = 8, leaving a remainder of 2. PromoCant(lcCla,
                                    // 2) then gives 4 - 2 = 2 because the remainder does not reach
                                    // the first tier.
                                    dCanFaltan = (int) (dCan / rdr3.getFloat(2)); //veo el multiplo
                                    dCanFaltan = dCanFaltan * rdr3.getFloat(2);
                                    dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                    if (dCanFaltan != 0) {
                                        dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                    } else {
                                        dCanFaltan = 0;
                                    }
                                } else if ((rdr3.getFloat(2) - dCan) == 0) {//veo que falte mas de una
                                    dCanFaltan = 0;
                                } else {
                                    // A next tier exists and the total is not exactly on this one,
                                    // so the shortfall is the distance to the next tier: tiers 4
                                    // and 9 with dCan 6 give 3.
                                    dCanFaltan = rdr3.getFloat(3) - dCan;
                                }

                                // One column pair deeper, using the tier in column 3 and its value
                                // in column 13. Each further level is entered only after the tier
                                // above has been passed.
                                if (dCan >= rdr3.getFloat(3) && rdr3.getFloat(3) != 0 && rdr3.getFloat(13) != 0) {
                                    //mostramos una más y luego repetimos
                                    if (rdr3.getFloat(4) == 0) {
                                        dCanFaltan = (int) (dCan / rdr3.getFloat(3)); //veo el multiplo
                                        dCanFaltan = dCanFaltan * rdr3.getFloat(3);
                                        dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                        if (dCanFaltan != 0) {
                                            dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                        } else {
                                            dCanFaltan = 0;
                                        }
                                    } else if ((rdr3.getFloat(3) - dCan) == 0) {//veo que falte mas de una
                                        dCanFaltan = 0;
                                    } else {
                                        dCanFaltan = rdr3.getFloat(4) - dCan;
                                    }

                                    if (dCan >= rdr3.getFloat(4) && rdr3.getFloat(4) != 0 && rdr3.getFloat(14) != 0) {
                                        //mostramos una más y luego repetimos
                                        if (rdr3.getFloat(5) == 0) {
                                            dCanFaltan = (int) (dCan / rdr3.getFloat(4)); //veo el multiplo
                                            dCanFaltan = dCanFaltan * rdr3.getFloat(4);
                                            dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                            if (dCanFaltan != 0) {
                                                dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                            } else {
                                                dCanFaltan = 0;
                                            }
                                        } else if ((rdr3.getFloat(4) - dCan) == 0) {//veo que falte mas de una
                                            dCanFaltan = 0;
                                        } else {
                                            dCanFaltan = rdr3.getFloat(5) - dCan;
                                        }
                                        if (dCan >= rdr3.getFloat(5) && rdr3.getFloat(5) != 0 && rdr3.getFloat(15) != 0) {
                                            //mostramos una más y luego repetimos
                                            if (rdr3.getFloat(6) == 0) {
                                                dCanFaltan = (int) (dCan / rdr3.getFloat(5)); //veo el multiplo
                                                dCanFaltan = dCanFaltan * rdr3.getFloat(5);
                                                dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                if (dCanFaltan != 0) {
                                                    dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                                } else {
                                                    dCanFaltan = 0;
                                                }
                                            } else if ((rdr3.getFloat(5) - dCan) == 0) {//veo que falte mas de una
                                                dCanFaltan = 0;
                                            } else {
                                                dCanFaltan = rdr3.getFloat(6) - dCan;
                                            }
                                            if (dCan >= rdr3.getFloat(6) && rdr3.getFloat(6) != 0 && rdr3.getFloat(16) != 0) {
                                                //mostramos una más y luego repetimos
                                                if (rdr3.getFloat(7) == 0) {
                                                    dCanFaltan = (int) (dCan / rdr3.getFloat(6)); //veo el multiplo
                                                    dCanFaltan = dCanFaltan * rdr3.getFloat(6);
                                                    dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                    if (dCanFaltan != 0) {
                                                        dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                                    } else {
                                                        dCanFaltan = 0;
                                                    }
                                                } else if ((rdr3.getFloat(6) - dCan) == 0) {//veo que falte mas de una
                                                    dCanFaltan = 0;
                                                } else {
                                                    dCanFaltan = rdr3.getFloat(7) - dCan;
                                                }
                                                if (dCan >= rdr3.getFloat(7) && rdr3.getFloat(7) != 0 && rdr3.getFloat(17) != 0) {
                                                    //mostramos una más y luego repetimos
                                                    if (rdr3.getFloat(8) == 0) {
                                                        dCanFaltan = (int) (dCan / rdr3.getFloat(7)); //veo el multiplo
                                                        dCanFaltan = dCanFaltan * rdr3.getFloat(7);
                                                        dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                        if (dCanFaltan != 0) {
                                                            dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                                        } else {
                                                            dCanFaltan = 0;
                                                        }
                                                    } else if ((rdr3.getFloat(7) - dCan) == 0) {//veo que falte mas de una
                                                        dCanFaltan = 0;
                                                    } else {
                                                        dCanFaltan = rdr3.getFloat(8) - dCan;
                                                    }

                                                    if (dCan >= rdr3.getFloat(8) && rdr3.getFloat(8) != 0 && rdr3.getFloat(18) != 0) {
                                                        //mostramos una más y luego repetimos
                                                        if (rdr3.getFloat(9) == 0) {
                                                            dCanFaltan = (int) (dCan / rdr3.getFloat(8)); //veo el multiplo
                                                            dCanFaltan = dCanFaltan * rdr3.getFloat(8);
                                                            dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                            if (dCanFaltan != 0) {
                                                                dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                                            } else {
                                                                dCanFaltan = 0;
                                                            }
                                                        } else if ((rdr3.getFloat(8) - dCan) == 0) {//veo que falte mas de una
                                                            dCanFaltan = 0;
                                                        } else {
                                                            dCanFaltan = rdr3.getFloat(9) - dCan;
                                                        }

                                                        if (dCan >= rdr3.getFloat(9) && rdr3.getFloat(9) != 0 && rdr3.getFloat(19) != 0) {
                                                            //mostramos una más y luego repetimos
                                                            if (rdr3.getFloat(10) == 0) {
                                                                dCanFaltan = (int) (dCan / rdr3.getFloat(9)); //veo el multiplo
                                                                dCanFaltan = dCanFaltan * rdr3.getFloat(9);
                                                                dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                                if (dCanFaltan != 0) {
                                                                    dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                                                } else {
                                                                    dCanFaltan = 0;
                                                                }
                                                            } else if ((rdr3.getFloat(9) - dCan) == 0) {//veo que falte mas de una
                                                                dCanFaltan = 0;
                                                            } else {
                                                                dCanFaltan = rdr3.getFloat(10) - dCan;
                                                            }

                                                            if (dCan >= rdr3.getFloat(10) && rdr3.getFloat(10) != 0 && rdr3.getFloat(20) != 0) {
                                                                //mostramos una más y luego repetimos
                                                                if (rdr3.getFloat(11) == 0) {
                                                                    dCanFaltan = (int) (dCan / rdr3.getFloat(10)); //veo el multiplo
                                                                    dCanFaltan = dCanFaltan * rdr3.getFloat(10);
                                                                    dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                                    if (dCanFaltan != 0) {
                                                                        dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                                                    } else {
                                                                        dCanFaltan = 0;
                                                                    }
                                                                } else if ((rdr3.getFloat(10) - dCan) == 0) {//veo que falte mas de una
                                                                    dCanFaltan = 0;
                                                                } else {
                                                                    dCanFaltan = rdr3.getFloat(11) - dCan;
                                                                }
                                                                // Top tier, column 11 with value column 21. There is
                                                                // nothing beyond it, so a total past it always falls
                                                                // back to the remainder rule.
                                                                if (dCan >= rdr3.getFloat(11) && rdr3.getFloat(11) != 0 && rdr3.getFloat(21) != 0) {
                                                                    //mostramos una más y luego repetimos
                                                                    dCanFaltan = (int) (dCan / rdr3.getFloat(11)); //veo el multiplo
                                                                    dCanFaltan = dCanFaltan * rdr3.getFloat(11);
                                                                    dCanFaltan = dCan - dCanFaltan;//lo tenemos aplicado
                                                                    if (dCanFaltan != 0) {
                                                                        dCanFaltan = PromoCant(lcCla, dCanFaltan);
                                                                    } else {
                                                                        dCanFaltan = 0;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } }
                                            }
                                        }
                                    }
                                }
                            }
                        } while (rdr3.moveToNext());
                    }
                    // Closed before the next fcPrECla group is read.
                    rdr3.close();
                }

                // Only type 3 uses the PromExt quantity getCan1(), with the same next-multiple
                // rule: getCan1() 3 and dCan 7 give a remainder of 1, so 2 units are missing.
                if (rdr2.getInt(2) == 3 ){
                    dCanVend = (int) (dCan / oPromExt.getCan1());
                    dCanVend = dCanVend * oPromExt.getCan1();
                    dCanVend = dCan - dCanVend;
                    if (dCanVend != 0)
                        dCanFaltan = oPromExt.getCan1() - dCanVend;
                    else
                        dCanFaltan = 0;
                }

                // As in the first pass, only a shortfall above zero reaches TmpPROM.
                if (dCanFaltan > 0) {
                    GrabarPromo(rdr2.getString(1), cDescrPROM, rdr2.getFloat(0), dCanFaltan);
                }
                } while (rdr2.moveToNext());
            }

            // Closes the second grouping cursor before the results are read back.
            rdr2.close();
            // Runs only when both passes finished without an exception, because the catch below
            // skips it.
            ConsulPedLin();

        } catch(Exception e) {
            // Any failure lands here: a short key, a null offer or promotion, a null cshLicencia,
            // or a database error. Rows inserted so far stay in TmpPROM, but the list is not
            // loaded.
            Toast.makeText(this, "CargarOfertas()", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Works out what a remainder quantity still lacks against the OFETABPROCAN tiers for the same
     * key. It repeats the tier walk of CargarOfertas on dCan. At the top tier, however, it returns
     * the tier minus the remainder instead of calling itself, so the chain ends here. It returns
     * the last matching row's value, or 0 when the key has no rows or an error occurs.
     */
    private float OfeCant(String lcCla, float dCan){
        float lds = 0;
        try {
            float dCantFalta, dCanVend;
            String cQ;
            Cursor rdr3;

                cQ = "SELECT * FROM OFETABPROCAN WHERE fcOfeTClave = ?";
                rdr3 = db.rawQuery(cQ, new String[]{lcCla});
                if (rdr3.moveToFirst()) {
                    do {
                        // Before any tier is reached, the answer is simply the first tier minus
                        // the quantity. With tier 5 and dCan 2 that gives 3, which is what
                        // CargarOfertas stores when its remainder is 2.
                        dCantFalta = rdr3.getFloat(2) - dCan;
                        if (dCan >= rdr3.getFloat(2) && rdr3.getFloat(2) != 0 && rdr3.getFloat(12) != 0) {

                            //mostramos una más y luego repetimos
                            if (rdr3.getFloat(3) == 0) {
                                // Top tier reached: take the remainder past whole multiples, then
                                // the units needed to complete the next multiple. Tier 4 with dCan
                                // 6: (int)(6/4) = 1, 6 - 4 = 2, and 4 - 2 = 2 missing.
                                dCanVend = (int) (dCan / rdr3.getFloat(2)); //veo el multiplo
                                dCanVend = dCanVend * rdr3.getFloat(2);
                                dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                if (dCanVend != 0)
                                    dCantFalta = rdr3.getFloat(2) - dCanVend;
                                else
                                    dCantFalta = 0;

                            } else if ((rdr3.getFloat(2) - dCan) == 0) {//veo que falte mas de una
                                // The quantity equals this tier exactly, so nothing is missing.
                                // Otherwise the next tier minus dCan is needed.
                                dCantFalta = 0;
                            } else {
                                dCantFalta = rdr3.getFloat(3) - dCan;
                            }

                            // Deeper tiers repeat the same step with the next column pair, and
                            // each is entered only once the tier above has been passed.
                            if (dCan >= rdr3.getFloat(3) && rdr3.getFloat(3) != 0 && rdr3.getFloat(13) != 0) {
                                //mostramos una más y luego repetimos
                                if (rdr3.getFloat(4) == 0) {
                                    dCanVend = (int) (dCan / rdr3.getFloat(3)); //veo el multiplo
                                    dCanVend = dCanVend * rdr3.getFloat(3);
                                    dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                    if (dCanVend != 0)
                                        dCantFalta = rdr3.getFloat(3) - dCanVend;
                                    else
                                        dCantFalta = 0;
                                } else if ((rdr3.getFloat(3) - dCan) == 0) {//veo que falte mas de una
                                    dCantFalta = 0;
                                } else {
                                    dCantFalta = rdr3.getFloat(4) - dCan;
                                }

                                if (dCan >= rdr3.getFloat(4) && rdr3.getFloat(4) != 0 && rdr3.getFloat(14) != 0) {
                                    //mostramos una más y luego repetimos
                                    if (rdr3.getFloat(5) == 0) {
                                        dCanVend = (int) (dCan / rdr3.getFloat(4)); //veo el multiplo
                                        dCanVend = dCanVend * rdr3.getFloat(4);
                                        dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                        if (dCanVend != 0)
                                            dCantFalta = rdr3.getFloat(4) - dCanVend;
                                        else
                                            dCantFalta = 0;
                                    } else if ((rdr3.getFloat(4) - dCan) == 0) {//veo que falte mas de una
                                        dCantFalta = 0;
                                    } else {
                                        dCantFalta = rdr3.getFloat(5) - dCan;
                                    }
                                    if (dCan >= rdr3.getFloat(5) && rdr3.getFloat(5) != 0 && rdr3.getFloat(15) != 0) {
                                        //mostramos una más y luego repetimos
                                        if (rdr3.getFloat(6) == 0) {
                                            dCanVend = (int) (dCan / rdr3.getFloat(5)); //veo el multiplo
                                            dCanVend = dCanVend * rdr3.getFloat(5);
                                            dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                            if (dCanVend != 0)
                                                dCantFalta = rdr3.getFloat(5) - dCanVend;
                                            else
                                                dCantFalta = 0;
                                        } else if ((rdr3.getFloat(5) - dCan) == 0) {//veo que falte mas de una
                                            dCantFalta = 0;
                                        } else {
                                            dCantFalta = rdr3.getFloat(6) - dCan;
                                        }
                                        if (dCan >= rdr3.getFloat(6) && rdr3.getFloat(6) != 0 && rdr3.getFloat(16) != 0) {
                                            //mostramos una más y luego repetimos
                                            if (rdr3.getFloat(7) == 0) {
                                                dCanVend = (int) (dCan / rdr3.getFloat(6)); //veo el multiplo
                                                dCanVend = dCanVend * rdr3.getFloat(6);
                                                dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                if (dCanVend != 0)
                                                    dCantFalta = rdr3.getFloat(6) - dCanVend;
                                                else
                                                    dCantFalta = 0;
                                            } else if ((rdr3.getFloat(6) - dCan) == 0) {//veo que falte mas de una
                                                dCantFalta = 0;
                                            } else {
                                                dCantFalta = rdr3.getFloat(7) - dCan;
                                            }
                                            if (dCan >= rdr3.getFloat(7) && rdr3.getFloat(7) != 0 && rdr3.getFloat(17) != 0) {
                                                //mostramos una más y luego repetimos
                                                if (rdr3.getFloat(8) == 0) {
                                                    dCanVend = (int) (dCan / rdr3.getFloat(7)); //veo el multiplo
                                                    dCanVend = dCanVend * rdr3.getFloat(7);
                                                    dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                    if (dCanVend != 0)
                                                        dCantFalta = rdr3.getFloat(7) - dCanVend;
                                                    else
                                                        dCantFalta = 0;
                                                } else if ((rdr3.getFloat(7) - dCan) == 0) {//veo que falte mas de una
                                                    dCantFalta = 0;
                                                } else {
                                                    dCantFalta = rdr3.getFloat(8) - dCan;
                                                }
                                                if (dCan >= rdr3.getFloat(8) && rdr3.getFloat(8) != 0 && rdr3.getFloat(18) != 0) {
                                                    //mostramos una más y luego repetimos
                                                    if (rdr3.getFloat(9) == 0) {
                                                        dCanVend = (int) (dCan / rdr3.getFloat(8)); //veo el multiplo
                                                        dCanVend = dCanVend * rdr3.getFloat(8);
                                                        dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                        if (dCanVend != 0)
                                                            dCantFalta = rdr3.getFloat(8) - dCanVend;
                                                        else
                                                            dCantFalta = 0;
                                                    } else if ((rdr3.getFloat(8) - dCan) == 0) {//veo que falte mas de una
                                                        dCantFalta = 0;
                                                    } else {
                                                        dCantFalta = rdr3.getFloat(9) - dCan;
                                                    }
                                                    if (dCan >= rdr3.getFloat(9) && rdr3.getFloat(9) != 0 && rdr3.getFloat(19) != 0) {
                                                        //mostramos una más y luego repetimos
                                                        if (rdr3.getFloat(10) == 0) {
                                                            dCanVend = (int) (dCan / rdr3.getFloat(9)); //veo el multiplo
                                                            dCanVend = dCanVend * rdr3.getFloat(9);
                                                            dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                            if (dCanVend != 0)
                                                                dCantFalta = rdr3.getFloat(9) - dCanVend;
                                                            else
                                                                dCantFalta = 0;
                                                        } else if ((rdr3.getFloat(9) - dCan) == 0) {//veo que falte mas de una
                                                            dCantFalta = 0;
                                                        } else {
                                                            dCantFalta = rdr3.getFloat(10) - dCan;
                                                        }

                                                        if (dCan >= rdr3.getFloat(10) && rdr3.getFloat(10) != 0 && rdr3.getFloat(20) != 0) {
                                                            //mostramos una más y luego repetimos
                                                            if (rdr3.getFloat(11) == 0) {
                                                                dCanVend = (int) (dCan / rdr3.getFloat(10)); //veo el multiplo
                                                                dCanVend = dCanVend * rdr3.getFloat(10);
                                                                dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                                if (dCanVend != 0)
                                                                    dCantFalta = rdr3.getFloat(10) - dCanVend;
                                                                else
                                                                    dCantFalta = 0;
                                                            } else if ((rdr3.getFloat(10) - dCan) == 0) {//veo que falte mas de una
                                                                dCantFalta = 0;
                                                            } else {
                                                                dCantFalta = rdr3.getFloat(11) - dCan;
                                                            }

                                                            // Top tier in column 11. It has no next tier, so it
                                                            // always uses the remainder rule and needs no check
                                                            // on column 12.
                                                            if (dCan >= rdr3.getFloat(11) && rdr3.getFloat(11) != 0 && rdr3.getFloat(21) != 0) {
                                                                //mostramos una más y luego repetimos
                                                                dCanVend = (int) (dCan / rdr3.getFloat(11)); //veo el multiplo
                                                                dCanVend = dCanVend * rdr3.getFloat(11);
                                                                dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                                if (dCanVend != 0)
                                                                    dCantFalta = rdr3.getFloat(11) - dCanVend;
                                                                else
                                                                    dCantFalta = 0;
                                                            }
                                                        }
                                                    }
                                                } }
                                        }
                                    }
                                }
                            }
                        }
                        // Overwritten for every row, so the value from the last row is returned.
                        lds = dCantFalta;
                    } while (rdr3.moveToNext());
                }
                rdr3.close();
            }
        catch (Exception e) {
            // On error the result is 0. If that value stands as the shortfall, CargarOfertas
            // leaves the key out of TmpPROM.
            lds = 0;
            Toast.makeText(this, "ofeCant()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return lds;
    }

    /**
     * Counterpart of OfeCant for extended promotions. It reads PrxTabProCan by fcPrxTClave with
     * the same tier walk and the same top-tier remainder rule. It returns the last row's value, or
     * 0 when there are no rows or an error occurs.
     */
    private float PromoCant(String lcCla, float dCan){
        float dCantFalta;
        float lds = 0;
        try {
            float dCanVend;
            String cQ;
            Cursor rdr3;

                cQ = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
                rdr3 = db.rawQuery(cQ, new String[]{lcCla});
                if (rdr3.moveToFirst()) {
                    do {
                        // Starts from the first tier minus the quantity. This value is kept when
                        // no tier is reached, for example tier 6 with dCan 4 gives 2.
                        dCantFalta = rdr3.getFloat(2) - dCan;
                        if (dCan >= rdr3.getFloat(2) && rdr3.getFloat(2) != 0 && rdr3.getFloat(12) != 0) {

                            //mostramos una más y luego repetimos
                            if (rdr3.getFloat(3) == 0) {
                                // Example: tier 3 as the top tier with dCan 5. (int)(5/3) = 1, 5 -
                                // 3 = 2, and 3 - 2 = 1 missing.
                                dCanVend = (int) (dCan / rdr3.getFloat(2)); //veo el multiplo
                                dCanVend = dCanVend * rdr3.getFloat(2);
                                dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                if (dCanVend != 0)
                                    dCantFalta = rdr3.getFloat(2) - dCanVend;
                                else
                                    dCantFalta = 0;

                            } else if ((rdr3.getFloat(2) - dCan) == 0) {//veo que falte mas de una
                                dCantFalta = 0;
                            } else {
                                dCantFalta = rdr3.getFloat(3) - dCan;
                            }

                            // Next column pair, entered only when the quantity also passes the
                            // tier in column 3 and its value in column 13 is nonzero.
                            if (dCan >= rdr3.getFloat(3) && rdr3.getFloat(3) != 0 && rdr3.getFloat(13) != 0) {
                                //mostramos una más y luego repetimos
                                if (rdr3.getFloat(4) == 0) {
                                    dCanVend = (int) (dCan / rdr3.getFloat(3)); //veo el multiplo
                                    dCanVend = dCanVend * rdr3.getFloat(3);
                                    dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                    if (dCanVend != 0)
                                        dCantFalta = rdr3.getFloat(3) - dCanVend;
                                    else
                                        dCantFalta = 0;
                                } else if ((rdr3.getFloat(3) - dCan) == 0) {//veo que falte mas de una
                                    dCantFalta = 0;
                                } else {
                                    dCantFalta = rdr3.getFloat(4) - dCan;
                                }

                                if (dCan >= rdr3.getFloat(4) && rdr3.getFloat(4) != 0 && rdr3.getFloat(14) != 0) {
                                    //mostramos una más y luego repetimos
                                    if (rdr3.getFloat(5) == 0) {
                                        dCanVend = (int) (dCan / rdr3.getFloat(4)); //veo el multiplo
                                        dCanVend = dCanVend * rdr3.getFloat(4);
                                        dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                        if (dCanVend != 0)
                                            dCantFalta = rdr3.getFloat(4) - dCanVend;
                                        else
                                            dCantFalta = 0;
                                    } else if ((rdr3.getFloat(4) - dCan) == 0) {//veo que falte mas de una
                                        dCantFalta = 0;
                                    } else {
                                        dCantFalta = rdr3.getFloat(5) - dCan;
                                    }
                                    if (dCan >= rdr3.getFloat(5) && rdr3.getFloat(5) != 0 && rdr3.getFloat(15) != 0) {
                                        //mostramos una más y luego repetimos
                                        if (rdr3.getFloat(6) == 0) {
                                            dCanVend = (int) (dCan / rdr3.getFloat(5)); //veo el multiplo
                                            dCanVend = dCanVend * rdr3.getFloat(5);
                                            dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                            if (dCanVend != 0)
                                                dCantFalta = rdr3.getFloat(5) - dCanVend;
                                            else
                                                dCantFalta = 0;
                                        } else if ((rdr3.getFloat(5) - dCan) == 0) {//veo que falte mas de una
                                            dCantFalta = 0;
                                        } else {
                                            dCantFalta = rdr3.getFloat(6) - dCan;
                                        }
                                        if (dCan >= rdr3.getFloat(6) && rdr3.getFloat(6) != 0 && rdr3.getFloat(16) != 0) {
                                            //mostramos una más y luego repetimos
                                            if (rdr3.getFloat(7) == 0) {
                                                dCanVend = (int) (dCan / rdr3.getFloat(6)); //veo el multiplo
                                                dCanVend = dCanVend * rdr3.getFloat(6);
                                                dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                if (dCanVend != 0)
                                                    dCantFalta = rdr3.getFloat(6) - dCanVend;
                                                else
                                                    dCantFalta = 0;
                                            } else if ((rdr3.getFloat(6) - dCan) == 0) {//veo que falte mas de una
                                                dCantFalta = 0;
                                            } else {
                                                dCantFalta = rdr3.getFloat(7) - dCan;
                                            }
                                            if (dCan >= rdr3.getFloat(7) && rdr3.getFloat(7) != 0 && rdr3.getFloat(17) != 0) {
                                                //mostramos una más y luego repetimos
                                                if (rdr3.getFloat(8) == 0) {
                                                    dCanVend = (int) (dCan / rdr3.getFloat(7)); //veo el multiplo
                                                    dCanVend = dCanVend * rdr3.getFloat(7);
                                                    dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                    if (dCanVend != 0)
                                                        dCantFalta = rdr3.getFloat(7) - dCanVend;
                                                    else
                                                        dCantFalta = 0;
                                                } else if ((rdr3.getFloat(7) - dCan) == 0) {//veo que falte mas de una
                                                    dCantFalta = 0;
                                                } else {
                                                    dCantFalta = rdr3.getFloat(8) - dCan;
                                                }
                                                if (dCan >= rdr3.getFloat(8) && rdr3.getFloat(8) != 0 && rdr3.getFloat(18) != 0) {
                                                    //mostramos una más y luego repetimos
                                                    if (rdr3.getFloat(9) == 0) {
                                                        dCanVend = (int) (dCan / rdr3.getFloat(8)); //veo el multiplo
                                                        dCanVend = dCanVend * rdr3.getFloat(8);
                                                        dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                        if (dCanVend != 0)
                                                            dCantFalta = rdr3.getFloat(8) - dCanVend;
                                                        else
                                                            dCantFalta = 0;
                                                    } else if ((rdr3.getFloat(8) - dCan) == 0) {//veo que falte mas de una
                                                        dCantFalta = 0;
                                                    } else {
                                                        dCantFalta = rdr3.getFloat(9) - dCan;
                                                    }
                                                    if (dCan >= rdr3.getFloat(9) && rdr3.getFloat(9) != 0 && rdr3.getFloat(19) != 0) {
                                                        //mostramos una más y luego repetimos
                                                        if (rdr3.getFloat(10) == 0) {
                                                            dCanVend = (int) (dCan / rdr3.getFloat(9)); //veo el multiplo
                                                            dCanVend = dCanVend * rdr3.getFloat(9);
                                                            dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                            if (dCanVend != 0)
                                                                dCantFalta = rdr3.getFloat(9) - dCanVend;
                                                            else
                                                                dCantFalta = 0;
                                                        } else if ((rdr3.getFloat(9) - dCan) == 0) {//veo que falte mas de una
                                                            dCantFalta = 0;
                                                        } else {
                                                            dCantFalta = rdr3.getFloat(10) - dCan;
                                                        }

                                                        if (dCan >= rdr3.getFloat(10) && rdr3.getFloat(10) != 0 && rdr3.getFloat(20) != 0) {
                                                            //mostramos una más y luego repetimos
                                                            if (rdr3.getFloat(11) == 0) {
                                                                dCanVend = (int) (dCan / rdr3.getFloat(10)); //veo el multiplo
                                                                dCanVend = dCanVend * rdr3.getFloat(10);
                                                                dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                                if (dCanVend != 0)
                                                                    dCantFalta = rdr3.getFloat(10) - dCanVend;
                                                                else
                                                                    dCantFalta = 0;
                                                            } else if ((rdr3.getFloat(10) - dCan) == 0) {//veo que falte mas de una
                                                                dCantFalta = 0;
                                                            } else {
                                                                dCantFalta = rdr3.getFloat(11) - dCan;
                                                            }

                                                            // Top tier. There is no further tier, so only the
                                                            // remainder rule applies.
                                                            if (dCan >= rdr3.getFloat(11) && rdr3.getFloat(11) != 0 && rdr3.getFloat(21) != 0) {
                                                                //mostramos una más y luego repetimos
                                                                dCanVend = (int) (dCan / rdr3.getFloat(11)); //veo el multiplo
                                                                dCanVend = dCanVend * rdr3.getFloat(11);
                                                                dCanVend = dCan - dCanVend;//lo tenemos aplicado
                                                                if (dCanVend != 0)
                                                                    dCantFalta = rdr3.getFloat(11) - dCanVend;
                                                                else
                                                                    dCantFalta = 0;
                                                            }
                                                        }
                                                    }
                                                } }
                                        }
                                    }
                                }
                            }
                        }
                        // Each row overwrites the result, so when several rows share the key, the
                        // last one wins.
                        lds = dCantFalta;
                    } while (rdr3.moveToNext());
                }
                rdr3.close();
            }
        catch (Exception e) {
            // A 0 returned here makes the caller treat the remainder as complete, unless a deeper
            // tier overwrites it.
            lds =0;
            Toast.makeText(this, "PromoCant()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return lds;
    }

    /**
     * Adds one result row to TmpPROM. The values are bound as parameters, so quotes in the key or
     * description do not change the SQL. String.valueOf stores a null key or description as the
     * text "null". A failure only shows a toast, and the caller carries on with the next key.
     */
    private void GrabarPromo(String cClave, String cDescripcion, float dCantvend, float dCantFalt){
        String cQuery;
        try
        {

            cQuery = "INSERT INTO TmpPROM(PROMCla , PORMDes , PROmCantVend, PROmCantFalt ) VALUES (?,?,?,?)" ;
            db.execSQL(cQuery, new Object[]{String.valueOf(cClave), String.valueOf(cDescripcion), dCantvend, dCantFalt});
        }
        catch (Exception e)
        {
            Toast.makeText(this, "GrabarPromo()", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads TmpPROM back into Lista_pedlin and binds it to the list. When TmpPROM is empty,
     * nothing is pending: it closes the database and finishes without calling setResult, which
     * leaves the default cancelled result. The adapter is still set on the finishing activity.
     */
    private void ConsulPedLin(){
        try
        {
            Cursor cur;
            String cQuery;

            cQuery ="Select * From TmpPROM";
            cur = db.rawQuery(cQuery, null);

            // Cleared first so that a second call does not duplicate rows.
            Lista_pedlin.clear();

            if (cur.moveToFirst()) {
                do {
                    // Each row becomes one PedidosLin built from the string at column 1 and the
                    // floats at columns 2 and 3, in SELECT * column order.
                    oPedidosLin = new PedidosLin(cur.getString(1), cur.getFloat(2), cur.getFloat(3));
                    Lista_pedlin.add(oPedidosLin);
                } while (cur.moveToNext());
                cur.close();
            }else {
                cur.close();
                // After this close, nothing further in this class may query db. onDestroy's isOpen
                // check then skips a second close.
                db.close();
                myBDAdapter.close();
                finish();
            }

            //aqui cargamos los datos del array en la lista
            LinPedListAdapter ln = new LinPedListAdapter(FrmCompletaProm.this,Lista_pedlin,false,true);
            lv.setAdapter(ln);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Any tap returns result 60; neither the position nor the row is passed back.
                    setResult(60);
                    finish();
                }
            });
        }
        catch (Exception e)
        {
            Toast.makeText(this, "ConsulPedLin()", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses a fixed-width promotion key and loads the matching record into oOferta (iProm 1) or
     * oPromExt (iProm 2). Callers read those fields, because the returned string is always empty.
     * Text parts sit at 0-15 (lcxArt), 41-51 (lcxCli) and 76-79 (lcxTig). The other ranges are
     * numeric groups converted by StringToInteger, which yields 0 for anything unparsable. Any
     * other iProm leaves both fields null.
     */
    private String BuscarOferta(String lcCla, float dCant, int iProm){
        String lcxArt, lcxCli, lcxTig, lcClaA, lcClaC;

        // A blank part becomes exactly 15 spaces, a part starting with a non-space is trimmed, and
        // a part with leading spaces and content is kept as is. "AB" followed by 13 spaces gives
        // "AB", while " AB" followed by 12 spaces stays unchanged.
        lcxArt = lcCla.substring(0, 15);
        if (lcxArt.trim().equals(""))
            lcxArt = "               ";
        else if (!lcxArt.substring(0, 1).trim().equals(""))
            lcxArt = lcxArt.trim();

        // Same rule applied to the 10-character part.
        lcxCli = lcCla.substring(41, 51);
        if (lcxCli.trim().equals(""))
            lcxCli = "          ";
        else if (!lcxCli.substring(0, 1).trim().equals(""))
            lcxCli = lcxCli.trim();

        // Same rule applied to the 3-character part.
        lcxTig = lcCla.substring(76, 79);
        if (lcxTig.trim().equals(""))
            lcxTig = "   ";
        else if (!lcxTig.substring(0, 1).trim().equals(""))
            lcxTig = lcxTig.trim();

        // Both are cleared so that a failed or skipped lookup cannot leave the previous key's
        // record in place.
        oOferta = null;
        oPromExt = null;

        if (iProm == 1) {
            // The numeric group at 85-91 is passed as the first argument, so the key must be at
            // least 91 characters long or substring throws.
            oOferta = gestorOFERTA.LeeOferta(StringToInteger(lcCla.substring(85, 91)), lcxArt,
                    StringToInteger(lcCla.substring(15, 19)), StringToInteger(lcCla.substring(19, 22)),
                    StringToInteger(lcCla.substring(22, 26)), StringToInteger(lcCla.substring(26, 29)),
                    StringToInteger(lcCla.substring(29, 32)), StringToInteger(lcCla.substring(32, 35)),
                    StringToInteger(lcCla.substring(35, 38)), StringToInteger(lcCla.substring(38, 41)), lcxCli,
                    StringToInteger(lcCla.substring(51, 55)), StringToInteger(lcCla.substring(55, 58)),
                    StringToInteger(lcCla.substring(58, 61)), StringToInteger(lcCla.substring(61, 64)),
                    StringToInteger(lcCla.substring(64, 67)), StringToInteger(lcCla.substring(67, 70)),
                    StringToInteger(lcCla.substring(70, 73)), StringToInteger(lcCla.substring(73, 76)), lcxTig,
                    StringToInteger(lcCla.substring(79, 82)), StringToInteger(lcCla.substring(82, 85)));

        }else if (iProm == 2){
            // For extended promotions, characters 85-95 form two 5-character text parts passed
            // untrimmed, followed by a number at 95-101. The key must therefore be at least 101
            // characters long.
            lcClaA = lcCla.substring(85, 90);
            lcClaC = lcCla.substring(90, 95);
            oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcCla.substring(15, 19)),
                              StringToInteger(lcCla.substring(19, 22)), StringToInteger(lcCla.substring(22, 26)),
                              StringToInteger(lcCla.substring(26, 29)), StringToInteger(lcCla.substring(29, 32)),
                              StringToInteger(lcCla.substring(32, 35)), StringToInteger(lcCla.substring(35, 38)),
                              StringToInteger(lcCla.substring(38, 41)), lcxCli, StringToInteger(lcCla.substring(51, 55)),
                              StringToInteger(lcCla.substring(55, 58)), StringToInteger(lcCla.substring(58, 61)),
                              StringToInteger(lcCla.substring(61, 64)), StringToInteger(lcCla.substring(64, 67)),
                              StringToInteger(lcCla.substring(67, 70)), StringToInteger(lcCla.substring(70, 73)),
                              StringToInteger(lcCla.substring(73, 76)), lcxTig,
                              StringToInteger(lcCla.substring(79, 82)), StringToInteger(lcCla.substring(82, 85)),
                              lcClaA, lcClaC, StringToInteger(lcCla.substring(95, 101)) );
        }
        return String.valueOf("");
    }

    /**
     * Deletes every TmpPROM row. Errors are only printed, so CargarOfertas continues with whatever
     * the table still holds.
     */
    public void Acerado()throws SQLException
    {
        try
        {   db.delete("TmpPROM",null,null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper and opens a writable database into db. On failure it shows the message
     * and returns false, and onCreate then skips loading.
     */
    public boolean AbrirBD()
    {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Builds the three managers on the same open db, so it must run after AbrirBD. An error only
     * shows a toast. A later call on a manager left null throws inside the caller's own try block.
     */
    private void cargaGestores(){
        try
        {
            gestorGEN = new GestorGeneral(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorPROMEXT = new GestorPromExt(db);
        }
        catch(Exception err)
        {
            Toast.makeText(this, "(CargaGestores) " + err.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the General record was read and is not null. onCreate depends on this
     * because CargarOfertas reads getPlus() from that record.
     */
    private boolean CargaGenerales()
    {
        boolean b = true;
        try
        {
            oGeneral = gestorGEN.leeGeneral();
        }
        catch(Exception err)
        {
            return false;
        }
        if (oGeneral == null) return false;
        return b;
    }

    /**
     * Copies the five grouping codes from oGeneral. oGeneral must already be loaded; there is no
     * try block here, so a null record throws NullPointerException.
     */
    private void cargarNombreAgru()
    {
        piAgAlm = oGeneral.getAgAlm();
        piAgBas = oGeneral.getAgBas();
        piAgLog = oGeneral.getAgLog();
        piAgCom = oGeneral.getAgCom();
        piAgCsm = oGeneral.getAgCsm();
    }

    /**
     * Resolves a grouping name. An iAgru of 0 falls back to iAgruGen, and 0 after that gives
     * cNomDef. Otherwise the name comes from pcNomAgru, with cNomDef returned for a blank name or
     * for any exception, which covers a null array, a null slot and codes outside 0-99. Example:
     * iAgru 0, iAgruGen 4 and pcNomAgru[4] set to "X" give "X"; if slot 4 was never loaded, the
     * trim throws and cNomDef is returned.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef)
    {
        String cRes = "";

        if (iAgru == 0) iAgru = iAgruGen;
        if(iAgru==0)
            cRes = cNomDef;
        else
        {
            try
            {
                if (pcNomAgru[iAgru].trim().equals(""))
                    cRes = cNomDef;
                else
                    cRes = pcNomAgru[iAgru];
            }
            catch(Exception e) { cRes = cNomDef; }
        }
        return cRes;
    }

    private void CargaAgrupaciones()
    {
        Cursor rdr1;
        String cQ;
        int iCod;

        try
        {
            // A new 100-slot array is created on every call, so names from an earlier load are
            // dropped.
            pcNomAgru = new String[100];
            cQ = "SELECT fiAgrCodigo, fcAgrNombre FROM Agrupaciones";
            rdr1 = db.rawQuery(cQ, null);
            if (rdr1.moveToFirst()) {
                do {
                    iCod = rdr1.getInt(0);
                    // Only codes below 100 are kept, and slots without a row stay null. A negative
                    // code throws, and the empty catch ends the fill with the slots set so far.
                    if (iCod < 100) pcNomAgru[iCod] = rdr1.getString(1);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
        }
        catch(Exception e) {}
    }

    /**
     * Parses a key fragment as an int after trimming. The comma-to-dot swap turns "1,5" into
     * "1.5", which parseInt rejects, so it returns 0, just as for blank or other non-numeric text;
     * " 012" gives 12. Only NumberFormatException is caught, so a null argument throws
     * NullPointerException.
     */
    private int StringToInteger(String cValor)
    {
        int iRes = 0;
        try{
            iRes = Integer.parseInt(cValor.trim().replace(",","."));
        }
        catch(NumberFormatException e) {return 0;}

        return iRes;
    }
}
