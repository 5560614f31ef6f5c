/*
 * Drives the ECU list screen through a chain of background reads over every ECU of the current
 * vehicle. startReadData reads VINs from ECUs picked by line and name, then reads the DTCs of all
 * ECUs once that read completes or fails. If both an MSE6 and an MSE8 table are present, it then
 * reads the MSE6 software reference and uses its prefix to mark which of the two is online before
 * refreshing the view. Each stage keeps its task in its own field, and stopReadData cancels all
 * three. loadData shows the ECU list without reading and needs init first.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TInfoDid;
import com.bralalor.db.po.TInfoSpec;
import com.bralalor.db.po.TInfoSvc;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuInfoParameter;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IEcuListP;
import com.bralalor.diag.task.DtcReadTask;
import com.bralalor.diag.task.MutipleEcuInfoReadTask;
import com.bralalor.diag.v.IEcuListV;
import com.bralalor.diag.v.IV;

import java.util.ArrayList;
import java.util.List;

public class EcuListP implements IEcuListP {

	private static Logger logger = LogManager.getLogger(EcuListP.class);

	private IDiagTesterAppP iDiagTesterAppP;
	private IEcuListV iEcuListV;
	private DtcReadTask dtcReadTask;
	/**
	 * Separate task fields let stopReadData cancel whichever stage is running.
	 */
	private MutipleEcuInfoReadTask mutipleEcuInfoReadTask;
	private MutipleEcuInfoReadTask didOfF194ReadTask;
	private int comeFromPageNo;	//从哪个页面跳转过来
	private String title;

	@Override
	public void init() {
		// Used only by loadData; the read methods go through getVehicle, which looks the presenter
		// up again on each call.
		iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);	
	}

	@Override
	public void setV(IV iV) {
		iEcuListV = (IEcuListV) iV;
	}

	@Override
	public void loadData() {
		// Nothing is shown, title included, when no view is attached, there is no vehicle, or the
		// vehicle has no ECUs.
		if(iEcuListV == null){
			return;
		}		
		Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
		if(vehicle == null){
			return;
		}
		
		List<Ecu> ecuList = vehicle.getEcuList();
		if(ecuList != null && ecuList.size() != 0){
			iEcuListV.updateTitleDesc(vehicle);
			iEcuListV.refreshData(ecuList);
		}
	}

	@Override
	public void startReadData() {
		// Only the VIN read starts here; the DTC and F194 stages are started from the listeners of
		// the stage before.
		startReadVin();
	}

	@Override
	public void stopReadData() {
		// Each stop method ignores a stage that is not running, so this can be called at any point
		// in the chain.
		stopReadVin();
		stopReadAllEcuDtc();
		stopReadDidOfF194();
	}

	public void startReadVin(){
		Vehicle vehicle = getVehicle();
		if(vehicle == null) {
			logger.error("vehicle is null");
			return;
		}
		List<Ecu> ecuList = vehicle.getEcuList();
		if (ecuList == null) {
			logger.trace("ecuList is null");
			return;
		}
		List<EcuInfoParameter> vinInfos = new ArrayList<>();
		// For page numbers 2 and 3 no VIN parameters are collected, yet the task is still started
		// with the empty list, so the chain goes on only through its callbacks.
		if(comeFromPageNo != 2 && comeFromPageNo != 3){
			for(Ecu ecu : ecuList){
				String line = ecu.getLine();
				String realName = ecu.getRealName();
				String svcName;
				// The service name to query depends on line type and ECU real name; e.g. an ECU on
				// line "CAN" named "MSE6" uses "Vehicle Identification Number", and any pair not
				// listed is skipped.
				if (("CAN".equals(line) && "EPS".equals(realName)) || ("CAN".equals(line) && "TBOX".equals(realName)) || ("CAN".equals(line) && "UP6".equals(realName))) {//EPS,TBOX,UP6
                    svcName = "VINDataIdentifier";
				} else if ("CAN".equals(line) && "MSE6".equals(realName)) {//MSE6
					svcName = "Vehicle Identification Number";
				} else if ("K".equals(line) && "ABS".equals(realName)) {//ABS
					svcName = "Read Vehicle Information (VIN) Data ";
				} else if (("K".equals(line) && "MSE3".equals(realName)) || ("K".equals(line) && "US6".equals(realName))) {//MSE3,US6
					svcName = "VIN Data Identifier";
				} else {
					continue;
				}
				//分为CAN、K两种线类型
				TInfoSvc tInfoSvc = SqliteP.get().queryInfoSvc(ecu.getEcuTableName(), svcName);
				// ECUs whose table has no such service row are skipped; DID and spec rows are
				// attached as returned.
				if (tInfoSvc == null) {
					continue;
				}
				EcuInfoParameter ecuInfoPara = new EcuInfoParameter();
				ecuInfoPara.setEcuRealName(ecu.getRealName());//ECU名称
				ecuInfoPara.setLine(ecu.getLine());//线类型
				ecuInfoPara.setParaName(tInfoSvc.getParaName());//param参数名称
				ecuInfoPara.settInfoSvc(tInfoSvc);//服务信息

				TInfoDid infoDid = SqliteP.get().queryInfoDid(ecu.getEcuTableName(), tInfoSvc.getParaName());
				TInfoSpec infoSpec = SqliteP.get().queryInfoSpec(ecu.getEcuTableName(), tInfoSvc.getParaName());

				ecuInfoPara.settInfoDid(infoDid);
				ecuInfoPara.settInfoSpec(infoSpec);

				vinInfos.add(ecuInfoPara);
			}
		}

        // Both outcomes lead into the DTC read, so a failed VIN read still reaches the DTCs; only
        // success pushes VIN values to the view.
        MutipleEcuInfoReadTask.EcuInfoReadListener listener = new MutipleEcuInfoReadTask.EcuInfoReadListener() {
            @Override
            public void ecuInfoReadComplete(List<EcuInfoParameter> ecuInfoParameterList) {
                if(iEcuListV != null){
                    iEcuListV.refreshVin(ecuInfoParameterList);
                }
                startReadAllEcuDtc();
            }

            @Override
            public void ecuInfoReadError(String error) {
                startReadAllEcuDtc();
            }
        };
		mutipleEcuInfoReadTask = new MutipleEcuInfoReadTask(vinInfos).setEcuInfoReadListener(listener);
		mutipleEcuInfoReadTask.start();
	}

	public void stopReadVin(){
		if (mutipleEcuInfoReadTask != null) {
			mutipleEcuInfoReadTask.cancel();
			mutipleEcuInfoReadTask = null;
		}
	}

    /**
     * Reads DTCs for every ECU of the vehicle in one task; the view is refreshed from the
     * listener, not here.
     */
    public void startReadAllEcuDtc(){
		final Vehicle vehicle = getVehicle();
		if(vehicle == null){
			return;
		}
		
		final List<Ecu> ecuList = vehicle.getEcuList();
		if(ecuList == null) {
			logger.trace("ecuList is null");
			return;
		}
		
		DtcReadTask.DtcReadListener listener = new DtcReadTask.DtcReadListener() {
			@Override
			public void dtcReadComplete(List<Ecu> ecuList) {
				//判断是否存在MSE6和MSE8
				boolean isExitMse6AndMse8 = isExistMse6Mse8(ecuList);
				// The callback's list shadows the outer ecuList, so the task's result is what gets
				// checked and shown. When both ECUs are present, the refresh is left to the F194
				// stage; otherwise it happens now.
				if(isExitMse6AndMse8){//存在则读取did F194
					startReadDidOfF194(vehicle, ecuList);
				} else {
					if(iEcuListV != null){
						iEcuListV.updateTitleDesc(vehicle);
						iEcuListV.refreshData(ecuList);
					}
				}
			}

			@Override
			public void dtcReadError(String errorReasonStr) {
			}
		};
		dtcReadTask = new DtcReadTask(vehicle.getInternalModel(), ecuList).setDtcReadListener(listener);
		dtcReadTask.start();
	}

	/**
	 * Needs at least two ECUs before looking, then is true only if one table name is MSE6_CAN or
	 * MSE6_250NK_CAN and another is MSE8_CAN or MSE8_CF400CF500_CAN; e.g. [MSE6_CAN, MSE8_CAN]
	 * gives true, [MSE6_CAN, ABS_CAN] gives false, and a one-element list returns false without
	 * looping.
	 */
	private boolean isExistMse6Mse8(List<Ecu> ecuList) {
		if(ecuList != null && ecuList.size() > 1){
			boolean isExistMse6 = false;
			boolean isExistMse8 = false;
			for (Ecu ecu : ecuList) {
				if (ecu == null || TextUtils.isEmpty(ecu.getEcuTableName())) {
					continue;
				}
				String ecuTableName = ecu.getEcuTableName();
				if ("MSE6_CAN".equals(ecuTableName) || "MSE6_250NK_CAN".equals(ecuTableName)) {
					isExistMse6 = true;
					continue;
				}
				if ("MSE8_CAN".equals(ecuTableName)|| "MSE8_CF400CF500_CAN".equals(ecuTableName)) {
					isExistMse8 = true;
					continue;
				}
			}
			if(isExistMse6 && isExistMse8){
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取did F194
	 * @param vehicle 车辆
	 * @param ecuList ecu列表
	 */
	public void startReadDidOfF194(Vehicle vehicle, List<Ecu> ecuList){
		// The list holds at most one entry, the MSE6 software reference; if the database lacks it,
		// the task is started with an empty list.
		List<EcuInfoParameter> ecuInfoParameterList = new ArrayList<>();
		addMse6EcuInfo(ecuInfoParameterList);
		MutipleEcuInfoReadTask.EcuInfoReadListener listener = new MutipleEcuInfoReadTask.EcuInfoReadListener() {

			@Override
			public void ecuInfoReadComplete(List<EcuInfoParameter> ecuInfoParameterList) {
				// Takes the first entry whose real name starts with "MSE" and whose parameter name
				// is "ECU Software Reference"; this callback's list shadows the local list handed
				// to the task.
				EcuInfoParameter ecuInfoParameter = null;
				if(ecuInfoParameterList != null && ecuInfoParameterList.size() > 0){
					for(EcuInfoParameter ecuInfo : ecuInfoParameterList){
						if(ecuInfo != null && !TextUtils.isEmpty(ecuInfo.getEcuRealName())&& !TextUtils.isEmpty(ecuInfo.getParaName())){
							String ecuRealName = ecuInfo.getEcuRealName();
							String paraName = ecuInfo.getParaName();
							if(ecuRealName.startsWith("MSE") && "ECU Software Reference".equals(paraName)){
								ecuInfoParameter = ecuInfo;
								break;
							}
						}
					}
				}

				String valueOfDid = null;
				// The ECU list is adjusted only when a non-empty display value was read and a view
				// is attached; on every other path it is shown as the DTC stage returned it.
				if(ecuInfoParameter != null && ecuInfoParameter.getParameterValue() != null && !TextUtils.isEmpty(ecuInfoParameter.getParameterValue().getDispValue())){
					valueOfDid = ecuInfoParameter.getParameterValue().getDispValue();
					if(iEcuListV != null){
						updateEcuListByValueOfF194(ecuList, valueOfDid);
						iEcuListV.updateTitleDesc(vehicle);
						iEcuListV.refreshData(ecuList);
					}
				} else {
					if(iEcuListV != null){
						iEcuListV.updateTitleDesc(vehicle);
						iEcuListV.refreshData(ecuList);
					}
				}
			}

			@Override
			public void ecuInfoReadError(String error) {
				// On error the list is shown unchanged, so the online flags stay as the DTC read
				// left them.
				if(iEcuListV != null){
					iEcuListV.updateTitleDesc(vehicle);
					iEcuListV.refreshData(ecuList);
				}
			}
		};
		didOfF194ReadTask = new MutipleEcuInfoReadTask(ecuInfoParameterList).setEcuInfoReadListener(listener);
		didOfF194ReadTask.start();
	}

	/**
	 * 添加MSE6 ECU Software Reference 的读取信息
	 * @param ecuInfoParameterList 待读取的参数列表
	 */
	private void addMse6EcuInfo(List<EcuInfoParameter> ecuInfoParameterList) {
		// The service is looked up on MSE6_CAN even when the vehicle's MSE6 table is
		// MSE6_250NK_CAN, and the real name "MSE6" set below is what the completion search matches
		// with its "MSE" prefix test.
		TInfoSvc tInfoSvc = SqliteP.get().queryInfoSvc("MSE6_CAN", "ECU Software Reference");
		if(tInfoSvc == null) {
			return;
		}
		EcuInfoParameter ecuInfoPara = new EcuInfoParameter();
		ecuInfoPara.setEcuRealName("MSE6");//ECU名称
		ecuInfoPara.setLine("CAN");//线类型
		ecuInfoPara.setParaName("ECU Software Reference");//param参数名称
		ecuInfoPara.settInfoSvc(tInfoSvc);//服务信息

		TInfoDid infoDid = SqliteP.get().queryInfoDid("MSE6_CAN", tInfoSvc.getParaName());
		TInfoSpec infoSpec = SqliteP.get().queryInfoSpec("MSE6_CAN", tInfoSvc.getParaName());
		// Unlike the VIN stage, an entry lacking its DID or spec row is not added, which leaves
		// the list empty.
		if(infoDid == null) {
			return;
		}
		if(infoSpec == null) {
			return;
		}
		ecuInfoPara.settInfoDid(infoDid);
		ecuInfoPara.settInfoSpec(infoSpec);

		ecuInfoParameterList.add(ecuInfoPara);
	}

	/**
	 * 根据F194更新ecuList数据
	 * @param ecuList ecu列表
	 * @param valueOfDid did F194 的值
	 */
	private void updateEcuListByValueOfF194(List<Ecu> ecuList, String valueOfDid) {
		if(TextUtils.isEmpty(valueOfDid)){
			return;
		}

		// Only the prefix matters: a value starting with "X10" keeps MSE6 online and takes MSE8
		// offline, "XC0" does the reverse, and any other value changes nothing; ECUs of other
		// tables are not touched.
		if(valueOfDid.startsWith("X10")){
			for (Ecu ecu : ecuList) {
				if (ecu == null || TextUtils.isEmpty(ecu.getEcuTableName())) {
					continue;
				}
				String ecuTableName = ecu.getEcuTableName();
				if ("MSE6_CAN".equals(ecuTableName) || "MSE6_250NK_CAN".equals(ecuTableName)) {
					ecu.setOnline(true);
					continue;
				}
				if ("MSE8_CAN".equals(ecuTableName) || "MSE8_CF400CF500_CAN".equals(ecuTableName)) {
					ecu.setOnline(false);
					// Clearing the DTC list drops the codes read for the ECU set offline, so the
					// refreshed list carries none for it.
					ecu.setDtcList(null);
					continue;
				}
			}
		} else if(valueOfDid.startsWith("XC0")) {
			for (Ecu ecu : ecuList) {
				if (ecu == null || TextUtils.isEmpty(ecu.getEcuTableName())) {
					continue;
				}
				String ecuTableName = ecu.getEcuTableName();
				if ("MSE6_CAN".equals(ecuTableName) || "MSE6_250NK_CAN".equals(ecuTableName)) {
					ecu.setOnline(false);
					ecu.setDtcList(null);
					continue;
				}
				if ("MSE8_CAN".equals(ecuTableName) || "MSE8_CF400CF500_CAN".equals(ecuTableName)) {
					ecu.setOnline(true);
					continue;
				}
			}
		}

	}

	public void stopReadDidOfF194() {
		if (didOfF194ReadTask != null) {
			didOfF194ReadTask.cancel();
			didOfF194ReadTask = null;
		}
	}

	public void stopReadAllEcuDtc() {
		// Cancelling and nulling makes a repeated stop a no-op.
		if(dtcReadTask != null) {
			dtcReadTask.cancel();
			dtcReadTask = null;
		}
	}

	protected Vehicle getVehicle(){
		// Looks the presenter up each time, unlike loadData, which uses the field cached by init.
		return getIDiagTesterAppP().getCurrentVehicle();
	}
	
	protected IDiagTesterAppP getIDiagTesterAppP(){
		return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
	}

	/**
	 * No context is kept, and getContext returns null.
	 */
	@Override
	public void setContext(Context mContext) {
		
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void setComeFromPageNo(int comeFromPageNo) {
		// Read by startReadVin, where values 2 and 3 suppress VIN collection.
		this.comeFromPageNo = comeFromPageNo;
	}

	@Override
	public int getComeFromPageNo() {
		return comeFromPageNo;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}
}
