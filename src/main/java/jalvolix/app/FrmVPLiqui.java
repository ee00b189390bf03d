package jalvolix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

/**
 * Single-page pager hosting the daily settlement, FrmLiqui1, whose menu and swipe open the daily
 * expenses (FrmVPGastos).
 */
public class FrmVPLiqui extends FragmentActivity {
    MyFragmentPagerAdapter adapter;
    ViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpgastos);
        setTitle("Liquidación");

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FrmLiqui1.newInstance());
        pager.setAdapter(adapter);
    }
}
