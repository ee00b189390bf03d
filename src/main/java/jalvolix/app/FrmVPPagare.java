/*
 * Hosts a two-page ViewPager on the pantalla_vpgastos layout: FrmPagares at index 0, built from
 * the launch extras, and FrmLineasPagares at index 1. onCreate keeps the Importe and Fvto extras
 * and passes them to page 0 with every ArrasTrado call, along with whether page 1 is now showing.
 * Selecting page 1 also reloads its lines when attached, and starting a drag from page 0 hides the
 * keyboard through page 1. PintamosLinea redraws page 1 and ModificaLin sends an order number to
 * page 0 and returns there.
 */
package jalvolix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

public class FrmVPPagare extends FragmentActivity implements FrmPagares.PintarListener, FrmLineasPagares.llamadasActivity {
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;
    /**
     * Amount and date read once from the "Importe" and "Fvto" extras and reused on every page
     * selection.
     */
    private float pdShImporte;
    private String pcShFevto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpgastos);

        pagerr = (ViewPager) findViewById(R.id.pager);

        Bundle b = getIntent().getExtras();
        pdShImporte = b.getFloat("Importe");
        pcShFevto = b.getString("Fvto");

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FrmPagares.newInstance(b, 0));
        adapter.addFragment(FrmLineasPagares.newInstance(1));
        pagerr.setAdapter(adapter);
        pagerr.setCurrentItem(0);
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Page current when the last drag began; -1 before any drag.
                private int prevPage = -1;

                public void onPageSelected(int position) {

                    if (position==0){
                        FrmPagares fragment = (FrmPagares) adapter.getItem( 0);
                        // Returning to page 0 sends false with the stored amount and date, e.g.
                        // ArrasTrado(false, 150.0f, stored date).
                        fragment.ArrasTrado(false,pdShImporte,pcShFevto);
                    }
                    if (position==1){
                        FrmPagares fragmentAntes = (FrmPagares) adapter.getItem( 0);
                        fragmentAntes.ArrasTrado(true,pdShImporte,pcShFevto);
                        FrmLineasPagares fragment = (FrmLineasPagares) adapter.getItem( 1);
                        // Lines reload only while the fragment is attached to the activity.
                        if (fragment.isAdded()){
                            fragment.CargarLineas();
                        }
                    }

                }

                public void onPageScrollStateChanged(int state) {
                    // State 1 is the dragging state; getCurrentItem still gives the page being
                    // left.
                    if (state==1){
                        prevPage=pagerr.getCurrentItem();
                        if (prevPage==0) {
                            FrmLineasPagares fragment = (FrmLineasPagares) adapter.getItem( 1);
                            fragment.OcultaTeclado();
                        }

                    }

                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });


        } catch (Exception e)

        {
            Toast.makeText(FrmVPPagare.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {

        // Back is handed to a static method of FrmPagares rather than the activity's default
        // handling.
        FrmPagares.onBackPressed();
    }
    /**
     * iLin 0 skips the redraw; otherwise page 1 draws from the given database and errors become a
     * long toast.
     */
    public void PintamosLinea(int iLin,SQLiteDatabase db){
        if (iLin!=0) {
            try {
                FrmLineasPagares frmlineasPagares = (FrmLineasPagares) adapter.getItem( 1);
                frmlineasPagares.DibujaLinea(db);
            } catch (Exception e) {
                Toast.makeText(FrmVPPagare.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    public void MoveraSRCD(){
        pagerr.setCurrentItem(1);
    }
    public void MoveraLineas(){
        pagerr.setCurrentItem(1);
    }
    public void Volver(){
        pagerr.setCurrentItem(0);
    }
    /**
     * An order of 0 is ignored; otherwise page 0 gets Modifica(iOrd) and the pager animates back
     * to it, with failures shown as a toast.
     */
    public void ModificaLin(int iOrd){
        if (iOrd!=0) {
            try {
                FrmPagares fragment = (FrmPagares) adapter.getItem( 0);
                fragment.Modifica(iOrd);
                pagerr.setCurrentItem(0,true);
            } catch (Exception e) {
                Toast.makeText(FrmVPPagare.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


}
