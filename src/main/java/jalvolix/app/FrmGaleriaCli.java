/*
 * Shows a client's images, received as the string list extra "ListaImagenesCliente", in a paging
 * view, and lets the user email the image on the current page. The page listener set up in
 * obtenerImagenes keeps Pestania equal to the selected page, and EnviarEmail reads it to pick
 * which list entry to pass to FrmEnvioEmail as the "Imagen" extra.
 */
package jalvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jalvolix.adapters.CliImgAdapter;
import jalvolix.zoom.ExtendedViewPager;

public class FrmGaleriaCli extends Activity{
	
	private ArrayList<String>Lista_cli= new ArrayList<String>(); //Lista de Imagenes del cliente
	// Adaptador que hace de intermedario entre la vista y los datos del ViewPager
	CliImgAdapter im = null;
	/**
	 * Index of the page on screen; it starts at 0 to match the pager's first page and only
	 * onPageSelected changes it.
	 */
	int Pestania = 0;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_galeriart);
		
		// Must run after setContentView, because obtenerImagenes looks the pager up in this
		// layout.
		obtenerImagenes();
		
        Button btnEmail = (Button) findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				EnviarEmail();
			}
		});
	}
	
	// Envia por email la imagen de la pestania seleccionada
	private void EnviarEmail(){
		String cAux2;
		
		// The range check keeps get from throwing: with 3 images, a Pestania of 3 sends nothing.
		if (Pestania >= 0 && Pestania < Lista_cli.size()){
			cAux2 = Lista_cli.get(Pestania).toString().trim();
		   
		    Intent i = new Intent(FrmGaleriaCli.this, FrmEnvioEmail.class);
			i.putExtra("Imagen",cAux2);
			startActivity(i);
		}
	}
	
	public void obtenerImagenes(){
		 // Replaces the empty list set at construction; the adapter below receives this same list
		 // object.
		 Lista_cli = getIntent().getExtras().getStringArrayList("ListaImagenesCliente");
		 
		 try{
			 ExtendedViewPager mViewPager;
			 im  = new CliImgAdapter(this, Lista_cli);
			 // Indicamos a mViewpager el objeto adaptador
			 mViewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
			 mViewPager.setOffscreenPageLimit(1);           // Indicamos el limite de paginas del viewpager
			 mViewPager.setAdapter(im);
		     mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
		     @Override
		          public void onPageSelected(int position) {
		            Pestania=position;
		           }
		     });
         }catch(Exception e){
            // A failure while wiring the pager shows its message as a toast and leaves the
            // activity open.
            Toast.makeText(this, e.getMessage() , Toast.LENGTH_LONG).show();
          }
	 }
}
