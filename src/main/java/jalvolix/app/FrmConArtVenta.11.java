package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;
import jalvolix.bbdd.GestorAgente;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.beans.Agente;
import jalvolix.beans.General;

public class FrmConArtVenta extends Activity {

    private General     oGeneral;
    private GestorGeneral gestorGEN;

    private SQLiteDatabase db;

    private Agente    oAgente;
    private GestorAgente gestorAGE;

    private int piTabNego,
                piTabDestaNeg;
    private int piFabricante;

    private Boolean plEdittext = false;
    private boolean plPrimera = true;

    private EditText    etbusqueda;
    private RadioButton rbcontiene, rbempieza;
    private String cbusqueda;
    private boolean plExi;
    private boolean plShRecordar;


    public void Aviso(String cMensaje)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Ejemplo)");
        builder.setMessage(cMensaje);
        // Only the Aceptar button can close the dialog.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns 0 for any text that is not a whole number: " 12 " gives 12, but "1,5" becomes "1.5"
     * and gives 0.
     */
    private int StringToInteger(String cValor) {
        int iRes = 0;
        try {
            cValor = cValor.trim();
            cValor = cValor.replace(",", ".");
            iRes =  Integer.parseInt(cValor);
        } catch(NumberFormatException ex) {
            return iRes;
        }

        return iRes;
    }

    private boolean CargaGenerales() {

        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch(Exception ex) {
            Toast.makeText(this,"CargaGenerales() "+ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

    }

    private boolean CargaAgente() {

        try {
            // Needs oGeneral from CargaGenerales, since it holds the agent code.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
        } catch(Exception ex) {
            Toast.makeText(this,"CargaAgente() "+ex.getMessage(),Toast.LENGTH_LONG).show();
            return false;
        }

        // A missing agent counts as a failure, the same as an exception.
        return (oAgente != null);
    }

    private void CargaGestores()
    {
        try {
            // Both managers work on the current db handle, so db must be set before this runs.
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
        } catch(Exception exx) {
            Toast.makeText(this,"CargaGestores()"+exx.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    // Runs the search chosen by the radio buttons, stock filter, negotiated tabs
    // and manufacturer, then hides the keyboard.
    private void PrimeraCarga() {

        plEdittext = false;
        plPrimera = true;

        // The search text is stored before the query runs.
        if(plShRecordar)
        {
            guardarRecordar(etbusqueda.getText().toString());
        }

        if(rbcontiene.isChecked())
        {
            if(plExi)
            {
                // The plain query runs only when no negotiated tab is active (piTabNego 0) and
                // piTabDestaNeg is not 1; otherwise Negociados runs with the "contains" flag set.
                if(piTabNego==0 && piTabDestaNeg!=1)
                    consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
                else
                    Negociados(plExi,true,false);
            }
            else
            {
                if(piTabNego==0 && piTabDestaNeg!=1)
                {
                    // A piFabricante of -1 skips the manufacturer query; with plExi set, the
                    // manufacturer is not checked at all.
                    if(piFabricante==-1)
                        consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
                    else
                        consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
                }
                else
                    Negociados(plExi,true,false);
            }
        }
        else
        {
            // If neither radio button is checked, no query runs, but the keyboard is still hidden.
            if(rbempieza.isChecked())
            {
                if(plExi)
                {
                    // Same rule as the "contains" branch, but Negociados gets the "starts with"
                    // flag.
                    if(piTabNego==0 && piTabDestaNeg!=1)
                        consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                    else
                        Negociados(plExi,false,true);
                }
                else
                {
                    if(piTabNego==0 && piTabDestaNeg!=1)
                    {
                        if(piFabricante==-1)
                            consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                        else
                            consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");
                    }
                    else
                        Negociados(plExi,false,true);
                }
            }
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
        }

        Oculta(false);

    }

}
