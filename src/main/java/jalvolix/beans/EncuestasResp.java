/*
 * Holds one survey response: a code, a name, a route number, a client string, an int called DE,
 * and fifteen answer strings. The values are passed to the constructor by position. The class
 * declares no methods besides the constructor, so the values are set once and this class never
 * changes them.
 */
package jalvolix.beans;

public class EncuestasResp {

    private int fiEncRCodigo;
    private String fcEncRNombre;
    private int fiEncRRuta;
    private String fcEncRCliente;
    private int fiEncRDE;
    /**
     * Answers are grouped by the PregN/RespM names, with N from 1 to 3 and M from 1 to 5, giving
     * fifteen String slots. Each slot is stored exactly as passed, including null or empty.
     */
    private String fcEncRPreg1Resp1;
    private String fcEncRPreg1Resp2;
    private String fcEncRPreg1Resp3;
    private String fcEncRPreg1Resp4;
    private String fcEncRPreg1Resp5;
    private String fcEncRPreg2Resp1;
    private String fcEncRPreg2Resp2;
    private String fcEncRPreg2Resp3;
    private String fcEncRPreg2Resp4;
    private String fcEncRPreg2Resp5;
    private String fcEncRPreg3Resp1;
    private String fcEncRPreg3Resp2;
    private String fcEncRPreg3Resp3;
    private String fcEncRPreg3Resp4;
    private String fcEncRPreg3Resp5;

    /**
     * Binding is purely positional, and 17 of the 20 parameters are Strings. Passing Preg2 answers
     * where Preg1 answers belong, or swapping the name and client, still compiles and puts the
     * values in the wrong fields.
     */
    public EncuestasResp(int fiEncRCodigo, String fcEncRNombre, int fiEncRRuta, String fcEncRCliente,
            int fiEncRDE, String fcEncRPreg1Resp1, String fcEncRPreg1Resp2, String fcEncRPreg1Resp3,
            String fcEncRPreg1Resp4, String fcEncRPreg1Resp5, String fcEncRPreg2Resp1,
            String fcEncRPreg2Resp2, String fcEncRPreg2Resp3, String fcEncRPreg2Resp4,
            String fcEncRPreg2Resp5, String fcEncRPreg3Resp1, String fcEncRPreg3Resp2,
            String fcEncRPreg3Resp3, String fcEncRPreg3Resp4, String fcEncRPreg3Resp5) {
        this.fiEncRCodigo = fiEncRCodigo;
        this.fcEncRNombre = fcEncRNombre;
        this.fiEncRRuta = fiEncRRuta;
        this.fcEncRCliente = fcEncRCliente;
        this.fiEncRDE = fiEncRDE;
        this.fcEncRPreg1Resp1 = fcEncRPreg1Resp1;
        this.fcEncRPreg1Resp2 = fcEncRPreg1Resp2;
        this.fcEncRPreg1Resp3 = fcEncRPreg1Resp3;
        this.fcEncRPreg1Resp4 = fcEncRPreg1Resp4;
        this.fcEncRPreg1Resp5 = fcEncRPreg1Resp5;
        this.fcEncRPreg2Resp1 = fcEncRPreg2Resp1;
        this.fcEncRPreg2Resp2 = fcEncRPreg2Resp2;
        this.fcEncRPreg2Resp3 = fcEncRPreg2Resp3;
        this.fcEncRPreg2Resp4 = fcEncRPreg2Resp4;
        this.fcEncRPreg2Resp5 = fcEncRPreg2Resp5;
        this.fcEncRPreg3Resp1 = fcEncRPreg3Resp1;
        this.fcEncRPreg3Resp2 = fcEncRPreg3Resp2;
        this.fcEncRPreg3Resp3 = fcEncRPreg3Resp3;
        this.fcEncRPreg3Resp4 = fcEncRPreg3Resp4;
        this.fcEncRPreg3Resp5 = fcEncRPreg3Resp5;
    }
}
