/*
 * Shows a carousel of catalogue articles read from the local SQLite database, with a header naming
 * the division, family and subfamily and a grid of the selected article's images below it.
 * onCreate opens the database, then ObtenerArticulos picks a query from the launching intent's
 * extras and fills six parallel lists, one entry per article, which become the CarouselDataItem
 * objects given to the carousel adapter. Each carousel selection goes to onItemSelected, which
 * refreshes the header through testCabecera, reloads the image grid through obtenerImagenes and
 * stores the position in the "parametros" preferences. The OK button writes the chosen code and
 * presentation to those preferences, sets RESULT_OK and closes this screen plus two calling
 * screens chosen by the "filtros" flag.
 */
package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jalvolix.adapters.ArtImgGaleriaAdapter;
import jalvolix.bbdd.GestorBD;
import jalvolix.beans.Articulo;
import jalvolix.beans.ImageItemCarousel;
import jalvolix.beans.MdShared;
import jalvolix.carousel.AppUtils;
import jalvolix.carousel.CarouselDataItem;
import jalvolix.carousel.CarouselView;
import jalvolix.carousel.CarouselViewAdapter;
import jalvolix.carousel.Singleton;

/**
 * The activity is both listeners of its own carousel: selection drives the header, labels and
 * image grid, while a click opens the item's full image in the detail screen.
 */
