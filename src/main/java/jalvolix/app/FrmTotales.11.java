package jalvolix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import java.util.Locale;
import jalvolix.bbdd.GestorArt;
import jalvolix.bbdd.GestorEntrega;
import jalvolix.beans.Agente;
import jalvolix.beans.Articulo;
import jalvolix.beans.Cliente;
import jalvolix.beans.Entrega;
import jalvolix.beans.MdShared;
import jalvolix.beans.PedidosCab;

/**
 * Activity that builds the iText pieces of an order document PDF: page header, detail lines and
 * the footer title. Column widths come from the piUSU* settings below.
 */
public class FrmTotales extends Activity {

    //  variables configuración usuario
    private int piUSUCod;
    /**
     * Each piUSU* value is a relative column width for the detail tables; zero gives that column
     * no share of the width.
     */
    private int piUSUDes;
    private int piUSUCan;
    private int piUSUTip;
    private int piUSUPre;
    private int piUSUDto;
    private int piUSUImp;
    private int piUSULot;
    private int piUSUAgru;

    private Articulo oArticulo;  //  instancia de artículo
    private Articulo oArtEnv;

    private float pdTamU;       //  unidades de envase
    private float pdTamC;       //  múltiplo de compra
    private Cliente oCliente;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private int piDE;
    private String pcCli;
    private String pcShLicencia;
    private Entrega oEntrega;
    private GestorArt gestorART;
    private GestorEntrega gestorENT;
    /**
     * Latches to true in DatosCli for client type 9 under licence "GRE" and is never reset here,
     * so every later header shows the cash-sale block.
     */
    private boolean plSWFR;
    private String pcNomSerie;
    private Font arial;
    private Font arialSmall;
    private Font arial20;


    /**
     * fxTamC -> Obtiene la unidades de envase y múltiplo de compra del artículo
     *
     * @param cTipoArt - Tipo de artículo
     * @param dSumTam  - Suma tamaño
     * @param dMulti   - Unidad de multiplo de compra, según el tipo de artículo
     * @param dCsm     - Consumo del artículo
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {
        // pdTamU and pdTamC are only set here; pdTamU below 1 falls back to 1. For example,
        // dSumTam 12 and dMulti 6 give pdTamU 12 and pdTamC 2.
        pdTamU = dSumTam;

        float dMulT;
        if (pdTamU <= 0) {
            pdTamU = 1;
        }
        // A zero multiple would divide by zero, so it becomes 1, as it does for type "2". cTipoArt
        // must not be null because trim() is called on it.
        if (dMulti == 0 || cTipoArt.trim().equals("2")) {
            dMulT = 1;
        } else {
            dMulT = dMulti;
        }
        float dCmoC = dCsm / dMulT;
        // The result can be fractional: 4 / 6 leaves 0.667, which the check below does not touch.
        // Only a negative multiple makes it 1.
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        // Type "2" always ends with both sizes at 1, whatever was passed in.
        if (cTipoArt.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }
    }

    /* -------------------------------------------------------------------------
     * BuscaTarifa()
     */
    private float BuscaTarifa() {
        float dRes = 0;

        // Only tariffs 1 to 6 are mapped; any other value returns a price of 0, not an error.
        switch (oPedidosCab.getTari()) {
            case 1:
                dRes = oArticulo.getTar1();
                break;
            case 2:
                dRes = oArticulo.getTar2();
                break;
            case 3:
                dRes = oArticulo.getTar3();
                break;
            case 4:
                dRes = oArticulo.getTar4();
                break;
            case 5:
                dRes = oArticulo.getTar5();
                break;
            case 6:
                dRes = oArticulo.getTar6();
                break;
        }
        return dRes;
    }

    /* -------------------------------------------------------------------------
     * TienePrese()
     */
    private boolean TienePrese(String cCodigo) {
        boolean lRes;
        // The lookup gets the code as MdShared.LPAD returns it for length 10, not the raw code.
        String cStrAux = MdShared.LPAD(cCodigo, 10);
        lRes = gestorART.TienePrese(cStrAux);
        return lRes;
    }

