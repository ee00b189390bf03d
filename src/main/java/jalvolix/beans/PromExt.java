/*
 * Holds 35 values passed by position to its only constructor, and no method changes a field
 * afterwards. Twelve of the fields can be read back through getters, while the other 23 have no
 * accessor in this class.
 */
package jalvolix.beans;

public class PromExt {

    private int Ord;
    private String Art;
    private int Pres;
    private int Div;
    private int Fam;
    private int Sub;
    private int Gru;
    private int Secc;
    private int Fab;
    private int Mar;
    private String Cli;
    private int DE;
    private int Zon;
    private int Canal;
    private int Estab;
    private String Desc;
    private String Unico;
    private String SiFec;
    private int Tipo;
    private float Can1;
    private float Can2;
    private float Val;
    private String Obs;
    private int Nivel;
    private String ApliFra;
    private String DeFec;
    private int ObsPres;
    private int RutRep;
    private int RutMov;
    private String HaFec;
    private int Age;
    private int Agencia;
    private String Tipolo;
    private int Fide;
    private int Vendedor;

    /**
     * Parameters follow field declaration order. With 35 positional values and long runs of int
     * parameters such as Div, Fam, Sub, Gru, Secc, Fab and Mar, swapping two compiles and silently
     * stores each in the other's field. Because the parameters share the fields' names, every
     * assignment needs this. to reach the field rather than the parameter.
     */
    public PromExt(int Ord, String Art, int Pres, int Div, int Fam, int Sub, int Gru, int Secc, int Fab,
            int Mar, String Cli, int DE, int Zon, int Canal, int Estab, String Desc, String Unico,
            String SiFec, int Tipo, float Can1, float Can2, float Val, String Obs, int Nivel, String ApliFra,
            String DeFec, int ObsPres, int RutRep, int RutMov, String HaFec, int Age, int Agencia,
            String Tipolo, int Fide, int Vendedor) {
        this.Ord = Ord;
        this.Art = Art;
        this.Pres = Pres;
        this.Div = Div;
        this.Fam = Fam;
        this.Sub = Sub;
        this.Gru = Gru;
        this.Secc = Secc;
        this.Fab = Fab;
        this.Mar = Mar;
        this.Cli = Cli;
        this.DE = DE;
        this.Zon = Zon;
        this.Canal = Canal;
        this.Estab = Estab;
        this.Desc = Desc;
        this.Unico = Unico;
        this.SiFec = SiFec;
        this.Tipo = Tipo;
        this.Can1 = Can1;
        this.Can2 = Can2;
        this.Val = Val;
        this.Obs = Obs;
        this.Nivel = Nivel;
        this.ApliFra = ApliFra;
        this.DeFec = DeFec;
        this.ObsPres = ObsPres;
        this.RutRep = RutRep;
        this.RutMov = RutMov;
        this.HaFec = HaFec;
        this.Age = Age;
        this.Agencia = Agencia;
        this.Tipolo = Tipolo;
        this.Fide = Fide;
        this.Vendedor = Vendedor;
    }

    public int getPres() {
        return Pres;
    }

    public String getDesc() {
        return Desc;
    }

    public String getUnico() {
        return Unico;
    }

    /**
     * SiFec, DeFec and HaFec are Strings returned exactly as stored; nothing here parses or
     * compares them, so their format is whatever the caller supplied.
     */
    public String getSiFec() {
        return SiFec;
    }

    public int getTipo() {
        return Tipo;
    }

    /**
     * Can1, Can2 and Val are floats, so a value such as 0.1 is held as the nearest binary float,
     * 0.100000001490116..., not exactly 0.1.
     */
    public float getCan1() {
        return Can1;
    }

    public float getCan2() {
        return Can2;
    }

    public float getVal() {
        return Val;
    }

    public String getObs() {
        return Obs;
    }

    public String getDeFec() {
        return DeFec;
    }

    public int getObsPres() {
        return ObsPres;
    }

    public String getHaFec() {
        return HaFec;
    }
}
