/*
 * Builds, caches and tracks the selection of input/output control parameters for the current ECU.
 * loadData reads group rows through SqliteP into EcuIoParamGroup objects, each with its EcuIoParam
 * list, and reuses them until the current ECU's table name differs from the one stored in
 * ecuTableName. Each parameter gets request strings whose prefix, data size and exit string depend
 * on whether IoParamsCommons marks the ECU or group as 31-style, whether the ECU's line is "K", or
 * neither. The selection list is created in init, changed by the add, remove and clear calls, and
 * handed out as-is to the control presenter.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.baselib.utils.HexString;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TIocDid;
import com.bralalor.db.po.TIocGroup;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.bo.EcuIoParamGroup;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IIoParamsPickSubP;
import com.bralalor.diag.utils.IoParamsCommons;
import com.bralalor.diag.v.IIoParamsPickSubV;
import com.bralalor.diag.v.IV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IoParamsPickSubP implements IIoParamsPickSubP {
    private static Logger logger =
            LogManager.getLogger(IoParamsPickSubP.class);
    private IIoParamsPickSubV iIoParamsPickSubV;
    /**
     * Cached groups shown by the pick view; replaced when the ECU changes or when the cache is
     * null or empty.
     */
    private List<EcuIoParamGroup> ecuIoParamList;
    /**
     * Created once in init and returned unchanged by getSelectedEcuIoParameters, so the control
     * presenter works on this very list.
     */
    private List<EcuIoParam> selectedEcuIoParameters;
    private IDiagTesterAppP iDiagTesterAppP;
    private String ecuTableName;//为确定当前是否与已经
    //读出控制参数的ID的Ecu为同一个


    @Override
    public void loadData() {
        if (iIoParamsPickSubV != null) {
            // A different ECU forces a fresh read; otherwise the cache is reused unless it is null
            // or empty, so an ECU with no groups is queried again on every load.
            if (isSwitchEcu() == true) {
                ecuIoParamList = readIoParamGroup();
                iIoParamsPickSubV.refreshData(ecuIoParamList);
            } else {
                if (ecuIoParamList == null || ecuIoParamList.size() == 0) {
                    ecuIoParamList = readIoParamGroup();
                }
                iIoParamsPickSubV.refreshData(ecuIoParamList);
            }
        }
    }

    private List<EcuIoParamGroup> readIoParamGroup() {
        List<EcuIoParamGroup> paramGroups = new ArrayList<>();
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        Ecu ecu = vehicle.getCurrentEcu();
        // For the hidden ECU an empty list is returned before ecuTableName is updated, so the
        // cache key stays on the previous ECU.
        if (checkIfNotDisplay(vehicle, ecu) == true) {
            return paramGroups;
        }
        // Set before any parameter is built: isSwitchEcu compares against it and the builders pass
        // it to every SqliteP query.
        ecuTableName = ecu.getEcuTableName();
        List<TIocGroup> iocGroups =
                SqliteP.get().queryIocGroupList(ecuTableName);
        for (TIocGroup iocGroup : iocGroups) {
            EcuIoParamGroup ecuIoParamGroup = new EcuIoParamGroup();
            ecuIoParamGroup.setParaName(iocGroup.getName());
            ecuIoParamGroup.setDid(iocGroup.getDid());
            // Groups start unchecked; clearSelectedIoParam resets them to this state.
            ecuIoParamGroup.setCheck(false);
            List<TIocDid> iocDids = SqliteP.get().queryIocDidList(ecuTableName, String.valueOf(iocGroup.getId()));
            // The 31 check runs per group, on the table name alone or with this group's DID, so
            // within one ECU some groups can get 31-style params and others not. Line "K" is
            // tested only when the 31 check fails.
            if (IoParamsCommons.is31Params(ecuTableName) || IoParamsCommons.is31Params(ecuTableName, getIoParamDid(iocGroup))) {
                ecuIoParamGroup.setEcuIoParamList(read31IoParams(ecuTableName, iocDids));
            } else if ("K".equals(ecu.getLine())) {
                ecuIoParamGroup.setEcuIoParamList(read30IoParams(ecuTableName, iocDids));
            } else {
                ecuIoParamGroup.setEcuIoParamList(readIoParams(iocDids));
            }
            paramGroups.add(ecuIoParamGroup);
        }
        return paramGroups;
    }

    // IO control parameters are not shown for the ABS_CAN ECU of the CF250-6C model
    private boolean checkIfNotDisplay(Vehicle vehicle, Ecu ecu) {
        if (vehicle != null && !TextUtils.isEmpty(vehicle.getModel()) && "CF250-6C".equals(vehicle.getModel())) {
            if (ecu != null && !TextUtils.isEmpty(ecu.getEcuTableName()) && "ABS_CAN".equals(ecu.getEcuTableName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" for a null group or an empty DID, so the IoParamsCommons checks never receive
     * null from here.
     */
    private String getIoParamDid(TIocGroup iocGroup) {
        if (iocGroup == null) {
            return "";
        }
        if (!TextUtils.isEmpty(iocGroup.getDid())) {
            return iocGroup.getDid();
        }
        return "";
    }

    private List<EcuIoParam> readIoParams(List<TIocDid> iocDids) {
        return getEcuIoParams(iocDids);
    }

    private List<EcuIoParam> read31IoParams(String ecuTableName, List<TIocDid> iocDids) {
        return getEcu31IoParams(ecuTableName, iocDids);
    }

    private List<EcuIoParam> read30IoParams(String ecuTableName, List<TIocDid> iocDids) {
        return getEcu30IoParams(ecuTableName, iocDids);
    }

    private List<EcuIoParam> readIoParams() {
        Ecu ecu = iDiagTesterAppP.getCurrentVehicle().getCurrentEcu();
        ecuTableName = ecu.getEcuTableName();
        List<TIocDid> dids = SqliteP.get().queryIocDidList(ecuTableName);
        return getEcuIoParams(dids);
    }

    /**
     * Default builder: each named entry gets a control string with prefix 2F, its group's DID and
     * suffix 03, and an exit string with suffix 00.
     */
    private List<EcuIoParam> getEcuIoParams(List<TIocDid> dids) {
        List<EcuIoParam> ecuIoParams = new ArrayList<>();
        for (TIocDid ioc : dids) {
            String temName = ioc.getParaName();
            // Entries with an empty name, or a name starting with "reserved" in any letter case
            // such as "Reserved_3", are skipped and produce no param.
            if (!TextUtils.isEmpty(temName) && !temName.toLowerCase().startsWith("reserved")) {
                // The group is read again by the entry's groupId and all DIDs of that group are
                // fetched, so the data size describes the whole group, not this entry alone.
                TIocGroup tIocGroup =
                        SqliteP.get().queryIocGroupById(ecuTableName, ioc.getGroupId());
                EcuIoParam param = new EcuIoParam();
                param.setParaName(ioc.getParaName());
                param.setParaUnit(ioc.getUnit());
                param.setPrase(ioc.getPrase());
                param.setType(ioc.getType());
                param.setDid(tIocGroup.getDid());
                List<TIocDid> tffDids = SqliteP.get().queryIocDidList(ecuTableName, String.valueOf(tIocGroup.getId()));
                int dataBytes = 0;
                // Sums the byteLength of every DID in the group, skipping empty ones: lengths "1",
                // "2" and "" give 3 bytes. A non-numeric length makes parseInt throw
                // NumberFormatException.
                for (TIocDid temDid : tffDids) {
                    if (TextUtils.isEmpty(temDid.getByteLength())) {
                        continue;
                    }
                    dataBytes += Integer.parseInt(temDid.getByteLength());
                }
                if (dataBytes == 0 && tffDids.size() >= 1) {
                    // no byte lengths configured: derive the size from the byte start range
                    TIocDid tIocDid = tffDids.get(0);
                    // The first DID seeds both bounds, so its byteStart must be numeric; later
                    // empty starts are skipped. Starts 2, 5 and 3 give 5 - 2 + 1 = 4 bytes.
                    int defaultMinByteStart = Integer.parseInt(tIocDid.getByteStart());
                    int maxbytestart = Integer.parseInt(tIocDid.getByteStart());
                    for (TIocDid temDid : tffDids) {
                        if (TextUtils.isEmpty(temDid.getByteStart())) {
                            continue;
                        }
                        int temByteStart = Integer.parseInt(temDid.getByteStart());
                        if (temByteStart > maxbytestart) {
                            maxbytestart = temByteStart;
                        }
                        if (temByteStart < defaultMinByteStart) {
                            defaultMinByteStart = temByteStart;
                        }
                    }
                    dataBytes = maxbytestart - defaultMinByteStart + 1;
                }
                // For DID "0101" and 2 bytes, ioHex is "2F010103" followed by what
                // HexString.fixWithZeroInHigh returns for 4 digits, and exitIoHex is "2F010100".
                String ioHex = "2F" + tIocGroup.getDid() + "03";
                String exitIoHex = "2F" + tIocGroup.getDid() + "00";
                ioHex += HexString.fixWithZeroInHigh(
                        dataBytes * 2, "");
                param.setIoHex(ioHex);
                // ioHexDefault keeps the initial control string, while ioDid holds only prefix,
                // DID and suffix without the data field.
                param.setIoHexDefault(ioHex);
                param.setIoDid("2F" + tIocGroup.getDid() + "03");
                param.setExitIoHex(exitIoHex);
                param.setIoParamsBytes(dataBytes);
                // The start value shown to the user comes from the entry's type and range; see
                // getDefaultIoParamValue.
                param.setIoParamValue(getDefaultIoParamValue(ioc));
                // Byte and bit positions, scaling and limits come from this entry, while
                // ioParamsBytes above covers the whole group.
                param.setByteStart(ioc.getByteStart());
                param.setByteLength(ioc.getByteLength());
                param.setBitPosition(ioc.getBitPosition());
                param.setBitLength(ioc.getBitLength());
                param.setMax(ioc.getMaxValue());
                param.setMin(ioc.getMinValue());
                param.setFactor(ioc.getFactor());
                param.setVoffset(ioc.getVoffset());
                param.setValueType(ioc.getValueType());
                ecuIoParams.add(param);
            }

        }
        return ecuIoParams;
    }


    /**
     * 31-style builder: the size comes from summed byteLength alone, with no byte-start fallback,
     * and no exit string is set.
     */
    private List<EcuIoParam> getEcu31IoParams(String ecuTableName, List<TIocDid> dids) {
        List<EcuIoParam> ecuIoParams = new ArrayList<>();
        for (TIocDid ioc : dids) {
            String temName = ioc.getParaName();
            if (!TextUtils.isEmpty(temName) && !temName.toLowerCase().startsWith("reserved")) {
                TIocGroup tIocGroup =
                        SqliteP.get().queryIocGroupById(ecuTableName, ioc.getGroupId());
                EcuIoParam param = new EcuIoParam();
                param.setParaName(ioc.getParaName());
                param.setParaUnit(ioc.getUnit());
                param.setPrase(ioc.getPrase());
                param.setType(ioc.getType());
                param.setDid(tIocGroup.getDid());
                List<TIocDid> tffDids = SqliteP.get().queryIocDidList(ecuTableName, String.valueOf(tIocGroup.getId()));
                int dataBytes = 0;
                for (TIocDid temDid : tffDids) {
                    if (TextUtils.isEmpty(temDid.getByteLength())) {
                        continue;
                    }
                    dataBytes += Integer.parseInt(temDid.getByteLength());
                }
                String bytesHex = HexString.fixWithZeroInHigh(
                        dataBytes * 2, "");
                // Sub-param ECUs or DIDs get prefix 3101, all others 31; for DID "0203" the string
                // starts "31010203" or "310203" before the data field.
                if (IoParamsCommons.is31SubParams(ecuTableName) || IoParamsCommons.is31SubParams(ecuTableName, getIoParamDid(tIocGroup))) {
                    param.setIoHex("3101" + tIocGroup.getDid() + bytesHex);
                    param.setIoDid("3101" + tIocGroup.getDid());
                } else {
                    param.setIoHex("31" + tIocGroup.getDid() + bytesHex);
                    param.setIoDid("31" + tIocGroup.getDid());
                }
                param.setIoParamsBytes(dataBytes);
                param.setIoParamValue(getDefaultIoParamValue(ioc));
                param.setByteStart(ioc.getByteStart());
                param.setByteLength(ioc.getByteLength());
                param.setBitPosition(ioc.getBitPosition());
                param.setBitLength(ioc.getBitLength());
                param.setMax(ioc.getMaxValue());
                param.setMin(ioc.getMinValue());
                param.setFactor(ioc.getFactor());
                param.setVoffset(ioc.getVoffset());
                ecuIoParams.add(param);
            }

        }
        return ecuIoParams;
    }


    /**
     * For TEXTTABLE the value is the first key the iterator of the parsed prase map yields, or "0"
     * when the map is null or empty; for LINEAR it is the integer min value, or 0 when empty; any
     * other type gives "0". getType must not return null.
     */
    private String getDefaultIoParamValue(TIocDid ioc) {
        String value = "0";
        if (ioc.getType().equals("TEXTTABLE")) {
            Map map =
                    GsonTools.getMap(ioc.getPrase());
            if (map == null) {
                return value;
            }
            Iterator iterator = map.keySet().iterator();
            if (iterator.hasNext()) {
                value = (String) iterator.next();
            }
        } else if (ioc.getType().equals("LINEAR")) {
            int k = 0;
            if (!TextUtils.isEmpty(ioc.getMinValue())) {
                // A min value that is not an integer, such as "0.5", makes parseInt throw.
                k = Integer.parseInt(ioc.getMinValue());
            }
            value = String.valueOf(k);
        }
        return value;
    }


    /**
     * Builder for ECUs whose line is "K": prefix 30, with a size rule that depends on how many
     * DIDs the group has.
     */
    private List<EcuIoParam> getEcu30IoParams(String ecuTableName, List<TIocDid> dids) {
        List<EcuIoParam> ecuIoParams = new ArrayList<>();
        for (TIocDid ioc : dids) {
            String temName = ioc.getParaName();
            if (!TextUtils.isEmpty(temName) && !temName.toLowerCase().startsWith("reserved")) {
                TIocGroup tIocGroup =
                        SqliteP.get().queryIocGroupById(ecuTableName, ioc.getGroupId());
                EcuIoParam param = new EcuIoParam();
                param.setParaName(ioc.getParaName());
                param.setParaUnit(ioc.getUnit());
                param.setPrase(ioc.getPrase());
                param.setType(ioc.getType());
                param.setDid(tIocGroup.getDid());
                List<TIocDid> tffDids = SqliteP.get().queryIocDidList(ecuTableName, String.valueOf(tIocGroup.getId()));
                int dataBytes = 0;
                // One DID: its byteLength, or 0 when empty. Several: the byte-start span, for
                // example starts 0 and 3 give 3 - 0 + 1 = 4. No DIDs leave the size at 0.
                if (tffDids.size() == 1) {
                    for (TIocDid temDid : tffDids) {
                        if (TextUtils.isEmpty(temDid.getByteLength())) {
                            continue;
                        }
                        dataBytes += Integer.parseInt(temDid.getByteLength());
                    }
                } else if (tffDids.size() > 1) {//几个参数组合成一个Group的情况,得到最大与最小起始字节的差值
                    TIocDid tIocDid = tffDids.get(0);
                    int defaultMinByteStart = Integer.parseInt(tIocDid.getByteStart());
                    int maxbytestart = Integer.parseInt(tIocDid.getByteStart());
                    for (TIocDid temDid : tffDids) {
                        if (TextUtils.isEmpty(temDid.getByteStart())) {
                            continue;
                        }
                        int temByteStart = Integer.parseInt(temDid.getByteStart());
                        if (temByteStart > maxbytestart) {
                            maxbytestart = temByteStart;
                        }
                        if (temByteStart < defaultMinByteStart) {
                            defaultMinByteStart = temByteStart;
                        }
                    }
                    dataBytes = maxbytestart - defaultMinByteStart + 1;
                }
                String ioHex = "30" + tIocGroup.getDid() + HexString.fixWithZeroInHigh(dataBytes * 2, "");
                param.setIoHex(ioHex);
                param.setIoDid("30" + tIocGroup.getDid());
                String exitIoHex = "";
                // For MSE6_K and US6_K the exit string uses only the first two characters of the
                // DID plus "0000", so the DID needs at least two characters: DID "A1B2" gives
                // "30A10000" here and "30A1B200" for other tables.
                if ("MSE6_K".equals(ecuTableName) || "US6_K".equals(ecuTableName)) {
                    exitIoHex = "30" + tIocGroup.getDid().substring(0, 2) + "0000";
                } else {
                    exitIoHex = "30" + tIocGroup.getDid() + "00";
                }
                param.setExitIoHex(exitIoHex);
                param.setIoParamsBytes(dataBytes);
                param.setIoParamValue(getDefaultIoParamValue(ioc));
                param.setByteStart(ioc.getByteStart());
                param.setByteLength(ioc.getByteLength());
                param.setBitPosition(ioc.getBitPosition());
                param.setBitLength(ioc.getBitLength());
                param.setMax(ioc.getMaxValue());
                param.setMin(ioc.getMinValue());
                param.setFactor(ioc.getFactor());
                param.setVoffset(ioc.getVoffset());
                param.setValueType(ioc.getValueType());
                ecuIoParams.add(param);
            }


        }
        return ecuIoParams;
    }

    @Override
    public void clearSelectedIoParam() {
        // Clears the shared list in place, so the control presenter holding it sees the empty
        // selection; every cached group is unchecked as well.
        selectedEcuIoParameters.clear();
        if (ecuIoParamList != null && ecuIoParamList.size() > 0) {
            for (EcuIoParamGroup paramGroup : ecuIoParamList) {
                paramGroup.setCheck(false);
            }
        }
    }

    @Override
    public void addSelectedIoParam(EcuIoParam param) {
        // contains uses EcuIoParam equality, so a param equal to one already listed is not added
        // again; removing one that is not listed changes nothing.
        if (selectedEcuIoParameters.contains(param) == false) {
            selectedEcuIoParameters.add(param);
        }
    }

    @Override
    public void removeSelectedIoParam(EcuIoParam param) {
        if (selectedEcuIoParameters.contains(param) == true) {
            selectedEcuIoParameters.remove(param);
        }
    }

    @Override
    public List<EcuIoParam> getSelectedEcuIoParameters() {
        // Returns the field itself, not a copy.
        return selectedEcuIoParameters;
    }

    /**
     * No context is kept, so getContext always returns null.
     */
    @Override
    public void setContext(Context context) {

    }

    @Override
    public Context getContext() {
        return null;
    }


    /**
     * Reports a switch when nothing has been read yet or the current ECU's table name differs from
     * ecuTableName; with no vehicle or ECU it reports no switch, so loadData keeps the cache.
     */
    private boolean isSwitchEcu() {
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        if (vehicle == null) {
            return false;
        }
        Ecu ecu = vehicle.getCurrentEcu();
        if (ecu == null) {
            return false;
        }
        if (TextUtils.isEmpty(ecuTableName)) {
            return true;
        }
        if (ecuTableName.equals(ecu.getEcuTableName())) {
            return false;
        }
        return true;
    }


    @Override
    public void setV(IV iv) {
        this.iIoParamsPickSubV = (IIoParamsPickSubV) iv;
    }

    @Override
    public void init() {
        // Must run before loadData or any selection call, since the list and the app presenter are
        // set only here.
        selectedEcuIoParameters = new ArrayList<>();
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }


}
