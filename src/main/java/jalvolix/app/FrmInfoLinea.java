package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorBD;
import jalvolix.bbdd.GestorDivisiones;
import jalvolix.bbdd.GestorFamilia;
import jalvolix.bbdd.GestorGeneral;
import jalvolix.bbdd.GestorPedLIN;
import jalvolix.bbdd.GestorSubFam;
import jalvolix.beans.Articulo;
import jalvolix.beans.Divisiones;
import jalvolix.beans.Familias;
import jalvolix.beans.General;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosLin;
import jalvolix.beans.Subfamilia;

/**
 * Read-only detail of one order line. It shows the article and its classification, quantity,
 * price, discount, importe with and without IVA, prices per unit and per fraction, and a
 * traceability button when lots exist.
 */
public class FrmInfoLinea extends Activity {

    private String pcPedido;        //Pedido
    private int piLinea;               //Linea
    private int piSublinea;            //SubLinea
    private String pcCodArt;        //Codigo Articulo
    private int piPress;            //Codigo presentacion
    private String pcDesc;                //Descripcion del articulo
    private String pcDesc1;               //Descripcion1 del articulo
    private int piEje;                 //Ejercicio del pedido
    private String pcSer;           //Serie del pedido
    private int piCen;                 //Centro del pedido
    private int piTer;               //Termianl del pedido
    private float pdNum;               //Numero de pedido
    private int piDeciCan;             //Decimales en cantidad
    private String pcTeleventa;     //Televenta

    private LinearLayout lyIni;
    private LinearLayout lyPie;

    private TextView tvpedido;      //Textview del pedido
    private TextView tvLinea;          //Textview de la linea
    private TextView tvSublinea;       //Textview de la sublinea
    private TextView tvCodigo;      //Textview del articulo
    private TextView tvPress;       //Textview de la presentacion
    private TextView tvDesc;        //Textview de la descripcion del articulo
    private TextView tvCodDiv;         //Textview del codigo de la división del articulo
    private TextView tvCodFam;         //Textview del codigo de la familia del articulo
    private TextView tvCodSf;          //Textview del codigo de la subfamilia del articulo
    private TextView tvDiv;         //Textview de la division del articulo
    private TextView tvFam;         //Textview de la familia del articulo
    private TextView tvSf;          //Textview de la subfamilia del articulo
    private TextView tvCan;         //Textview de la cantidad del articulo
    private TextView tvPrecio;      //Textview del precio
    private TextView tvDto;         //Textview de descuento
    private TextView tvCom1;        //Textview de la descripcion1 del articulo1
    private TextView tvCom2;        //Textview de la descripcion1 del articulo2
    private TextView tvImporte;     //Textview en el que se muestra el importe total del articulo "Cantidad * Precio - Dto"
    private TextView tvImporteIVA;  //Textview en el que se muestra el importe total del articulo con el IVA añadido
    private TextView tvPrecioIVA;   //Textview en el que se muestra el precio total del articulo con el IVA añadido
    private TextView tvPreciound;  //Textview en el que se muestra el precio total de la unidad del articulo "Precio - Dto"
    private TextView tvPrecioU;
    private TextView tvPrecioFraccion; //Textview en el precio por fraccion
    private TextView tvPrecioFraccionDto; //Textview en el que se muestra el precio de la unidad Fraccion - Dto
    private TextView tvPrecioDtoIVA; //Textview en el que se muestra el precio con descuento con el IVA añadido
    private TextView tvPrecioF;
    private TextView tvPrecioFDto;
    private LinearLayout lyPrecioDto; //Layout del precio con descuento
    private float pdDescuento;
    private float pdPrecio;

    private Button btnSalir;        //Bóton de salir
    private Button btnImg;          //Botón para acceder a las imagenes
    private Button btnTrz;          //Botón de trazabilidad

    private SQLiteDatabase db;

    private GestorPedLIN gestorPEDLIN;
    private General oGeneral;
    private GestorGeneral gestorGEN;
    private PedidosLin oPedLin;
    private Articulo oArticulo;
    private Divisiones oDiv;
    private Familias oFam;
    private Subfamilia oSubf;
    private GestorArt gesArt;
    private GestorDivisiones gesDiv;
    private GestorFamilia gesFam;
    private GestorSubFam gesSubf;
    private GestorBD myBDAdapter;

