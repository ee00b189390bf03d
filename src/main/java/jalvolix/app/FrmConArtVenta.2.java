package jalvolix.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;

/**
 * Article search screen used from sales documents. It can search by contains or starts-with, in
 * stock mode, or by negotiated articles, and it narrows the loaded list as text is typed.
 */
public class FrmConArtVenta extends Activity {

  public static Activity Consulta;
  private String pcDocDoc;
  private String pcProvNE;
  private String pcAgeVAR;
  private String pcArtiPress;
  private String pcRecordar;

  private EditText etbusqueda;
  private LinearLayout lyBus;
  private Button btnbuscar;
  private Button btnCancelar;
  private Button btnVer;
  private Button btnFiltros;
  private Button btnFiltroOFE;
  private RadioButton rbcontiene;
  private RadioButton rbempieza;
  private ListView lvArt;
  private Spinner spBusArt;
  private Spinner spEstadoCli;
  private Button btDes;
  private Button btCod;
  private Button btFam;
  private RadioGroup RG;
  private RadioButton rbnegociados;

  private String cbusqueda;
  private Boolean plEdittext = false; //Controlar el evento changed al ver o cancelar

  private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
  private ArrayList<Articulo> Lista_articulo2 = new ArrayList<Articulo>();

  private String Orden[] = {"Descripcion", "Codigo", "Familia"};
  private ArrayAdapter<String> OrdenAdapter;
  private ArrayList<String> ArrOrden = new ArrayList<String>();
  private String Estado[] = {"Todos", "Activos", "Inactivos"};
  private ArrayAdapter<String> EstadoAdapter;
  private ArrayList<String> ArrEstado = new ArrayList<String>();


  private boolean plShDesArt;
  private boolean plShCodArt;
  private boolean plShFam;
  private boolean plShComienza;
  private boolean plShResum;
  private boolean plShRecordar;

  private int piTabNego = 0;
  private int piTabDesta = 0;
  private int piTabDestaNeg = 0;
  private int piDeciCan;

  private boolean plLinOfe = false; //El formulario se ha llamado desde una linea de oferta
  private int piTipoPrE; //Si estamos en una oferta con previsiones de ofers
  private String pcClave;

  private boolean plSiFiltro = false; //Candado cerrado en el filtro de ofertas

  private boolean plExi = false;
  private String pcFiltroOFe;
  private boolean plExiAviso = false;
  private int piFabricante;

  private Boolean lspinner;
  private Boolean lspinnerEs;
  private Agente oAgente;
  int textlength = 0;

