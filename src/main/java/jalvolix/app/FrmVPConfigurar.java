/*
 * Hosts the two configuration pages in a ViewPager; the pages call primera to move forward, Volver
 * to return, and segundavista to close the activity.
 */
package jalvolix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

/**
 * Two-page pager of the identification: page 0 is FrmConfigurar (licence, emisor, company,
 * connections) and page 1 is FrmConfigurar2 (options).
 */
public class FrmVPConfigurar extends FragmentActivity implements
        FrmConfigurar.Primera,
        FrmConfigurar2.segunda {

    ViewPager pager = null;
    MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpparam);

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The order of adding sets the page indices: FrmConfigurar is item 0 and FrmConfigurar2 is
        // item 1, which primera and Volver use.
        adapter.addFragment(FrmConfigurar.newInstance());
        adapter.addFragment(FrmConfigurar2.newInstance());
        pager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Only item 0 leaves the activity; from item 1, Back moves to item 0.
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void primera() {
        pager.setCurrentItem(1);
    }

    @Override
    public void segundavista() {
        finish();
    }

    @Override
    public void Volver() {
        pager.setCurrentItem(0);
    }
}
