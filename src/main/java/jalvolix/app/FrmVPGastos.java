/*
 * Hosts a two-page ViewPager: FrmGastos at index 0 and FrmLineasGastos at index 1, created without
 * the launch extras. Selecting a page tells page 0 through ArrasTrado whether page 1 is showing,
 * and selecting page 1 reloads its lines when that fragment is attached. Starting a drag from page
 * 0 hides the keyboard through page 1. PintamosLinea redraws page 1 and ModificaLin passes an
 * order number to page 0 and returns there.
 */
package jalvolix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

public class FrmVPGastos extends FragmentActivity implements FrmGastos.PintarListener, FrmLineasGastos.llamadasActivity {
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpgastos);

        pagerr = (ViewPager) findViewById(R.id.pager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(FrmGastos.newInstance(0));
        adapter.addFragment(FrmLineasGastos.newInstance(1));
        pagerr.setAdapter(adapter);
        pagerr.setCurrentItem(0);
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Page current when the last drag began; -1 before any drag.
                private int prevPage = -1;

                public void onPageSelected(int position) {

                    if (position==0){
                        FrmGastos fragment = (FrmGastos) adapter.getItem( 0);
                        fragment.ArrasTrado(false);
                    }
                    if (position==1){
                        FrmGastos fragment = (FrmGastos) adapter.getItem( 0);
                        fragment.ArrasTrado(true);
                        FrmLineasGastos frmlineas = (FrmLineasGastos) adapter.getItem( 1);
                        // CargarLineas runs only while the fragment is attached to the activity,
                        // so a selection before it is added is skipped.
                        if (frmlineas.isAdded()){
                            frmlineas.CargarLineas();
                        }
                    }

                }

                public void onPageScrollStateChanged(int state) {
                    // State 1 is the dragging state; getCurrentItem here is still the page being
                    // left.
                    if (state==1){
                        prevPage=pagerr.getCurrentItem();
                        if (prevPage==0) {
                            FrmLineasGastos fragment = (FrmLineasGastos) adapter.getItem( 1);
                            fragment.OcultaTeclado();
                        }

                    }

                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });


        } catch (Exception e)

        {
            Toast.makeText(FrmVPGastos.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {

        // Back is handed to a static method of FrmGastos; the activity's own back behaviour is not
        // invoked here.
        FrmGastos.onBackPressed();
    }
    /**
     * iLin 0 skips the redraw; otherwise only the database is passed on, and errors become a long
     * toast.
     */
    public void PintamosLinea(int iLin,SQLiteDatabase db){
        if (iLin!=0) {
            try {
                FrmLineasGastos frmlineasgastos = (FrmLineasGastos) adapter.getItem( 1);
                frmlineasgastos.DibujaLinea(db);
            } catch (Exception e) {
                Toast.makeText(FrmVPGastos.this, e.getMessage(), Toast.LENGTH_LONG).show();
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
     * An order of 0 is ignored; otherwise page 0 gets Modifica(iOrd), e.g. Modifica(5), and the
     * pager animates back to it.
     */
    public void ModificaLin(int iOrd){
        if (iOrd!=0) {
            try {
                FrmGastos fragment = (FrmGastos) adapter.getItem(0);
                fragment.Modifica(iOrd);
                pagerr.setCurrentItem(0,true);
            } catch (Exception e) {
                Toast.makeText(FrmVPGastos.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }



}