  /**
   * Reads its options from intent extras, so the extras bundle must be present. It also reads the
   * agent VAR and document type strings, which are used without null checks.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    Bundle bundle = getIntent().getExtras();
    pcProvNE = bundle.getString("proveedor");
    pcAgeVAR = bundle.getString("agevar");
    pcDocDoc = bundle.getString("tipo"); //Si se ha llamdo desde Pedidp o Presupuesto
    piDeciCan = bundle.getInt("decican");
    pcArtiPress = bundle.getString("presentaciones");
    piTabNego = bundle.getInt("Tabnego");
    piTabDesta = bundle.getInt("TabDesta");
    piTabDestaNeg = bundle.getInt("TabDestaNeg"); //0=No ; 1=Solo; 2=Primero
    plLinOfe = bundle.getBoolean("LinOfe");
    piTipoPrE = bundle.getInt("prETipo");
    pcClave = bundle.getString("clave");
    pcFiltroOFe = bundle.getString("filtroOFE");
    // -1 means no manufacturer was passed. Every search path below then uses the non-Fab queries.
    piFabricante = bundle.getInt("fabricante", -1);

    // Si el agente tiene PARAMETRO DE SITUACION La opcion del Formulario siempre ha de estar en EXISTENCIAS, si se llama desde Pedidos
    if (piFabricante == -1 && pcAgeVAR.substring(12, 13).trim().equals("1") && pcDocDoc.trim().equals("Pedido")) {
      plExi = true;
    }

    setContentView(R.layout.pantalla_consultart);
    setTitle("Buscar Articulo");

    plShDesArt = FrmStart.lshDescripcion;
    // Publishes this instance through the static field once the layout is set.
    Consulta = this;
    plShCodArt = FrmStart.lshCodigo;
    plShFam = FrmStart.lshFamilia;
    plShResum = FrmStart.lshResumida;
    plShRecordar = FrmStart.lshRecordar;

    lyBus = (LinearLayout) findViewById(R.id.lyBus);
    etbusqueda = (EditText) findViewById(R.id.etbusqueda);
    lvArt = (ListView) findViewById(R.id.lvart);
    rbcontiene = (RadioButton) findViewById(R.id.rbContiene);
    rbempieza = (RadioButton) findViewById(R.id.rbEmpieza);
    btnbuscar = (Button) findViewById(R.id.btnBuscarArt);
    btnCancelar = (Button) findViewById(R.id.btnCancelarLP);
    btnVer = (Button) findViewById(R.id.btnVer);
    btnVer.setVisibility(View.GONE);
    btnFiltros = (Button) findViewById(R.id.button1);
    if (plLinOfe) {
      btnFiltros.setVisibility(View.GONE);
    }
    spBusArt = (Spinner) findViewById(R.id.spBusArt);
    spEstadoCli = (Spinner) findViewById(R.id.spEstado);
    btDes = (Button) findViewById(R.id.btDes);
    btCod = (Button) findViewById(R.id.btCod);
    btFam = (Button) findViewById(R.id.btFam);
    RG = (RadioGroup) findViewById(R.id.radioGroup1);
    rbnegociados = (RadioButton) findViewById(R.id.RbNegociados);

    //Si tenemos tablas NEGOCIADOS, las mostramos
    if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
      rbnegociados.setVisibility(View.GONE);
    } else {
      rbnegociados.setVisibility(View.VISIBLE);
      rbnegociados.setChecked(true);
    }

    //Establecer el spinner de los ORDENES
    ArrOrden.addAll(Arrays.asList(Orden));
    OrdenAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrOrden);
    OrdenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spBusArt.setAdapter(OrdenAdapter);

    //Establecer el spinner de los estados
    ArrEstado.addAll(Arrays.asList(Estado));
    EstadoAdapter = new ArrayAdapter<>(this, R.layout.item_spventa, ArrEstado);
    EstadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spEstadoCli.setAdapter(EstadoAdapter);
    // Index 1 of Estado is "Activos". cshLicencia must be non-null here.
    if (FrmStart.cshLicencia.equals("BUR")){
      spEstadoCli.setSelection(1);
    }

    //Por defecto los artículos de ofertas no tienen el filtro marcado.
    btnFiltroOFE = (Button) findViewById(R.id.btnfiltro);

    if (!plLinOfe) {
      plSiFiltro = false;
      btnFiltroOFE.setVisibility(View.GONE);
    } else {
      // The button stays hidden in both branches. Only the lock state follows pcFiltroOFe, where
      // "2" starts it closed, so pcFiltroOFe must be non-null when LinOfe is true.
      btnFiltroOFE.setVisibility(View.GONE);
      if (pcFiltroOFe.trim().equals("2")) {
        plSiFiltro = true;
      } else {
        plSiFiltro = false;
      }
    }

    // Each press flips the lock state and its icon, then repeats the same search as the Buscar
    // button so the list reflects the new state.
    btnFiltroOFE.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (plSiFiltro) {
          btnFiltroOFE.setBackgroundResource(R.drawable.candado_abierto);
          plSiFiltro = false;
        } else {
          btnFiltroOFE.setBackgroundResource(R.drawable.candado_cerrado);
          plSiFiltro = true;
        }

        plEdittext = false;

        if (plShRecordar) {
          guardarRecordar(etbusqueda.getText().toString());
        }

        // Contains or starts-with picks the query family. Stock mode picks the P variants, and a
        // manufacturer picks the Fab variants. The Negociados route ignores the manufacturer and
        // gets the search type as two flags.
        if (rbcontiene.isChecked()) {
          if (plExi) {
            if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
              consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
            } else {
              Negociados(plExi, true, false);
            }
          } else {
            if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
              if (piFabricante == -1) {
                consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
              }else{
                consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
              }
            } else {
              Negociados(plExi, true, false);
            }
          }
        } else {
          if (rbempieza.isChecked()) {
            if (plExi) {
              if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
                consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
              } else {
                Negociados(plExi, false, true);
              }
            } else {
              if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
                if (piFabricante == -1) {
                  consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                }else{
                  consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");
                }
              } else {
                Negociados(plExi, false, true);
              }
            }
          }
        }

        //ESCONDER EL TECLADO
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
      }
    });
    ////////////////////////////////////////////////////////////////////////

    leerShared(); //Traemos los datos del Share

    //Actualizar el radiobutton de tipo busqueda
    if (plShComienza) {
      rbempieza.setChecked(true);
    } else {
      rbcontiene.setChecked(true);
    }

    //Actualizamos la variable de descripcion mostrada
    if (plShResum) {
      cbusqueda = "fcArtRes";
    } else {
      cbusqueda = "fcArtDes";
    }

    ///////////////////RECORDAR  ////////////////////////////
    if (plShRecordar) {
      leerRecordar();
      etbusqueda.setText(pcRecordar);
    }
    /////////////////////// Establecer el ORDEN  del spinner   ///////////////

    OrdenAdapter.getPosition("Descripcion");
    int iPos = 0;

    // Priority is Descripcion, then Codigo, then Familia. If none is set, the spinner keeps its
    // first item.
    if (plShDesArt) {
      //Buscar posicion del adapter
      iPos = OrdenAdapter.getPosition("Descripcion");
      spBusArt.setSelection(iPos);
    } else {
      if (plShCodArt) {
        //Buscar posicion del adapter
        iPos = OrdenAdapter.getPosition("Codigo");
        spBusArt.setSelection(iPos);
      } else {
        if (plShFam) {
          //Buscar posicion del adapter
          iPos = OrdenAdapter.getPosition("Familia");
          spBusArt.setSelection(iPos);
        }
      }
    }

    ///////////////CANCELAR /////////////////////////////////
    btnCancelar.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // When called from an offer line, cancelling returns RESULT_CANCELED to the caller instead
        // of going through Cancelar.
        if (plLinOfe) {
          view.clearFocus();
          if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
          }
          setResult(RESULT_CANCELED);
          finish();
        } else {
          Cancelar();
        }
      }
    });
    //////////////////////////////////////////////////////////

    /////////////////////////////// BOTON VER  /////////////////////////////
    btnVer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        Oculta(false); //Mostrar
        etbusqueda.requestFocus(); //focus al cuadro de texto
      }
    });
    ///////////////////////////////////////////////////////////

    //////////////BOTON BUSCAR     //////////////////////////
    btnbuscar.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        plEdittext = false;

        if (plShRecordar) {
          //Guardamos el texto a buscar
          guardarRecordar(etbusqueda.getText().toString());
        }

        if (rbcontiene.isChecked()) {
          if (plExi) {
            if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
              consultaPContiene(etbusqueda.getText().toString(), cbusqueda, "");
            } else {
              Negociados(plExi, true, false);
            }
          } else {
            if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
              if (piFabricante == -1) {
                consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
              }else{
                consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
              }
            } else {
              Negociados(plExi, true, false);
            }
          }
        } else {
          if (rbempieza.isChecked()) {
            if (plExi) {
              if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
                consultaPEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
              } else {
                Negociados(plExi, false, true);
              }
            } else {
              if ((piTabNego == 0) && (piTabDestaNeg != 1)) {
                if (piFabricante == -1) {
                  consultaEmpieza(etbusqueda.getText().toString(), cbusqueda, "");
                }else{
                  consultaEmpiezaFab(etbusqueda.getText().toString(), cbusqueda, "");
                }
              } else {
                Negociados(plExi, false, true);
              }
            }
          }
        }

        //ESCONDER EL TECLADO
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null)
          mgr.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
      }
    });
    //////////////////////////////////////////

    btDes.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        OrdenAdapter.getPosition("Descripcion");
        int iPos = 0;
        //Buscar posicion del adapter
        iPos = OrdenAdapter.getPosition("Descripcion");
        spBusArt.setSelection(iPos);
      }
    });

    btCod.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        OrdenAdapter.getPosition("Descripcion");
        int iPos = 0;
        //Buscar posicion del adapter
        iPos = OrdenAdapter.getPosition("Codigo");
        spBusArt.setSelection(iPos);
      }
    });

    btFam.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        OrdenAdapter.getPosition("Descripcion");
        int iPos = 0;
        //Buscar posicion del adapter
        iPos = OrdenAdapter.getPosition("Familia");
        spBusArt.setSelection(iPos);
      }
    });

    ////////////////EVENTOS CUADRO DE TEXTO //////////////

    etbusqueda.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        // This filters in memory from Lista_articuloPrime into Lista_articulo2 and never queries
        // the database. Both lists hold the same Articulo objects, so setOr changes the loaded
        // items too.
        textlength = etbusqueda.getText().length();
        Lista_articulo2.clear();
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        String Orden = spBusArt.getSelectedItem().toString();
        // The spinner only holds the three Orden values, so one of the checks below always
        // replaces this default. "Codigo" is passed on in lower case.
        String cOrden = "Codigo";

        if (Orden.equals("Descripcion")) {
          cOrden = "Descripcion";
        }
        if (Orden.equals("Codigo")) {
          cOrden = "codigo";
        }
        if (Orden.equals("Familia")) {
          cOrden = "Familia";
        }

        ///////////////////////////////
        if (rbcontiene.isChecked()) {

          for (int i = 0; i < Lista_articuloPrime.size(); i++) {

            // Articles whose description is shorter than the typed text are skipped. This applies
            // to the "*" summary search too, and the "*" counts toward textlength.
            if (textlength <= Lista_articuloPrime.get(i).getDes().length()) {
              // A leading "*" switches to matching the start of the summary from getRes. Every "*"
              // is removed first, so "*tor" matches summaries beginning with "tor", in any case.
              if (etbusqueda.getText().toString().startsWith("*")) {
                String cDesRes = etbusqueda.getText().toString();
                cDesRes = cDesRes.replace("*", "");

                if (Lista_articuloPrime
                    .get(i)
                    .getRes()
                    .toLowerCase()
                    .startsWith(cDesRes.toLowerCase())) {
                  Lista_articuloPrime.get(i).setOr(cOrden);
                  if (cEstadosp.trim().equals("Todos")) {
                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                  } else {
                    if (cEstadosp.trim().equals("Activos")) {
                      if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                      }
                    } else {
                      if (cEstadosp.trim().equals("Inactivos")) {
                        if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                          Lista_articulo2.add(Lista_articuloPrime.get(i));
                        }
                      }
                    }
                  }
                }
              } else {
                if (Lista_articuloPrime.get(i).getDes().toLowerCase().contains(etbusqueda.getText().toString().toLowerCase().trim())) {
                  Lista_articuloPrime.get(i).setOr(cOrden);
                  if (cEstadosp.trim().equals("Todos")) {
                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                  } else {
                    if (cEstadosp.trim().equals("Activos")) {
                      if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                      }
                    } else {
                      if (cEstadosp.trim().equals("Inactivos")) {
                        if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                          Lista_articulo2.add(Lista_articuloPrime.get(i));
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        } else {

          //If Empieza
          for (int i = 0; i < Lista_articuloPrime.size(); i++) {

            // Comparing against the trimmed length keeps substring(0, textlength) below in range.
            // For example, with "mar" typed (length 3), "  Martillo" trims to "Martillo", its
            // first three letters "Mar" become "mar", and it matches. A trailing space makes
            // textlength 4, so "mart" is still compared against the trimmed "mar".
            if (textlength <= Lista_articuloPrime.get(i).getDes().trim().length()) {
              if (etbusqueda.getText().toString().startsWith("*")) {
                String cDesRes = etbusqueda.getText().toString();
                cDesRes = cDesRes.replace("*", "");

                if (Lista_articuloPrime
                    .get(i)
                    .getRes()
                    .toLowerCase()
                    .startsWith(cDesRes.toLowerCase())) {
                  Lista_articuloPrime.get(i).setOr(cOrden);
                  if (cEstadosp.trim().equals("Todos")) {
                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                  } else {
                    if (cEstadosp.trim().equals("Activos")) {
                      if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                      }
                    } else {
                      if (cEstadosp.trim().equals("Inactivos")) {
                        if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                          Lista_articulo2.add(Lista_articuloPrime.get(i));
                        }
                      }
                    }
                  }
                }
              } else {
                if (Lista_articuloPrime
                    .get(i)
                    .getDes()
                    .trim()
                    .substring(0, textlength)
                    .toLowerCase()
                    .contains(etbusqueda.getText().toString().toLowerCase().trim())) {
                  Lista_articuloPrime.get(i).setOr(cOrden);
                  if (cEstadosp.trim().equals("Todos")) {
                    Lista_articulo2.add(Lista_articuloPrime.get(i));
                  } else {
                    if (cEstadosp.trim().equals("Activos")) {
                      if (Lista_articuloPrime.get(i).getSituacion() == 1) {
                        Lista_articulo2.add(Lista_articuloPrime.get(i));
                      }
                    } else {
                      if (cEstadosp.trim().equals("Inactivos")) {
                        if (Lista_articuloPrime.get(i).getSituacion() == 0) {
                          Lista_articulo2.add(Lista_articuloPrime.get(i));
                        }
                      }
                    }
                  }
                }
              }
            }

          }
        }

        // This uses Articulo's natural order, after every matched item has had setOr called with
        // the current order.
        Collections.sort(Lista_articulo2);
        //ADAPTADOR
        listviewnew();


      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      @Override
      public void afterTextChanged(Editable arg0) {
      }
    });

    // Both spinner flags are reset to false before eventosEDIT.
    lspinner = false;
    lspinnerEs = false;
    eventosEDIT();

    // The database has to be open before the managers load, and they have to load before the
    // general and agent data are read.
    AbrirBD();
    CargaGestores(); //Cargamos los gestores de base de datos
    // The VAR check runs only when both loads succeed. It needs a VAR string of at least 32
    // characters.
    if (CargaGenerales() && CargaAgente()) { //Cargamos las variables Generales y del agente
      if (oAgente.getVAR().substring(31, 32).trim().equals("1")) {
        plExiAviso = true;
      }
    }

    //Con previsiones de ofertas se lanza la busqueda directamente
    if (piTipoPrE == 12) {
      plLinOfe = true;
      plExi = true;
      btnbuscar.performClick();
    }

    if ((plExi) && (piTipoPrE != 12)) {
      TestExistencias();
    }

    // With a manufacturer, an initial contains-search always runs. Without one, it runs only when
    // pcArtiPress is non-blank, so pcArtiPress must not be null.
    if (piFabricante != -1){
      consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
    }else {
      if (!pcArtiPress.trim().equals("")) {
        plEdittext = false;
        if (piFabricante == -1) {
          consultaContiene(etbusqueda.getText().toString(), cbusqueda, "");
        } else {
          consultaContieneFab(etbusqueda.getText().toString(), cbusqueda, "");
        }
      }
    }

    //Cargamos la lista de articulos
    PrimeraCarga();

    etbusqueda.requestFocus();
  }
}
