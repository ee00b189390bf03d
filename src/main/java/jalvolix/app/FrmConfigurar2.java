/*
 * Shows a settings screen inside its host activity, loading boolean options from the private
 * preferences file "parametros" into radio buttons and check boxes and writing them back when the
 * user confirms. onCreateView binds the widgets and fills them through cargarParametros2. It then
 * wires the two buttons, and only after that attaches the change listeners in eventos, so loading
 * never triggers the hint toasts. Confirming runs grabar2, which commits the preferences and
 * copies the resulting XML file to a backup folder through CopiarParmShared. It then tells the
 * host through the segunda callback stored in onAttach.
 */
package jalvolix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jalvolix.beans.MdShared;

/**
 * Holds references to every option widget for the later load, save and reset calls, so those
 * methods must only run after onCreateView has bound the view.
 */
@SuppressLint("NewApi")
public class FrmConfigurar2 extends Fragment {
	private Button btncancel,btngrabar;
	private RadioButton rbDescripcion,rbCodigo,rbFamilia,rbPregunta, rbNopermite;
	private CheckBox chkResumida,chkCatalogo, chkGPS, chkDoc, chktrzlista, chkGdrive, chkFirma, chkReciFich, chkAutoSinTRZ, chkTieneWS, chkTarifaDEV;
	private LinearLayout lyFichero;
	/**
	 * Host activity captured in onAttach; both buttons call through it, so it must be set before
	 * any click.
	 */
	segunda mCallback;
	
    /**
     * Contract the host activity must implement: segundavista is called after a save, Volver when
     * the user cancels without saving.
     */
    public interface segunda {
    	public void segundavista();
    	public void Volver();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	}
	
	public static FrmConfigurar2 newInstance() {
        FrmConfigurar2 fragment = new FrmConfigurar2();
        return fragment;
    }
	
	/**
	 * Keeps the host as the callback and fails with a RuntimeException when the host does not
	 * implement segunda, instead of failing later on the first button press.
	 */
	@Override
	public void onAttach(Context activity) {
	    super.onAttach(activity);
	    try {
	        if (activity instanceof segunda){
	        	mCallback = (segunda) activity;
	        }else {
	            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
	        }
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " se debe implementar PintarListener");
	    }
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v;
		v = (ViewGroup) inflater.inflate(R.layout.pantalla_configurar2, container, false);
		
		//busquedaArticulo
		rbDescripcion=(RadioButton)v.findViewById(R.id.rbDescripcion);
		rbCodigo=(RadioButton)v.findViewById(R.id.rbCodigo);
		rbFamilia=(RadioButton)v.findViewById(R.id.rbFamilia);
		chkResumida=(CheckBox)v.findViewById(R.id.chkResumida);
		chkCatalogo=(CheckBox)v.findViewById(R.id.chkcatalogo);
		chkGPS=(CheckBox)v.findViewById(R.id.chkGPS);
		chkDoc=(CheckBox)v.findViewById(R.id.chkdocu);
		chktrzlista=(CheckBox)v.findViewById(R.id.chktrzlista);
		chkGdrive = (CheckBox)v.findViewById(R.id.chkCopDriv);
		chkFirma = (CheckBox)v.findViewById(R.id.chkFirma);
		chkReciFich = (CheckBox)v.findViewById(R.id.chkReciFich);
		chkAutoSinTRZ = (CheckBox)v.findViewById(R.id.chkAutoSinTRZ);
		chkTieneWS=(CheckBox)v.findViewById(R.id.chkTieneWS);
		chkTarifaDEV=(CheckBox)v.findViewById(R.id.chkTarifaDEV);
		rbPregunta=(RadioButton)v.findViewById(R.id.rbPregunta);
		rbNopermite=(RadioButton)v.findViewById(R.id.rbNopermite);
		lyFichero=(LinearLayout)v.findViewById(R.id.lyFichero);
		// Hidden by default; cargarParametros2 shows it again when the stored ReciFich option is
		// on.
		lyFichero.setVisibility(View.GONE);