public class FrmCataArti extends Activity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Filled only by ObtenerArticulos, in cursor order; it is never cleared, so each call appends
     * to what is already there.
     */
    private final ArrayList<Articulo> Lista_articulo = new ArrayList<>();
    /**
     * These six lists are parallel: index i of each describes the same article, which is also
     * carousel item i. ObtenerArticulos replaces all six together, with empty lists on any
     * exception, so their sizes always match.
     */
    public ArrayList<String> ListaArticulos;
    /**
     * Entries are the article code, a slash and the presentation padded to three digits, e.g.
     * "A12/007"; the info and OK buttons split this text back at the first slash.
     */
    public ArrayList<String> ListaCodArticulos;
    /**
     * Image file name relative to cPath, or "no.jpg" when the article has no default image row.
     */
    public ArrayList<String> ListaImgArticulos;
    public ArrayList<String> ListaDivisiones;
    public ArrayList<String> ListaFamilias;
    public ArrayList<String> ListaSubFamilias;
    /**
     * Shared GUI helper, used here to scale the carousel item size and spacing.
     */
    Singleton m_Inst = Singleton.getInstance();
    /**
     * Kept as a field so the selection and click callbacks can map a carousel id back to its
     * CarouselDataItem.
     */
    CarouselViewAdapter m_carouselAdapter = null;
    boolean siCatalogo; // si es true se oculta el boton de OK
    /**
     * This is set in the end and OK handlers from preference "filtros". It chooses which calling
     * screens the end and OK buttons close.
     */
    boolean siFiltros;
    private GridView gridView1;
    /**
     * SQL run by ObtenerArticulos; built there from the extras or taken verbatim from cConsulta.
     */
    private String cQuery;
    /**
     * Division, family and subfamily codes from the launching intent; getTituloCarousel turns them
     * into header names, and 0 (or below 1 for family and subfamily) gives an empty name.
     */
    private int iDivision;
    private int iFamilia;
    private int iSubFamilia;
    private String cConsulta; // si viene la cadena se utiliza la cadena para sacar los diferentes articulos.
    /**
     * Last Articulo built while reading the cursor; it only carries each row into Lista_articulo.
     */
    private Articulo oArticulos;
    /**
     * Helper opened in AbrirBD; obtenerImagenes later opens db through its own GestorBD instead.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    /**
     * Folder for image files from MdShared.FormaPathIMG; every file name from the database is
     * resolved against it.
     */
    private String cPath = "";
    private ImageView anterior, siguiente;
    /**
     * Holds the image query of the latest obtenerImagenes call, which closes it before returning.
     */
    private Cursor cursor;
    private LinearLayout lyFam, lySubf;
    public TextView tvCab, tvSubCab, tvDiv, tvFam, tvSubfam;
    /**
     * Names of the three header levels; set from the filter in onCreate and from the selected
     * article in onItemSelected, then rendered by testCabecera.
     */
    private String cNomDivision = "", cNomFamilia = "", cNomSubFamilia = "";

    /**
     * Index of the article shown first, read from the "posicion" extra; overwritten on each
     * selection and saved as "posiCata".
     */
    private int iPosicion = 0;

    /**
     * Fills the three header labels and shifts empty levels upward, so the highest non-empty name
     * always sits in tvDiv. Example: empty division, family "X", subfamily "Y" puts "X" in tvDiv
     * and "Y" in tvFam and hides the subfamily row; with only a subfamily name, that name goes to
     * tvDiv and both lower rows are hidden.
     */
    private void testCabecera() {

        // The division name is always read again from iDivision, the filter's division, so it
        // replaces whatever onItemSelected had just stored from the article; this runs a query, so
        // db must be open.
        cNomDivision = getTituloCarousel(1);

        tvDiv.setText(cNomDivision);
        tvFam.setText(cNomFamilia);
        tvSubfam.setText(cNomSubFamilia);

        // Both rows are shown first and then hidden case by case, so a row hidden for one article
        // reappears for the next one that needs it.
        lyFam.setVisibility(View.VISIBLE);
        lySubf.setVisibility(View.VISIBLE);

        if (cNomDivision.trim().equals("")) {
            if (cNomFamilia.trim().equals("")) {
                tvDiv.setText(cNomSubFamilia);
                lyFam.setVisibility(View.GONE);
                lySubf.setVisibility(View.GONE);
            } else {
                tvDiv.setText(cNomFamilia);

                if (cNomSubFamilia.trim().equals("")) {
                    lyFam.setVisibility(View.GONE);
                } else {
                    tvFam.setText(cNomSubFamilia);
                }
                lySubf.setVisibility(View.GONE);
            }
        } else {
            // With a division name each label keeps its own level; an empty family hides both
            // lower rows even when a subfamily name exists, and an empty subfamily hides only its
            // row.
            if (cNomFamilia.trim().equals("")) {
                lyFam.setVisibility(View.GONE);
                lySubf.setVisibility(View.GONE);
            } else {
                if (cNomSubFamilia.trim().equals("")) {
                    lySubf.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the superclass, so the activity keeps its views and state through
        // whichever configuration changes are delivered here.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Closes the current handle in db, which obtenerImagenes may have replaced with a newer
        // one since onCreate.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the database must be open before ObtenerArticulos and
        // getTituloCarousel, the lists must exist before the adapter is built, and the header
        // views must be found before testCabecera uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_carousel);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Base folder needed later by obtenerImagenes and onItemClick to build full image paths.
        cPath = MdShared.FormaPathIMG(this.getApplicationContext());
        Singleton inst = Singleton.getInstance();

        // Hands this activity to the shared Singleton before any sizes are computed through it
        // below.
        inst.InitGUIFrame(this); // Inicializar GUI

        // Get relativelayout from XML then view
        RelativeLayout panel = (RelativeLayout) findViewById(R.id.panel);

        ArrayList<CarouselDataItem> Docus = new ArrayList<>();

        // Without a database nothing can be shown, so the screen closes; AbrirBD has already shown
        // the error as a toast.
        if (!AbrirBD()) {
            finish();
            return;
        }
        // Fills the six parallel lists from the intent extras; on any failure they are left empty,
        // giving an empty carousel instead of an exception here.
        ObtenerArticulos();  // carga los articulos del carrusel

        // All six lists share this size, so indexing each with the same i stays in range.
        int NumElem = ListaArticulos.size();
        String cImagen;
        String cNombre;
        String cCodigo;
        String cNomDiv;
        String cNomFam;
        String cNomSubFam;
        for (int i = 0; i < NumElem; i++) {
            cImagen = ListaImgArticulos.get(i);
            cNombre = ListaArticulos.get(i);
            cCodigo = ListaCodArticulos.get(i);
            cNomDiv = ListaDivisiones.get(i);
            cNomFam = ListaFamilias.get(i);
            cNomSubFam = ListaSubFamilias.get(i);


            // One item per article in query order, so carousel position i matches list index i;
            // the long argument is 0 for every item.
            final CarouselDataItem docu = new
                            CarouselDataItem(cImagen, (long) 0, cNombre, cCodigo,
                            cNomDiv, cNomFam, cNomSubFam);
            Docus.add(docu);
        }

        // Header names for the filter the screen was opened with, shown before any article is
        // selected.
        cNomDivision = getTituloCarousel(1);
        cNomFamilia = getTituloCarousel(2);
        cNomSubFamilia = getTituloCarousel(3);

        lyFam = (LinearLayout) findViewById(R.id.lyFam); // linear layout de Familia
        lySubf = (LinearLayout) findViewById(R.id.lySubf); // linear layout de subfamilia

        tvDiv = (TextView) findViewById(R.id.tvDiv); // control de Division
        tvFam = (TextView) findViewById(R.id.tvFam); // control de Familia
        tvSubfam = (TextView) findViewById(R.id.tvSubfam); // control de sub Familia
        // Carga etiquetas dependiendo si SON NOMBRES NULOS o no.
        testCabecera();

        //Obtenemos una referencia a los controles de la interfaz
        tvCab = (TextView) findViewById(R.id.tvCab);
        // tvSubCab later holds the "code/presentation" text that both the info and OK buttons
        // parse.
        tvSubCab = (TextView) findViewById(R.id.tvSubCab);
        gridView1 = (GridView) findViewById(R.id.gridView1);
        anterior = (ImageView) findViewById(R.id.anterior);
        siguiente = (ImageView) findViewById(R.id.siguiente);

        // The carousel is built in code and then added to the panel from the layout.
        CarouselView galeria = new CarouselView(this);
        int iEjey, iEjex;
        // Item size 400 by 300 and spacing 150 are scaled through m_Inst; the spacing is made
        // negative so neighbouring items overlap.
        iEjex = m_Inst.Scale(400);
        iEjey = m_Inst.Scale(300);
        galeria.setAdapter(m_carouselAdapter = new CarouselViewAdapter(this, Docus, iEjex, iEjey));
        int iSeparacion = 150;
        galeria.setSpacing(m_Inst.Scale(iSeparacion) * (-1));
        galeria.setAnimationDuration(1000);

        // Both listeners are this activity; onItemSelected updates the header, the grid and the
        // stored position.
        galeria.setOnItemSelectedListener(this);
        galeria.setOnItemClickListener(this);
        // Adds the carousel to the panel with the CENTER_IN_PARENT rule.
        AppUtils.AddView(panel, galeria, -1, -2, new int[][]{{RelativeLayout.CENTER_IN_PARENT}}, -1, -1);
        // Restores the position from the "posicion" extra without animating; it stays 0 when the
        // extra is missing.
        galeria.setSelection(iPosicion, false);

        // siCata is read once here and only decides whether the OK button is visible.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        siCatalogo = prefe.getBoolean("siCata", false);

        Button btFinCata = (Button) findViewById(R.id.btnFin);
        // The end button leaves the catalogue without choosing an article: it clears the saved
        // catalogue state and closes this screen and two calling screens.
        btFinCata.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Read at click time, so the current "filtros" value picks which pair of screens
                // to close.
                siFiltros = getSharedPreferences("parametros", Context.MODE_PRIVATE).getBoolean("filtros", false);
                // borrarDatosPrefe also calls finish() on this activity.
                borrarDatosPrefe(); // Borra los datos de las preferences
                if (siFiltros) {
                    // The static activity references used here must be set by those screens before
                    // this button is pressed; which pair is used depends on the "filtros" flag.
                    FrmCatalogo.Catalogo.finish();
                    FrmConArtVenta.Consulta.finish();
                } else {
                    FrmSubFyArt.Articulo.finish();
                    FrmGridViewCata.Catalogo.finish();
                }
            }
        });

        Button btOk = (Button) findViewById(R.id.btok); // BOTON DE OK
        Button btInfo = (Button) findViewById(R.id.btInfo); // BOTON DE INFORMACION

        // ACCION SOBRE EL BOTON DE INFORMACION DE ARTICULO.
        btInfo.setOnClickListener(new View.OnClickListener() {
            // Opens the article info screen for the text in tvSubCab, e.g. "A12/007" gives
            // ARTICULOS "A12" and Presentacion 7; text without a slash is ignored.
            public void onClick(View view) {
                String cCodigo;
                String iPrese;
                int j;
                String cLeeArt = tvSubCab.getText().toString().trim(); //La etiqueta cCodigoPresentacion
                j = cLeeArt.indexOf("/");
                if (j < 0) return;

                cCodigo = cLeeArt.substring(0, j);// coge el codigo de articulo.
                String cPress = cLeeArt.substring((j + 1), cLeeArt.length()); // coge la presentacion
                // String.valueOf on a String gives the same text; parseInt below turns the padded
                // part into a number, e.g. "007" into 7.
                iPrese = String.valueOf(cPress);

                Intent inten = new Intent(getApplicationContext(), FrmInfoArtCatalogo.class);
                Bundle bundle = new Bundle();
                bundle.putString("ARTICULOS", cCodigo);
                // parseInt throws NumberFormatException if the part after the slash is not a whole
                // number.
                bundle.putInt("Presentacion", Integer.parseInt(iPrese));
                inten.putExtras(bundle);
                startActivity(inten);
            }
        });

        if (siCatalogo) {
            btOk.setVisibility(View.GONE);
        } else {
            btOk.setVisibility(View.VISIBLE);
        }

        btOk.setOnClickListener(new View.OnClickListener() {

            // Returns the selected article to the caller: stores its code and presentation in
            // preferences, sets RESULT_OK, saves the carousel position and closes this screen and
            // two calling screens.
            public void onClick(View view) {
                String cCodigo;
                String iPrese;
                int j;
                String cLeeArt = tvSubCab.getText().toString().trim();
                j = cLeeArt.indexOf("/");
                if (j < 0) return;
                cCodigo = cLeeArt.substring(0, j);
                String cPress = cLeeArt.substring((j + 1), cLeeArt.length());
                // Unlike the info button, the presentation is stored as text and keeps its
                // padding, e.g. "007".
                iPrese = String.valueOf(cPress);

                // Volver a FrmLineas o a FrmConArtVentas
                Intent inten = new Intent(getApplicationContext(), FrmLineas.class);
                // The result intent carries no extras; the chosen article travels through the
                // preferences written next.
                setResult(RESULT_OK, inten);
                // Guarda preferences
                SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the values are stored before this screen and
                // its callers finish.
                prefe.edit().putString("codigoArt", cCodigo)
                        .putString("presentacion", iPrese)
                        .putString("ArtiBusca", "%")
                        .putBoolean("ventacatalong", true)
                        .putBoolean("ventacata", true) // viene de catalogo
                        .commit();
                // siFiltros decides which pair of calling screens is closed below.
                siFiltros = prefe.getBoolean("filtros", false);
                // Both calls store the same position, under "posiCata" and under "posiArt".
                guardarposiCata(iPosicion);
                guardarDatosCatalogo(iPosicion);
                // finish() only schedules the close, so the code below still runs and closes the
                // calling screens too.
                finish();

                if (siFiltros) {
                    FrmCatalogo.Catalogo.finish();
                    FrmConArtVenta.Consulta.finish();
                } else {
                    FrmSubFyArt.Articulo.finish();
                    FrmGridViewCata.Catalogo.finish();

                }
            }
        });

        // Tapping a grid image opens it in the detail screen with the title and file path stored
        // on its ImageItemCarousel; built-in placeholder images carry an empty path.
        gridView1.setOnItemClickListener(new
                                                 AdapterView.OnItemClickListener() {

                                                     @Override
                                                     public void onItemClick(AdapterView<?> parent, View v,
                                                                             int position, long id) {
                                                         ImageItemCarousel item = (ImageItemCarousel) parent.getItemAtPosition(position);

                                                         Intent intent = new
                                                                 Intent(getApplicationContext(),
                                                                 FrmArtiGaleriaDetalle.class);
                                                         Bundle bundle = new Bundle();

                                                         String cTitul = item.getTitle();
                                                         String cFich = item.getFichero();

                                                         bundle.putString("title", cTitul);
                                                         bundle.putString("fichero", cFich);
                                                         intent.putExtras(bundle);

                                                         startActivity(intent);

                                                     }
                                                 }
        );

    }

    /**
     * Stores the carousel position under "posiArt"; called only from the OK button.
     */
    public void guardarDatosCatalogo(int iPosicion) {

        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        prefe.edit().putInt("posiArt", iPosicion).commit();
    }

    /**
     * Stores the position under "posiCata"; called on every selection and from the OK button, so
     * it holds the last article shown.
     */
    public void guardarposiCata(int iPosiArtCata) {

        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().putInt("posiCata", iPosiArtCata).commit();
    }

    /**
     * Obtiene todos los articulos para mostrarlos en el carrusel
     */
    public void ObtenerArticulos() {

        // Picks the query from the "CODIGO" extra: 1 browses by division, family and subfamily, 2
        // searches descriptions, 3 filters by group, section, maker or brand. For codes 1 and 2 a
        // non-empty "Consulta" extra is run instead of the built query.
        String imagen = "";
        String codigo = "";
        String descripcion = "";
        String resumida = "";
        int presentacion = 0;
        int iDiv;
        int Codigo;
        int iFam;
        int iSubf;
        String busqueda, cNombreFil;
        int iPosiGrupo;
        int iDivVerTodo, iFamVerTodo, iSubfVerTodo;
        // Stays null except for the description search, so bind arguments reach rawQuery only
        // there.
        String[] aArgs = null; // parametros de la consulta de busqueda


        try {
            // getInt returns 0 for any missing extra, so unset codes act as 0 and unset flags are
            // not -2; a missing bundle throws and ends in the catch.
            Bundle bundle = getIntent().getExtras();
            // Coge el codigo así se sabe en que consulta venimos.

            Codigo = bundle.getInt("CODIGO");
            iSubFamilia = bundle.getInt("Subfamilia"); //valor de Subfamilia
            iFamilia = bundle.getInt("FAMILIA"); //valor de Familia
            iDivision = bundle.getInt("divisiones"); // valor de Division
            iDivVerTodo = bundle.getInt("siVerTodo"); // Ver todo Division (-2)
            iFamVerTodo = bundle.getInt("FamVerTodo"); // Ver todo Familia (-2)
            iSubfVerTodo = bundle.getInt("SubfVerTodo"); // Ver todo Subfamilia (-2)

            cNombreFil = bundle.getString("NOMBRE"); // Nombre del filtro aplicado
            iPosiGrupo = bundle.getInt("POSIGRUPO"); // Posicion del Grupo de Filtro para seleccionar el comando

            iPosicion = bundle.getInt("posicion");

            cConsulta = bundle.getString("Consulta"); // viene la cadena de la consulta sqlite

            // Normalised so the trim checks below never see null.
            if (cConsulta == null) {
                cConsulta = "";
            }

            // Code 1 chooses among five queries by the -2 flags, checked from division downward.
            // Example: division flag -2, family flag 5 and subfamily flag -2 filter by family
            // only; with the family flag at -2 the subfamily flag is never checked.
            if (Codigo == 1) {

                if ((cConsulta.trim()).equals("")) {
                    // comprobar si trae alguno
                    if (iDivVerTodo == -2) {
                        if (iFamVerTodo == -2) {
                            // Trae todos los articulos (-2) Si Todo
                            cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes, ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf  from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and  ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE (ARTICULOS.fcArtSiCata=1) order by ARTICULOS.fcArtCodigo";
                        } else {
                            // Todas las subfamilias (-2)
                            if (iSubfVerTodo == -2) {
                                cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtFam=" + iFamilia + " order by ARTICULOS.fcArtCodigo";
                            } else {
                                cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtFam=" + iFamilia + " and ARTICULOS.fiArtSubf=" + iSubFamilia + " order by ARTICULOS.fcArtCodigo";
                            }
                        }
                    } else {
                        // With a specific division and all its families, the family and subfamily
                        // codes are not used.
                        if (iFamVerTodo == -2) {
                            // Todas las familias de la division
                            cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtDiv=" + iDivision + " order by ARTICULOS.fcArtCodigo";
                        } else {
                            if (iSubfVerTodo == -2) {
                                cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtFam=" + iFamilia + " and ARTICULOS.fiArtDiv=" + iDivision + " order by ARTICULOS.fcArtCodigo";
                            } else {
                                cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtFam=" + iFamilia + " and ARTICULOS.fiArtSubf=" + iSubFamilia + " and ARTICULOS.fiArtDiv=" + iDivision + " order by ARTICULOS.fcArtCodigo";
                            }
                        }
                    }
                } else {
                    // viene de una consulta - se coge unicamente la cadena
                    cQuery = cConsulta;
                }

            } else if (Codigo == 2) {
                if ((cConsulta.trim()).equals("")) {
                    // getString returns null when "BUSQUEDA" is missing, and trim then throws,
                    // which the catch turns into empty lists.
                    busqueda = bundle.getString("BUSQUEDA").trim().toString();
                    // LIKE matches the text anywhere in the description through a bound argument,
                    // e.g. "tor" becomes "%tor%"; grouping by description shows articles that
                    // share a description only once.
                    cQuery = "Select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod and  ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fcArtDes like ? group by ARTICULOS.fcArtDes";
                    aArgs = new String[]{"%" + busqueda + "%"};

                } else {
                    // viene de una consulta - se coge unicamente la cadena
                    cQuery = cConsulta;
                }
            } else if (Codigo == 3) {
                // Saca informacion para FILTROS (Grupos)

                int GruCodigo;
                String cgr;
                // POSIGRUPO 0 to 3 selects group, section, maker or brand; any other value leaves
                // cQuery unset.
                if (iPosiGrupo == 0) {
                    // dependiendo de grupo , seccion , etc
                    if ((cNombreFil.equals("Todo"))) {
                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 order by ARTICULOS.fcArtCodigo";
                    } else {

                        if (cNombreFil.equals("Sin Grupo")) {
                            GruCodigo = 0;
                        } else {
                            cgr = "select fiGruCodigo FROM GRUPOS WHERE GRUPOS.fcGruNombre=?";
                            Cursor cgru;
                            cgru = db.rawQuery(cgr, new String[]{cNombreFil});
                            // If no row matches the name, reading the column throws and the catch
                            // empties all lists; with several matches only the first row is used.
                            cgru.moveToFirst();
                            GruCodigo = (cgru.getInt(cgru.getColumnIndex("fiGruCodigo")));
                            cgru.close();
                        }

                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtGru=" + GruCodigo + " order by ARTICULOS.fcArtCodigo";
                    }

                } else if (iPosiGrupo == 1) {
                    if ((cNombreFil.equals("Todo"))) {
                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 order by ARTICULOS.fcArtCodigo";
                    } else {
                        if (cNombreFil.equals("Sin Seccion")) {
                            GruCodigo = 0;
                        } else {
                            cgr = "select fiSecCodigo FROM SECCIONES WHERE SECCIONES.fcSecDescripcion=?";
                            Cursor cgru;
                            cgru = db.rawQuery(cgr, new String[]{cNombreFil});
                            cgru.moveToFirst();
                            GruCodigo = (cgru.getInt(cgru.getColumnIndex("fiSecCodigo")));
                            cgru.close();
                        }

                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtSecc=" + GruCodigo + " order by ARTICULOS.fcArtCodigo";
                    }
                } else if (iPosiGrupo == 2) {
                    if ((cNombreFil.equals("Todo"))) {
                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 order by ARTICULOS.fcArtCodigo";
                    } else {
                        if (cNombreFil.equals("Sin Fabricante")) {
                            GruCodigo = 0;
                        } else {
                            cgr = "select fiFabCodigo FROM FABRICANTES WHERE FABRICANTES.fcFabNombre=?";
                            Cursor cgru;
                            cgru = db.rawQuery(cgr, new String[]{cNombreFil});
                            cgru.moveToFirst();
                            GruCodigo = (cgru.getInt(cgru.getColumnIndex("fiFabCodigo")));
                            cgru.close();
                        }

                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtFab=" + GruCodigo + " order by ARTICULOS.fcArtCodigo";
                    }
                } else if (iPosiGrupo == 3) {
                    if ((cNombreFil.equals("Todo"))) {
                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 order by ARTICULOS.fcArtCodigo";
                    } else {
                        if (cNombreFil.equals("Sin Marca")) {
                            GruCodigo = 0;
                        } else {
                            cgr = "select fiMarCodigo FROM MARCAS WHERE MARCAS.fcMarDescripcion=?";
                            Cursor cgru;
                            cgru = db.rawQuery(cgr, new String[]{cNombreFil});
                            cgru.moveToFirst();
                            GruCodigo = (cgru.getInt(cgru.getColumnIndex("fiMarCodigo")));
                            cgru.close();
                        }

                        cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtDiv, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf from ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fcArtSiCata=1 AND ARTICULOS.fiArtMar=" + GruCodigo + " order by ARTICULOS.fcArtCodigo";
                    }
                }
            }

            // Each row becomes an Articulo; the LEFT OUTER JOIN keeps articles without a default
            // image, whose image column is then null.
            Cursor c = db.rawQuery(cQuery, aArgs);
            if (c.moveToFirst()) // Recorremos el cursor hasta que no haya más registros
            {
                do {

                    imagen = c.getString(c.getColumnIndex("fcArtImgFich"));
                    codigo = c.getString(c.getColumnIndex("fcArtCodigo"));
                    presentacion = c.getInt(c.getColumnIndex("fiArtPrese"));
                    descripcion = c.getString(c.getColumnIndex("fcArtDes"));
                    resumida = c.getString(c.getColumnIndex("fcArtRes"));
                    iDiv = c.getInt(c.getColumnIndex("fiArtDiv"));
                    iFam = c.getInt(c.getColumnIndex("fiArtFam"));
                    iSubf = c.getInt(c.getColumnIndex("fiArtSubf"));

                    oArticulos = new Articulo(codigo, presentacion, descripcion, resumida, imagen, iDiv, iFam, iSubf);

                    Lista_articulo.add(oArticulos);
                } while (c.moveToNext()); // Cogemos el siguiente registro
            } else {
                // An empty result shows a toast and leaves the lists empty, so the carousel gets
                // no items.
                Toast.makeText(getApplicationContext(), "No hay Articulos", Toast.LENGTH_SHORT).show();
            }
            c.close();

            // Rebuilt from Lista_articulo in the same order, which keeps the six lists parallel to
            // it.
            ListaArticulos = new ArrayList<>();
            ListaImgArticulos = new ArrayList<>();
            ListaCodArticulos = new ArrayList<>();
            ListaDivisiones = new ArrayList<>();
            ListaFamilias = new ArrayList<>();
            ListaSubFamilias = new ArrayList<>();

            int TotReg = Lista_articulo.size();
            for (int i = 0; i < TotReg; i++) {
                Articulo oArti = Lista_articulo.get(i);
                ListaArticulos.add(oArti.getDes().trim());

                // poner codigo articulo + '/' + presentacion
                ListaCodArticulos.add(oArti.getCodigo().trim() + "/"
                        + String.format(Locale.getDefault(), "%03d", oArti.getPrese()));

                // Each article runs three separate name queries, so loading time grows with the
                // number of articles.
                String lcDiv = getNombre(1, oArti.getDiv(), 0);
                ListaDivisiones.add(lcDiv); // NOMBRE DIVISION

                String lcFam = getNombre(2, oArti.getfam(), 0);
                ListaFamilias.add(lcFam); // NOMBRE FAMILIA

                // The family code goes in as iValor and the subfamily code as the third argument,
                // because getNombre's case 3 needs both to pick one subfamily.
                String lcSubFam = getNombre(3, oArti.getfam(), oArti.getSubf());
                ListaSubFamilias.add(lcSubFam); // NOMBRE SUBFAMILIA

                String ruta_imagen;
                imagen = oArti.getImagen();
                // Null or blank image names fall back to "no.jpg".
                if ((imagen != null) && (!imagen.trim().equals(""))) {
                    ruta_imagen = imagen.toString().trim();
                } else {
                    // poner una imagen por defecto
                    ruta_imagen = "no.jpg";
                }

                ListaImgArticulos.add(ruta_imagen);
            }
        } catch (Exception e) {
            ListaArticulos = new ArrayList<>();
            ListaImgArticulos = new ArrayList<>();
            ListaCodArticulos = new ArrayList<>();
            ListaDivisiones = new ArrayList<>();
            ListaFamilias = new ArrayList<>();
            ListaSubFamilias = new ArrayList<>();
        }
    }

    /**
     * Looks up a display name: option 1 a division, 2 a family, 3 a subfamily of family iValor.
     * Every matching row is appended, so duplicate codes give joined names; a division code of 0,
     * a family code below 1, no match or any other option gives "".
     */
    protected String getNombre(int iOpcion, int iValor, int iSubFamilia) {

        String cResultado = "";
        String cConsulta;
        Cursor curBus;

        switch (iOpcion) {
            case 1:

                if (iValor != 0) {
                    // Codes are ints, so appending them to the SQL text gives plain numbers.
                    cConsulta = "SELECT fcInlNom FROM DIVISIONES where fiDivCod=" + iValor;
                    curBus = db.rawQuery(cConsulta, null);

                    if (curBus.moveToFirst()) {
                        do {
                            String nombre = curBus.getString(0);
                            cResultado += nombre;
                        } while (curBus.moveToNext());
                    }
                    curBus.close();
                }
                break;

            case 2:
                if (iValor > 0) {
                    cConsulta = "SELECT fcFamNom FROM FAMILIAS where fiFamCod=" + iValor;
                    curBus = db.rawQuery(cConsulta, null);

                    if (curBus.moveToFirst()) {
                        do {
                            String nombre = curBus.getString(0);
                            cResultado += nombre;
                        } while (curBus.moveToNext());
                    }
                    curBus.close();
                }
                break;

            case 3:
                if (iValor > 0) {
                    cConsulta = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod=" + iSubFamilia + " and SUBFAMILIAS.fiSFamCod=" + iValor;
                    curBus = db.rawQuery(cConsulta, null);

                    if (curBus.moveToFirst()) {
                        do {
                            String nombre = curBus.getString(0);
                            cResultado += nombre;
                        } while (curBus.moveToNext());
                    }
                    curBus.close();
                }
                break;
        }

        return cResultado;

    }

    /**
     * Same lookups as getNombre, but driven by the fields iDivision, iFamilia and iSubFamilia, so
     * it names the filter the screen was opened with; db must be open and ObtenerArticulos must
     * have set those fields.
     */
    protected String getTituloCarousel(int Opcion) {

        String cResultado = "";
        String cConsulta;
        Cursor curBus;

        switch (Opcion) {
            case 1:
                if (iDivision != 0) {
                    cConsulta = "SELECT fcInlNom FROM DIVISIONES where fiDivCod=" + iDivision;
                    curBus = db.rawQuery(cConsulta, null);

                    if (curBus.moveToFirst()) {
                        do {
                            String nombre = curBus.getString(0);
                            cResultado += nombre;
                        } while (curBus.moveToNext());
                    }
                    curBus.close();
                }
                break;

            case 2:
                if (iFamilia > 0) {
                    cConsulta = "SELECT fcFamNom FROM FAMILIAS where fiFamCod=" + iFamilia;
                    curBus = db.rawQuery(cConsulta, null);

                    if (curBus.moveToFirst()) {
                        do {
                            String nombre = curBus.getString(0);
                            cResultado += nombre;
                        } while (curBus.moveToNext());
                    }
                    curBus.close();
                }
                break;

            case 3:
                // Only the subfamily code is checked; iFamilia still takes part in the match
                // because subfamilies are looked up within a family.
                if (iSubFamilia > 0) {
                    cConsulta = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod=" + iSubFamilia + " and SUBFAMILIAS.fiSFamCod=" + iFamilia;
                    curBus = db.rawQuery(cConsulta, null);

                    if (curBus.moveToFirst()) {
                        do {
                            String nombre = curBus.getString(0);
                            cResultado += nombre;
                        } while (curBus.moveToNext());
                    }
                    curBus.close();
                }
                break;
        }

        return cResultado;

    }

    /**
     * Builds the grid items for one article from its "code/presentation" text co: each ARTIMG row
     * gives one bitmap, and an article with no rows gets a single placeholder. It also replaces db
     * with a handle from a new GestorBD.
     */
    public ArrayList<ImageItemCarousel> obtenerImagenes(String co, String nom) {

        //Lista de items a rellenar
        ArrayList<ImageItemCarousel> imageItems = new ArrayList<>();
        GestorBD my = new GestorBD(this);

        try {
            // An IO failure is only printed; the database is opened below either way.
            my.createDataBase();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        // co must contain a slash, e.g. "A12/007" gives code "A12" and, once parsed, presentation
        // 7.
        int j = co.indexOf("/");
        String cCod = co.substring(0, j);
        String cPress = co.substring((j + 1), (co.length()));

        // Closes the previous handle before db is reassigned.
        if (db != null) {
            db.close();
        }
        db = my.getWritableDatabase();
        // TRIM on the stored code lets padded codes match the bound code, and parseInt drops the
        // zero padding, e.g. "007" becomes 7.
        String consulta = "Select * from ARTIMG WHERE TRIM(fcArtImgCod)=? and fiArtImgPrese = " + Integer.parseInt(cPress);

        cursor = db.rawQuery(consulta, new String[]{cCod});

        // Si no hay ninguna imagen para ese articulo se pone  "no" por defecto.
        if (cursor.moveToFirst()) {
            do {

                String ruta_imagen;
                String imagen;
                //Comprobamos que campo no es null, en el caso de que lo sea, le ponemos el valor
                //de vacio.
                imagen = cursor.getString(7);
                if ((imagen != null) && (!imagen.trim().equals(""))) {
                    ruta_imagen = imagen.toString().trim();
                } else {
                    ruta_imagen = "no";
                }

                // Obtiene ruta en la sd
                File file = new File(cPath, ruta_imagen);
                if (file.exists()) {
                    // Files over 0.9 MB decode at a quarter of each dimension, others at half;
                    // e.g. a 1.5 MB file gets inSampleSize 4 and a 400 KB file, about 0.39 MB,
                    // gets 2.
                    float fileSizeInMB = (file.length() / 1024.0f) / 1024.0f;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if (fileSizeInMB > 0.9) {
                        options.inSampleSize = 4;
                    } else {
                        options.inSampleSize = 2;
                    }

                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // The title is "code/presentation - description"; the full path is kept so the
                    // detail screen can load the file.
                    imageItems.add(new ImageItemCarousel(bitmap, co + " - " + nom, cPath + ruta_imagen));
                } else {
                    // Poner imagen por defecto NO CON TEXTO.
                    Bitmap bitmap;

                    // A missing file named "vertodo" shows the built-in vertodo drawable; any
                    // other missing file, including the "no" fallback, shows the no drawable, and
                    // both get an empty path.
                    if (ruta_imagen.equals("vertodo")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vertodo);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no);
                    }
                    imageItems.add(new ImageItemCarousel(bitmap, co + " - " + nom, ""));
                }
            }
            while (cursor.moveToNext());
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no);
            imageItems.add(new ImageItemCarousel(bitmap, co + " - " + nom, ""));
        }
        cursor.close();

        return imageItems;
    }

    /**
     * Opens the writable database into db and keeps its helper in myBDAdapter; on any exception it
     * shows the message in a long toast and returns false.
     */
    public boolean AbrirBD() {
        try {

            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    public void Aviso(String cMensaje) {
        // Shows a modal message that only its Accept button closes, since cancelling by back is
        // turned off.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Empresa Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, leaving the preferences and the calling screens as they
        // are.
        finish();
    }

    private void borrarDatosPrefe() {
        // Removes the catalogue navigation keys from "parametros" and then closes this screen;
        // codigoArt, presentacion, ventacatalong, filtros and siCata are kept.
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);

        prefe.edit()
                .remove("division")
                .remove("familiaArt")
                .remove("subfamiliaArt")
                .remove("Filtro")
                .remove("SubFiltro")
                .remove("posiArt")
                .remove("divCata")
                .remove("famCata")
                .remove("subfCata")
                .remove("posiCata")
                .remove("ventacata")
                .remove("Familia")
                .remove("Subfamilia")
                .remove("ArtiBusca")
                .remove("Grupo")
                .remove("Seccion")
                .remove("Fabricante")
                .remove("Marca")
                .remove("rbOpcion")
                .commit();

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The long id is used as the adapter index to find the tapped item.
        CarouselDataItem docu = m_carouselAdapter.getItem((int) id);

        if (docu != null){
            Intent intent = new Intent(getApplicationContext(), FrmArtiGaleriaDetalle.class);
            Bundle bundle = new Bundle();

            String cTitul = docu.getDocCodyPres().trim() + " - " + docu.getDocText().trim();
            // Articles without an image pass cPath plus "no.jpg" here.
            String cFich = cPath + docu.getImgPath().trim();

            //Añadir los parametros que queramos
            bundle.putString("title", cTitul);
            bundle.putString("fichero", cFich);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long position) {
        // Runs on each carousel selection; the long id, not the index, picks the item and drives
        // the arrows and the saved position.
        CarouselDataItem docu = m_carouselAdapter.getItem((int) position);
        if (docu != null) {
            // These names come from the article, but testCabecera replaces the division name with
            // the filter's one before rendering.
            cNomDivision = docu.getNomDivision();
            cNomFamilia = docu.getNomFamilia();
            cNomSubFamilia = docu.getNomSubFamilia();

            testCabecera();

            tvCab.setText(docu.getDocText().trim());
            tvSubCab.setText(docu.getDocCodyPres().trim());


            //Crear un objeto Adaptador
            ArtImgGaleriaAdapter gridAdapter = new ArtImgGaleriaAdapter(this,
                    R.layout.item_galeria_carousel, obtenerImagenes(docu.getDocCodyPres().trim(),
                    docu.getDocText().trim()));

            gridView1.setAdapter(gridAdapter);

            int iUltimo = ListaArticulos.size();

            // Arrows hide at the ends: with 5 articles, id 0 hides the previous arrow and id 4
            // hides the next one; a single article hides both.
            if (position == 0) {
                anterior.setVisibility(View.GONE);
            } else {
                anterior.setVisibility(View.VISIBLE);
            }

            if (position == (iUltimo - 1)) {
                siguiente.setVisibility(View.GONE);
            } else {
                siguiente.setVisibility(View.VISIBLE);
            }

            // Kept so the OK button saves the last selected position.
            iPosicion = (int) position;
            guardarposiCata((int) position);
        }

    }

    /**
     * Nothing is reset when the selection clears; the header and grid keep the last article.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
