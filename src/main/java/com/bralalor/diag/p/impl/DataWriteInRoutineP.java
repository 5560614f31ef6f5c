/*
 * Lists the data-write routines available for the current vehicle's ECU by scanning an assets
 * folder, and hides routines that certain ECUs or vehicle models should not show. The folder name
 * comes from the ECU's table name unless the ECU has a dwRoutinePath, and each file name is split
 * into an ECU name and a routine name. isNotDisplay then applies per-ECU rules keyed on series and
 * model. init must run first, because loadEcuRoutine reads the current vehicle from the shared
 * DiagTesterAppP presenter, and setContext must supply the context used for asset access.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Routine;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDataWriteInRoutineP;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IDataWriteInRoutineV;
import com.bralalor.diag.v.IV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataWriteInRoutineP implements IDataWriteInRoutineP {
    private IDataWriteInRoutineV iDataWriteInRoutineV;
    private Context context;
    private IDiagTesterAppP iDiagTesterAppP;
    private String ecuName;
    /**
     * Only stored and returned for callers; nothing in this class reads it.
     */
    private int comeFromPageNo;

    @Override
    public void setV(IV v) {
        iDataWriteInRoutineV= (IDataWriteInRoutineV) v;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void init() {
        iDiagTesterAppP = (IDiagTesterAppP)PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public void loadData() {
        if( iDataWriteInRoutineV!=null ) {
            List<Routine> list = loadEcuRoutine();
            iDataWriteInRoutineV.refreshData(list);
        }
    }

    public List<Routine> loadEcuRoutine(){
        // There are no null checks: the vehicle and its current ECU must already be set, e.g. by
        // ControllerSelectP.loadSelectedEcuInfo.
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        String internalModel = vehicle.getInternalModel();

        Ecu ecu = vehicle.getCurrentEcu();
        String routineEcu = ecu.getEcuTableName();
        // A non-empty dwRoutinePath overrides the table name, and the same routineEcu value serves
        // as the folder key, the filtering key and part of each stored path.
        if( !TextUtils.isEmpty(ecu.getDwRoutinePath()) ){
            routineEcu = ecu.getDwRoutinePath();
        }
        List<Routine> list = new ArrayList<>();
        try {
            // The folder path is the resource format string with routineEcu substituted; if
            // AssetManager.list throws IOException, the catch below leaves the list empty.
            String[] archive = getContext().getAssets().list(StringResource.get().getString(R.string.path_routine_dw_service, routineEcu));
            if (archive != null && archive.length > 0) {
                for (String name: archive) {
                    // file names look like "<prefix>-<ecuName>-<routineName>.<ext>"
                    String rn[] = name.split("-", 3);
                    // Names with fewer than two dashes are skipped. Everything after the second dash
                    // is the routine part, so "x-ABS-WriteVIN.xml" gives ecuName "ABS" and routineName
                    // "WriteVIN", while "x-A-B-C.xml" gives "B-C".
                    if( rn.length<3 ) {
                        continue;
                    }
                    String ecuName = rn[1];
                    // The routine part must contain a dot, and only the text after the last dot is
                    // dropped, so "Write.VIN.xml" yields "Write.VIN".
                    String routineName = rn[2].substring(0,rn[2].lastIndexOf("."));
                    // Filtering is keyed on routineEcu, the folder key, not on the ecuName parsed
                    // from the file name.
                    if( isNotDisplay(vehicle, routineEcu, routineName) ){
                        continue;
                    }
                    Routine routine = new Routine();
                    routine.setEcuName(ecuName);
                    routine.setName(routineName);
                    // The stored path is the folder plus the original file name, so it points
                    // straight at the asset.
                    routine.setPath(StringResource.get().getString(R.string.path_routine_dw_service, routineEcu)+"/"+name);
                    list.add(routine);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns true to hide a routine. A first chain checks UP6_CAN and ABS_K against vehicle data,
     * then an independent second chain applies fixed rules to other ECU names; any routine matched
     * by neither is shown.
     */
    private boolean isNotDisplay(Vehicle vehicle, String ecuName, String routineName) {
        String series = vehicle.getSeries();
        String year = (vehicle.getYear());
        String model = (vehicle.getModel());

        if( !TextUtils.isEmpty(ecuName) && "UP6_CAN".equals(ecuName) ){
            if( !TextUtils.isEmpty(routineName) && "Write activation code".equals(routineName) ){
                // On UP6_CAN, "Write activation code" is shown only for series "RDP" with model
                // "U6U10"; an empty or different series or model hides it.
                if( TextUtils.isEmpty(series) || !"RDP".equals(series) || TextUtils.isEmpty(model) || !"U6U10".equals(model) ){
                    return true;
                }
            }
        }else if( !TextUtils.isEmpty(ecuName) && "ABS_K".equals(ecuName) ) {
            if( !TextUtils.isEmpty(routineName) && "WriteConfig".equals(routineName) ){
                // On ABS_K, WriteConfig is hidden when a model is set but not on the allowed list;
                // an empty model leaves it visible.
                if( !TextUtils.isEmpty(model) && !isABSKWriteConfigVehicleMode(series, year, model)){
                    return true;
                }
            }
         }
        if( !TextUtils.isEmpty(ecuName) ) {
            if( !TextUtils.isEmpty(ecuName) && "ABS_CAN".equals(ecuName) ) {
                // On ABS_CAN, the single rocker arm routine is always hidden and the dual one is
                // shown only for model "450SR".
                if( !TextUtils.isEmpty(routineName) && "Single Rocker Arm Configuration".equals(routineName) ){
                    return true;
                }else if( !TextUtils.isEmpty(routineName) && "Dual Rocker Arm Configuration".equals(routineName) ){
                    if(TextUtils.isEmpty(model) || !"450SR".equals(model)){
                        return true;
                    }
                }
            }else if( !TextUtils.isEmpty(ecuName) && "ABS_CO_CAN".equals(ecuName) ) {
                if( !TextUtils.isEmpty(routineName) && "WriteConfig".equals(routineName) ){
                    // On ABS_CO_CAN, WriteConfig needs a non-empty model to be shown.
                    if(TextUtils.isEmpty(model) ){
                        return true;
                    }
                }
            }else if( !TextUtils.isEmpty(ecuName) && "EHBL_CF8007_CAN".equals(ecuName) ) {
                if( !TextUtils.isEmpty(routineName) && "ECUSerialNumberDataIdentifier".equals(routineName) ){
                    return true;
                }
            }else if( !TextUtils.isEmpty(ecuName) && "ABS_BOSCH_CAN".equals(ecuName) ) {
                // These checks ignore case, so "dual rocker arm configuration" is hidden too,
                // whereas the ABS_CAN checks above are exact.
                if( !TextUtils.isEmpty(routineName) && "Dual Rocker Arm Configuration".equalsIgnoreCase(routineName) ){
                    return true;
                }else if( !TextUtils.isEmpty(routineName) && "Single Rocker Arm Configuration".equalsIgnoreCase(routineName) ){
                    return true;
                }
            }else if( !TextUtils.isEmpty(ecuName) && "ABS_RUILI_CAN".equals(ecuName) ) {
                if( !TextUtils.isEmpty(routineName) && "Dual Rocker Arm Configuration".equalsIgnoreCase(routineName) ){
                    return true;
                }else if( !TextUtils.isEmpty(routineName) && "Single Rocker Arm Configuration".equalsIgnoreCase(routineName) ){
                    return true;
                }
            }else if( "ABS_CF4006A_BOSCH_CAN".equals(ecuName) || "ABS_CF4006A_RUILI_CAN".equals(ecuName)){
                if (!TextUtils.isEmpty(routineName) && "Dual Rocker Arm Configuration".equalsIgnoreCase(routineName)) {
                    return true;
                }else if (!TextUtils.isEmpty(routineName) && "Process Bytes Write".equalsIgnoreCase(routineName)) {
                    return true;
                }else if (!TextUtils.isEmpty(routineName) && "Variable code writing".equalsIgnoreCase(routineName)) {
                    return true;
                }else if (!TextUtils.isEmpty(routineName) && "WriteVIN".equalsIgnoreCase(routineName)) {
                    return true;
                }
            }else if( !TextUtils.isEmpty(ecuName) && "ABS2_CF2506C_CAN".equals(ecuName) ){
                // These names must match exactly, case included, unlike the case-insensitive
                // branches above.
                if (!TextUtils.isEmpty(routineName) && "Initialize Variant Code".equals(routineName)) {
                    return true;
                }else if (!TextUtils.isEmpty(routineName) && "select drive wheel".equals(routineName)) {
                    return true;
                }else if (!TextUtils.isEmpty(routineName) && "WriteVIN".equals(routineName)) {
                    return true;
                }
            }else if( !TextUtils.isEmpty(ecuName) && "KBS_CF8007_CAN".equals(ecuName) ){
            }
        }

        return false;
    }

    /**
     * True for series "RDP" with model "250NK", or series "Motorcycle" with one of the listed 650
     * models; all else is false. Matching is exact, spaces included, so "650NK (CF650-7C)" passes
     * but "650NK(CF650-7C)" does not, and "RDP" with "650NK" gives false.
     */
    private boolean isABSKWriteConfigVehicleMode(String series, String year, String model) {
        boolean bRet = false;
        if( !TextUtils.isEmpty(series) && "RDP".equals(series)){
            if ( !TextUtils.isEmpty(model) && "250NK".equals(model)) {
                bRet = true;
            }
        }else if( !TextUtils.isEmpty(series) && "Motorcycle".equals(series)){
            bRet=  ((!TextUtils.isEmpty(model) && "650NK (CF650-7C)".equals(model)) ||
                    (!TextUtils.isEmpty(model) && "650TR-G (CF650-G)".equals(model)) ||
                    (!TextUtils.isEmpty(model) && "650TR-G(CF650-6A)".equals(model)) ||
                    (!TextUtils.isEmpty(model) && "650NK (CF650-7C)".equals(model)) ||
                    (!TextUtils.isEmpty(model) && "650NK(CF650-7US)".equals(model)) ||
                    (!TextUtils.isEmpty(model) && "650NK".equals(model)));
        }
        return bRet;
    }

    @Override
    public void setComeFromPageNo(int pageNo) {
        this.comeFromPageNo = pageNo;
    }

    @Override
    public int getComeFromPageNo() {
        return this.comeFromPageNo;
    }
}