		// Loading happens before eventos attaches listeners, so the setChecked calls made while
		// filling the form raise no hint toasts.
		cargarParametros2();
		
		btncancel=(Button)v.findViewById(R.id.btncancel);
		btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mCallback.Volver();
			}
		});
		btngrabar=(Button)v.findViewById(R.id.btnok);
		btngrabar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Saving runs before the host is told, so the next screen already sees the
				// committed values and the backup copy.
				grabar2();
				mCallback.segundavista();
				
			}
		});
		eventos(); //setear los listener de los controles
		
		return v;
	}
/**
 * Reads each option from the "parametros" preferences with false as the default, except catalogo,
 * sdGPS, GoogleDrive and rbpregunta, which default to true, so a fresh install starts with those
 * enabled.
 */
@SuppressLint("NewApi")
public void cargarParametros2(){
	SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE); 
	
	rbDescripcion.setChecked(prefe.getBoolean("descripcion", false));
	rbCodigo.setChecked(prefe.getBoolean("codigo", false));
	rbFamilia.setChecked(prefe.getBoolean("familia", false));
	// Guarantees one search mode is selected: when none of the three stored flags is true, as on
	// first run, the code mode is chosen.
	if(!rbDescripcion.isChecked() && !rbCodigo.isChecked() && !rbFamilia.isChecked()){
		rbCodigo.setChecked(true);
	}
	chkResumida.setChecked(prefe.getBoolean("resumida", false));
	chkCatalogo.setChecked(prefe.getBoolean("catalogo", true));
	chkGPS.setChecked(prefe.getBoolean("sdGPS", true));
	chkDoc.setChecked(prefe.getBoolean("DocAbi", false));
	chktrzlista.setChecked(prefe.getBoolean("trzlista", false));
	chkGdrive.setChecked(prefe.getBoolean("GoogleDrive", true));
	chkFirma.setChecked(prefe.getBoolean("Firma", false));
	chkReciFich.setChecked(prefe.getBoolean("ReciFich", false));
	chkAutoSinTRZ.setChecked(prefe.getBoolean("chkAutoSinTRZ", false));
	chkTieneWS.setChecked(prefe.getBoolean("tieneWS", false));
	chkTarifaDEV.setChecked(prefe.getBoolean("tarifaDEV", false));
	rbPregunta.setChecked(prefe.getBoolean("rbpregunta", true));
	rbNopermite.setChecked(prefe.getBoolean("rbnopermite", false));
	// The listener that toggles lyFichero is not attached yet, so its visibility is synced to the
	// loaded value by hand here.
	if (chkReciFich.isChecked()){
		lyFichero.setVisibility(View.VISIBLE);
	}else{
		lyFichero.setVisibility(View.GONE);
	}
}

/**
 * Writes every widget state under the same keys cargarParametros2 reads, so renaming a key in one
 * method needs the same change in the other.
 */
public void grabar2(){
	
	SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE); 
	
	prefe.edit().putBoolean("descripcion", rbDescripcion.isChecked())
				.putBoolean("codigo", rbCodigo.isChecked())
				.putBoolean("familia", rbFamilia.isChecked())
				.putBoolean("resumida", chkResumida.isChecked())
				.putBoolean("catalogo", chkCatalogo.isChecked())
				.putBoolean("sdGPS", chkGPS.isChecked())
				.putBoolean("DocAbi", chkDoc.isChecked())
				.putBoolean("trzlista", chktrzlista.isChecked())
				.putBoolean("GoogleDrive", chkGdrive.isChecked())
				.putBoolean("Firma", chkFirma.isChecked())
				.putBoolean("ReciFich", chkReciFich.isChecked())
				.putBoolean("chkAutoSinTRZ", chkAutoSinTRZ.isChecked())
				.putBoolean("tieneWS", chkTieneWS.isChecked())
				.putBoolean("rbpregunta", rbPregunta.isChecked())
				.putBoolean("rbnopermite", rbNopermite.isChecked())
				.putBoolean("tarifaDEV", chkTarifaDEV.isChecked())
				.commit();
	// commit writes the file synchronously, unlike apply, so the XML on disk already holds the new
	// values when it is copied.
	CopiarParmShared();
}