    /**
     * Método que se ejectuta nada más crear la pantalla
     * @param savedInstanceState Con detalles de la instancia de la app anterior
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_infolin);

        // Values not present in the extras come back as 0 for ints and floats.
        Bundle bundle = getIntent().getExtras();

        pcPedido = bundle.getString("pedido");
        piLinea = bundle.getInt("linea");
        piSublinea = bundle.getInt("sublinea");
        pcCodArt = bundle.getString("codigo");
        piPress = bundle.getInt("presentacion");
        pcDesc = bundle.getString("descripcion");
        pcDesc1 = bundle.getString("descripcion1");
        piEje = bundle.getInt("ejercicio");
        pcSer = bundle.getString("serie");
        piCen = bundle.getInt("centro");
        piTer = bundle.getInt("terminal");
        pdNum = bundle.getFloat("numero");
        piDeciCan = bundle.getInt("DeciCan");
        pcTeleventa = bundle.getString("Televenta");

        tvpedido = (TextView) findViewById(R.id.tvpedido);
        tvLinea = (TextView) findViewById(R.id.tvlinea);
        tvSublinea = (TextView) findViewById(R.id.tvsublinea);
        tvCodigo = (TextView) findViewById(R.id.tvarticulo);
        tvPress = (TextView) findViewById(R.id.tvpress);
        tvDesc = (TextView) findViewById(R.id.tvdescripcion);
        tvCodDiv = (TextView) findViewById(R.id.tvdivision);
        tvCodFam = (TextView) findViewById(R.id.tvfamilia);
        tvCodSf = (TextView) findViewById(R.id.tvsubfamilia);
        tvDiv = (TextView) findViewById(R.id.tvdivision2);
        tvFam = (TextView) findViewById(R.id.tvfamilia2);
        tvSf = (TextView) findViewById(R.id.tvsubfamilia2);
        tvCan = (TextView) findViewById(R.id.tvcantidad);
        tvPrecio = (TextView) findViewById(R.id.tvprecio);
        tvDto = (TextView) findViewById(R.id.tvDto);
        lyIni = (LinearLayout) findViewById(R.id.lyIni);
        lyPie = (LinearLayout) findViewById(R.id.lyPie);
        lyPrecioDto = (LinearLayout) findViewById(R.id.lyPrecioDto);
        tvCom1 = (TextView) findViewById(R.id.tvCom1);
        tvCom2 = (TextView) findViewById(R.id.tvCom2);
        tvImporte = (TextView) findViewById(R.id.tvImporte);
        tvPreciound = (TextView) findViewById(R.id.tvpreciound);
        tvPrecioU = (TextView) findViewById(R.id.textView15);
        tvPrecioFraccion = (TextView) findViewById(R.id.tvpreciofraccion);
        tvPrecioF = (TextView) findViewById(R.id.textView16);
        tvPrecioFraccionDto = (TextView) findViewById(R.id.tvpreciofracciondto);
        tvPrecioFDto = (TextView) findViewById(R.id.textView17);

        tvImporteIVA = (TextView) findViewById(R.id.tvImporteIVA);
        tvPrecioIVA = (TextView) findViewById(R.id.tvPrecioIVA);
        tvPrecioDtoIVA = (TextView) findViewById(R.id.tvPrecioDtoIVA);

        // Only the value "1", after trimming, marks a Televenta order and turns the header and
        // footer orange.
        if (pcTeleventa.trim().equals("1")) {
            pintacolorTV();
        }

        //Listener del bóton de salir home
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Listener del botón para las imagenes
        btnImg = (Button) findViewById(R.id.btnImage);
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The gallery receives the article code and presentation under the keys
                    // "ARTICULOS" and "Presentacion".
                    Intent intent = new Intent(v.getContext(), FrmGaleria.class);

                    Bundle b = new Bundle();
                    b.putString("ARTICULOS", pcCodArt);
                    b.putInt("Presentacion", piPress);
                    intent.putExtras(b);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //Listener del botón de trazabilidad
        btnTrz = (Button) findViewById(R.id.btntrz);
        btnTrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanzarTRZ();
            }
        });

        // Each step runs only if the previous one succeeded. A missing line shows a notice
        // instead.
        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                if (leeLinea(pcPedido, piEje, pcSer, piCen, piTer, pdNum, piLinea, piSublinea)) {
                    // Presentation is passed as a three-digit zero-padded string: 7 becomes "007".
                    if (leeArt(oPedLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedLin.getPress()))) {
                        // The article must be read first, because division, family and subfamily codes
                        // come from it. Family is looked up together with its division, and subfamily
                        // together with its family.
                        leeDiv(oArticulo.getDiv());
                        leeFam(oArticulo.getfam(), oArticulo.getDiv());
                        leeSubFam(oArticulo.getSubf(), oArticulo.getfam());
                    }
                } else {
                    Aviso("Error en la linea");
                }
            }
        } else {
            Aviso("No existe Base de Datos");
        }

        // Runs in every case, even when the reads above failed. Any resulting exception ends in
        // its catch and is shown as a toast.
        rellenatTV();

    }

    /**
     * Método para cambiar el color de la etiqueta al color naranja
     * porque es un pedido de Televenta
     */
    private void pintacolorTV() {
        try {

            //Se cambia el color del Layout y las etiquetar a naranja
            lyIni.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
            lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));

        } catch (Exception e) {
            Toast.makeText(FrmInfoLinea.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Método para mostrar en los textview los datos del articulo seleccionado
     */
    public void rellenatTV() {
        try {

            tvpedido.setText(oPedLin.getPed());
            // Line, sublinea and division, family and subfamily codes are shown from the stored
            // line, not from the extras.
            tvLinea.setText(String.format(Locale.getDefault(), "%d", oPedLin.getLinea()));
            tvSublinea.setText(String.format(Locale.getDefault(), "%d", oPedLin.getSubLinea()));
            tvCodigo.setText(oPedLin.getArticulo().trim());
            tvPress.setText(String.format(Locale.getDefault(), "%03d", oPedLin.getPress()));
            tvDesc.setText(oArticulo.getDes());
            tvCodDiv.setText(String.format(Locale.getDefault(), "%d", oPedLin.getDiv()));
            tvCodFam.setText(String.format(Locale.getDefault(), "%d", oPedLin.getFam()));
            tvCodSf.setText(String.format(Locale.getDefault(), "%d", oPedLin.getSf()));
            // A division, family or subfamily that was not found hides its name view. The numeric
            // code is still shown from the order line.
            if (oDiv != null) {
                tvDiv.setText(oDiv.getFcInlNom());
            } else {
                tvDiv.setVisibility(View.GONE);
            }
            if (oFam != null) {
                tvFam.setText(oFam.getFcFamNom());
            } else {
                tvFam.setVisibility(View.GONE);
            }
            if (oSubf != null) {
                tvSf.setText(oSubf.getFcSFNom());
            } else {
                tvSf.setVisibility(View.GONE);
            }

            // Descriptions longer than 25 characters are split over the two comment views at 25
            // characters. Shorter ones use only tvCom1.
            if (pcDesc1.trim().length() > 25) {
                tvCom1.setText(pcDesc1.substring(0, 25));
                tvCom2.setText(pcDesc1.substring(25, pcDesc1.trim().length()));
            } else {
                tvCom1.setText(pcDesc1.trim());
            }

            // Decimals come from the General settings, not from the DeciCan extra.
            tvCan.setText(MdShared.fFormataVer(oPedLin.getCan(), oGeneral.getDeciCan()));
            tvPrecio.setText(MdShared.fFormataVer(oPedLin.getPrecio(), oGeneral.getDeciPre()));

            //Calculo del importe en €
            float dImporte = MdShared.bMultiplica(oPedLin.getCan(), oPedLin.getPrecio());

            //Calculo y aplicación del descuento al importe €
            if (oPedLin.getPrETipo() == 4 && oPedLin.getPrEVal() != 0) {
                dImporte = MdShared.bResta(dImporte, MdShared.bDivision(MdShared.bMultiplica(dImporte, oPedLin.getPrEVal()), 100));
            } else if (!oPedLin.getTDto().trim().equals("I")) {
                dImporte = MdShared.bResta(dImporte, MdShared.bDivision(MdShared.bMultiplica(dImporte, oPedLin.getDto()), 100));
            } else {
                dImporte = MdShared.bResta(dImporte, MdShared.bMultiplica(oPedLin.getCan(), oPedLin.getDto()));
            }

            //Escribimos el importe sin el IVA y con el IVA
            tvImporte.setText(MdShared.fFormataVer(dImporte, oGeneral.getDeciPre()));
            // IVA is added as a percentage of the discounted importe: 22.5 with 21 gives 27.225
            // before formatting. Each call to IvaArticulo queries the Ivas table again.
            tvImporteIVA.setText(MdShared.fFormataVer((dImporte * IvaArticulo()) / 100 + dImporte, oGeneral.getDeciPre()));

            //Escribimos el precio con el IVA añadido
            tvPrecioIVA.setText(MdShared.fFormataVer(oPedLin.getPrecio() + ((oPedLin.getPrecio() * IvaArticulo()) / 100), oGeneral.getDeciPre()));

            //Escribimos el descuento del artículo con su tipo %, I
            if (oPedLin.getPrETipo() == 4) {
                String cDto = MdShared.fFormataVer(oPedLin.getPrEVal(), oGeneral.getDeciDto());
                cDto = cDto + " (%)";
                tvDto.setText(cDto);

                //Escribimos el precio del articulo con el descuento aplicado y con el IVA añadido
                if (oPedLin.getPrEVal() != 0) {
                    pdPrecio = oPedLin.getPrecio();
                    pdDescuento = oPedLin.getPrEVal();

                    // The label and the discounted price with IVA become visible only when a
                    // discount is nonzero. Otherwise they keep their layout visibility.
                    findViewById(R.id.textView166).setVisibility(View.VISIBLE);
                    tvPrecioDtoIVA.setVisibility(View.VISIBLE);

                    // pdPrecio and pdDescuento act only as scratch values here. 2.5 with 10% gives
                    // 2.25, and with IVA 21 that becomes 2.7225.
                    pdPrecio = pdPrecio - ((pdDescuento * pdPrecio) / 100);

                    tvPrecioDtoIVA.setText(MdShared.fFormataVer(pdPrecio + ((pdPrecio * IvaArticulo()) / 100), oGeneral.getDeciPre()));
                }

                if (oPedLin.getPrEVal() != 0) {
                    pdPrecio = oPedLin.getPrecio();
                    pdDescuento = oPedLin.getPrEVal();

                    //Escribimos el precio del articulo con el descuento aplicado y con el IVA añadido
                    findViewById(R.id.textView166).setVisibility(View.VISIBLE);
                    tvPrecioDtoIVA.setVisibility(View.VISIBLE);

                    pdPrecio = pdPrecio - ((pdDescuento * pdPrecio) / 100);

                    tvPrecioDtoIVA.setText(MdShared.fFormataVer(pdPrecio + ((pdPrecio * IvaArticulo()) / 100), oGeneral.getDeciPre()));
                }

            } else {

                String cDto = MdShared.fFormataVer(oPedLin.getDto(), oGeneral.getDeciDto());
                // Outside type 4, "I" marks an amount per unit and any other value a percentage,
                // both for the label and for the price below.
                if (oPedLin.getTDto().trim().equals("I")) {
                    cDto = cDto + " (I)";
                } else {
                    cDto = cDto + " (%)";
                }
                tvDto.setText(cDto);

                //Escribimos el precio del articulo con el descuento aplicado y con el IVA añadido
                if (oPedLin.getDto() != 0) {
                    pdPrecio = oPedLin.getPrecio();
                    pdDescuento = oPedLin.getDto();

                    //Escribimos el precio del articulo con el descuento aplicado y con el IVA añadido
                    findViewById(R.id.textView166).setVisibility(View.VISIBLE);
                    tvPrecioDtoIVA.setVisibility(View.VISIBLE);
                    if (oPedLin.getTDto().trim().equals("I")) {
                        // An amount discount is subtracted from the price as is: 2.5 - 0.3 = 2.2.
                        pdPrecio = pdPrecio - pdDescuento;
                    } else {
                        pdPrecio = pdPrecio - ((pdDescuento * pdPrecio) / 100);
                    }

                    tvPrecioDtoIVA.setText(MdShared.fFormataVer(pdPrecio + ((pdPrecio * IvaArticulo()) / 100), oGeneral.getDeciPre()));
                }

                if (oPedLin.getDto() != 0) {
                    pdPrecio = oPedLin.getPrecio();
                    pdDescuento = oPedLin.getDto();

                    //Escribimos el precio del articulo con el descuento aplicado y con el IVA añadido
                    findViewById(R.id.textView166).setVisibility(View.VISIBLE);
                    tvPrecioDtoIVA.setVisibility(View.VISIBLE);
                    if (oPedLin.getTDto().trim().equals("I")) {
                        pdPrecio = pdPrecio - pdDescuento;
                    } else {
                        pdPrecio = pdPrecio - ((pdDescuento * pdPrecio) / 100);
                    }

                    tvPrecioDtoIVA.setText(MdShared.fFormataVer(pdPrecio + ((pdPrecio * IvaArticulo()) / 100), oGeneral.getDeciPre()));
                }
            }

            int iNumLotes = 0;

            // Pedido y serie se pasan como parámetros de la consulta
            String cQuery = "SELECT fcTRZLote " +
                    "  FROM PedLinTRZ  " +
                    " WHERE PedLinTRZ.fcTRZPedido = ?" +
                    " AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", piEje) +
                    "  AND PedLinTRZ.fcTRZSerie = ?" +
                    " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d", piCen) +
                    "  AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d", piTer) +
                    "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f", pdNum).replace(",", ".") +
                    "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(), "%d", piLinea) +
                    "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d", piSublinea);
            Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcPedido), String.valueOf(pcSer)});

            // Only the row count matters. The traceability button is shown when the line has at
            // least one lot.
            if (rdr.moveToFirst()) {
                do {
                    iNumLotes += 1;
                }
                while (rdr.moveToNext());
            }
            rdr.close();
            if (iNumLotes != 0) {
                btnTrz.setVisibility(View.VISIBLE);
            } else {
                btnTrz.setVisibility(View.GONE);
            }

            // Must stay after the TextViews above are filled, because it parses their text.
            calculaPrecioUnd();

        } catch (Exception e) {
            Toast.makeText(FrmInfoLinea.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Método que busca en la BBDD en la tabla Ivas el IVA de ese articulo
     *
     * @return El IVA del articulo
     */
    private float IvaArticulo() {
        float dIva = 0;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String cFecha = sdf.format(new Date());
            // Reorders dd/MM/yyyy into yyyyMMdd, taking the year from chars 6-9, the month from
            // 3-4 and the day from 0-1. In that form a plain string comparison orders dates
            // correctly.
            cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

            String cQuery = "SELECT * FROM Ivas WHERE fiIvaCod = " + oArticulo.getTiva() + " ORDER BY Ivas.fcIvaFec ASC";
            Cursor rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    // Reads columns by position from SELECT *, so column 3 must be the date and
                    // column 1 the rate. Adding or reordering columns in Ivas changes what is read
                    // here.
                    String cFeIva = rdr.getString(3);
                    // Rows come ordered by date ascending, so each row whose date is on or before
                    // today replaces the last one. The rate left at the end is the most recent one
                    // already in force. Rows dated in the future are ignored. This string
                    // comparison only matches date order if fcIvaFec holds the same yyyyMMdd
                    // digits as cFecha.
                    if (cFecha.compareTo(cFeIva) > 0 || cFecha.compareTo(cFeIva) == 0) {
                        dIva = rdr.getFloat(1);
                    }
                } while (rdr.moveToNext());
            }

            rdr.close();
        } catch (Exception e) {
            // Any failure, or no row in force yet, returns 0. Every "with IVA" figure then shows
            // the net amount unchanged.
            dIva = 0;
        }

        return dIva;
    }

    /**
     * Método que calcula el precio por unidad del articulo
     */
    private void calculaPrecioUnd() {

        // Price, quantity and discount are read back from the formatted text, so they carry the
        // display rounding of fFormataVer. This must run after rellenatTV has filled tvPrecio,
        // tvCan and tvImporte.
        float dPrecio = StringToFloat(tvPrecio.getText().toString());
        float dCantidad = StringToFloat(tvCan.getText().toString());
        // The discount comes from PrEVal when the importe used it, and from getDto otherwise.
        boolean bDtoPrE = oPedLin.getPrETipo() == 4 && oPedLin.getPrEVal() != 0;
        String cDescuento = MdShared.fFormataVer(bDtoPrE ? oPedLin.getPrEVal() : oPedLin.getDto(), oGeneral.getDeciDto());
        float dDescuento = StringToFloat(cDescuento);
        float dPrecioFrac = 0;

        if (oArticulo.getdUndConPorciones() != 0) {
            // Fraction price is price divided by units per portion, rounded to 3 decimals: 12.00 /
            // 4 = 3.000. The zero check avoids a division by zero.
            dPrecioFrac = MdShared.Redondea(dPrecio / oArticulo.getdUndConPorciones(), 3);
            tvPrecioFraccion.setText(MdShared.fFormataVer(dPrecioFrac, oGeneral.getDeciPre()));
            tvPrecioFraccion.setVisibility(View.VISIBLE);
            tvPrecioF.setVisibility(View.VISIBLE);
        } else {
            tvPrecioFraccion.setVisibility(View.GONE);
            tvPrecioF.setVisibility(View.GONE);
        }

        // A discounted unit price is shown only when price, quantity and discount are all nonzero.
        // The shown importe must also differ from price times quantity, which is an exact float
        // comparison against a rounded figure.
        if (dPrecio != 0 && dCantidad != 0 && dDescuento != 0 && dPrecio * dCantidad != StringToFloat(tvImporte.getText().toString())) {
            float dPrecioFinal;
            if (!bDtoPrE && oPedLin.getTDto().trim().equals("I")) {
                dPrecioFinal = dPrecio - dDescuento;
            } else {
                float dPrecioFinal1 = (dPrecio * dDescuento) / 100;
                dPrecioFinal = dPrecio - dPrecioFinal1;
            }
            dPrecioFinal = MdShared.Redondea(dPrecioFinal, 3);
            tvPreciound.setText(MdShared.fFormataVer(dPrecioFinal, oGeneral.getDeciPre()));
            lyPrecioDto.setVisibility(View.VISIBLE);

            if(tvPrecioFraccion.getVisibility() == View.VISIBLE){
                if (!bDtoPrE && oPedLin.getTDto().trim().equals("I")) {
                    dPrecioFrac = dPrecioFrac - dDescuento / oArticulo.getdUndConPorciones();
                } else {
                    dPrecioFrac = (dPrecioFrac - ((dPrecioFrac * dDescuento) / 100));
                }
                dPrecioFrac = MdShared.Redondea(dPrecioFrac, 3);


                tvPrecioFraccion.setText(MdShared.fFormataVer(dPrecioFrac, oGeneral.getDeciPre()));
                // Once a discount applies, the plain fraction price is hidden and the discounted
                // one is shown in its place.
                tvPrecioFraccion.setVisibility(View.GONE);
                tvPrecioF.setVisibility(View.GONE);

                tvPrecioFraccionDto.setText(MdShared.fFormataVer(dPrecioFrac, oGeneral.getDeciPre()));
                tvPrecioFraccionDto.setVisibility(View.VISIBLE);
                tvPrecioFDto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Método que transforma una cadena en flotante
     *
     * @param cValor El valor a transformar
     * @return El valor en flotante o 0
     */
    private float StringToFloat(String cValor) {
        float dRes = 0;
        try {
            // A comma marks the text as locale-formatted, so dots are dropped as thousand
            // separators and the comma becomes the decimal point: "1.234,56" gives 1234.56.
            // Without a comma the text is parsed as it stands, so "1.234" gives 1.234.
            if (cValor.indexOf(",") != -1) {
                cValor = cValor.replace(".", "");
            }
            cValor = cValor.trim().replace(",", ".");
            dRes = Float.parseFloat(cValor);
        } catch (NumberFormatException e) {
            // Valor no numérico: se devuelve 0
        }
        return dRes;
    }

    /**
     * Método que llama a otro activity pasandole las variables para obtener la trazabilidad del artículo
     */
    private void LanzarTRZ() {
        // The lot list receives the same order-line key that this screen received. Some key names
        // differ in case from the ones read here, such as "decican" versus "DeciCan".
        Intent intent = new Intent(this, FrmListaPedTRZ.class);
        Bundle b = new Bundle();
        b.putString("pedido", pcPedido);
        b.putInt("ejercicio", piEje);
        b.putString("serie", pcSer);
        b.putInt("centro", piCen);
        b.putInt("terminal", piTer);
        b.putFloat("numero", pdNum);
        b.putInt("linea", piLinea);
        b.putInt("sublinea", piSublinea);
        b.putString("codigo", pcCodArt);
        b.putInt("presentacion", piPress);
        b.putInt("decican", piDeciCan);
        b.putString("descripcion", pcDesc);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Leer en la tabla PedidosLin y obtener un pedidoLin con los valores indicados.
     *
     * @param cPedido  Código del pedido
     * @param iEje     Ejercicio del pedido
     * @param cSer     Serie de la linea del pedido
     * @param iCen     Centro de la linea del pedido
     * @param iTer     Terminal de la linea del pedido
     * @param dNum     Num de la linea del pedido
     * @param iLinea   Linea de la linea del pedido
     * @param iSublin  Sublinea de la linea del pedido
     */
    private boolean leeLinea(String cPedido, int iEje, String cSer, int iCen, int iTer, float dNum, int iLinea, int iSublin) {
        try {
            oPedLin = gestorPEDLIN.leePedidoLin(cPedido, iEje, cSer, iCen, iTer, dNum, iLinea, iSublin);
            // A line not found counts as failure just like an exception.
            return oPedLin != null;
        } catch (Exception e) {
            Toast.makeText(FrmInfoLinea.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Método con el que se obtiene el objeto artículo elegido por el usuario
     *
     * @param codigoart Codigo del articulo buscado
     * @param presen    Presentación del articulo buscado
     */
    private boolean leeArt(String codigoart, String presen) {
        try {
            oArticulo = gesArt.leeArt(codigoart, presen, true);
            // onCreate reads division, family and subfamily only when the article was found.
            return oArticulo != null;
        } catch (Exception e) {
            Toast.makeText(FrmInfoLinea.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Método con el que se obtiene un objeto de división con el código indicado
     *
     * @param iCodigo Código buscado
     */
    private boolean leeDiv(int iCodigo) {
        try {
            oDiv = gesDiv.leeDiv(iCodigo);
            return oDiv != null;
        } catch (Exception e) {
            Toast.makeText(FrmInfoLinea.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Método con el que se obtiene un objeto de familia con el código y la división indicada
     *
     * @param iCodigo    Código buscado
     * @param iDivision  Código de la división
     */
    private boolean leeFam(int iCodigo, int iDivision) {
        try {
            oFam = gesFam.leeFam(iCodigo, iDivision);
            return oFam != null;
        } catch (Exception e) {
            Toast.makeText(FrmInfoLinea.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Método con el que se obtiene un objeto de subfamilia con el código y la familia indicada
     *
     * @param iCodigo    Código buscado
     * @param iFamilia   Código de la familia
     */
    private boolean leeSubFam(int iCodigo, int iFamilia) {
        try {
            oSubf = gesSubf.leeSubf(iCodigo, iFamilia);
            return oSubf != null;
        } catch (Exception e) {
            Toast.makeText(FrmInfoLinea.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Método con el que se abre la BBDD o se crea si no existe en el caso de que no exista
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            // Returning false shows the exception message as a toast, and onCreate then shows the
            // "No existe Base de Datos" notice.
            this.db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Método que carga los Generales desde la BBDD
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            // A null General counts as failure, and the line is then not read.
            return oGeneral != null;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Método que crea los gestores y los instancia con la base de datos
     */
    private void CargaGestores() {

        try {
            // Every gestor shares the same open database handle, so AbrirBD must succeed before
            // this runs.
            gestorPEDLIN = new GestorPedLIN(db);
            gestorGEN = new GestorGeneral(db);
            gesArt = new GestorArt(db);
            gesFam = new GestorFamilia(db);
            gesSubf = new GestorSubFam(db);
            gesDiv = new GestorDivisiones(db);
        } catch (Exception e) {
            Toast.makeText(FrmInfoLinea.this.getApplicationContext(), "" + e, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Método que muestra un mensaje de aviso al activity
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(cMensaje);
        // The dialog cannot be dismissed with back or an outside tap; only Aceptar closes it.
        builder.setCancelable(false);
        builder.setNeutralButton(
                "Aceptar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
