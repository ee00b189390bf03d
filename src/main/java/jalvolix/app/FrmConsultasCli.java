/*
 * Client query menu: shows the client code and DE number in the title and opens FrmListaConsuCli
 * in one of two list modes chosen by button.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class FrmConsultasCli extends Activity {
	private Button btnHisCon, btnHisFac;
	TextView tvTit;
	
	String pcCodCli;
	int piDE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.pantalla_consultas);
		
		tvTit= (TextView)findViewById(R.id.tvTit);
		
		btnHisCon = (Button)findViewById(R.id.btnHisCon);
		btnHisFac = (Button)findViewById(R.id.btnHisFac);

		Bundle bundle = getIntent().getExtras();
		
		pcCodCli = bundle.getString("Cliente", "");
		piDE = bundle.getInt("DE", 0);
		// DE is zero-padded to three digits, so client C1 with DE 7 appends "C1/007" to the
		// layout's title text.
		tvTit.setText(tvTit.getText().toString()+" "+pcCodCli+"/"+String.format(Locale.getDefault(),"%03d",piDE));
		
		Eventos();
	}
	
	/**
	 * Both buttons pass the same client and DE; only iLis differs, 1 from btnHisCon and 2 from
	 * btnHisFac.
	 */
	private void Eventos(){
		btnHisCon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), FrmListaConsuCli.class);
				Bundle bundle = new Bundle();
			    bundle.putString("cCli", pcCodCli);
			    bundle.putInt("iDE", piDE);
			    bundle.putInt("iLis", 1);
			    intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		btnHisFac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FrmListaConsuCli.class);
				Bundle bundle = new Bundle();
			    bundle.putString("cCli", pcCodCli);
			    bundle.putInt("iDE", piDE);
			    bundle.putInt("iLis", 2);
			    intent.putExtras(bundle);
				startActivity(intent);
			}	
		});
		
	}

}
