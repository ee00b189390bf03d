package jalvolix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

/**
 * Single-page pager hosting FrmXm, which receives the whole launch bundle and answers the caller
 * with the "Resultado" extra.
 */
public class FrmVPXm extends FragmentActivity {
    ViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpxm);

        Bundle b = getIntent().getExtras();
        pager = (ViewPager) findViewById(R.id.pager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FrmXm.newInstance(b, 0));
        pager.setAdapter(adapter);
    }

    /**
     * Back leaves through FrmXm's exit button, so the caller always receives "Resultado".
     */
    @Override
    public void onBackPressed() {
        findViewById(R.id.btnSalir).performClick();
    }
}
