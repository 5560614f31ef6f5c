/*
 * Holds app-wide diagnostic state: the current protocol number, the current vehicle, a context,
 * and a dictionary map keyed by normalized English text. setContext stores the context and starts
 * loading the dictionary from the XML path resource on a background thread. getSnsDictionInfoMap
 * therefore returns null before the first setContext, and the map may be empty or partly filled
 * while that thread runs. reset replaces the vehicle with a new Vehicle.
 */
package com.bralalor.diag.m.impl;

import android.content.Context;

import com.velrezo.baselib.utils.XmlUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.m.IDiagTesterAppM;
import com.bralalor.diag.xmlbean.VelrezoDiagDic;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DiagTesterAppM implements IDiagTesterAppM {
	private static Logger logger = LogManager.getLogger(DiagTesterAppM.class);

	/**
	 * 当前协议
	 */
	public int currentDiagProtocol;
	/**
	 * 当前车型
	 */
	private Vehicle currentVehicle;
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * Keys are enText uppercased, trimmed and stripped of line breaks; an entry with null enText
	 * goes under the null key.
	 */
	private Map<String, VelrezoDiagDic.SnsDictionInfo> snsDictionInfoMap;

	public DiagTesterAppM() {
	}

	@Override
	public void reset() {
		currentVehicle = new Vehicle();
	}

	@Override
	public void setCurrentProtocol(int currentProtocol) {
		this.currentDiagProtocol = currentProtocol;
	}

	@Override
	public int getCurrentProtocol() {
		return currentDiagProtocol;
	}

	/**
	 * 加载转义字典
	 */
	private void loadVelrezoDiagDicXml() {
		// Reusing the existing map means a reference already returned by getSnsDictionInfoMap sees
		// the reloaded entries.
		if(snsDictionInfoMap != null) {
			snsDictionInfoMap.clear();
		} else {
			snsDictionInfoMap = new HashMap<>();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				VelrezoDiagDic velrezoDiagDic;
				try {
					velrezoDiagDic = XmlUtils.parseFromXml(mContext, VelrezoDiagDic.class, mContext.getString(R.string.path_velrezo_diag_dic));
					if(velrezoDiagDic != null && velrezoDiagDic.getSnsDictionInfoList() != null) {
						for (VelrezoDiagDic.SnsDictionInfo snsDictionInfo : velrezoDiagDic.getSnsDictionInfoList()) {
							// For example, " Oil\nLevel \r\n" becomes "OIL\nLEVEL", then
							// "OILLEVEL". A later entry with the same normalized text replaces an
							// earlier one.
							snsDictionInfoMap.put(snsDictionInfo.getEnText() != null ? snsDictionInfo.getEnText().toUpperCase().trim().replaceAll("(\\\r\\\n|\\\r|\\\n|\\\n\\\r)", "") : snsDictionInfo.getEnText(), snsDictionInfo);
						}
					}
				} catch (IOException e) {
					// Entries put before the failure remain in the map.
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public Map<String, VelrezoDiagDic.SnsDictionInfo> getSnsDictionInfoMap() {
		return snsDictionInfoMap;
	}

	@Override
	public void setContext(Context mContext) {
		this.mContext = mContext;
		// Parsing runs on a new thread that reads the context, so it starts once the context is
		// set; entries appear in the map only after this returns.
		loadVelrezoDiagDicXml();
	}

	@Override
	public void setCurrentVehicle(Vehicle vehicle) {
		this.currentVehicle = vehicle;
	}

	@Override
	public Vehicle getCurrentVehicle() {
		return currentVehicle;
	}

}
