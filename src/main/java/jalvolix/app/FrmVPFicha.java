/*
 * Opens a one-page pager whose fragment is chosen from the boolean "ficha" in the "parametros"
 * preferences: FrmFichaGRE when true, FrmFicha otherwise. leeParametros must run before the
 * adapter is filled because it sets the flag the choice reads. Back steps to the previous page, or
 * leaves the activity on page 0.
 */
package jalvolix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import jalvolix.adapters.MyFragmentPagerAdapter;

public class FrmVPFicha extends FragmentActivity{
    MyFragmentPagerAdapter pagerAdapter;
    ViewPager pager = null;

    /**
     * Static, so shared by every instance of this activity; each onCreate overwrites it from
     * preferences.
     */
    private static boolean plFichaFamilias;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpparam);

        Bundle b = getIntent().getExtras();
        leeParametros();

        pager = (ViewPager) findViewById(R.id.pager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        if (plFichaFamilias){
            adapter.addFragment(FrmFichaGRE.newInstance(b, 0));
        }else{
            adapter.addFragment(FrmFicha.newInstance(b, 0));
        }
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
    private void leeParametros() {
        SharedPreferences prefs = getSharedPreferences("parametros",Context.MODE_PRIVATE);
        // With no stored value the default true selects FrmFichaGRE.
        plFichaFamilias=prefs.getBoolean("ficha", true);
    }

    @Override
    public void onBackPressed(){
        if (pager.getCurrentItem()==0) {
            super.onBackPressed();
        }
        else {
            pager.setCurrentItem(pager.getCurrentItem()-1);
        }
    }
    /**
     * Steps back one page; on page 0 the requested index is -1, which ViewPager clamps to 0.
     */
    public void irPripag(){
        pager.setCurrentItem(pager.getCurrentItem()-1);

    }
}
