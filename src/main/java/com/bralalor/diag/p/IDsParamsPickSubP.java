/*
 * Declares picking data-stream parameters: load them, add or remove one, add all, clear the picked
 * ones, uncheck all, and read the selected list.
 */
package com.bralalor.diag.p;

import com.bralalor.diag.bo.EcuDsParameter;

import java.util.List;

public interface IDsParamsPickSubP extends IP {

	void loadData();

	void addSelectedDsParam(EcuDsParameter ecuDsParameter);

	void removeSelectedDsParam(EcuDsParameter ecuDsParameter);

	void addAllDsParam();

	void clearPickedDsParams();

	List<EcuDsParameter> getSelectedEcuDsParameters();

	void unCheckAllDsParam();

}
