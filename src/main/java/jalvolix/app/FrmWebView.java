package jalvolix.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Muestra en pantalla la pagina web de la oficina que llega en el extra "Direccion".
 */
public class FrmWebView extends Activity {

    private WebView wvWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_webview);
        wvWeb = (WebView) findViewById(R.id.wvWeb);
        wvWeb.getSettings().setJavaScriptEnabled(true);
        // Los enlaces se abren en la misma pantalla
        wvWeb.setWebViewClient(new WebViewClient());
        wvWeb.loadUrl(getIntent().getExtras().getString("Direccion"));
    }

    @Override
    public void onBackPressed() {
        if (wvWeb.canGoBack()) {
            wvWeb.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
