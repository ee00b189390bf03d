package jalvolix.uti;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import androidx.fragment.app.DialogFragment;
import jalvolix.beans.Articulo;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment  implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener
{
    public Articulo oArticulo;
    public String pcTipoDocu,pcShLicencia;
    public SQLiteDatabase db;
    private  String pcBloqueado;

    private boolean plAgeTar1,plAgeTar2,plAgeTar3,plAgeTar4,plAgeTar5,plAgeTar6;


    Spinner spmotivo;   

    public interface onSubmitListener {
        void setOnSubmitListener(String p0, PedidosLin p1, boolean p2, boolean p3);
    }

    /**
     * True only when two or more of the enabled tariffs (flag set and price non-zero) apply to the
     * article; one or none gives false.
     */
    private boolean VariasTarifas() {
        int cont = 0;
        if (plAgeTar1 && oArticulo.getTar1() != 0) cont++;
        if (plAgeTar2 && oArticulo.getTar2() != 0) cont++;
        if (plAgeTar3 && oArticulo.getTar3() != 0) cont++;
        if (plAgeTar4 && oArticulo.getTar4() != 0) cont++;
        if (plAgeTar5 && oArticulo.getTar5() != 0) cont++;
        if (plAgeTar6 && oArticulo.getTar6() != 0) cont++;
        return (cont > 1);
    }

    private boolean TipoDevolucionAntes(float dCan) {
        boolean lRes = true;
        String cRecu = "";

        // cRecu stays empty unless the motive spinner is shown and the line is a return: a "D"
        // document with quantity zero or more, or a "V" document with a negative quantity.
        if ( spmotivo.getVisibility()==View.VISIBLE ) {
            if ( (pcTipoDocu.trim().equals("D") && dCan>=0) || (pcTipoDocu.trim().equals("V") && dCan<0) ) {
                String cMenRecu = spmotivo.getSelectedItem().toString();

                if ( cMenRecu.trim().equals("Recuperable") )        cRecu = "R";
                if ( cMenRecu.trim().equals("Caducado") )           cRecu = "C";
                if ( cMenRecu.trim().equals("Deteriorado") )        cRecu = "D";
                if ( cMenRecu.trim().equals("Otros Motivos") )      cRecu = "O";
                if ( cMenRecu.trim().equals("Seleccionar") )        cRecu = "S";
            }
        }

        // The trimmed getcVarios() must have at least 4 characters or substring throws; "0" at
        // index 3 blocks negative quantities.
        if (  oArticulo.getcVarios().trim().substring(3,4).equals("0") && dCan<0 )
        {
             // Outside the "CHC" licence every negative quantity is refused; under it only the "C"
             // and "O" motives are, so an empty cRecu passes.
             if ( pcShLicencia.trim().equals("CHC") == false )
             {
                lRes = false;
                AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones", "");
                PonerFoco();
             }
            else
             {
                if ( cRecu.trim().equals("C") || cRecu.trim().equals("O") )
                {
                    lRes = false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones", "");
                    PonerFoco();
                }
            }
        }
        return lRes;
    }

    private boolean TipoDevolucion(float dCan)
    {
        boolean lRes=true;

        if ( spmotivo.getVisibility()==View.VISIBLE )
        {
            if ( (pcTipoDocu.trim().equals("D") && dCan>=0) || (pcTipoDocu.trim().equals("V") && dCan<0) )
            {
                String cMenRecu = spmotivo.getSelectedItem().toString();
                // Indexes 5 to 8 of getcVarios() are per-motive flags in spinner order; a "0"
                // refuses that motive. Each substring runs only when its motive matches, so "Otros
                // Motivos" needs at least 9 characters.
                if ( cMenRecu.trim().equals("Recuperable") && oArticulo.getcVarios().trim().substring(5,6).equals("0") )
                {
                    lRes=false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones Recuperables", "");
                    PonerFoco();
                }
                if ( cMenRecu.trim().equals("Caducado") && oArticulo.getcVarios().trim().substring(6,7).equals("0") )
                {
                    lRes=false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones Caducados", "");
                    PonerFoco();
                }
                if ( cMenRecu.trim().equals("Deteriorado") && oArticulo.getcVarios().trim().substring(7,8).equals("0") )
                {
                    lRes=false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones Deteriorado", "");
                    PonerFoco();
                }
                if ( cMenRecu.trim().equals("Otros Motivos") && oArticulo.getcVarios().trim().substring(8,9).equals("0") )
                {
                    lRes=false;
                    AvisoChulo("Aviso","Este artï¿½culo no admite devoluciones Otros Motivos", "");
                    PonerFoco();
                }
                if ( cMenRecu.trim().equals("Seleccionar") )
                {
                }
            }
        }
        else
        {
            // With no motive spinner shown, "N" at index 4 refuses the line.
            if ( oArticulo.getcVarios().trim().substring(4,5).equals("N"))
            {
                lRes=false;
                AvisoChulo("Aviso","Este artï¿½culo no se vende", "");
                PonerFoco();
            }
        }

        return lRes;
    }

    private boolean Bloqueado(String cArt,int iPress,String cLote)
    {
        boolean lRes=false;
        String cQuery = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + iPress + " AND fcBloLote = ?";
        // The lot is left-padded to 20 so it matches the stored width.
        Cursor rdr = db.rawQuery(cQuery, new String[]{cArt, MdShared.LPAD(cLote, 20)});
        if (rdr.moveToFirst()) {
            do {
                // When several rows match, pcBloqueado keeps column 3 of the last one.
                pcBloqueado = rdr.getString(3);
                lRes=true;
            } while (rdr.moveToNext());
        }
        rdr.close();
        return lRes;
    }
}