    /**
     * leeArtEnv -> Lee los datos del artículo del envase indicado
     *
     * @param cCodigo - Código del artículo del envase a leer
     * @param cDE     - DE del artículo a leer
     * @return - true - lee correctamente
     */
    private boolean leeArtEnv(String cCodigo, String cDE) {
        boolean lRes = false;
        //  lógica para leer artículo del envase
        try {
            // If the lookup throws, this assignment is skipped, so oArtEnv keeps its earlier value
            // even though false is returned.
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
            // A null result also returns false and leaves oArtEnv null.
            lRes = (oArtEnv != null);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    /* -------------------------------------------------------------------------
     * StringToInteger()
     */
    private int StringToInteger(String cValor) {
        int iRes;
        try {
            // Commas become dots, so "3,5" turns into "3.5", which parseInt rejects, and 0 is
            // returned. A null argument is not caught and throws.
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            iRes = 0;
        }
        return iRes;
    }

    /* -------------------------------------------------------------------------
     * StringTofloat()
     */
    private float StringTofloat(String cValor) {
        float dRes;
        try {
            // Accepts either decimal mark: "3,5" and "3.5" both give 3.5. Unparseable text gives
            // 0, and null throws.
            dRes = Float.parseFloat(cValor.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            dRes = 0;
        }
        return dRes;
    }

    /**
     * FloatToString
     *
     * @param dValor - Valor a convertir
     * @param iDeci  - Número de decimales (no se usa)
     * @return - Valor como texto, con punto decimal
     */
    private String FloatToString(float dValor, int iDeci) {
        String cRes;
        // %f always prints six decimals, for example 2.5 gives "2.500000". The replace turns a
        // comma decimal mark from the default locale into a dot.
        cRes = String.format(Locale.getDefault(), "%f", dValor).replace(",", ".");
        return cRes;
    }

    /**
     * Aviso -> Muestra mensaje
     *
     * @param cMensaje - Texto mensaje
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Acme Soft)");
        builder.setMessage(cMensaje);
        // With cancel disabled, only the button closes the dialog.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * CABPDF - Cabecera página
     *
     * @param iPag - Número página
     * @return - Objeto PDF
     */
    private Element CABPDF(int iPag) {
        Element elemResu;
        //  cabecera -> 1 línea (1)
        PdfPTable tbCabecera = new PdfPTable(2);
        tbCabecera.setWidthPercentage(100);
        tbCabecera.getDefaultCell().setBorderWidth(0.5f);
        //
        Element elemR1;
        Element elemR2;
        Element elemCa;
        //  0 Col.1 -> Tipo Documento + Dirección envío
        elemR1 = TipoDocu();
        PdfPCell ld1 = createCell(1, 1);
        ld1.addElement(elemR1);
        tbCabecera.addCell(ld1);
        //
        //  0 Col.2 -> Datos del cliente
        elemR2 = DatosCli();
        ld1 = createCell(1, 1);
        ld1.addElement(elemR2);
        tbCabecera.addCell(ld1);
        //
        //  1 Col.1 -> Agente + Página + Línea 1
        elemCa = Agente(iPag);
        PdfPCell ld3 = createCell(2, 1);
        ld3.addElement(elemCa);
        tbCabecera.addCell(ld3);
        //
        //  1 Col.1 -> Línea 2
        PdfPTable tbCa = (PdfPTable) TituLin();
        ld3 = new PdfPCell(tbCa);
        // The title table spans both header columns so it lines up with the full-width detail
        // lines.
        ld3.setColspan(2);
        ld3.setBorderWidth(0.3f);
        tbCabecera.addCell(ld3);
        //
        elemResu = tbCabecera;
        return elemResu;
    }

    /**
     * LINEAPDF - Línea de detalle detalle
     *
     * @param cCodArt - Código artículo
     * @param cDesc   - Descripción artículo
     * @param cCant   - Cantidad (unidades || compras || caja...)
     * @param cAgrup  - Código Agrupación
     * @param cPrec   - Precio artículo
     * @param cDto    - Descuento artículo
     * @param cImpo   - Importe
     * @param cLote   - Código Lote
     * @return - Objeto PDF
     */
    private Element LINEAPDF(String cCodArt, String cDesc, String cCant, String cAgrup,
                             String cPrec, String cDto, String cImpo, String cLote) {
        Element elemResu;

        // Each configured width gets 4 extra when it is non-zero, for example 10 becomes 14; a
        // zero setting stays 0.
        float w1 = piUSUCod;
        if (piUSUCod != 0) {
            w1 = w1 + 4;
        }
        float w2 = piUSUDes;
        if (piUSUDes != 0) {
            w2 = w2 + 4;
        }
        float w3 = piUSUCan;
        if (piUSUCan != 0) {
            w3 = w3 + 4;
        }
        float w4 = piUSUTip;
        if (piUSUTip != 0) {
            w4 = w4 + 4;
        }
        float w5 = piUSUPre;
        if (piUSUPre != 0) {
            w5 = w5 + 4;
        }
        float w6 = piUSUDto;
        if (piUSUImp != 0) {
            w6 = w6 + 4;
        }
        float w7 = piUSUImp;
        if (piUSUImp != 0) {
            w7 = w7 + 4;
        }
        float w8 = piUSULot;
        if (piUSULot != 0) {
            w8 = w8 + 4;
        }
        float w9 = piUSUAgru;
        if (piUSUAgru != 0) {
            w9 = w9 + 4;
        }

        // The width order (code, description, lot, grouping, quantity, price, discount, amount)
        // must match the cell order below and the titles in TituLin, or values land under the
        // wrong heading.
        float[] columnWidths = {w1, w2, w8, w9, w3, w5, w6, w7};
        PdfPTable tbLineaRes = new PdfPTable(columnWidths);
        tbLineaRes.setWidthPercentage(100);
        PdfPCell lc = new PdfPCell(new Paragraph(cCodArt, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cDesc, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_LEFT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cLote, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_LEFT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cAgrup, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cCant, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cPrec, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cDto, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);
        //
        lc = new PdfPCell(new Paragraph(cImpo, arial));
        lc.setBorderWidth(0);
        lc.setBorderWidthLeft(0);
        lc.setBorderWidthRight(0);
        lc.setBorderWidthTop(0);
        lc.setBorderWidthBottom(0);
        lc.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLineaRes.addCell(lc);

        elemResu = tbLineaRes;
        return elemResu;
    }

    /**
     * TipoDocu -> Tipo Documento
     *
     * @return - Objeto PDF
     */
    private Element TipoDocu() {
        // Creamos la tabla donde incluiremos las columnas
        //  recuadro princial
        PdfPTable tb5 = new PdfPTable(1);
        /*  ancho tabla 100% */
        tb5.setWidthPercentage(100);
        //  título Col.1 -> Tipo Documento
        PdfPCell c51 = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        c51.setPadding(2);
        c51.setGrayFill(0.85f);
        c51.setBorderWidth(0.3f);
        tb5.addCell(c51);
        //
        //  1 Col.1 ->  Cuerpo
        c51 = new PdfPCell();
        c51.setBorderWidth(0.3f);
        // The fixed height keeps the box the same size whatever its content, so both header
        // columns stay aligned.
        c51.setFixedHeight(72);
        //
        String cDato;
        String cDato1;
        String cDato2;
        String cDato3;
        cDato = oPedidosCab.getDocDoc();
        cDato1 = "Serie:    " + pcNomSerie;
        cDato2 = "Numero:   " + oPedidosCab.getPedido();
        cDato3 = "Fecha:    " + oPedidosCab.getFecha();
        // The supply date is added only when the document type, trimmed, is exactly "Pedido"; the
        // match is case-sensitive.
        if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            cDato3 = cDato3 + "     Fecha suministro: " + oPedidosCab.getFechaSum();
        }
        Paragraph w51 = new Paragraph();
        w51.add(new Phrase(cDato + "\n", arial20));
        w51.add(new Phrase(cDato1 + "\n", arial));
        w51.add(new Phrase(cDato2 + "\n", arial));
        w51.add(new Phrase(cDato3 + "\n", arial));
        c51.addElement(w51);
        tb5.addCell(c51);
        //  título Col.1 ->  -> Dirección envio
        c51 = new PdfPCell(new Paragraph("Direcci\u00c3\u00b3n de envio", arialSmall));
        c51.setPadding(2);
        c51.setGrayFill(0.85f);
        c51.setBorderWidth(0.3f);
        tb5.addCell(c51);
        //
        //  1 Col.1 -> Dirección envio + Numero + Código postal + Población + Provincia
        c51 = new PdfPCell();
        c51.setBorderWidth(0.3f);
        c51.setFixedHeight(55);
        //
        cDato = "";
        // The delivery point is looked up with piDE padded to three digits, for example 7 becomes
        // "007".
        oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(), "%03d", piDE));
        if (oEntrega != null) {
            // The prefix is followed by "/" only when it is not blank, and the number is added
            // after a comma only when it is not blank. For example "C", "Mayor" and "12" give
            // "C/Mayor,12".
            cDato = oEntrega.getSigla().trim();
            if (!cDato.trim().equals("")) {
                cDato = cDato + "/";
            }
            cDato = cDato + oEntrega.getDomicilio().trim();
            cDato1 = oEntrega.getNumero();
            if (!cDato1.trim().equals("")) {
                cDato = cDato + "," + cDato1;
            }
            cDato1 = oEntrega.getCodPos().trim() + " " + oEntrega.getPobla().trim();
            cDato2 = oEntrega.getProvincia().trim();
        } else {
            // With no delivery record, single spaces keep three lines in the box.
            cDato = " ";
            cDato1 = " ";
            cDato2 = " ";
        }
        Paragraph w52 = new Paragraph();
        w52.add(new Phrase(cDato + "\n", arial));
        w52.add(new Phrase(cDato1 + "\n", arial));
        w52.add(new Phrase(cDato2 + "\n", arial));
        c51.addElement(w52);
        tb5.addCell(c51);
        return tb5;
    }

    /**
     * DatosCli -> Datos del cliente
     */
    private Element DatosCli() {
        // Creamos la tabla donde incluiremos las columnas
        //  recuadro princial
        PdfPTable tb5 = new PdfPTable(1);
        /*  ancho tabla 100% */
        tb5.setWidthPercentage(100);
        //  título Col.1 -> Datos cliente
        PdfPCell c51 = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        c51.setPadding(2);
        c51.setGrayFill(0.85f);
        c51.setBorderWidth(0.3f);
        tb5.addCell(c51);
        //
        //  1 Col.1 ->  Cuerpo
        c51 = new PdfPCell();
        c51.setBorderWidth(0.3f);
        // The fixed height leaves room for the six lines added below, which are always added even
        // when empty, so the box height never changes.
        c51.setFixedHeight(137);
        //
        //  rellenar datos cliente
        String cNom1;
        String cNom2;
        String cDato1;
        String cDato2;
        String cDato3;
        String cDato4;
        // Checked on every call but only ever switches the flag on.
        if (!plSWFR && oCliente.getTipoCli() == 9 && pcShLicencia.trim().equals("GRE")) {
            plSWFR = true;
        }
        if (!plSWFR) {
            cNom1 = oPedidosCab.getNomFis();
            cNom2 = oPedidosCab.getNomCom();
            //
            cDato1 = oCliente.getSigla().trim() + " " + oCliente.getDomicilio().trim() + "," + oCliente.getNumero();
            cDato2 = oCliente.getCodPos() + " " + oCliente.getPoblacion() + "   Tlf:" + oCliente.getTelefono1();
            cDato3 = oCliente.getProvincia();
            // Unlike the delivery lookup, the DE here is space-padded, so 7 prints as "  7".
            cDato4 = oCliente.getCif() + "          " + oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%3d", oCliente.getDE());
        } else {
            if (pcShLicencia.trim().equals("GRE")) {
                // Under licence "GRE", once the flag is set, the client's data is replaced by a
                // fixed cash-sale title and blank lines.
                cNom1 = "VENTAS CONTADO";
                cNom2 = "";
                cDato1 = "";
                cDato2 = "";
                cDato3 = "";
                cDato4 = "";
            } else {
                // Other licences take the billing data stored in the order header instead of the
                // client record.
                cNom1 = oPedidosCab.getNomFis();
                cNom2 = oPedidosCab.getNomCom();
                //
                cDato1 = oPedidosCab.getFSigla().trim() + " " + oPedidosCab.getFDom().trim() + "," + oPedidosCab.getFNum();
                cDato2 = oPedidosCab.getFCodPo().trim() + " " + oPedidosCab.getFPob() + "   Tlf:" + oPedidosCab.getPedidoNE();
                cDato3 = oPedidosCab.getFProv();
                if (pcShLicencia.trim().equals("GRE")) {
                    cDato4 = "";
                } else {
                    cDato4 = oPedidosCab.getNIF() + "          ";
                }
            }
        }
        Paragraph w51 = new Paragraph();
        w51.add(new Phrase(cNom1 + "\n", arial20));
        w51.add(new Phrase(cNom2 + "\n", arial));
        w51.add(new Phrase(cDato1 + "\n", arial));
        w51.add(new Phrase(cDato2 + "\n", arial));
        w51.add(new Phrase(cDato3 + "\n", arial));
        w51.add(new Phrase(cDato4 + "\n", arial));
        c51.addElement(w51);
        tb5.addCell(c51);

        return tb5;
    }

    /**
     * Agente -> Datos Agente + Pagina
     *
     * @param iPag - Número página
     * @return - Objeto PDF
     */
    private Element Agente(int iPag) {
        float iAlturaLinea = 9;
        Element elemResu = null;
        //  tabla para presentar datos agente + página
        PdfPTable tb5 = new PdfPTable(1);
        /*  ancho tabla 100% */
        tb5.setWidthPercentage(100);
        //
        //  1 Col.1 -> Agente + Página
        PdfPCell c51 = new PdfPCell();
        c51.setPadding(2);
        c51.setBorderWidth(0);
        c51.setFixedHeight(16);
        //
        String cDato = String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom();
        // The agent text is padded to 195 characters so the page label sits far to the right
        // within the same paragraph.
        cDato = MdShared.RPAD(cDato, 195);
        String cDato1;
        // -- PAGINA
        cDato1 = "P\u00c3\u00a1gina: " + String.format(Locale.getDefault(), "%3d", iPag);
        Paragraph w51 = new Paragraph(cDato + cDato1, arial);
        // A leading of 9 inside the 16-high cell keeps the agent and page text on one line.
        w51.setLeading(iAlturaLinea);
        c51.addElement(w51);
        tb5.addCell(c51);
        elemResu = tb5;
        return elemResu;
    }

    /**
     * TituLin -> Tabla Título líneas detalle
     *
     * @return - Objeto PDF
     */
    private Element TituLin() {
        // These widths must be worked out the same way as in LINEAPDF, so the titles stay over
        // their columns.
        float w1 = piUSUCod;
        if (piUSUCod != 0) {
            w1 = w1 + 4;
        }
        float w2 = piUSUDes;
        if (piUSUDes != 0) {
            w2 = w2 + 4;
        }
        float w3 = piUSUCan;
        if (piUSUCan != 0) {
            w3 = w3 + 4;
        }
        float w4 = piUSUTip;
        if (piUSUTip != 0) {
            w4 = w4 + 4;
        }
        float w5 = piUSUPre;
        if (piUSUPre != 0) {
            w5 = w5 + 4;
        }
        float w6 = piUSUDto;
        if (piUSUImp != 0) {
            w6 = w6 + 4;
        }
        float w7 = piUSUImp;
        if (piUSUImp != 0) {
            w7 = w7 + 4;
        }
        float w8 = piUSULot;
        if (piUSULot != 0) {
            w8 = w8 + 4;
        }
        float w9 = piUSUAgru;
        if (piUSUAgru != 0) {
            w9 = w9 + 4;
        }

        // This order must match the title cells added below and the cell order in LINEAPDF.
        float[] columnWidths = {w1, w2, w8, w9, w3, w5, w6, w7};
        PdfPTable tbLinea = new PdfPTable(columnWidths);
        tbLinea.setWidthPercentage(100);
        //  Col.1 -> Título línea
        PdfPCell lc2 = new PdfPCell(new Paragraph(" Articulo", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.2 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Descripci\u00c3\u00b3n", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_LEFT);
        tbLinea.addCell(lc2);
        //
        //  Col.3 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Lote", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_LEFT);
        tbLinea.addCell(lc2);
        //
        //  Col.4 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Agrupacion", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.5 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Cantidad", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.6 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Precio", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.7 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Dto.", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        //
        //  Col.8 -> Título línea
        lc2 = new PdfPCell(new Paragraph(" Importe", arialSmall));
        lc2.setPadding(2);
        lc2.setBorderWidth(0.3f);
        lc2.setGrayFill(0.85f);
        lc2.setVerticalAlignment(Element.ALIGN_BOTTOM);
        lc2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tbLinea.addCell(lc2);
        return tbLinea;
    }

    /**
     * TITUPIEPDF - Título pie
     *
     * @return - Objeto PDF
     */
    private Element TITUPIEPDF() {
        Element elemResu;
        //  título pie -> 1 línea (1)
        PdfPTable tbCabecera = new PdfPTable(2);
        tbCabecera.setWidthPercentage(100);
        tbCabecera.getDefaultCell().setBorderWidth(0.5f);
        //
        //  0 Col.1 -> Título pie
        PdfPTable elemR1;
        // The cast throws ClassCastException unless TituPie returns a PdfPTable.
        elemR1 = (PdfPTable) TituPie();
        PdfPCell ld1 = new PdfPCell(elemR1);
        // The single cell spans both columns, so the footer title uses the full page width.
        ld1.setColspan(2);
        ld1.setBorderWidth(0.3f);
        tbCabecera.addCell(ld1);
        //
        elemResu = tbCabecera;
        return elemResu;
    }
}
