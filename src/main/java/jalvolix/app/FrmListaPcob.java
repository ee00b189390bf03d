/*
 * Shows a list of pending collection documents received ready-made in the "arrapcob" intent extra,
 * with no database access. It reuses the inventory screen layout, changes its title and hides its
 * total line. The inner PendCobAdapter binds each PenCobro to an item_compleprom row, showing the
 * document, due date and days overdue.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jalvolix.beans.PenCobro;

public class FrmListaPcob extends Activity {
		
	private Button btnSalir;
	
	private TextView tvTitulo;
	private TextView tvTotal;
	private ListView listView1;

	private PenCobro oPenCobro;
	private ArrayList<PenCobro> lista_pendcob = new ArrayList<PenCobro>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pantalla_listainven);
		
		getIntent().getExtras();
		// The list passed by the caller replaces the empty one created with the field and is used
		// without copying.
		lista_pendcob = (ArrayList<PenCobro>) getIntent().getSerializableExtra("arrapcob");

		tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvTotal.setVisibility(View.GONE);
        // The layout is shared with the inventory screen, so the title is overwritten here.
        tvTitulo.setText("Documentos");

		listView1 = (ListView) findViewById(R.id.listView1);
		
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		DocPend();
		
	}

	private void DocPend() {

		PendCobAdapter adapter = new PendCobAdapter(this, lista_pendcob);
		listView1.setAdapter(adapter);

	}

	public class PendCobAdapter extends BaseAdapter {
		protected Activity activity;
		protected ArrayList<PenCobro> ArrPenCob;

		public PendCobAdapter(Activity activity, ArrayList<PenCobro> arrpcob) {
			this.activity = activity;
			this.ArrPenCob = arrpcob;

		}

		public int getCount() {
			return ArrPenCob.size();
		}

		public Object getItem(int position) {
			return ArrPenCob.get(position);
		}

		public long getItemId(int position) {
			// The row id comes from the PenCobro's own index rather than from the position.
			return ArrPenCob.get(position).getInd();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			try {
				PenCobro oPCob = ArrPenCob.get(position);

				// A recycled row is reused as is, and a new one is inflated only when none is
				// given.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vi = inflater.inflate(R.layout.item_compleprom, null);
				}

				TextView tvDescripcion = (TextView) vi.findViewById(R.id.tvDescripcion);
				// The item layout's ids are named for quantities, but here they hold the due date
				// and the days overdue.
				TextView tvfechaVto = (TextView) vi.findViewById(R.id.tvcantidad);
				TextView tvDiasVencidos = (TextView) vi.findViewById(R.id.tvcantidadFalt);
				TextView textView1 = (TextView) vi.findViewById(R.id.textView1);
				TextView textView2 = (TextView) vi.findViewById(R.id.textView2);

				tvDescripcion.setText(oPCob.getDoc());
				tvfechaVto.setText(oPCob.getFevto());
				tvDiasVencidos.setText("" + oPCob.getiDias());
				textView1.setText("Fecha Vencimiento:");
				textView2.setText("Dias vencido: ");

			} catch (Exception e) {
				 System.err.println("Error occured: " + e.getMessage());
				 e.printStackTrace();
			}
			
			return vi;
		}
	}
}
