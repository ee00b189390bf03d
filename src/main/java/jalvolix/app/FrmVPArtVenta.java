/*
 * Hosts a two-page ViewPager: page 0 is a FrmLineas fragment and page 1 a FrmLineasPedido
 * fragment, both built from the same launch extras. The fragments reach the activity through its
 * public methods and the two interfaces it implements. PintamosLinea redraws a line on page 1,
 * ModificaLin and AnulaLin hand a line/sub-line pair to page 0 and switch to it, and ObtenerLineas
 * returns page 1's line list. The page listener tells page 0 through ArrasTrado whether page 1 is
 * showing, and at the start of each drag it toggles the keyboard and reloads lines depending on
 * the page being left. Fragments are fetched from the adapter by fixed index, so the order of the
 * addFragment calls must match positions 0 and 1.
 */
package jalvolix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.MyFragmentPagerAdapter;
import jalvolix.beans.PedidosLin;

public class FrmVPArtVenta extends FragmentActivity implements FrmLineas.PintarListener, FrmLineasPedido.llamadasActivity{
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;
    /**
     * Order key read once from the launch extras in onCreate; PintamosLinea passes these values to
     * FrmLineasPedido.DibujaLinea on every redraw.
     */
    private String pcShPedido;
    private int piShEjercicio;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;
    private String pcShTipoDoc;
    private String pcShDocDoc;
    private String pcDos;
    private String pcShSRCD;
    private int piTabNego;
    private String pcCliente;
    private int piDE;
    private String pcNomFis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpart);

        // Assumes the launching intent carried extras: getExtras returns null otherwise, and the
        // first getString call would throw.
        Bundle b = getIntent().getExtras();

        pcShPedido = b.getString("Pedido");
        piShEjercicio = b.getInt("Ejercicio");
        pcShSerie = b.getString("Serie");
        piShCentro = b.getInt("Centro");
        pcShEmisor = b.getString("Terminal");
        pdShNumero = b.getFloat("Numero");
        pcShTipoDoc = b.getString("Tipo");
        pcShDocDoc = b.getString("DocDoc");
        pcDos = b.getString("Dos");
        pcShSRCD = b.getString("SRCD");
        piTabNego = b.getInt("Tabnego");
        pcCliente = b.getString("CodCli");
        piDE = b.getInt("DE");
        pcNomFis = b.getString("NomFis");

        pagerr = (ViewPager) findViewById(R.id.pager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The same bundle goes to both fragments; the second argument matches the position later
        // used with adapter.getItem and the casts.
        adapter.addFragment(FrmLineas.newInstance(b, 0));
        adapter.addFragment(FrmLineasPedido.newInstance(b,1));
        pagerr.setAdapter(adapter);
        pagerr.setCurrentItem(0);
        // The try only covers registering the listener; exceptions thrown later inside the
        // callbacks are not caught by this block.
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Page that was current when the last drag began; stays -1 until the first drag.
                private int prevPage = -1;

                // Keeps page 0 informed of which page is visible, e.g. selecting position 1 calls
                // ArrasTrado(true) and returning to 0 calls ArrasTrado(false).
                public void onPageSelected(int position) {

                    if (position==0){
                        FrmLineas fragment = (FrmLineas) adapter.getItem( 0);
                        fragment.ArrasTrado(false);
                    }
                    if (position==1){
                        FrmLineas fragment = (FrmLineas) adapter.getItem( 0);
                        fragment.ArrasTrado(true);
                    }

                }

                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager's dragging state, so this runs when a drag starts,
                    // before the target page is known; getCurrentItem still returns the page being
                    // left.
                    if (state==1){
                        prevPage=pagerr.getCurrentItem();
                        if (prevPage==0) {
                            // Leaving page 0: page 1's fragment is asked to hide the keyboard.
                            FrmLineasPedido fragment = (FrmLineasPedido) adapter.getItem( 1);
                            fragment.OcultaTeclado();
                        }
                        if (prevPage==1){
                            // Leaving page 1: page 1 reloads its order lines first, then page 0
                            // shows the keyboard.
                            FrmLineasPedido flp = (FrmLineasPedido) adapter.getItem( 1);
                            flp.CargarLineasPed();
                            FrmLineas fragment = (FrmLineas) adapter.getItem( 0);
                            fragment.VerTeclado();
                        }
                    }

                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });


        } catch (Exception e)

        {
            Toast.makeText(FrmVPArtVenta.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onBackPressed() {
        // On page 0 back handling is handed to FrmLineas and super.onBackPressed is not called
        // here, so the activity does not finish from this method; on page 1 back steps to page 0.
        if (pagerr.getCurrentItem()==0){
            FrmLineas frmlineas = (FrmLineas) adapter.getItem( 0);
            frmlineas.backButtonWasPressed();
        }else{
            pagerr.setCurrentItem(pagerr.getCurrentItem()-1);
        }


    }
    /**
     * Switches to the lines page (index 1); MoveraSRCD does the same and Volver returns to index
     * 0.
     */
    public void MoveraLineas(){
        pagerr.setCurrentItem(1);
    }
    public void Volver(){
        pagerr.setCurrentItem(0);
    }
    /**
     * A line number of 0 is ignored. Otherwise page 0 receives the line and sub-line, e.g. iLin 3
     * and iSub 1 give Modifica(3,1), and the pager animates to page 0; any exception is shown as a
     * long toast.
     */
    public void ModificaLin(String cPed,int iEje,String cSer, int iCen, int iTer,float dNu,String cModi,int iLin,int iSub,String cDos){
        if (iLin!=0) {
            try {
                Bundle b = new Bundle();
                b.putString("Pedido", cPed);
                b.putInt("Ejercicio",iEje);
                b.putString("Serie",cSer);
                b.putInt("Centro",iCen);
                // The terminal number is stored as text, e.g. 12 becomes "12".
                b.putString("Terminal",String.format(Locale.getDefault(), "%d", iTer));
                b.putFloat("Numero",dNu);
                b.putString("Tipo",pcShTipoDoc);
                b.putString("SRCD",pcShSRCD);
                b.putString("Modifica","1");
                b.putInt("Linea", iLin);
                b.putInt("SubLinea", iSub);
                b.putInt("Tabnego",piTabNego);
                b.putString("Dos",cDos);


                FrmLineas fragment = (FrmLineas) adapter.getItem(0);
                fragment.Modifica(iLin,iSub);
                pagerr.setCurrentItem(0,true);
            } catch (Exception e) {
                Toast.makeText(FrmVPArtVenta.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Same flow as ModificaLin, but page 0 gets Anula(iLin,iSub); iLin 0 again does nothing.
     */
    public void AnulaLin(String cPed,int iEje,String cSer, int iCen, int iTer,float dNu,String cModi,int iLin,int iSub,String cDos){
        if (iLin!=0) {
            try {
                Bundle b = new Bundle();
                b.putString("Pedido", cPed);
                b.putInt("Ejercicio",iEje);
                b.putString("Serie",cSer);
                b.putInt("Centro",iCen);
                b.putString("Terminal",String.format(Locale.getDefault(), "%d", iTer));
                b.putFloat("Numero",dNu);
                b.putString("Tipo",pcShTipoDoc);
                b.putString("SRCD",pcShSRCD);
                b.putString("Anula","1");
                b.putInt("Linea", iLin);
                b.putInt("SubLinea", iSub);
                b.putInt("Tabnego",piTabNego);
                b.putString("Dos",cDos);


                FrmLineas fragment = (FrmLineas) adapter.getItem(0);
                fragment.Anula(iLin,iSub);
                pagerr.setCurrentItem(0,true);
            } catch (Exception e) {
                Toast.makeText(FrmVPArtVenta.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * iLin only decides whether to redraw (0 skips it); page 1 draws using the order key kept from
     * onCreate and the caller's open database, and failures become a toast.
     */
    public void PintamosLinea(int iLin,SQLiteDatabase db){
        if (iLin!=0) {
            try {
                FrmLineasPedido frmlineaspedido = (FrmLineasPedido) adapter.getItem( 1);
                frmlineaspedido.DibujaLinea(pcShPedido,piShEjercicio,pcShSerie,piShCentro,pcShEmisor,pdShNumero,pcShTipoDoc,pcShDocDoc,pcDos,db);

                FrmLineas frmlineas = (FrmLineas) adapter.getItem( 0);
            } catch (Exception e) {
                Toast.makeText(FrmVPArtVenta.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    public void MoveraSRCD(){
        pagerr.setCurrentItem(1);
    }

    /**
     * Does nothing with the received list.
     */
    @Override
    public void ConSultaExisWV(ArrayList<PedidosLin> Lista_pedlin) {

    }

    @Override
    public ArrayList<PedidosLin> ObtenerLineas() {
        FrmLineasPedido frmlineas = (FrmLineasPedido) adapter.getItem( 1);
        frmlineas.ListaLinPed();
        return frmlineas.ListaLinPed();
    }
    /**
     * Modal message box: setCancelable(false) blocks closing with back, so only the "Aceptar"
     * button closes it.
     */
    public void Aviso(String msg){
        AlertDialog.Builder dlg = new AlertDialog.Builder(FrmVPArtVenta.this);
        dlg.setTitle("Teradroid (Ejemplo)");
        dlg.setMessage(msg);
        dlg.setCancelable(false);
        dlg.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Both cancel and dismiss are called on the same dialog when the button is
                // pressed.
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = dlg.create();
        alert.show();
    }


}
