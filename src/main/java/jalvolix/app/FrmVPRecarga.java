/*
 * Runs a two-page swipe screen: page 0 holds a FrmRecarga form and page 1 a FrmLineasRecarga list,
 * both built from the launching intent's extras. The fragments reach each other only through this
 * activity, which implements their callback interfaces and fetches each fragment from the adapter
 * by its fixed index. Page changes update the form's swiped state and menu and reset the list's
 * search text after the first visit. Fragment callbacks switch pages, draw a line using the stored
 * "DOS" value, or send a recarga and line back to the form.
 */
package jalvolix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

public class FrmVPRecarga extends FragmentActivity implements
        FrmRecarga.PintarListener,
        FrmLineasRecarga.llamadasActivity {

    /**
     * Index 0 is the form and index 1 the line list; the casts below depend on that order of
     * addFragment calls.
     */
    ViewPager pagerr = null;
    MyFragmentPagerAdapter adapter;
    /**
     * Stays true until page 1 is first selected, so only later visits clear the list's search
     * text.
     */
    private boolean plPrincipio = true;
    private String pcShDos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vprecarga);

        pagerr = findViewById(R.id.pager);

        Bundle extras = getIntent().getExtras();
        // This runs outside the try, so an intent without extras makes getExtras return null and
        // onCreate throw here.
        pcShDos = extras.getString("DOS");

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(FrmRecarga.newInstance(extras, 0));
        adapter.addFragment(FrmLineasRecarga.newInstance(extras, 1));

        pagerr.setAdapter(adapter);

        pagerr.setCurrentItem(0);
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                FrmRecarga frmrecarga;
                FrmLineasRecarga frmlineasrecarga;
                private int prevPage = -1;

                @Override
                public void onPageSelected(int position) {
                    // Page 0 clears the form's swiped flag and calls TestMENU on it. Page 1 sets
                    // the flag, clears the search text only on later visits with the list
                    // attached, and always ends the first-visit state.
                    if (position == 0) {
                        frmrecarga = (FrmRecarga) adapter.getItem(0);
                        frmrecarga.ArrasTrado(false);
                        frmrecarga.TestMENU();
                    }

                    if (position == 1) {
                        frmrecarga = (FrmRecarga) adapter.getItem(0);
                        frmrecarga.ArrasTrado(true);

                        frmlineasrecarga = (FrmLineasRecarga) adapter.getItem(1);
                        if (!plPrincipio && frmlineasrecarga.isAdded()) {
                            frmlineasrecarga.TextoBusqueda("");
                        }
                        plPrincipio = false;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // State 1 is ViewPager's dragging state. A swipe that starts on the form page
                    // makes the list hide the keyboard.
                    if (arg0 == 1) {
                        prevPage = pagerr.getCurrentItem();

                        switch (prevPage) {
                            case 0:
                                frmlineasrecarga = (FrmLineasRecarga) adapter.getItem(1);
                                frmlineasrecarga.OcultaTeclado();
                                break;
                            case 1:
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast toast1 =
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    @Override
    public void onBackPressed() {
        FrmRecarga.onBackPressed();
    }

    @Override
    public void PintamosLinea(int nLinea, int iRecarga, SQLiteDatabase dbData) {
        FrmLineasRecarga frmlineasrecarga;
        if (nLinea != 0) {
            try {
                frmlineasrecarga = (FrmLineasRecarga) adapter.getItem(1);
                frmlineasrecarga.DibujaLinea(iRecarga, pcShDos, dbData, true);
            } catch (Exception e) {
                Toast toast1 =
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
                toast1.show();
            }
        }
    }

    @Override
    public void MoveraSRCD() {
        pagerr.setCurrentItem(1);
    }

    @Override
    public void MoveraLineas() {
        pagerr.setCurrentItem(1);
    }

    @Override
    public void Volver() {
        pagerr.setCurrentItem(0);
    }

    @Override
    public void ModificaLin(int iReca, int iLinea) {
        FrmRecarga frmrecarga;
        if (iLinea != 0) {
            try {

                Bundle extras = new Bundle();
                extras.putInt("Recarga", iReca);
                extras.putInt("Linea", iLinea);

                frmrecarga = (FrmRecarga) adapter.getItem(0);
                frmrecarga.Modifica(iReca, iLinea);

                pagerr.setCurrentItem(0, true);
            } catch (Exception e) {
                Toast toast1 =
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
                toast1.show();
            }
        }
    }
}