/**
 * Resets the controls to fixed values without touching the stored preferences; chkCatalogo keeps
 * its current state, and since listeners are attached by then, each control whose state actually
 * changes shows its hint toast.
 */
public void limpiar(){
	
		rbDescripcion.setChecked(true);
		rbCodigo.setChecked(false);
		rbFamilia.setChecked(false);
		chkResumida.setChecked(false);
		chkGPS.setChecked(false);
		chkDoc.setChecked(false);
		chktrzlista.setChecked(false);
		chkGdrive.setChecked(false);
		chkFirma.setChecked(false);
		chkReciFich.setChecked(false);
		chkAutoSinTRZ.setChecked(false);
		chkTieneWS.setChecked(false);
		chkTarifaDEV.setChecked(false);
		rbPregunta.setChecked(true);
		rbNopermite.setChecked(false);
}

/**
 * Approximate toast height in density-independent pixels, scaled to real pixels with the display
 * density before positioning.
 */
private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;
/**
 * Shows message as a short toast just above view, or just below it when the view is too near the
 * top for the toast to fit; returns false and shows nothing for a null or empty message. With
 * density 2.0 the estimated height is 96 px, so a view whose top is at y 50 gets the toast below
 * it.
 */
public static boolean showCheatSheet(View view, CharSequence message) {
	if (TextUtils.isEmpty(message)) {
	    return false;
	}
	
	int[] screenPos = new int[2]; // origin is device display
	Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
	view.getLocationOnScreen(screenPos);
	view.getWindowVisibleDisplayFrame(displayFrame);
	
	final Context context = view.getContext();
	final int viewWidth = view.getWidth();
	final int viewHeight = view.getHeight();
	// Because of CENTER_HORIZONTAL the x offset is measured from the screen centre: a 200 px wide
	// view at x 100 on a 1080 px screen has centre 200, giving 200 - 540 = -340.
	final int viewCenterX = screenPos[0] + viewWidth / 2;
	final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	final int estimatedToastHeight = (int)(ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);
	
	Toast cheatSheet = Toast.makeText(context, message, Toast.LENGTH_SHORT);
	// Subtracting displayFrame.top makes offsets relative to the visible window; with a top inset
	// of 24, a view at y 50 and height 40, the below case gives 50 - 24 + 40 = 66.
	boolean showBelow = screenPos[1] < estimatedToastHeight;
	if (showBelow) {
	    // Show below
	    // Offsets are after decorations (e.g. status bar) are factored in
	    cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top + viewHeight);
	} else {
	    // Show above
	    // Offsets are after decorations (e.g. status bar) are factored in
	    cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top - estimatedToastHeight);
	}
	cheatSheet.show();
	return true;
}
/**
 * Attaches one listener per option; each shows a hint toast beside the control describing its new
 * state, while the two radio buttons only react when they become selected, so only the newly
 * chosen option is described.
 */
