/*
 * Takes a one-shot snapshot of neighbouring GSM cells from the telephony service and packs them
 * into a CellData, with MCC and MNC parsed from the network operator string. Only the GSM phone
 * type can yield data; CDMA and other types just log a warning. Every failure path returns null,
 * so callers must handle a null result. isGsm gives a cheap check of the same phone-type condition
 * before scanning.
 */
package app.location.scan;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import app.root.AndroidUtils;
import app.root.AppContext;
import app.root.Logger;

import java.util.List;

public class CellScanner {
    /**
     * Returns null unless the phone is GSM, the neighbour list is non-empty and an operator name
     * is available; cellData is assigned only on that path.
     */
    public static CellData scanCells() {
        CellData cellData = null;

        TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tm.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                Logger.info("The Phone Type is GSM.");
                List<NeighboringCellInfo> neighbours = null;
                try {
                    neighbours = tm.getNeighboringCellInfo();
                } catch (SecurityException se) {
                    // A missing permission is reported to the app-wide handler and scanning goes
                    // on with neighbours still null, which ends in the NULL warning below.
                    AndroidUtils.onSecurityException();
                }
                if (neighbours == null) {
                    Logger.warning("Couldn't get a list of Cell Towers. The list is NULL.");
                }
                else if (neighbours.size() == 0) {
                    Logger.warning("Couldn't get a list of Cell Towers. The list is empty.");
                }
                else {
                    String operatorName = tm.getNetworkOperatorName();  // Attention: it can be NULL!
                    if (operatorName == null) {
                        Logger.info("The telephony manager couldn't get a Network Operator Name.");
                    }
                    else {
                        // Integer.MAX_VALUE marks a code that could not be read; it stays if the
                        // operator string is null, shorter than three characters, or fails to
                        // parse.
                        int mcc = Integer.MAX_VALUE,
                                mnc = Integer.MAX_VALUE;
                        String networkOperator = tm.getNetworkOperator();  // MCC + MNC
                        if (networkOperator != null && networkOperator.length() >= 3) {
                            try {  // MCC
                                // The first three characters are the MCC, so "310260" gives MCC
                                // 310 and the remainder "260" gives MNC 260. The two parses are
                                // separate, so a bad MNC still keeps a good MCC.
                                String mccText = networkOperator.substring(0, 3);
                                mcc = Integer.parseInt(mccText);
                            } catch (Exception e) {
                                Logger.exceptionArgs("An exception while parsing Mobile Country Code from network operator (MCC+MNC). Details: {0}",
                                        e.getMessage());
                            }

                            try {
                                // The MNC is everything after the MCC, so both two- and
                                // three-digit codes parse.
                                String mncText = networkOperator.substring(3);
                                mnc = Integer.parseInt(mncText);
                            } catch (Exception e) {
                                Logger.exceptionArgs("An exception while parsing Mobile Network Code from network operator (MCC+MNC). Details: {0}",
                                        e.getMessage());
                            }
                        }

                        cellData = new CellData(mcc, mnc, operatorName, "gsm");

                        for (NeighboringCellInfo next : tm.getNeighboringCellInfo()) {
                            // Converts GSM signal from ASU to dBm as 2 * ASU - 113, so ASU 15
                            // gives -83 dBm; 99 means unknown and becomes Integer.MAX_VALUE.
                            int result = (99 == next.getRssi()) ? Integer.MAX_VALUE : next.getRssi() * 2 - 113;
                            // Every neighbour record shares the MCC and MNC parsed above and is
                            // stamped with the time of this scan.
                            CellRecord cr = new CellRecord(
                                    next.getCid(),
                                    next.getLac(),
                                    Integer.MAX_VALUE,
                                    mcc,
                                    mnc,
                                    result,
                                    Integer.MAX_VALUE,
                                    System.currentTimeMillis());
                            cellData.addCell(cr);
                        }
                    }
                }
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                Logger.warning("The telephony manager has a CDMA Type, but this type is not supported by the system.");
                break;
            default:
                Logger.warning("The telephony manager has no support of any Radio Type.");
        }

        return cellData;
    }

    /**
     * Queries the telephony service again on each call; it is true exactly for the phone type on
     * which scanCells can return data.
     */
    public static boolean isGsm() {
        TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }
}
