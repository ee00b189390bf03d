package jalvolix.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.DecimalFormatSymbols;

public class MdSharedTest {

    @Test
    public void rellenoDeCamposDeAnchoFijo() {
        assertEquals("AB   ", MdShared.RPAD("AB", 5));
        assertEquals("   AB", MdShared.LPAD("AB", 5));
        assertEquals("ABCDEF", MdShared.RPAD("ABCDEF", 3));
        assertEquals("ABC", MdShared.LPAD("ABCDEF", 3));
        assertEquals("     ", MdShared.RPAD(null, 5));
        assertEquals("    L1", MdShared.LoteBD(" L1 ", 6));
    }

    @Test
    public void numerosDelFicheroDeEnvio() {
        String cDato = MdShared.DASENV(-1234.567f, 2);
        assertEquals("      -1234,57", cDato);
        // FrmVerReenvio lee cada campo de 14 cambiando la coma por punto.
        assertEquals(-1234.57f, Float.parseFloat(cDato.replace(",", ".")), 0f);
        assertEquals("            42", MdShared.DASENV(42f, 0));
        assertEquals("2.500000", MdShared.FloatToString(2.5f, 2));
        assertEquals("2.50", MdShared.floatToString(2.5f, 2));
        char cSep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        assertEquals("1234" + cSep + "50", MdShared.fFormataVer(1234.5f, 2));
        assertEquals("3", MdShared.fFormataVer(3.14159f, 9));
    }

    @Test
    public void redondeoYTruncadoSobreElValorDecimal() {
        assertEquals(8.93f, MdShared.Redondea(8.925f, 2), 0f);
        assertEquals(1.01f, MdShared.Redondea(1.005f, 2), 0f);
        assertEquals(-3f, MdShared.Redondea(-2.5f, 0), 0f);
        assertEquals(3.78f, MdShared.Trunca(2, 3.789f), 0f);
        assertEquals(-2.7f, MdShared.Trunca(1, -2.79f), 0f);
    }

    @Test
    public void aritmeticaDecimal() {
        assertEquals(0.3f, MdShared.bSuma(0.1f, 0.2f), 0f);
        assertEquals(0.1f, MdShared.bResta(0.3f, 0.2f), 0f);
        assertEquals(2.1f, MdShared.bMultiplica(10f, 0.21f), 0f);
        assertEquals(2.1f, MdShared.bPorcen(10f, 21f), 0f);
        assertEquals(0.15f, MdShared.bDivision(15f, 100), 0f);
        assertEquals(10f, MdShared.bDivisionD(12.1f, 1.21f, 2), 0f);
        assertEquals(0.33f, MdShared.bDivisionD(1f, 3f, 2), 0f);
    }

    @Test
    public void lecturaDeNumerosConValorPorDefecto() {
        assertEquals(3.5f, MdShared.StringToFloat(" 3,5 "), 0f);
        assertEquals(0f, MdShared.StringToFloat("abc"), 0f);
        assertEquals(12, MdShared.StringToInteger(" 12 "));
        assertEquals(0, MdShared.StringToInteger("3,5"));
        assertTrue(MdShared.isNumerico("12,34", 2));
        assertFalse(MdShared.isNumerico("12,345", 2));
        assertFalse(MdShared.isNumerico("12.3", 0));
        assertFalse(MdShared.isNumerico("", 0));
    }

    @Test
    public void nombresDeFicherosDelTerminal() {
        assertEquals("ABC0100102.db", MdShared.FormaNombreBD("ABC", "01", "001", "02"));
    }

    @Test
    public void textoSinAcentosParaLaOficina() {
        assertEquals("PeNa.s Placa d-Esta Unica", MdShared.Filtro("Pe\u00f1a's Pla\u00e7a d\u00b4Esta \u00danica"));
    }
}
