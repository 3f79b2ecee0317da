package app.location.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Model class for cell data.
 */
public class CellData {
    //Mobile Country Code
    private int mcc = 0;
    //Mobile Network Code
    private int mnc = 0;
    //operatorName
    private String operatorName = "";
    //Network Type
    private String networkType = "";
    //Cell records
    private List<CellRecord> cells = null;

    public CellData(int mcc, int mnc, String operatorName, String networkType) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.operatorName = operatorName;
        this.networkType = networkType;
        this.cells = new ArrayList<CellRecord>();
    }

    public int getMcc() {
        return mcc;
    }

    /**
     * Adds cell record into the cell list
     *
     * @param cell CellRecord
     */
    public void addCell(CellRecord cell) {
        cells.add(cell);
    }

    public int getMnc() {
        return mnc;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getNetworkType() {
        return networkType;
    }

    public List<CellRecord> getCells() {
        return cells;
    }

    /**
     * check if the cell data has usable cell record
     *
     * @return boolean
     */
    public boolean hasUsableCell() {
        for (CellRecord c : cells) {
            // Both the cell id and the area code must be above zero. Records with a zero or
            // negative value do not count.
            if ((c.getCid() > 0) && (c.getLac() > 0)) {
                return true;
            }
        }
        return false;
    }
}
