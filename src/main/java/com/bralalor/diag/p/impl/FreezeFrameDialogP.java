/*
 * Loads freeze-frame data for one trouble code: the caller stores a DtcInfo with setDtc, then
 * readFreezeFrame validates the current vehicle and that code, starts a FreezeFrameReadTask, and
 * on completion stores the snapshot list that the view reads back through getSnapshotParam. When
 * the task yields no values, rows are built from the ECU's freeze-frame spec table in SQLite.
 * Validation failures and task errors reach the view as prompt messages. init must run first to
 * obtain the app presenter.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.db.SqliteP;
import com.bralalor.db.po.TFreezeFrameSpec;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.DtcInfo;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.SnapshotParam;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IFreezeFrameDialogP;
import com.bralalor.diag.task.FreezeFrameReadTask;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IFreezeFrameDialogV;
import com.bralalor.diag.v.IV;

import java.util.List;

public class FreezeFrameDialogP implements IFreezeFrameDialogP
{
	private Logger logger = LogManager.getLogger(FreezeFrameDialogP.class);
	private IFreezeFrameDialogV iFreezeFrameDialogV;
	private Context mContext;
	private IDiagTesterAppP iDiagTesterAppP;
	private FreezeFrameReadTask freezeFrameReadTask;
	private List<SnapshotParam> snapshotParamList;
	private DtcInfo dtcInfo;

	@Override
	public void setDtc(DtcInfo dtcInfo)
	{
		this.dtcInfo = dtcInfo;
	}

	@Override
	public DtcInfo getDtc()
	{
		return this.dtcInfo;
	}

	@Override
	public void readFreezeFrame()
	{
		// Reading needs a vehicle with an internal model, plus a DTC with a code and an ECU table
		// name.
		Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
		if (vehicle == null || TextUtils.isEmpty(vehicle.getInternalModel())) {
			if (iFreezeFrameDialogV != null) {
				iFreezeFrameDialogV.showPromptMessage(StringResource.get().getString(R.string.vehicle_name_isnull));
			}
			return;
		}
		DtcInfo dtcInfo = getDtc();
		if (dtcInfo == null || TextUtils.isEmpty(dtcInfo.getDtcCode()) || TextUtils.isEmpty(dtcInfo.getEcu().getEcuTableName())) {
			if (iFreezeFrameDialogV != null) {
				iFreezeFrameDialogV.showPromptMessage(StringResource.get().getString(R.string.dtcinfo_isnull));
			}
			return;
		}
		// The task is keyed by the vehicle's internal model and the stored DTC.
		freezeFrameReadTask = new FreezeFrameReadTask(vehicle.getInternalModel(), getDtc());
		freezeFrameReadTask.setFreezeFrameReadListener(new FreezeFrameReadTask.FreezeFrameReadListener()
		{
			@Override
			public void freezeFrameReadComplete(List<SnapshotParam> snapshotParamList)
			{
				// The list is filled and stored before the page is shown, so the view reading
				// getSnapshotParam afterwards sees the final rows.
				getSnapshotParamIfEmptyValue(snapshotParamList);
				setSnapshotParam(snapshotParamList);
				if (iFreezeFrameDialogV != null) {
					iFreezeFrameDialogV.showFreezeFramePage();
				}
			}
			@Override
			public void freezeFrameReadError(String errorMessage)
			{
				if (iFreezeFrameDialogV != null) {
					iFreezeFrameDialogV.showPromptMessage(errorMessage);
				}
			}
		});
		freezeFrameReadTask.start();
	}

	/**
	 * 读取冻结帧为空时从数据库获取
	 * @param snapshotParamList
	 */
	private void getSnapshotParamIfEmptyValue(List<SnapshotParam> snapshotParamList)
	{
		// Runs only when the list is null or empty; the rows built from the spec table carry a
		// label and unit but no value.
		if (snapshotParamList != null && snapshotParamList.size() > 0) {
			return;
		}
		DtcInfo dtcInfo = getDtc();
		if (dtcInfo == null) {
			return;
		}
		Ecu ecu = dtcInfo.getEcu();
		if (ecu == null) {
			return;
		}
		List<TFreezeFrameSpec> tFreezeFrameSpecList = SqliteP.get()
				.queryTFreezeFrameSpecList(ecu.getEcuTableName());
		for (TFreezeFrameSpec tFreezeFrameSpec : tFreezeFrameSpecList) {
			SnapshotParam snapshotParam = new SnapshotParam();
			snapshotParam.setLabel(tFreezeFrameSpec.getParaName());
			snapshotParam.setValueUnit(tFreezeFrameSpec.getParaUnit());
			snapshotParamList.add(snapshotParam);
		}
	}

	@Override
	public void setV(IV iv)
	{
		iFreezeFrameDialogV = (IFreezeFrameDialogV) iv;
	}

	@Override
	public void setContext(Context context)
	{
		mContext = context;
	}

	@Override
	public Context getContext()
	{
		return mContext;
	}

	@Override
	public void init()
	{
		iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
	}

	@Override
	public void setSnapshotParam(List<SnapshotParam> snapshotParamList)
	{
		this.snapshotParamList = snapshotParamList;
	}

	@Override
	public List<SnapshotParam> getSnapshotParam()
	{
		return this.snapshotParamList;
	}
}
