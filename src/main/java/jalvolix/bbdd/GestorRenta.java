/*
 * Reads the single Renta row whose fiRentInd is 1 through the SQLiteDatabase given at
 * construction. It returns that row either as a TabRenta bean or as a yes/no test of whether any
 * of its thirty numeric columns holds a non-zero value. Both methods run the same query and fetch
 * values by position, so they depend on the table's column order.
 */
package jalvolix.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jalvolix.beans.TabRenta;

public class GestorRenta {
    private SQLiteDatabase bd;

    public GestorRenta(SQLiteDatabase bd) {
        this.bd = bd;
    }


    public TabRenta leeTabRenta() {
        String cQuery;
        cQuery="SELECT * FROM Renta WHERE Renta.fiRentInd = 1";
        // Columns are read by index: column 0 as an int and columns 1 to 30 as floats, so adding
        // or reordering columns in Renta shifts every value passed to TabRenta.
        Cursor rdr=bd.rawQuery(cQuery,null);
        if(rdr.moveToFirst()){
            TabRenta tabrenta =  new TabRenta (
                    rdr.getInt(0),rdr.getFloat(1),rdr.getFloat(2),rdr.getFloat(3),rdr.getFloat(4),rdr.getFloat(5),rdr.getFloat(6),
                    rdr.getFloat(7),rdr.getFloat(8),rdr.getFloat(9),rdr.getFloat(10),rdr.getFloat(11),rdr.getFloat(12),rdr.getFloat(13),
                    rdr.getFloat(14),rdr.getFloat(15),rdr.getFloat(16),rdr.getFloat(17),rdr.getFloat(18),rdr.getFloat(19),
                    rdr.getFloat(20),rdr.getFloat(21),rdr.getFloat(22),rdr.getFloat(23),rdr.getFloat(24),rdr.getFloat(25),
                    rdr.getFloat(26),rdr.getFloat(27),rdr.getFloat(28),rdr.getFloat(29),rdr.getFloat(30)
            );
            rdr.close();
            return tabrenta;
        }else{
            rdr.close();
            // When no row has fiRentInd 1 the result is null, so callers must check it before use.
            return null;
        }
    }

    public boolean HayTabla() throws SQLException {
        boolean lRes = false;
        String cQuery = "SELECT * FROM Renta WHERE Renta.fiRentInd = 1";
        Cursor c = bd.rawQuery(cQuery,null);
        if (c.moveToFirst()) {
            // Column 0 is left out of this test. A row whose columns 1 to 30 are all 0 counts as
            // having no data, so a missing row and an all-zero row both give false.
            if (c.getFloat(1)!=0 || c.getFloat(2)!=0 || c.getFloat(3)!=0 || c.getFloat(4)!=0 || c.getFloat(5)!=0 || c.getFloat(6)!=0 || c.getFloat(7)!=0 ||
                    c.getFloat(8)!=0|| c.getFloat(9)!=0 || c.getFloat(10)!=0|| c.getFloat(11)!=0|| c.getFloat(12)!=0|| c.getFloat(13)!=0|| c.getFloat(14)!=0||
                    c.getFloat(15)!=0 || c.getFloat(16)!=0|| c.getFloat(17)!=0|| c.getFloat(18)!=0|| c.getFloat(19)!=0|| c.getFloat(20)!=0|| c.getFloat(21)!=0||
                    c.getFloat(22)!=0 || c.getFloat(23)!=0|| c.getFloat(24)!=0|| c.getFloat(25)!=0|| c.getFloat(26)!=0|| c.getFloat(27)!=0|| c.getFloat(28)!=0||
                    c.getFloat(29)!=0|| c.getFloat(30)!=0){
                lRes = true;
            }else{
                lRes = false;
            }
        }else{
            lRes = false;
        }
        c.close();
        return lRes ;
    }
}
