/*
 * Runs a two-page swipe screen: page 0 holds a FrmPrecarga form and page 1 a FrmLineasPrecarga
 * list, both built from the launching intent's extras. Both fragments call back into this activity
 * through the two interfaces it implements. The activity passes work between them by fetching each
 * one from the adapter by its fixed index. Page changes tell the form whether it has been swiped
 * away and refresh the list, and fragment callbacks switch pages, draw a new line or send a line
 * back to the form for editing.
 */
package jalvolix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

public class FrmVPPrecarga extends FragmentActivity implements
        FrmPrecarga.PintarListener,
        FrmLineasPrecarga.llamadasActivity {

    /**
     * Index 0 is the form and index 1 the line list; every cast below relies on the order of the
     * addFragment calls.
     */
    ViewPager pagerr = null;
    MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpprecarga);

        pagerr = findViewById(R.id.pager);

        Bundle extras = getIntent().getExtras();

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(FrmPrecarga.newInstance(extras, 0));
        adapter.addFragment(FrmLineasPrecarga.newInstance(extras, 1));

        pagerr.setAdapter(adapter);

        // The listener is attached only after this call, so this first selection fires none of its
        // callbacks.
        pagerr.setCurrentItem(0);
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                FrmPrecarga frmprecarga;
                FrmLineasPrecarga frmlineasprecarga;
                private int prevPage = -1;

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        frmprecarga = (FrmPrecarga) adapter.getItem(0);
                        frmprecarga.ArrasTrado(false);
                    }

                    if (position == 1) {
                        frmprecarga = (FrmPrecarga) adapter.getItem(0);
                        frmprecarga.ArrasTrado(true);

                        frmlineasprecarga = (FrmLineasPrecarga) adapter.getItem(1);
                        if (frmlineasprecarga.isAdded()) {
                            frmlineasprecarga.CargarLineasPrecaBusqueda("");
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // State 1 is ViewPager's dragging state, so this runs as a swipe begins. When
                    // the swipe starts from the form page, the list fragment hides the keyboard.
                    if (arg0 == 1) {
                        prevPage = pagerr.getCurrentItem();

                        switch (prevPage) {
                            case 0:
                                frmlineasprecarga = (FrmLineasPrecarga) adapter.getItem(1);
                                frmlineasprecarga.OcultaTeclado();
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

    /**
     * Back goes to FrmPrecarga's static handler and super is not called, so this activity does not
     * finish on back at this level.
     */
    @Override
    public void onBackPressed() {
        FrmPrecarga.onBackPressed();
    }

    @Override
    public void PintamosLinea(int nLinea, SQLiteDatabase dbData) {
        FrmLineasPrecarga frmlineasprecarga;
        if (nLinea != 0) {
            try {
                frmlineasprecarga = (FrmLineasPrecarga) adapter.getItem(1);
                frmlineasprecarga.DibujaLinea(dbData);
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
    public void ModificaLin(String cArti, int iPress) {
        FrmPrecarga frmprecarga;
        try {
            if (!cArti.trim().equals("")) {
                Bundle extras = new Bundle();
                extras.putString("Arti", cArti);
                extras.putInt("Press", iPress);

                frmprecarga = (FrmPrecarga) adapter.getItem(0);
                frmprecarga.Modifica(cArti, iPress);

                pagerr.setCurrentItem(0, true);
            }
        } catch (Exception e) {
            Toast toast1 =
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }
}
