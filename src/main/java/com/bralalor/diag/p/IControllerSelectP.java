/*
 * Declares loading the ECU choices, recording a chosen EcuIdentity and loading the selected ECU's
 * details, plus receiver hooks.
 */
package com.bralalor.diag.p;

import com.bralalor.diag.xmlbean.EcuIdentity;

public interface IControllerSelectP  extends IP {
	void loadData();

	void registerReceiver();

	void unregisterReceiver();

	void setEcuIdentity(EcuIdentity ecuIdentity);

	void loadSelectedEcuInfo();
}
