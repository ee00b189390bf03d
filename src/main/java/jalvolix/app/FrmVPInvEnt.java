/*
 * Builds its pages from the lInvFab extra, false when absent: false gives two pages, FrmInvEnt at
 * 0 and FrmLineasInvEnt at 1; true gives a single FrmEntInvFab page. The page listener and
 * ModificaLin check plInvFab so they only touch index 1 in the two-page mode. Selecting page 1
 * reloads its lines with an empty search string while the fragment is attached. PintamosLinea
 * redraws page 1 with the value read from the "DOS" extra.
 */
package jalvolix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

public class FrmVPInvEnt extends FragmentActivity implements FrmInvEnt.PintarListener, FrmLineasInvEnt.llamadasActivity {
    MyFragmentPagerAdapter adapter;
    ViewPager pagerr = null;
    /**
     * Read from the uppercase "DOS" key and passed to FrmLineasInvEnt.DibujaLinea on each redraw.
     */
    private String pcShDos;
    private boolean plInvFab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpinvent);

        pagerr = (ViewPager) findViewById(R.id.pager);

        Bundle b = getIntent().getExtras();
        pcShDos = b.getString("DOS");
        plInvFab = b.getBoolean("lInvFab", false);
        // Both branches create a fresh adapter and start on page 0; only the fragment list
        // differs.
        if (!plInvFab){
            adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(FrmInvEnt.newInstance(b, 0));
            adapter.addFragment(FrmLineasInvEnt.newInstance(b,1));
            pagerr.setAdapter(adapter);
            pagerr.setCurrentItem(0);
        }else{
            adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(FrmEntInvFab.newInstance(b,0));
            pagerr.setAdapter(adapter);
            pagerr.setCurrentItem(0);
        }


        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                private int prevPage = -1;

                public void onPageSelected(int position) {
                    // In the single-page mode only index 0 exists, so nothing is loaded here.
                    if (plInvFab){
                        if (position==0){
                            FrmEntInvFab fragment0 = (FrmEntInvFab) adapter.getItem( 0);
                        }
                    }else{
                        if (position==0){
                            FrmInvEnt fragment0 = (FrmInvEnt) adapter.getItem( 0);
                        }
                        if (position==1){
                            FrmLineasInvEnt fragment = (FrmLineasInvEnt) adapter.getItem( 1);
                            // CargaLineasInveBusqueda runs only while the fragment is attached,
                            // with "" as its argument.
                            if (fragment.isAdded()){
                                fragment.CargaLineasInveBusqueda("");
                            }
                        }
                    }




                }

                public void onPageScrollStateChanged(int state) {
                    // State 1 is the dragging state; only the page being left is recorded.
                    if (state==1){
                        prevPage=pagerr.getCurrentItem();
                    }

                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });


        } catch (Exception e)

        {
            Toast.makeText(FrmVPInvEnt.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {

        // Back is handed to a static method of FrmInvEnt, in both page layouts.
        FrmInvEnt.onBackPressed();
    }
    /**
     * iLin 0 skips the redraw; otherwise the lines fragment at index 1 draws using pcShDos and the
     * caller's database, with errors shown as a toast.
     */
    public void PintamosLinea(int iLin,SQLiteDatabase db){
        if (iLin!=0) {
            try {
                FrmLineasInvEnt frmlineasinvent = (FrmLineasInvEnt) adapter.getItem( 1);
                frmlineasinvent.DibujaLinea(pcShDos,db);

            } catch (Exception e) {
                Toast.makeText(FrmVPInvEnt.this, e.getMessage(), Toast.LENGTH_LONG).show();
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
     * Acts only in the two-page mode and for a code that is not blank after trim, e.g. " A1 "
     * passes while "   " is ignored; page 0 then gets Modifica(cCod,iPress) and becomes current. A
     * null code throws inside the try and is shown as a toast.
     */
    public void ModificaLin(String cCod,int iPress){
        try{
            if (!plInvFab) {
                if (!cCod.trim().equals("")){
                    FrmInvEnt fragment = (FrmInvEnt) adapter.getItem( 0);
                    fragment.Modifica(cCod,iPress);
                    pagerr.setCurrentItem(0,true);
                }
            }


        }catch (Exception e){
            Toast.makeText(FrmVPInvEnt.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
