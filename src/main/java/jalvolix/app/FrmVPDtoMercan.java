/*
 * Shows a single-page ViewPager holding one FrmDtoMercancia fragment, which receives the launching
 * intent's extras unchanged. onCreate also reads several extras into locals, and the page-change
 * listener has empty callbacks.
 */
package jalvolix.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

public class FrmVPDtoMercan extends FragmentActivity {
    MyFragmentPagerAdapter pagerAdapter;
    ViewPager pager = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpxm);

        Bundle b = getIntent().getExtras();
        String Pedido = b.getString("Pedido");
        String Serie = b.getString("Serie");
        int Ejercicio = b.getInt("Ejercicio");
        int Centro = b.getInt("Centro");
        // Terminal arrives as a string; a missing or non-numeric value makes Integer.parseInt
        // throw and onCreate fails.
        int Terminal = Integer.parseInt(b.getString("Terminal"));
        float Numero = b.getFloat("Numero");
        String Cliente =  b.getString("Cliente");
        int DE =  b.getInt("DE");
        float BaseDTOMER = b.getFloat("BaseDTOMER");
        float XXBase = b.getFloat("XXBase");


        pager = (ViewPager) findViewById(R.id.pager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The only page, at index 0.
        adapter.addFragment(FrmDtoMercancia.newInstance(b, 0));
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int position) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int iPosition) {
            }
        });
    }


}
