/*
 * Builds the list of service routines offered for the current vehicle's current ECU from files in
 * the app's assets, and hands that list to the routine view. init must run first to fetch the
 * shared app presenter that holds the current vehicle, and setContext must come before loading
 * because the asset listing goes through getContext. loadEcuRoutine picks an asset folder from the
 * ECU's routine path or, failing that, its table name. It turns each qualifying file name in that
 * folder into a Routine with an ECU name, a routine name and an asset path, and drops those that
 * isNotDisplay rejects for the given table, routine name, series or model. loadData pushes the
 * result to the view only when a view is set.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Routine;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IRoutineP;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IRoutineV;
import com.bralalor.diag.v.IV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 诊断功能
 */
public class RoutineP implements IRoutineP {
    /**
     * Page number stored by setComeFromPageNo and returned unchanged by getComeFromPageNo; nothing
     * else in this class reads it.
     */
    private int comeFromPageNo;
    private IRoutineV iRoutineV;
    private IDiagTesterAppP iDiagTesterAppP;
    private Context context;
    private String ecuName;

    @Override
    public void setV(IV v) {
        // The view passed in must implement IRoutineV, or this cast throws ClassCastException.
        this.iRoutineV = (IRoutineV) v;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        // loadEcuRoutine reads the current vehicle from this presenter, so init must run before
        // loadData.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public void loadData() {
        // With no view set, nothing is loaded at all, because loadEcuRoutine is only called inside
        // this check.
        if (iRoutineV != null) {
            iRoutineV.refreshData(loadEcuRoutine());
        }
    }

    /**
     * 加载服务例程数据
     */
    public List<Routine> loadEcuRoutine() {
        // The current vehicle is the one stored through setCurrentVehicle, for example by
        // VehicleSelectP.loadEcusOfSelectedVehicle, which also supplies each ECU's routine path.
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        if (vehicle != null) {
            vehicle.getInternalModel();
        }

        Ecu ecu = vehicle.getCurrentEcu();
        String ecuTableName = ecu.getEcuTableName();
        // A non-empty routine path replaces the table name as the folder key, and the same value
        // goes to isNotDisplay, so such an ECU is filtered by its routine path string rather than
        // by its table name.
        if (!TextUtils.isEmpty(ecu.getRoutinePath())) {
            ecuTableName = ecu.getRoutinePath();
        }
        List<Routine> routineList = new ArrayList<>();
        try {
            // The folder path comes from the path_routine_service format string filled with the
            // chosen key, and AssetManager.list returns the entry names in that folder.
            String[] list = getContext().getAssets().list(StringResource.get().getString(R.string.path_routine_service, ecuTableName));
            if (list != null && list.length > 0) {
                String ecuName = null;
                for (String s : list) {
                    // File names need at least three '-' separated parts, or they are skipped. For
                    // example, "a-ENGINE-Reset.xml" gives ECU name "ENGINE" and routine
                    // "Reset.xml"; everything after the second '-' belongs to the routine.
                    String[] str = s.split("-", 3);
                    if (str.length >= 3) {
                        ecuName = str[1];
                        String routineName = str[2];
                        // The routine name is cut at the first dot, so "Reset.v2.xml" gives
                        // "Reset"; a part with no dot is kept whole.
                        String[] str2 = str[2].split("\\.");
                        if (str2 != null && str2.length > 0) {
                            routineName = str2[0];
                        }

                        // Hidden routines are skipped before any Routine object is built.
                        if(isNotDisplay(vehicle, ecuTableName, routineName)) {
                            continue;
                        }

                        Routine routine = new Routine();
                        routine.setEcuName(ecuName);
                        routine.setName(routineName);
                        // The path rebuilds the same folder path and appends the original file
                        // name, extension included.
                        routine.setPath(StringResource.get().getString(R.string.path_routine_service, ecuTableName) + "/" + s);
                        routineList.add(routine);
                    }
                }
            }
        } catch (IOException e) {
            // Only the asset listing can throw here, and it runs before anything is added, so on
            // failure the method returns an empty list instead of propagating the error.
            e.printStackTrace();
        }

        // The result is never null; it is empty when the folder is missing, empty, or every file
        // is skipped.
        return routineList;
    }

