/*
 * Reads diagnostic definition tables for one vehicle from a packaged SQLite file and maps each row
 * into a plain data object. Callers obtain the shared instance with get() and call init() once;
 * init() copies the asset database into the app's database folder and creates the helper that
 * every query reads through. Each query builds its table name from the fixed vehicle prefix, the
 * caller's module code and a table suffix, reads columns by position, and closes the cursor in a
 * finally block. Some methods then rewrite fields, or drop results, for specific module codes or
 * parameter names before returning.
 */
package com.bralalor.db;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.db.po.TDtc;
import com.bralalor.db.po.TDtcDid;
import com.bralalor.db.po.TFreezeFrameDid;
import com.bralalor.db.po.TFreezeFrameSpec;
import com.bralalor.db.po.TFreezeFrameSvc;
import com.bralalor.db.po.TInfoDid;
import com.bralalor.db.po.TInfoSpec;
import com.bralalor.db.po.TInfoSvc;
import com.bralalor.db.po.TIocDid;
import com.bralalor.db.po.TIocGroup;
import com.bralalor.db.po.TParaDid;
import com.bralalor.db.po.TParaSpec;
import com.bralalor.db.po.TParaSvc;
import com.bralalor.db.po.TVci;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ISqliteP with one lazily created instance. Until init() has run, dbHelper is null.
 * Every query then fails inside its try block, logs the error and returns an empty list or null
 * instead of throwing.
 */
public class SqliteP implements ISqliteP {
	/**
	 * 日志类
	 */
	private static Logger logger = LogManager.getLogger(SqliteP.class);

	/**
	 * 定义单例类的实现
	 */
	private static ISqliteP instance = null;

	/**
	 * 车型名称
	 */
	private static final String VEHICLE_NAME="FA80";

	/**
	 * 上下文环境
	 */
	private Context mContext;
	
	/**
	 * 数据库帮助类
	 */
	private DBHelper dbHelper;

