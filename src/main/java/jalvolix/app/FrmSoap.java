/*
 * Shows the stock lots of one article and presentation in a list, either from the central
 * warehouse or from the truck depending on the "Opcion" extra, and returns the tapped row's id to
 * the caller. onCreate reads the extras, opens the database, builds the table helpers, loads the
 * general settings, then runs ListaSOAP or ListaCAMION. Both list builders sort by the key that
 * "TipoCla" and "OrdeCla" pick, split each lot quantity into whole logistic groupings plus a
 * remainder, and fill a SoapAdapter. Every exit path goes through Salida, which closes the
 * database and finishes the activity.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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

import jalvolix.adapters.SoapAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorTmpTrz;
import jalvolix.beans.EmisorTRZ;
import jalvolix.beans.General;

public class FrmSoap extends Activity
{
    /**
     * Article code from the caller; it is bound as the ? parameter in the article and lot queries.
     */
    private String pcArticulo;
    /**
     * Presentation number; queries embed it padded to three digits.
     */
    private int piPress;
    /**
     * Rows shown by the list; each list builder clears it before refilling, so a rebuild never
     * adds duplicates.
     */
    private ArrayList<EmisorTRZ> Lista_trz = new ArrayList<>();
    private SoapAdapter adapter;
    private ListView lvSoap;
    private Button btnSalir;
    private GestorBD myBDAdapter;
    private TextView tvTitu;
    private EmisorTRZ oEmiTRZ;
    private SQLiteDatabase db;
    private String pcTipoCla, pcOrdeCla;
    private GestorGeneral gestorGEN;
    private GestorTmpTrz gestorTMPTRZ;
    private General oGeneral;
    private int piDeciCan, piOpci;
    /**
     * Cursor shared by the list builders; each query is closed before the field is reused for the
     * next one.
     */
    private Cursor rdr;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every extra is read without a null check, so the caller must start this activity with
        // all five keys set.
        Bundle bundle = this.getIntent().getExtras();
        pcArticulo = bundle.getString("Articulo");
        piPress = bundle.getInt("Presentacion");
        pcTipoCla = bundle.getString("TipoCla");
        pcOrdeCla = bundle.getString("OrdeCla");
        piOpci = bundle.getInt("Opcion");
        setContentView(R.layout.pantalla_soap);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitu);
        tvTitu = tvTitle;
        // Option 1 means the central warehouse; any other value shows the truck lots.
        if (piOpci == 1) tvTitle.setText("Lotes en almacen central");
        else tvTitle.setText("Lotes en camión");

        lvSoap = findViewById(R.id.listView1);
        lvSoap.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicion, long id)
            {
                // The result carries whatever id the adapter reports for the tapped row, under the
                // key "ind", with result code 1.
                SoapAdapter adapSel = (SoapAdapter) parent.getAdapter();
                int iIND = (int) adapSel.getItemId(posicion);
                Intent data = new Intent();
                data.putExtra("ind", iIND);
                setResult(1, data);
                Salida();
            }
        });

        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Salida();
            }
        });
        // The order matters: the helpers need the open database, and the general settings need
        // gestorGEN, so each step runs only after the one before it succeeds.
        if (AbrirBD())
        {
            CargaGestores();
            if (CargaGenerales() == true)
            {
                if (piOpci == 1) ListaSOAP();
                else ListaCAMION();
            } else
            {
                // The notice is shown and Salida runs right after it, so the activity finishes
                // even though the dialog has only just been shown.
                Aviso("Error cargando general", "");
                Salida();
            }
        } else
        {
            Aviso("No existe Base de Datos", "");
            Salida();
        }
    }

    /**
     * Builds the warehouse list with a single join of the lot table and the article table, limited
     * to the current article and presentation.
     */
    private void ListaSOAP()
    {
        EmisorTRZ trz;
        String cCom, cNomLog;
        float dDivi, dAgru, dCan, dULog, dUCom, dMulti, dResto;
        int iAgruLog;
        boolean lNeg;

        try
        {
            cCom = "";
            dDivi = 0;
            dAgru = 0;
            dResto = 0;
            // TipoCla 1 to 6 picks the sort key (creation, lot, expiry, consumption, dispatch or
            // manufacture date) and OrdeCla "0" means ascending, anything else descending; each
            // date key has the lot as its tie-breaker.
            if (pcTipoCla.trim().equals("1"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcETRZFecAlta, fcETRZLote";
                else cCom = "fcETRZFecAlta DESC, fcETRZLote DESC";
            }
            if (pcTipoCla.trim().equals("2"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcETRZLote";
                else cCom = "fcETRZLote DESC";
            }
            if (pcTipoCla.trim().equals("3"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcETRZFecCad, fcETRZLote";
                else cCom = "fcETRZFecCad DESC, fcETRZLote DESC";
            }
            if (pcTipoCla.trim().equals("4"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcETRZFecCon, fcETRZLote";
                else cCom = "fcETRZFecCon DESC, fcETRZLote DESC";
            }
            if (pcTipoCla.trim().equals("5"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcETRZFecEnv, fcETRZLote";
                else cCom = "fcETRZFecEnv DESC, fcETRZLote DESC";
            }
            if (pcTipoCla.trim().equals("6"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcETRZFecFab, fcETRZLote";
                else cCom = "fcETRZFecFab DESC, fcETRZLote DESC";
            }
            // The column order of this SELECT fixes the indexes read below: 0 multiplier, 2 and 3
            // unit factors, 4 grouping code, 5 to 18 the lot fields, with 16 the quantity.
            String cQuery = "SELECT Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, " +
                            "Articulos.fdArtUndLog, Articulos.fiArtAgLog, " +
                            "EmisorTRZ.fiETRZ_Ind, EmisorTRZ.fcETRZCodigo, EmisorTRZ.fiETRZPres, EmisorTRZ.fcETRZLote," +
                            "EmisorTRZ.fcETRZFecCad, EmisorTRZ.fcETRZFecCon, EmisorTRZ.fcETRZFecEnv," +
                            "EmisorTRZ.fcETRZFecFab, EmisorTRZ.fcETRZOtros, EmisorTRZ.fdETRZUnd, EmisorTRZ.fdETRZSinMulti," +
                            "EmisorTRZ.fdETRZCanti, EmisorTRZ.fcETRZLoteInt, EmisorTRZ.fcETRZFecAlta " +
                            "FROM EmisorTRZ, Articulos  " +
                            "WHERE EmisorTRZ.fcETRZCodigo = Articulos.fcArtCodigo " +
                            "AND EmisorTRZ.fcETRZCodigo = ? " +
                            "AND  EmisorTRZ.fiETRZPres = Articulos.fiArtPrese " +
                            "AND  EmisorTRZ.fiETRZPres = " + String.format(Locale.getDefault(), "%03d", piPress) + " ";
            // Code and presentation come first in the ORDER BY, but both are fixed by the WHERE
            // clause, so in practice only cCom sets the order.
            cQuery = cQuery + "ORDER BY fcETRZCodigo, fiETRZPres, " + cCom;
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcArticulo)});
            Lista_trz.clear();
            if (rdr.moveToFirst())
            {
                do
                {
                    lNeg = false;
                    dCan = rdr.getFloat(16);
                    dULog = rdr.getFloat(3);
                    dUCom = rdr.getFloat(2);
                    dMulti = rdr.getFloat(0);
                    // Desglose de la cantidad en agrupaciones logisticas completas y resto
                    if (dULog != 0 && dUCom != 0)
                    {
                        // The grouping size is the product of the three article factors; for
                        // example a multiplier of 1, a commercial unit of 6 and a logistic unit of
                        // 10 give 60.
                        dDivi = dMulti * dUCom * dULog;
                    }
                    if (dDivi != 0)
                    {
                        // The split works on the absolute value and restores the sign afterwards,
                        // so with a group of 60 a quantity of 130 gives 2 groups and 10 left over,
                        // and -130 gives -2 and -10.
                        if (dCan < 0)
                        {
                            lNeg = true;
                            dCan = 0 - dCan;
                        }
                        dAgru = (int) (dCan / dDivi);
                        dResto = dCan % dDivi;
                        if (lNeg == true)
                        {
                            dCan = 0 - dCan;
                            dAgru = 0 - dAgru;
                            dResto = 0 - dResto;
                        }
                    }
                    iAgruLog = rdr.getInt(4);
                    // The grouping name comes from the article's own code, falling back to the
                    // general setting and then to "Und.Log".
                    cNomLog = NombreAgru(iAgruLog, oGeneral.getAgLog(), "Und.Log");

                    // Indexes 5 to 18 map the lot columns into the bean in SELECT order, followed
                    // by the quantity decimals and the computed groups, remainder and name.
                    trz = new EmisorTRZ(rdr.getInt(5), rdr.getString(6), rdr.getInt(7),
                            rdr.getString(8), rdr.getString(9),
                            rdr.getString(10), rdr.getString(11),
                            rdr.getString(12), rdr.getString(13),
                            rdr.getFloat(14), rdr.getFloat(15),
                            rdr.getFloat(16), rdr.getString(17),
                            rdr.getString(18), piDeciCan, dAgru, dResto, cNomLog);
                    oEmiTRZ = trz;
                    Lista_trz.add(trz);
                }
                while (rdr.moveToNext());
            }
            rdr.close();
            lvSoap.setTextFilterEnabled(true);
            adapter = new SoapAdapter(this, Lista_trz);
            lvSoap.setAdapter(adapter);
        } catch (Exception e)
        {
            // Any failure in the query or in building the list only shows the exception text; the
            // list is then left as it was.
            Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Builds the truck list in three steps: read the article's factors, pass each lot row from
     * AlmacenTRZ and AlmaWWTRZ to gestorTMPTRZ, then read the TmpTRZ table back sorted.
     */
    private void ListaCAMION()
    {
        EmisorTRZ trz;
        String cCom, cNomLog;
        float dDivi, dAgru, dCan, dULog, dUCom, dMulti, dResto;
        int iAgruLog;
        boolean lNeg;

        cCom = "";
        dDivi = 0;
        dAgru = 0;
        dResto = 0;
        // These start at zero, so if the article query returns no row the grouping size stays 0
        // and no split is made.
        dULog = 0;
        dUCom = 0;
        dMulti = 0;
        iAgruLog = 0;
        try
        {
            String cQuery = "SELECT Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fdArtUndCom, " +
                            "Articulos.fdArtUndLog, Articulos.fiArtAgLog " +
                            "FROM Articulos  WHERE Articulos.fcArtCodigo = ? " +
                            "AND  Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", piPress);
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcArticulo)});
            // If several article rows match, the factors from the last one are the ones kept.
            if (rdr.moveToFirst())
            {
                do
                {
                    dULog = rdr.getFloat(3);
                    dUCom = rdr.getFloat(2);
                    dMulti = rdr.getFloat(0);
                    iAgruLog = rdr.getInt(4);
                }
                while (rdr.moveToNext());
            }
            rdr.close();

            Lista_trz.clear();
            // Acerado runs before the two feeding loops; the list shown is read only from TmpTRZ,
            // so what those loops leave there is what appears.
            gestorTMPTRZ.Acerado();
            cQuery = "SELECT fcTRZLote, fdTRZCanti, fdTRZUnd, fcTRZFecCad, fcTRZFecCon, fcTRZFecEnv, fcTRZFecFab " +
                     "FROM AlmacenTRZ WHERE AlmacenTRZ.fcTRZCodigo = ? " +
                     "AND AlmacenTRZ.fiTRZPres = " + String.format(Locale.getDefault(), "%03d", piPress);
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcArticulo)});
            if (rdr.moveToFirst())
            {
                do
                {
                    // Both lot tables pass their columns in the same order, lot, quantity, units
                    // and four dates, plus the quantity decimals from the general settings.
                    gestorTMPTRZ.ActuUsoLis(rdr.getString(0), rdr.getFloat(1), rdr.getFloat(2), rdr.getString(3), rdr.getString(4),
                            rdr.getString(5), rdr.getString(6), oGeneral.getDeciCan());
                }
                while (rdr.moveToNext());
            }
            rdr.close();
            cQuery = "SELECT AlmaWWTRZ.fcWWTRZLote, AlmaWWTRZ.fdWWTRZCanti, AlmaWWTRZ.fdWWTRZUnd, AlmaWWTRZ.fcWWTRZFecCad, " +
                     " AlmaWWTRZ.fcWWTRZFecCon, AlmaWWTRZ.fcWWTRZFecEnv, AlmaWWTRZ.fcWWTRZFecFab  " +
                     "FROM AlmaWWTRZ " +
                     "  WHERE AlmaWWTRZ.fcWWTRZCodigo = ? " +
                     "AND  AlmaWWTRZ.fiWWTrzPres = " + String.format(Locale.getDefault(), "%03d", piPress);
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcArticulo)});
            if (rdr.moveToFirst())
            {
                do
                {
                    gestorTMPTRZ.ActuUsoLis(rdr.getString(0), rdr.getFloat(1), rdr.getFloat(2), rdr.getString(3), rdr.getString(4),
                                            rdr.getString(5), rdr.getString(6), oGeneral.getDeciCan());
                }
                while (rdr.moveToNext());
            }
            rdr.close();

            // Same choice of sort key and direction as in ListaSOAP, applied to the TmpTRZ
            // columns.
            if (pcTipoCla.trim().equals("1"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcTmpTRZFea, fcTmpTRZLote";
                else cCom = "fcTmpTRZFea DESC, fcTmpTRZLote DESC";
            }
            if (pcTipoCla.trim().equals("2"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcTmpTRZLote";
                else cCom = "fcTmpTRZLote DESC";
            }
            if (pcTipoCla.trim().equals("3"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcTmpTRZFecCad, fcTmpTRZLote";
                else cCom = "fcTmpTRZFecCad DESC, fcTmpTRZLote DESC";
            }
            if (pcTipoCla.trim().equals("4"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcTmpTRZFecCon, fcTmpTRZLote";
                else cCom = "fcTmpTRZFecCon DESC, fcTmpTRZLote DESC";
            }
            if (pcTipoCla.trim().equals("5"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcTmpTRZFecEnv, fcTmpTRZLote";
                else cCom = "fcTmpTRZFecEnv DESC, fcTmpTRZLote DESC";
            }
            if (pcTipoCla.trim().equals("6"))
            {
                if (pcOrdeCla.trim().equals("0")) cCom = "fcTmpTRZFecFab, fcTmpTRZLote";
                else cCom = "fcTmpTRZFecFab DESC, fcTmpTRZLote DESC";
            }

            cQuery = "SELECT fiTmpTRZ_ind, fcTmpTRZLote, fcTmpTRZFecCad, fcTmpTRZFecCon, fcTmpTRZFecEnv, fcTmpTRZFecFab, fdTmpTRZCan, fiTmpTRZUnd " +
                     "FROM TmpTRZ ORDER BY " + cCom;
            // TmpTRZ is read with no filter on article or presentation; the code and presentation
            // for each row come from the fields instead.
            rdr = db.rawQuery(cQuery, null);
            Lista_trz.clear();
            if (rdr.moveToFirst())
            {
                do
                {
                    lNeg = false;
                    dCan = rdr.getFloat(6);
                    // Desglose de la cantidad en agrupaciones logisticas completas y resto
                    if (dULog != 0 && dUCom != 0)
                    {
                        // The factors are the same for every row, so the grouping size is the same
                        // for each lot in this list.
                        dDivi = dMulti * dUCom * dULog;
                    }
                    if (dDivi != 0)
                    {
                        if (dCan < 0)
                        {
                            lNeg = true;
                            dCan = 0 - dCan;
                        }
                        dAgru = (int) (dCan / dDivi);
                        dResto = dCan % dDivi;
                        if (lNeg == true)
                        {
                            dCan = 0 - dCan;
                            dAgru = 0 - dAgru;
                            dResto = 0 - dResto;
                        }
                    }
                    // The grouping code comes from the single article read above, so the name is
                    // the same for every row.
                    cNomLog = NombreAgru(iAgruLog, oGeneral.getAgLog(), "Und.Log");

                    // Index 6 is the quantity and 7 the units; the fields that TmpTRZ does not
                    // have are passed as empty strings or 0.
                    trz = new EmisorTRZ(rdr.getInt(0), pcArticulo, piPress,
                            rdr.getString(1), rdr.getString(2),
                            rdr.getString(3), rdr.getString(4),
                            rdr.getString(5), "",
                            rdr.getFloat(7), 0,
                            rdr.getFloat(6), "",
                            "", piDeciCan, dAgru, dResto, cNomLog);
                    oEmiTRZ = trz;
                    Lista_trz.add(trz);
                }
                while (rdr.moveToNext());
            }
            rdr.close();
            lvSoap.setTextFilterEnabled(true);
            adapter = new SoapAdapter(this, Lista_trz);
            lvSoap.setAdapter(adapter);
        } catch (Exception e)
        {
            Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Returns false and shows the error when the helper cannot open the database; the caller then
     * gives a notice and exits.
     */
    public boolean AbrirBD()
    {
        try
        {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e)
        {
            Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }

    private void Salida()
    {
        // The database is closed before the helper; nothing may use db or the cursors after this
        // call.
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }

    /**
     * A failure here is only shown as a toast, which leaves the helpers null, so the next step
     * fails and goes down its error path.
     */
    private void CargaGestores()
    {
        try
        {
            gestorGEN = new GestorGeneral(db);
            gestorTMPTRZ = new GestorTmpTrz(db);
        } catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), e + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when a general record is read, and keeps its quantity-decimal count for
     * every row built later.
     */
    private boolean CargaGenerales()
    {
        try
        {
            oGeneral = gestorGEN.leeGeneral();
            if (oGeneral != null)
            {
                piDeciCan = oGeneral.getDeciCan();
                return true;
            } else return false;
        } catch (Exception ex)
        {
            Toast toast = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
    }

    public void Aviso(String cTitu, String cMensaje)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A blank or whitespace-only title is replaced by a fixed application title.
        if (cTitu.trim().equals("")) builder.setTitle("Teradroid (Distribuidora Ejemplo)");
        else builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        // The dialog can't be dismissed with back or an outside tap, only with its single neutral
        // button.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the grouping name for the article's code, or for the general code when the article's
     * is 0; for example iAgru 0 and iAgruGen 3 look up code 3.
     */
    private String NombreAgru(int iAgru, int iAgruGen, String cNomDef)
    {
        String cQA, cRes;

        cRes = cNomDef;
        // When both codes are 0 no query runs and the default name is returned as is.
        if (iAgru != 0 || iAgruGen != 0)
        {
            cQA = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + (iAgru == 0 ? iAgruGen : iAgru);
            // A separate cursor is used because the list builders call this while rdr is still
            // being iterated; reusing rdr would replace their cursor in the middle of the loop.
            Cursor rdr1 = db.rawQuery(cQA, null);
            // If no grouping row matches, the default name is kept; if several match, the last one
            // read wins.
            if (rdr1.moveToFirst())
            {
                do
                {
                    cRes = rdr1.getString(0);
                }
                while (rdr1.moveToNext());
            }
            rdr1.close();
        }
        return cRes;
    }
}