    /**
     * 此功能不显示
     */
    private boolean isNotDisplay(Vehicle vehicle, String ecuTableName, String routineName) {
        // Returns true to hide a routine. Because the table checks form one else-if chain, only
        // the first branch whose table name matches is examined. Most comparisons are exact, but
        // some use equalsIgnoreCase, so for "UP6_CAN" the name "[high CONFIG]after sales update"
        // is hidden too.
        String series = vehicle.getSeries();
        vehicle.getYear();
        String model = vehicle.getModel();
        // An empty table name matches no branch, so the routine is shown.
        if (!TextUtils.isEmpty(ecuTableName)) {
            if (!TextUtils.isEmpty(ecuTableName) && "MMI_800MT_GK_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "VIN and totalMileage update".equals(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "TBOX_800MT_GK_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "after sales update".equals(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "BRS_800MT_GK_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "Radar Calibration Reset".equals(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "function configuration".equals(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "MMI_CF8007_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "VIN and totalMileage update".equals(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "MMI_6L33_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "VIN and totalMileage update".equals(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "UP6_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "after sales update".equals(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "[High Config]after sales update".equalsIgnoreCase(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "[Low config]after sales update".equalsIgnoreCase(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "DASH_CF7009F_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "[Low Config]after sales update".equals(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "[High Config]after sales update".equalsIgnoreCase(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "[Low config]after sales update".equalsIgnoreCase(routineName)) {
                    return true;
                }
            }else if (!TextUtils.isEmpty(ecuTableName) && "TBOX_CF8007_CAN".equals(ecuTableName)) {
                // Under "TBOX_CF8007_CAN", the two config routines are hidden only for the five
                // listed models and shown for any other model; these name checks are
                // case-sensitive.
                if (!TextUtils.isEmpty(routineName) && "[High Config]after sales update".equals(routineName)) {
                    if("CF125-11".equals(model) || "CF250-11/13".equals(model) || "CF250-12".equals(model) || "CF500-9".equals(model) || "CF700-9A/9B".equals(model)) {
                        return true;
                    }
                }
                if (!TextUtils.isEmpty(routineName) && "[Low config]after sales update".equals(routineName)) {
                    if("CF125-11".equals(model) || "CF250-11/13".equals(model) || "CF250-12".equals(model)|| "CF500-9".equals(model) || "CF700-9A/9B".equals(model)) {
                        return true;
                    }
                }
            }else if (!TextUtils.isEmpty(ecuTableName) && "BCM_CF4009_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "[High Config]after sales update".equalsIgnoreCase(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "[Low config]after sales update".equalsIgnoreCase(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "MMI11_CF4008_CAN".equalsIgnoreCase(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "[Low config]after sales update".equalsIgnoreCase(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "ABS_CF4006A_BOSCH_CAN".equalsIgnoreCase(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "ResetEcu".equalsIgnoreCase(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "ABS_CF4006A_RUILI_CAN".equalsIgnoreCase(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "ResetEcu".equalsIgnoreCase(routineName)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(ecuTableName) && "VCU_CAN".equals(ecuTableName)) {
                if (!TextUtils.isEmpty(routineName) && "NetworkActivation".equals(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "NetworkingStateRestoresFactorySettings".equals(routineName)) {
                    return true;
                }
            }else if (!TextUtils.isEmpty(ecuTableName) && "TPMS_CAN".equals(ecuTableName)) {
                // Under "TPMS_CAN", these four routines are hidden unless the series is exactly
                // "RDP". Vehicles built by VehicleSelectP.generateVehicle always carry series
                // "RDP", so for them the routines stay visible.
                if (!TextUtils.isEmpty(routineName) && "Clear pressure sensor matching value".equals(routineName)) {
                    if(TextUtils.isEmpty(series) || !"RDP".equals(series)) {
                        return true;
                    }
                }
                if (!TextUtils.isEmpty(routineName) && "Stop tire pressure sensor matching".equals(routineName)) {
                    if(TextUtils.isEmpty(series) || !"RDP".equals(series)) {
                        return true;
                    }
                }
                if (!TextUtils.isEmpty(routineName) && "TirePressureMatch".equals(routineName)) {
                    if(TextUtils.isEmpty(series) || !"RDP".equals(series)) {
                        return true;
                    }
                }
                if (!TextUtils.isEmpty(routineName) && "ResetEcu".equals(routineName)) {
                    if(TextUtils.isEmpty(series) || !"RDP".equals(series)) {
                        return true;
                    }
                }
            }else if (!TextUtils.isEmpty(ecuTableName) && "ABS_CO_CAN".equals(ecuTableName)) {
                // Under "ABS_CO_CAN", the two configuration routines are hidden only when the
                // vehicle has no model; otherwise the method returns false at once.
                if (!TextUtils.isEmpty(routineName) && "X ADV configuration".equals(routineName)) {
                    if(TextUtils.isEmpty(model)) {
                        return true;
                    }else {
                        return false;
                    }
                }
                if (!TextUtils.isEmpty(routineName) && "X SPORT configuration".equals(routineName)) {
                    if(TextUtils.isEmpty(model)) {
                        return true;
                    }else {
                        return false;
                    }
                }
            }else if (!TextUtils.isEmpty(ecuTableName) && "DELLORTO_CAN".equals(ecuTableName)) {
                // Under "DELLORTO_CAN", these four timing routines are hidden whatever the
                // vehicle.
                if (!TextUtils.isEmpty(routineName) && "Ignition coil 1 time and cycle setting".equals(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "Ignition coil 2 time and cycle setting".equals(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "Injector 1 time cycle setting".equals(routineName)) {
                    return true;
                }
                if (!TextUtils.isEmpty(routineName) && "Injector 2 time cycle setting".equals(routineName)) {
                    return true;
                }
            }
        }

        // Any table or routine name not matched above is shown.
        return false;
    }

    @Override
    public void setComeFromPageNo(int pageNo) {
        comeFromPageNo = pageNo;
    }

    @Override
    public int getComeFromPageNo() {
        return comeFromPageNo;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
