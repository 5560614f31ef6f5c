/*
 * Process-wide registry of model objects keyed by class name, reached through a singleton created
 * on first use. getModel with isCreate true falls back to createModel when nothing is registered.
 * createModel instantiates the named class through its no-argument constructor, registers it, and
 * calls reset; one overload first passes the model a context. A class that cannot be found or
 * instantiated is logged at debug level, and null is returned without registering anything.
 */
package com.bralalor.diag.m.impl;

import android.content.Context;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.m.IM;

import java.util.HashMap;

public class MFactory {
	private static MFactory sInstance;
	private static Logger logger = LogManager.getLogger(MFactory.class);
	HashMap<String, IM> modelMap = new HashMap<>();
	
	public static MFactory getInstance() {
		if (sInstance == null) {
			sInstance = new MFactory();
		}
		return sInstance;
	}
	
	MFactory(){
		
	}
	
	public void addModel(String clsName, IM m){
		// The first model under a name wins; a later one is only traced and is not stored.
		if(!modelMap.containsKey(clsName)){
			modelMap.put(clsName, m);
		}else{
			if(logger.isTraceEnabled()){
				logger.trace("repeate to add model name = " + clsName);
			}
		}	
	}
	
	public IM getModel(String clsName, boolean isCreate){
		IM m = getModel(clsName);
		// With isCreate false, an unregistered name gives null.
		if(isCreate == true && m == null){
			m = createModel(clsName);
		}
		return m;
	}
	
	public IM getModel(Context mContext, String clsName, boolean isCreate){
		IM m = getModel(clsName);
		if(isCreate == true && m == null){
			m = createModel(mContext, clsName);
		}
		return m;
	}
	
	public IM getModel(String clsName){
		return modelMap.get(clsName);
	}
	
	//根据model的类名创建实例
	public IM createModel(String clsName){
		IM m = null;
		try {
			m = (IM) Class.forName(clsName).newInstance();
		} catch (ClassNotFoundException e) {
			logger.debug("ClassNotFoundException");
			return null;
		} catch (IllegalAccessException e) {
			logger.debug("IllegalAccessException");
			return null;
		} catch (InstantiationException e) {
			logger.debug("InstantiationException");
			return null;
		}
		// If the name is already registered, addModel keeps the old model, while this new instance
		// is still reset and returned.
		addModel(clsName, m);
		m.reset();
		return m;
	}
	
	public IM createModel(Context mContext, String clsName){
		IM m = null;
		try {
			m = (IM) Class.forName(clsName).newInstance();
		} catch (ClassNotFoundException e) {
			logger.debug("ClassNotFoundException");
			return null;
		} catch (IllegalAccessException e) {
			logger.debug("IllegalAccessException");
			return null;
		} catch (InstantiationException e) {
			logger.debug("InstantiationException");
			return null;
		}
		addModel(clsName, m);
		// The context is set before reset; for DiagTesterAppM this starts the dictionary load, and
		// reset then gives it a new Vehicle.
		m.setContext(mContext);
		m.reset();
		return m;
	}
}
