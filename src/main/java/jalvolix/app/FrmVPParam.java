package jalvolix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

/**
 * Single-page pager hosting FrmParam2, the application parameters.
 */
public class FrmVPParam extends FragmentActivity implements FrmParam2.itfParam2 {
    ViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpparam);

        pager = (ViewPager) findViewById(R.id.pager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FrmParam2.newInstance());
        pager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    /**
     * Called by FrmParam2 after Cancel or a confirmed save: back one page, or out from the first.
     */
    @Override
    public void irPripag() {
        onBackPressed();
    }
}
