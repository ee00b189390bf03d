/*
 * Shows either a list of albaran headers or the lines of one albaran, both passed in as
 * serializable intent extras, and returns the item the user long-presses to the calling activity.
 * The boolean extra historico picks the layout, adapter and result fields in onCreate. Each mode
 * binds its own list and long-press handler, while the exit button is shared by both.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.adapters.DocRecoAdapter;
import jalvolix.adapters.LinPedListAdapter;
import jalvolix.beans.AlbCirCab;
import jalvolix.beans.AlbCirLin;

public class FrmConsAlbCir extends Activity {
	private boolean plHistorico = false;
	
	private TextView tvtitu;
	private ListView lvDoc;
	private Button btnPlus, btninfo, btnSalir;
	private ArrayList<AlbCirCab> Lista_AlbCab = new ArrayList<AlbCirCab>();
	private ArrayList<AlbCirLin> Lista_AlbLin = new ArrayList<AlbCirLin>();
	
	DocRecoAdapter adapter;
	LinPedListAdapter adapterLin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// getExtras must not be null; a missing historico key reads as false, which selects the
		// lines view.
		plHistorico = getIntent().getExtras().getBoolean("historico");
		// Both lists are overwritten by the extras, replacing the empty initial lists; the casts
		// are unchecked, so the caller must send ArrayLists of the matching bean types.
		Lista_AlbCab = (ArrayList<AlbCirCab>) getIntent().getSerializableExtra("arraAlb");
		Lista_AlbLin = (ArrayList<AlbCirLin>) getIntent().getSerializableExtra("arraAlbLin");
		
		if(plHistorico){
			setContentView(R.layout.pantalla_docrecogidos);
			
			lvDoc=(ListView)findViewById(R.id.listView1);
			tvtitu=(TextView)findViewById(R.id.textView26);
			btnSalir=(Button)findViewById(R.id.btnSalir);
			
			tvtitu.setText("Albaranes de circulacion");
			setTitle("Historico albaranes de circulacion");
			
			HistoricoAlbarares();
			
			// A long press returns the identifying fields of the chosen header (Codigo, Ejercicio,
			// Terminal, Numero, Abierta) with RESULT_OK and closes the screen.
			lvDoc.setOnItemLongClickListener(new OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					DocRecoAdapter CabAlb=(DocRecoAdapter) parent.getAdapter();
					
						Intent data = new Intent();
						data.putExtra("Codigo", CabAlb.getAbcCodigo(position));
						data.putExtra("Ejercicio", CabAlb.getAbcEje(position));
						data.putExtra("Terminal", CabAlb.getAbcTermi(position));
						data.putExtra("Numero", CabAlb.getAbcNumero(position));
						data.putExtra("Abierta", CabAlb.getAbcAbierta(position));
						setResult(RESULT_OK, data);
						finish();
				    
					return false;
				}
			});
		}else{
			// MOSTRAR LAS LINEAS DEL ALBARAN
			setContentView(R.layout.pantalla_lineaspedido);
			
			lvDoc=(ListView)findViewById(R.id.lvlineasPed);
			btnPlus=(Button)findViewById(R.id.btnPlus);
			btnPlus.setVisibility(View.GONE);
			btninfo=(Button)findViewById(R.id.btninfo);
			btninfo.setVisibility(View.GONE);
			btnSalir=(Button)findViewById(R.id.btnSalir);
			
			setTitle("Lineas Albaran");
			
			LineasAlbaran();
			
			// In lines mode only the getAblArt and getAblPrese values of the pressed line are
			// returned, under ARTI and PRES.
			lvDoc.setOnItemLongClickListener(new OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {												
					LinPedListAdapter LinAlb=(LinPedListAdapter) parent.getAdapter();
					
						Intent data = new Intent();
						data.putExtra("ARTI", LinAlb.getAblArt(position));
						data.putExtra("PRES", LinAlb.getAblPrese(position));
						setResult(RESULT_OK, data);
						finish();
					
					return false;
				}
			});
		}
		// Exit closes the screen without result data, in either mode.
		btnSalir.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
				setResult(RESULT_CANCELED);
			}
		});
	}
	
	private void HistoricoAlbarares(){
		adapter=new DocRecoAdapter(FrmConsAlbCir.this, Lista_AlbCab, true);
		lvDoc.setAdapter(adapter);
	}
	
	private void LineasAlbaran(){
		LinPedListAdapter adapter=new LinPedListAdapter(FrmConsAlbCir.this, Lista_AlbLin);
		lvDoc.setAdapter(adapter);
	}
}
