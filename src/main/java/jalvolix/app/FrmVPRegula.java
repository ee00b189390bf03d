/*
 * Runs a two-page swipe screen: page 0 holds a FrmRegula form and page 1 a FrmLineasRegula list,
 * both built from the launching intent's extras. The activity implements both fragments' callback
 * interfaces and moves data between them by fetching each one from the adapter by its fixed index.
 * Selecting a page updates the form's swiped flag and reloads the list with an empty search.
 * Fragment callbacks switch pages, draw a line from the database, or send a line number back to
 * the form.
 */
package jalvolix.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

public class FrmVPRegula extends FragmentActivity implements
        FrmRegula.PintarListener,
        FrmLineasRegula.llamadasActivity {

    /**
     * Index 0 is the form and index 1 the line list; every cast below relies on that order of
     * addFragment calls.
     */
    ViewPager pagerr = null;
    MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpregula);

        pagerr = findViewById(R.id.pager);

        Bundle extras = getIntent().getExtras();

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(FrmRegula.newInstance(extras, 0));
        adapter.addFragment(FrmLineasRegula.newInstance(extras, 1));

        pagerr.setAdapter(adapter);

        // The listener is attached after this call, so the initial selection triggers none of its
        // callbacks.
        pagerr.setCurrentItem(0);
        try {
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                FrmRegula frmregula;
                FrmLineasRegula frmlineasregula;
                private int prevPage = -1;

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        frmregula = (FrmRegula) adapter.getItem(0);
                        frmregula.ArrasTrado(false);
                    }

                    if (position == 1) {
                        frmregula = (FrmRegula) adapter.getItem(0);
                        frmregula.ArrasTrado(true);

                        frmlineasregula = (FrmLineasRegula) adapter.getItem(1);
                        if (frmlineasregula.isAdded()) {
                            frmlineasregula.CargarLineasReguBusqueda("");
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // Value 1 is ViewPager's dragging state. Dragging away from the form page
                    // makes the list hide the keyboard.
                    if (arg0 == 1) {
                        prevPage = pagerr.getCurrentItem();

                        switch (prevPage) {
                            case 0:
                                frmlineasregula = (FrmLineasRegula) adapter.getItem(1);
                                frmlineasregula.OcultaTeclado();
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
        FrmRegula.onBackPressed();
    }

    @Override
    public void PintamosLinea(int nLinea, SQLiteDatabase dbData) {
        FrmLineasRegula frmlineasregula;
        if (nLinea != 0) {
            try {
                frmlineasregula = (FrmLineasRegula) adapter.getItem(1);
                frmlineasregula.DibujaLinea(dbData);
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
    public void ModificaLin(int iLinea) {
        FrmRegula frmregula;
        if (iLinea != 0) {
            try {
                Bundle extras = new Bundle();
                extras.putInt("Linea", iLinea);

                frmregula = (FrmRegula) adapter.getItem(0);
                frmregula.Modifica(iLinea);

                pagerr.setCurrentItem(0, true);
            } catch (Exception e) {
                Toast toast1 =
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
                toast1.show();
            }
        }
    }
}