	/**
	 * 查询infosvc表数据
	 */
	@Override
	public List<TInfoSvc> queryInfoSvcList(String moduleCode){
		// Lists every row of the module's INFO_SVC table. No orderBy is passed, so the order is
		// whatever SQLite returns. Columns are read by index 0 to 3, so the table must hold id,
		// parameter name, DID and mode in that order.
		Cursor cursor = null;
		List<TInfoSvc> list = new ArrayList<TInfoSvc>();
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// With moduleCode "EPS_K" the table name becomes 'FA80_EPS_K_INFO_SVC', single quotes
			// included. The null selection and selection arguments select all rows.
			cursor = database.query( "'"+VEHICLE_NAME+"_"+moduleCode+"_INFO_SVC'",null,null,null,null,null,null);
			// With zero rows this branch is skipped and the empty list is returned.
			if (cursor.getCount() > 0) {
				TInfoSvc obj = null;
				while (cursor.moveToNext()) {
					obj = new TInfoSvc();
					// Only the id is read as an int. All other columns are taken with getString,
					// so numeric values reach the data object as text.
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					obj.setMode(cursor.getString(3));
					list.add(obj);
				}
			}
		}catch(Exception e){
			// Any failure is only logged with its message, including a missing table for an
			// unknown module code. Rows added before the failure stay in the returned list, and
			// the list itself is never null.
			logger.error(e.getMessage());
		}finally {
			// The cursor is still null when the failure happened before query() returned, hence
			// the check before closing.
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public TInfoSvc queryInfoSvc(String moduleCode, String paraName){
		// Looks up the INFO_SVC row whose PARA_NAME equals paraName. The name is passed as a bound
		// argument, not concatenated into the SQL. Returns null when nothing matches or the query
		// fails.
		Cursor cursor = null;
		TInfoSvc obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_INFO_SVC'",null,"PARA_NAME = ?",new String[]{paraName},null,null,null);
			if (cursor.getCount() > 0) {
				// Each matching row replaces obj, so when a parameter name appears more than once,
				// the last row read is the one returned.
				while (cursor.moveToNext()) {
					obj = new TInfoSvc();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					obj.setMode(cursor.getString(3));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public List<TInfoDid> queryInfoDidList(String moduleCode){
		// Maps all 19 columns of the INFO_DID table, indices 0 to 18. They cover byte start and
		// length, min and max length, termination, bit position and length, value, encoding and
		// display types, byte order, mask, parameter type, factor, offset, data class and memo.
		// Every field except the id is kept as a string.
		Cursor cursor = null;
		List<TInfoDid> list = new ArrayList<TInfoDid>();
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query( "'"+VEHICLE_NAME+"_"+moduleCode+"_INFO_DID'",null,null,null,null,null,null);
			if (cursor.getCount() > 0) {
				TInfoDid obj = null;
				while (cursor.moveToNext()) {
					obj = new TInfoDid();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setByteStart(cursor.getString(2));
					obj.setByteLength(cursor.getString(3));
					obj.setMinLength(cursor.getString(4));
					obj.setMaxLength(cursor.getString(5));
					obj.setTermination(cursor.getString(6));
					obj.setBitPosition(cursor.getString(7));
					obj.setBitLength(cursor.getString(8));
					obj.setValueType(cursor.getString(9));
					obj.setEncodingType(cursor.getString(10));
					obj.setDisplayType(cursor.getString(11));
					obj.setByteOrder(cursor.getString(12));
					obj.setByteMask(cursor.getString(13));
					obj.setParaType(cursor.getString(14));
					obj.setFactor(cursor.getString(15));
					obj.setVoffset(cursor.getString(16));
					obj.setDataClass(cursor.getString(17));
					obj.setMemo(cursor.getString(18));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public TInfoDid queryInfoDid(String moduleCode, String paraName){
		// Uses the same single-row lookup as queryInfoSvc against the INFO_DID table, with the
		// 19-column mapping of queryInfoDidList. With duplicate names the last row read wins.
		Cursor cursor = null;
		TInfoDid obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_INFO_DID'",null,"PARA_NAME = ?",new String[]{paraName},null,null,null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TInfoDid();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setByteStart(cursor.getString(2));
					obj.setByteLength(cursor.getString(3));
					obj.setMinLength(cursor.getString(4));
					obj.setMaxLength(cursor.getString(5));
					obj.setTermination(cursor.getString(6));
					obj.setBitPosition(cursor.getString(7));
					obj.setBitLength(cursor.getString(8));
					obj.setValueType(cursor.getString(9));
					obj.setEncodingType(cursor.getString(10));
					obj.setDisplayType(cursor.getString(11));
					obj.setByteOrder(cursor.getString(12));
					obj.setByteMask(cursor.getString(13));
					obj.setParaType(cursor.getString(14));
					obj.setFactor(cursor.getString(15));
					obj.setVoffset(cursor.getString(16));
					obj.setDataClass(cursor.getString(17));
					obj.setMemo(cursor.getString(18));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		// The override below runs after the cursor is closed, and only when a row was found and
		// its stored name is non-empty.
		if(obj!=null && !TextUtils.isEmpty(obj.getParaName())){
			// For parameters named exactly "CAL ID" or "CVN", the byte start read from the table
			// is replaced by "3". The list query above does not apply this, so for these two names
			// queryInfoDidList and queryInfoDid can return different byte starts.
			if("CAL ID".equals(obj.getParaName())||"CVN".equals(obj.getParaName())){
				obj.setByteStart("3");
			}
		}
		return obj;
	}

	@Override
	public List<TInfoSpec> queryInfoSpecList(String moduleCode){
		// Reads the module's INFO_SPEC table with nine columns, indices 0 to 8: id, parameter
		// name, dictionary name, parameter type, unit, true parse, false parse, discrete parse and
		// memo. No ordering is requested.
		Cursor cursor = null;
		List<TInfoSpec> list = new ArrayList<TInfoSpec>();
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query( "'"+VEHICLE_NAME+"_"+moduleCode+"_INFO_SPEC'",null,null,null,null,null,null);
			if (cursor.getCount() > 0) {
				TInfoSpec obj = null;
				while (cursor.moveToNext()) {
					obj = new TInfoSpec();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDicName(cursor.getString(2));
					obj.setParaType(cursor.getString(3));
					obj.setParaUnit(cursor.getString(4));
					obj.setTrueParse(cursor.getString(5));
					obj.setFalseParse(cursor.getString(6));
					obj.setDiscretePaese(cursor.getString(7));
					obj.setMemo(cursor.getString(8));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public TInfoSpec queryInfoSpec(String moduleCode, String paraName){
		// Single lookup by PARA_NAME in INFO_SPEC. Returns null for no match or a failed query,
		// and the last row read when there are duplicates.
		Cursor cursor = null;
		TInfoSpec obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_INFO_SPEC'",null,"PARA_NAME = ?",new String[]{paraName},null,null,null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TInfoSpec();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDicName(cursor.getString(2));
					obj.setParaType(cursor.getString(3));
					obj.setParaUnit(cursor.getString(4));
					obj.setTrueParse(cursor.getString(5));
					obj.setFalseParse(cursor.getString(6));
					obj.setDiscretePaese(cursor.getString(7));
					obj.setMemo(cursor.getString(8));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public List<TParaSvc> queryParaSvcList(String moduleCode) {
		// Unlike the INFO queries, the PARA queries pass "ID" as orderBy. Lists therefore come
		// back sorted by ID ascending, and in the single lookups the matching row with the highest
		// ID is the one left after the loop.
		Cursor cursor = null;
		List<TParaSvc> list = new ArrayList<TParaSvc>();
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// Table name example: moduleCode "UP6_CAN" gives 'FA80_UP6_CAN_PARA_SVC'.
			cursor = database.query( "'"+VEHICLE_NAME+"_"+moduleCode+"_PARA_SVC'",null,null,null,null,null,"ID");
			if (cursor.getCount() > 0) {
				TParaSvc obj = null;
				while (cursor.moveToNext()) {
					obj = new TParaSvc();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					obj.setMode(cursor.getString(3));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		if(!TextUtils.isEmpty(moduleCode)){
			if(moduleCode.startsWith("TBOX")){
			}
		}
		return list;
	}

	@Override
	public TParaSvc queryParaSvc(String moduleCode,String paraName) {
		// Single lookup by PARA_NAME in PARA_SVC with the same four columns as the list query.
		// Returns null when no row matches or the query throws.
		Cursor cursor = null;
		TParaSvc obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_PARA_SVC'",null,"PARA_NAME = ?",new String[]{paraName},null,null,"ID");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TParaSvc();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					obj.setMode(cursor.getString(3));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public List<TParaSpec> queryParaSpecList(String moduleCode) {
		// Reads PARA_SPEC ordered by ID, using the same nine-column layout as INFO_SPEC.
		Cursor cursor = null;
		List<TParaSpec> list = new ArrayList<TParaSpec>();
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_PARA_SPEC'",null,null, null, null, null, "ID");
			if (cursor.getCount() > 0) {
				TParaSpec obj = null;
				while (cursor.moveToNext()) {
					obj =new TParaSpec();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDicName(cursor.getString(2));
					obj.setParaType(cursor.getString(3));
					obj.setParaUnit(cursor.getString(4));
					obj.setTrueParse(cursor.getString(5));
					obj.setFalseParse(cursor.getString(6));
					obj.setDiscretePaese(cursor.getString(7));
					obj.setMemo(cursor.getString(8));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		if(!TextUtils.isEmpty(moduleCode)){
			if(moduleCode.startsWith("TBOX")){
			}
		}
		return list;
	}

	@Override
	public TParaSpec queryParaSpec(String moduleCode,String paraName) {
		// Single PARA_SPEC lookup by name. Because rows are sorted by ID, duplicates resolve to
		// the row with the highest ID.
		Cursor cursor = null;
		TParaSpec obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_PARA_SPEC'",null,"PARA_NAME = ?",new String[]{paraName},null,null,"ID");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj =new TParaSpec();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDicName(cursor.getString(2));
					obj.setParaType(cursor.getString(3));
					obj.setParaUnit(cursor.getString(4));
					obj.setTrueParse(cursor.getString(5));
					obj.setFalseParse(cursor.getString(6));
					obj.setDiscretePaese(cursor.getString(7));
					obj.setMemo(cursor.getString(8));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public List<TParaDid> queryParaDidList(String moduleCode) {
		// PARA_DID has 22 columns. Indices 0 to 13 match INFO_DID, then precision, min and max sit
		// at 14 to 16. That pushes parameter type, factor, offset, data class and memo to 17 to
		// 21. This list does not pass through updateParaDid, so precision is exactly what the
		// table stores.
		Cursor cursor = null;
		List<TParaDid> list = new ArrayList<TParaDid>();
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'" + VEHICLE_NAME + "_" + moduleCode + "_PARA_DID'", null, null, null, null, null, "ID");
			if (cursor.getCount() > 0) {
				TParaDid obj = null;
				while (cursor.moveToNext()) {
					obj = new TParaDid();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setByteStart(cursor.getString(2));
					obj.setByteLength(cursor.getString(3));
					obj.setMinLength(cursor.getString(4));
					obj.setMaxLength(cursor.getString(5));
					obj.setTermination(cursor.getString(6));
					obj.setBitPosition(cursor.getString(7));
					obj.setBitLength(cursor.getString(8));
					obj.setValueType(cursor.getString(9));
					obj.setEncodingType(cursor.getString(10));
					obj.setDisplayType(cursor.getString(11));
					obj.setByteOrder(cursor.getString(12));
					obj.setByteMask(cursor.getString(13));
					obj.setPrecision(cursor.getString(14));
					obj.setMin(cursor.getString(15));
					obj.setMax(cursor.getString(16));
					obj.setParaType(cursor.getString(17));
					obj.setFactor(cursor.getString(18));
					obj.setvOffset(cursor.getString(19));
					obj.setDataClass(cursor.getString(20));
					obj.setMemo(cursor.getString(21));
					list.add(obj);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public TParaDid queryParaDid(String moduleCode, String paraName) {
		// Single PARA_DID lookup by name, using the 22-column mapping of queryParaDidList. The
		// result is then passed through updateParaDid before it is returned.
		Cursor cursor = null;
		TParaDid obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_PARA_DID'",null,"PARA_NAME = ?",new String[]{paraName},null,null,"ID");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TParaDid();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setByteStart(cursor.getString(2));
					obj.setByteLength(cursor.getString(3));
					obj.setMinLength(cursor.getString(4));
					obj.setMaxLength(cursor.getString(5));
					obj.setTermination(cursor.getString(6));
					obj.setBitPosition(cursor.getString(7));
					obj.setBitLength(cursor.getString(8));
					obj.setValueType(cursor.getString(9));
					obj.setEncodingType(cursor.getString(10));
					obj.setDisplayType(cursor.getString(11));
					obj.setByteOrder(cursor.getString(12));
					obj.setByteMask(cursor.getString(13));
					obj.setPrecision(cursor.getString(14));
					obj.setMin(cursor.getString(15));
					obj.setMax(cursor.getString(16));
					obj.setParaType(cursor.getString(17));
					obj.setFactor(cursor.getString(18));
					obj.setvOffset(cursor.getString(19));
					obj.setDataClass(cursor.getString(20));
					obj.setMemo(cursor.getString(21));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		// The precision override runs even when obj is null, for example when there is no match or
		// the query failed. updateParaDid checks for null itself.
		updateParaDid(moduleCode,paraName,obj);
		return obj;
	}
	
	/**
	 * Forces a display precision for two requested parameter names. The names are compared after
	 * trimming and are case-sensitive: "engine speed" gets "0" and "battery voltage" gets "2". Any
	 * other name, an empty or null paraName, or a null obj leaves the result unchanged.
	 */
	private void  updateParaDid(String moduleCode, String paraName,TParaDid obj) {
		if(!TextUtils.isEmpty(paraName)) {
				if("engine speed".equals(paraName.trim())) {//修改精度0
					if(obj!=null) {
						obj.setPrecision("0");
					}
				}else if("battery voltage".equals(paraName.trim())) {//修改精度保留两位小数
					if(obj!=null) {
						obj.setPrecision("2");
					}
				}
		}	
	}	

	@Override
	public List<TIocDid> queryIocDidList(String moduleCode) {
		// Reads all 21 columns of IOC_DID ordered by ID. In this table the group id is at index 1,
		// so the parameter name is at index 2, not 1 as in the other DID tables. The remaining
		// control-related fields run from 3 to 20.
		Cursor cursor = null;
		List<TIocDid> list = new ArrayList<TIocDid>();
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_IOC_DID'",null,null, null, null, null,"ID");
			if (cursor.getCount() > 0) {
				TIocDid obj = null;
				while (cursor.moveToNext()) {
					obj = new TIocDid();
					obj.setId(cursor.getInt(0));
					obj.setGroupId(cursor.getString(1));
					obj.setParaName(cursor.getString(2));
					obj.setByteStart(cursor.getString(3));
					obj.setByteLength(cursor.getString(4));
					obj.setBitPosition(cursor.getString(5));
					obj.setBitLength(cursor.getString(6));
					obj.setControlByteValue(cursor.getString(7));
					obj.setControlBytePosition(cursor.getString(8));
					obj.setValueType(cursor.getString(9));
					obj.setByteOrder(cursor.getString(10));
					obj.setType(cursor.getString(11));
					obj.setFactor(cursor.getString(12));
					obj.setVoffset(cursor.getString(13));
					obj.setPrase(cursor.getString(14));
					obj.setMemo(cursor.getString(15));
					obj.setUnit(cursor.getString(16));
					obj.setMaxValue(cursor.getString(17));
					obj.setMinValue(cursor.getString(18));
					obj.setStep(cursor.getString(19));
					obj.setDataClass(cursor.getString(20));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list; 
	}

	@Override
	public List<TIocDid> queryIocDidList(String moduleCode,String groupId) {
		Cursor cursor = null;
		List<TIocDid> list = new ArrayList<TIocDid>();
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_IOC_DID'",null,"GROUP_ID = ?", new String[]{groupId}, null, null,"ID");
			if (cursor.getCount() > 0) {
				TIocDid obj = null;
				while (cursor.moveToNext()) {
					obj = new TIocDid();
					obj.setId(cursor.getInt(0));
					obj.setGroupId(cursor.getString(1));
					obj.setParaName(cursor.getString(2));
					obj.setByteStart(cursor.getString(3));
					obj.setByteLength(cursor.getString(4));
					obj.setBitPosition(cursor.getString(5));
					obj.setBitLength(cursor.getString(6));
					obj.setControlByteValue(cursor.getString(7));
					obj.setControlBytePosition(cursor.getString(8));
					obj.setValueType(cursor.getString(9));
					obj.setByteOrder(cursor.getString(10));
					obj.setType(cursor.getString(11));
					obj.setFactor(cursor.getString(12));
					obj.setVoffset(cursor.getString(13));
					obj.setPrase(cursor.getString(14));
					obj.setMemo(cursor.getString(15));
					obj.setUnit(cursor.getString(16));
					obj.setMaxValue(cursor.getString(17));
					obj.setMinValue(cursor.getString(18));
					obj.setStep(cursor.getString(19));
					obj.setDataClass(cursor.getString(20));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list; 
	}

	@Override
	public TIocDid queryIocDid(String moduleCode,String paraName) {
		// Single IOC_DID lookup by PARA_NAME. Rows are ordered by ID, so duplicates resolve to the
		// highest ID. Returns null when nothing matches.
		Cursor cursor = null;
		TIocDid obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_IOC_DID'",null,"PARA_NAME = ?", new String[]{paraName}, null, null,"ID");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TIocDid();
					obj.setId(cursor.getInt(0));
					obj.setGroupId(cursor.getString(1));
					obj.setParaName(cursor.getString(2));
					obj.setByteStart(cursor.getString(3));
					obj.setByteLength(cursor.getString(4));
					obj.setBitPosition(cursor.getString(5));
					obj.setBitLength(cursor.getString(6));
					obj.setControlByteValue(cursor.getString(7));
					obj.setControlBytePosition(cursor.getString(8));
					obj.setValueType(cursor.getString(9));
					obj.setByteOrder(cursor.getString(10));
					obj.setType(cursor.getString(11));
					obj.setFactor(cursor.getString(12));
					obj.setVoffset(cursor.getString(13));
					obj.setPrase(cursor.getString(14));
					obj.setMemo(cursor.getString(15));
					obj.setUnit(cursor.getString(16));
					obj.setMaxValue(cursor.getString(17));
					obj.setMinValue(cursor.getString(18));
					obj.setStep(cursor.getString(19));
					obj.setDataClass(cursor.getString(20));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return obj; 
	}

	@Override
	public List<TIocGroup> queryIocGroupList(String moduleCode){
		// Returns the module's IOC_GROUP rows ordered by ID, each with id, name and DID, after
		// passing them through filterIocGroupList.
		List<TIocGroup> list = new ArrayList<TIocGroup>();
		// For module code "EPS_K" an empty list is returned before any database access. That
		// module never yields groups here, even if its table exists.
		if("EPS_K".equals(moduleCode)){
			return list;
		}
		Cursor cursor = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_IOC_GROUP'",null,null, null, null, null,"ID");
			if (cursor.getCount() > 0) {
				TIocGroup obj = null;
				while (cursor.moveToNext()) {
					obj = new TIocGroup();
					obj.setId(cursor.getInt(0));
					obj.setName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// The filter also runs when the query failed, in which case it receives the empty or
		// partial list.
		return filterIocGroupList(moduleCode,list);
	}

	/**
	 * Only for module "UP6_CAN": builds a new list without the groups named exactly "Cooling Fan
	 * Relay#2" and keeps the order of the rest. For example, groups [A, Cooling Fan Relay#2, B]
	 * become [A, B]. For any other module code, including null or empty, the given list is
	 * returned unchanged.
	 */
	private List<TIocGroup> filterIocGroupList(String moduleCode,List<TIocGroup> groupList) {
		//去掉Cooling Fan Relay#2
		if(!TextUtils.isEmpty(moduleCode)){
			if("UP6_CAN".equals(moduleCode)){
				List<TIocGroup> list2 = new ArrayList<>();
				for(int i=0;i<groupList.size();i++){
					TIocGroup item = groupList.get(i);
					if(!TextUtils.isEmpty(item.getName())){
						if("Cooling Fan Relay#2".equals(item.getName())){
							continue;
						}
					}
					list2.add(item);
				}
				return list2;
			}
		}
		return groupList;
    }

	@Override
	public TIocGroup queryIocGroup(String moduleCode,String name) {
		// Looks up a group by its NAME column. The "Cooling Fan Relay#2" filter is not applied
		// here, so that group can still be found directly for "UP6_CAN".
		Cursor cursor = null;
		TIocGroup obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_IOC_GROUP'",null,"NAME = ?", new String[]{name}, null, null,"ID");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TIocGroup();
					obj.setId(cursor.getInt(0));
					obj.setName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public TIocGroup queryIocGroupById(String moduleCode,String groupId) {
		// Matches on the ID column, with groupId passed as a bound string argument. Returns null
		// when no group has that id or the query fails.
		Cursor cursor = null;
		TIocGroup obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_IOC_GROUP'",null,"ID = ?", new String[]{groupId}, null, null,"ID");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TIocGroup();
					obj.setId(cursor.getInt(0));
					obj.setName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public TDtcDid queryDtcDidByByteType(String moduleCode,String byteType){
		// Unlike the lookups above, one TDtcDid is created once at least one row matches, and each
		// row overwrites its fields, so the last row's values remain. The request field may then
		// be replaced by a fixed string for certain modules.
		Cursor cursor = null;
		TDtcDid obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_DTC_DID'",null,"BYTE_TYPE = ?",new String[]{byteType},null ,null ,null);
			if (cursor.getCount() > 0) {
				obj = new TDtcDid();
				while (cursor.moveToNext()) {
					obj.setId(cursor.getInt(0));
					obj.setByteType(cursor.getString(1));
					obj.setByteStart(cursor.getString(2));
					obj.setByteLength(cursor.getString(3));
					obj.setStatusLength(cursor.getString(4));
					obj.setValueMask(cursor.getString(5));
					obj.setRequest(cursor.getString(6));
					obj.setMemo(cursor.getString(7));
					obj.setResponse(cursor.getString(8));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		// With no matching row, or a failure before obj was created, null is returned here. This
		// check comes before the overrides below, which call methods on obj.
		if (obj == null) {
			return null;
		}
		// 部分模块使用固定的读/清故障码请求
		if (moduleCode.equals("MCU2_6L30_CAN") && obj.getByteType().equals("readdtc")) {
			obj.setRequest("190209");
		} else if ((moduleCode.equals("EPS_K") || moduleCode.equals("EPS8_K")) && obj.getByteType().equals("readdtc")) {
			obj.setRequest("8112F11498");
		} else if ((moduleCode.equals("EPS_K") || moduleCode.equals("EPS8_K")) && obj.getByteType().equals("cleardtc")) {
			obj.setRequest("81F11254D8");
		}
		return obj;
	}

	@Override
	public TDtc queryDtcByDtcCode(String moduleCode,String dtcCode){
		// Finds the DTC row whose DTC_CODE equals dtcCode and maps its ten columns, indices 0 to
		// 9. Like queryDtcDidByByteType it reuses one object, so duplicates leave the last row's
		// values, and no match gives null.
		Cursor cursor = null;
		TDtc obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_DTC'",null,"DTC_CODE = ?",new String[]{dtcCode},null ,null ,null);
			if (cursor.getCount() > 0) {
				obj = new TDtc();
				while (cursor.moveToNext()) {
					obj.setId(cursor.getInt(0));
					obj.setDtcName(cursor.getString(1));
					obj.setDtcCode(cursor.getString(2));

					obj.setDspName(cursor.getString(3));
					obj.setDataClass(cursor.getString(4));
					obj.setServiceTips(cursor.getString(5));

					obj.setServiceTipsCh(cursor.getString(6));
					obj.setHelpInfo(cursor.getString(7));
					obj.setHelpInfoCh(cursor.getString(8));

					obj.setMemo(cursor.getString(9));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public List<TFreezeFrameDid> queryTFreezeFrameDidList(String moduleCode) {
		// Reads all FREEZEFRAME_DID rows ordered by ID. The table has 17 columns, with the DID at
		// index 2, precision at 12 and memo at 16.
		List<TFreezeFrameDid> list = new ArrayList<TFreezeFrameDid>();
		Cursor cursor = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_FREEZEFRAME_DID'",null,null, null, null, null,"ID");
			if (cursor.getCount() > 0) {
				TFreezeFrameDid obj = null;
				while (cursor.moveToNext()) {
					obj = new TFreezeFrameDid();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					obj.setByteStart(cursor.getString(3));
					obj.setByteLength(cursor.getString(4));
					obj.setBitPosition(cursor.getString(5));
					obj.setBitLength(cursor.getString(6));
					obj.setValueType(cursor.getString(7));
					obj.setEncodingType(cursor.getString(8));
					obj.setDisplayType(cursor.getString(9));
					obj.setByteOrder(cursor.getString(10));
					obj.setByteMask(cursor.getString(11));
					obj.setPrecision(cursor.getString(12));
					obj.setParaType(cursor.getString(13));
					obj.setFactor(cursor.getString(14));
					obj.setVoffset(cursor.getString(15));
					obj.setMemo(cursor.getString(16));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// 以下模块不返回冻结帧数据
		if(!TextUtils.isEmpty(moduleCode)){
			// These checks run after the query, so the five listed module codes receive a fresh
			// empty list even when their table has rows. The database is still read for them.
			if("BCM_CF800AU3_CAN".equals(moduleCode)){
				return new ArrayList<>();
			}
			if("MMI_CF800AU3_CAN".equals(moduleCode)){
				return new ArrayList<>();
			}
			if("TBOX_CF800AU3_CAN".equals(moduleCode)){
				return new ArrayList<>();
			}
			if("MSE6_K".equals(moduleCode)){
				return new ArrayList<>();
			}
			if("DELPHI_K".equals(moduleCode)){
				return new ArrayList<>();
			}
		}
		return list; 
	}

	@Override
	public List<TFreezeFrameSvc> queryTFreezeFrameSvcList(String moduleCode) {
		// Same shape as queryTFreezeFrameDidList, over FREEZEFRAME_SVC ordered by ID. It maps id,
		// parameter name, DID, and the start byte and byte length of the DTC field.
		List<TFreezeFrameSvc> list = new ArrayList<TFreezeFrameSvc>();
		Cursor cursor = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_FREEZEFRAME_SVC'",null,null, null, null, null,"ID");
			if (cursor.getCount() > 0) {
				TFreezeFrameSvc obj = null;
				while (cursor.moveToNext()) {
					obj = new TFreezeFrameSvc();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					obj.setDtcFieldStartByte(cursor.getString(3));
					obj.setDtcFieldByteLength(cursor.getString(4));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// 以下模块不返回冻结帧数据
		if(!TextUtils.isEmpty(moduleCode)){
			// Blocks the same five module codes as queryTFreezeFrameDidList, so the DID and SVC
			// lists are both empty for them. The single freeze-frame lookups below do not check
			// module codes.
			if("BCM_CF800AU3_CAN".equals(moduleCode)){
				return new ArrayList<>();
			}
			if("MMI_CF800AU3_CAN".equals(moduleCode)){
				return new ArrayList<>();
			}
			if("TBOX_CF800AU3_CAN".equals(moduleCode)){
				return new ArrayList<>();
			}
			if("MSE6_K".equals(moduleCode)){
				return new ArrayList<>();
			}
			if("DELPHI_K".equals(moduleCode)){
				return new ArrayList<>();
			}
		}
		return list; 
	}

	@Override
	public TFreezeFrameDid queryTFreezeFrameDid(String moduleCode, String paraName){
		// Single FREEZEFRAME_DID lookup by name with the 17-column mapping. No orderBy is given,
		// so with duplicate names, which row ends up last depends on SQLite's scan order.
		Cursor cursor = null;
		TFreezeFrameDid obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_FREEZEFRAME_DID'",null,"PARA_NAME = ?",new String[]{paraName},null,null,null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TFreezeFrameDid();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					obj.setByteStart(cursor.getString(3));
					obj.setByteLength(cursor.getString(4));
					obj.setBitPosition(cursor.getString(5));
					obj.setBitLength(cursor.getString(6));
					obj.setValueType(cursor.getString(7));
					obj.setEncodingType(cursor.getString(8));
					obj.setDisplayType(cursor.getString(9));
					obj.setByteOrder(cursor.getString(10));
					obj.setByteMask(cursor.getString(11));
					obj.setPrecision(cursor.getString(12));
					obj.setParaType(cursor.getString(13));
					obj.setFactor(cursor.getString(14));
					obj.setVoffset(cursor.getString(15));
					obj.setMemo(cursor.getString(16));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public TFreezeFrameSvc queryTFreezeFrameSvc(String moduleCode, String paraName){
		// Single FREEZEFRAME_SVC lookup by name. Returns null when no row matches or the query
		// fails, and is not filtered by module code.
		Cursor cursor = null;
		TFreezeFrameSvc obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_FREEZEFRAME_SVC'",null,"PARA_NAME = ?",new String[]{paraName},null,null,null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TFreezeFrameSvc();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDid(cursor.getString(2));
					obj.setDtcFieldStartByte(cursor.getString(3));
					obj.setDtcFieldByteLength(cursor.getString(4));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	@Override
	public List<TFreezeFrameSpec> queryTFreezeFrameSpecList(String moduleCode) {
		// The spec list has no module filter and no ordering, unlike the freeze-frame DID and SVC
		// lists. Its nine columns follow the INFO_SPEC layout.
		List<TFreezeFrameSpec> list = new ArrayList<TFreezeFrameSpec>();
		Cursor cursor = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_FREEZEFRAME_SPEC'",null,null, null, null, null,null);
			if (cursor.getCount() > 0) {
				TFreezeFrameSpec obj = null;
				while (cursor.moveToNext()) {
					obj = new TFreezeFrameSpec();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDicName(cursor.getString(2));
					obj.setParaType(cursor.getString(3));
					obj.setParaUnit(cursor.getString(4));
					obj.setTrueParse(cursor.getString(5));
					obj.setFalseParse(cursor.getString(6));
					obj.setDiscretePaese(cursor.getString(7));
					obj.setMemo(cursor.getString(8));
					list.add(obj);
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list; 
	}

	@Override
	public TFreezeFrameSpec queryTFreezeFrameSpec(String moduleCode, String paraName){
		// Single FREEZEFRAME_SPEC lookup by name with the nine-column mapping. Returns null when
		// nothing matches.
		Cursor cursor = null;
		TFreezeFrameSpec obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_FREEZEFRAME_SPEC'",null,"PARA_NAME = ?",new String[]{paraName},null,null,null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					obj = new TFreezeFrameSpec();
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setDicName(cursor.getString(2));
					obj.setParaType(cursor.getString(3));
					obj.setParaUnit(cursor.getString(4));
					obj.setTrueParse(cursor.getString(5));
					obj.setFalseParse(cursor.getString(6));
					obj.setDiscretePaese(cursor.getString(7));
					obj.setMemo(cursor.getString(8));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}

	/**
	 * 车辆配置挑选参数数据查询
	 * @return null or TVci
	 */
	@Override
	public TVci queryTVci(String moduleCode, String paraName){
		// Reuses one TVci across all matching rows, so the last row read is returned. Returns null
		// when PARA_NAME has no row or the query fails.
		Cursor cursor = null;
		TVci obj = null;
		try{
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			cursor = database.query("'"+VEHICLE_NAME+"_"+moduleCode+"_VCI'",null,"PARA_NAME = ?",new String[]{paraName},null,null,null);
			if (cursor.getCount() > 0) {
				obj = new TVci();
				while (cursor.moveToNext()) {
					obj.setId(cursor.getInt(0));
					obj.setParaName(cursor.getString(1));
					obj.setParaValue(cursor.getString(2));
					obj.setParaType(cursor.getString(3));
					obj.setNotDefault(cursor.getString(4));
					obj.setMemo(cursor.getString(5));
				}
			}
		}catch(Exception e){
			logger.error(e.getMessage());
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return obj;
	}
	

	/**
	 * 获取ISqliteP实例
	 */
	public static ISqliteP get(){
		// Creates the instance on the first call and returns the same object afterwards. It cannot
		// answer queries until init() has been called on it.
		if(instance == null){
			instance = new SqliteP();
		}
		return instance;
	}

	/**
	 * 初始化数据库
	 */
	@Override
	public void init(Application application) {
		// The application context is kept, not an activity. The helper is created before the asset
		// copy. The copy runs on every init, so each call replaces the on-disk database with the
		// packaged one.
		this.mContext = application;
		dbHelper = new DBHelper(mContext);
		initDb();
	}
	
	/**
	 * 数据库/data/data/package_name复制
	 */
	private void initDb() {
		// Copy failures, such as a missing asset or an I/O error, are logged and swallowed. init()
		// still returns normally, and the problem shows up only in the log and in later queries.
		try {
			String dbName="VelrezoDiag.db";
			copyDataBase(dbName);
		}catch (Exception e){
			logger.error("BralalorApp copy VelrezoDiag.db fail："+e.getMessage());
		}
	}
	
	
	/**
	 * Copies the asset with the given name to the app's database path for that name. The existing
	 * file and its -shm and -wal companions are deleted first. SQLite's write-ahead log keeps
	 * pending data in the last two, and leaving them beside a freshly copied file would pair old
	 * journal data with the new database.
	 */
	private void copyDataBase(String dbName) throws IOException {
		// The asset stream is opened before anything is deleted. A missing asset throws here and
		// leaves the existing database files untouched.
		InputStream myInput = this.mContext.getAssets().open(dbName);
		File databasePath = mContext.getDatabasePath(dbName);
		File databaseShmPath = mContext.getDatabasePath(dbName+"-shm");
		File databaseWalPath = mContext.getDatabasePath(dbName+"-wal");
		if(databasePath.exists())
		{
			databasePath.delete();
		}
		if(databaseShmPath.exists())
		{
			databaseShmPath.delete();
		}
		if(databaseWalPath.exists())
		{
			databaseWalPath.delete();
		}
		// After the deletions the file is normally gone, so this branch runs.
		if(!databasePath.exists())
		{
			// mkdirs creates the databases folder, which may not exist yet on a fresh install.
			databasePath.getParentFile().mkdirs();
			OutputStream myOutput = new FileOutputStream(databasePath);
			byte[] buffer = new byte[1024];
			int length = 0;
			// read returns -1 at the end of the stream, which ends the loop. Each chunk is at most
			// 1024 bytes, and only the bytes actually read are written, so a short final chunk is
			// copied exactly.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}
	}
}