private void eventos(){
	chkResumida.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Busqueda por decripcion resumida");
			}else{
				showCheatSheet(v, "Busqueda por decripcion completa");
			}								
		}
	});
	
	chkCatalogo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Ventas por catalogo");
			}else{
				showCheatSheet(v, "Ventas por catalogo desactivadas");
			}								
		}
	});
	
	chkGPS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Servicio de posicionamiento activado");
			}else{
				showCheatSheet(v, "Servicio de posicionamiento desactivado");
			}								
		}
	});
	
	chkDoc.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Permitir dejar documentos abiertos");
			}else{
				showCheatSheet(v, "No permitir dejar documentos abiertos");
			}								
		}
	});
	
	chktrzlista.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Trazabilidad en una sola pantalla");
			}else{
				showCheatSheet(v, "Trazabilidad en varias pantallas");
			}								
		}
	});
	
	chkGdrive.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Realizar copias de trabajo");
			}else{
				showCheatSheet(v, "No realizar copias de trabajo");
			}								
		}
	});
	
	chkFirma.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Firmar los documentos");
			}else{
				showCheatSheet(v, "No Firmar los documentos");
			}								
		}
	});
	// Besides the hint, this keeps lyFichero visible exactly while the option is on, matching what
	// cargarParametros2 does at load time.
	chkReciFich.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				lyFichero.setVisibility(View.VISIBLE);
				showCheatSheet(v, "Comprobar si existen datos pendientes de actualizar");
			}else{
				lyFichero.setVisibility(View.GONE);
				showCheatSheet(v, "No comprobar si existen datos pendientes de actualizar");
			}								
		}
	});
	chkAutoSinTRZ.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Al finalizar un documento comprobar las referencias introducidas aunque no tengan trazabilidad");
			}else{
				showCheatSheet(v, "No comprobar al final del documentos las referencias sin trazabilidad");
			}								
		}
	});
	chkTieneWS.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Permitir conectar mediante webService");
			}else{
				showCheatSheet(v, "No Permitir conectar mediante webService");
			}								
		}
	});
	chkTarifaDEV.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Forzar elegir una tarifa cuando se hace una devolución");
			}else{
				showCheatSheet(v, "No forzar elegir una tarifa cuando se hace una devolución");
			}								
		}
	});
	rbPregunta.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "Pregunta si quiere recibir datos o no");
			}								
		}
	});
	rbNopermite.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if(isChecked){
				showCheatSheet(v, "No permite continuar si no se reciben datos nuevos");
			}								
		}
	});
}


/**
 * Copies the preferences XML written by grabar2 to CopiasParam/parametros under the folder
 * returned by MdShared.RutaBD, creating that folder when needed. Copy and close failures are
 * reported with short toasts and stack traces instead of being thrown to the caller.
 */
public void CopiarParmShared(){
	Context c;
	boolean lContinuar=true;
	
	InputStream in = null;
	OutputStream out = null;
	int len;			
	c=getActivity();
	// Path of the file Android keeps for the "parametros" preferences, built from the package name
	// under the app's data directory.
	String origen = "/data/data/"+c.getPackageName()+"/shared_prefs/parametros.xml";
	File xmlParam = new File(origen);
     String destino1 = MdShared.RutaBD(c)+"CopiasParam/";
     String destino = destino1+"parametros";
     File f = new File(destino);
     File f1 = new File(destino1);
     // An existing backup is deleted first; the folder check only runs when no backup exists,
     // since an existing file implies its folder is there.
     if(f.exists()){
    	f.delete();
     }
     else{
    	if(!f1.exists())
    	  f1.mkdirs();
     }
     try {
 		in = new FileInputStream(origen);
 	} catch (FileNotFoundException e) {
 		// Either open failing clears lContinuar, so the copy is skipped and the else branch closes
 		// whichever stream did open.
 		lContinuar = false;
 		Toast.makeText(c, "Fichero origen no encontrado", Toast.LENGTH_SHORT).show();
 		e.printStackTrace();
 	}
     try {
 		out = new FileOutputStream(destino);
 	} catch (FileNotFoundException e) {
 		lContinuar = false;
 		Toast.makeText(c, "directorio destino no encontrado", Toast.LENGTH_SHORT).show();
 		e.printStackTrace();
 	}
     if (lContinuar){    
     byte[] buf = new byte[1024];
	try {
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
	} catch (IOException e) {
			Toast.makeText(c, "Error copiando", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
	} finally{
		// Each stream is closed in its own try, so a failure closing the input still lets the
		// output be closed.
		try {
			in.close();
		} catch (IOException e) {
			Toast.makeText(c, "error al cerrar", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			Toast.makeText(c, "error al cerrar", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
     }	
     } else {
    	 try {
    		 if (in != null) in.close();
    		 if (out != null) out.close();
    	 } catch (IOException e) {
    		 e.printStackTrace();
    	 }
     }
}
}
