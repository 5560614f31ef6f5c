/*
 * Splash screen that prepares shared data and then hands over to LoginActivity. onCreate gets the
 * presenters from the factory and registers the launcher presenter's receiver. It then shows the
 * app version and starts a background task. That task parses the XML configuration into the
 * presenters and clears log files once per calendar day. When it completes, it starts
 * LoginActivity and finishes. onDestroy unregisters the receiver and drops the presenter
 * reference.
 */
package com.bralalor.diag.v.impl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrezo.baselib.utils.AndroidTools;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.baselib.utils.XmlUtils;
import com.velrezo.diaglogging.DiagLogCofig;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IControllerSelectP;
import com.bralalor.diag.p.ILauncherActivityP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.IVehicleSelectP;
import com.bralalor.diag.p.IVinInputP;
import com.bralalor.diag.p.impl.ControllerSelectP;
import com.bralalor.diag.p.impl.LauncherActivityP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.VehicleSelectP;
import com.bralalor.diag.p.impl.VinInputP;
import com.bralalor.diag.v.ILauncherActivity;
import com.bralalor.diag.v.vtools.ViewHelper;
import com.bralalor.diag.xmlbean.AutoIdentVehicle;
import com.bralalor.diag.xmlbean.EcuIdentity;
import com.bralalor.diag.xmlbean.VehicleIdentity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LauncherActivity extends AppCompatActivity implements ILauncherActivity{

    private static Logger logger = LogManager.getLogger(LauncherActivity.class);

	private ILauncherActivityP iLauncherActivityP;

	private IVinInputP iVinInputP;
	private IVehicleSelectP iVehicleSelectP;
	private IControllerSelectP iControllerSelectP;

	private TextView versionText;

	@Override
	public void setP(IP p) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These presenters are fetched before the background task starts, so loadData can hand
		// parsed data to them.
		iVinInputP = (IVinInputP)PFactory.getInstance().getPresenter(VinInputP.class.getName(),true);
		iVehicleSelectP = (IVehicleSelectP)PFactory.getInstance().getPresenter(VehicleSelectP.class.getName(),true);
		iControllerSelectP = (IControllerSelectP)PFactory.getInstance().getPresenter(ControllerSelectP.class.getName(), true);

		iLauncherActivityP = (ILauncherActivityP)PFactory.getInstance().getPresenter(LauncherActivityP.class.getName(),true);
		iLauncherActivityP.setV(this);
		// This registration is undone in onDestroy, which also nulls the field so the unregister
		// runs at most once.
		iLauncherActivityP.registerReceiver();

		setContentView(R.layout.activity_launcher);

		ViewHelper.setTransparentBar(this.getWindow());

		versionText = (TextView) this.findViewById(R.id.versionText);
		// With simple false the full form is used. For example, versionName "1.2" and versionCode
		// 35 give "V1.2-Build2035".
		versionText.setText(getAndFormatAppVersion(false));

		// doInBackground runs off the main thread, while onPostExecute runs on it. LoginActivity
		// therefore starts only after both loading and log cleanup have returned.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				loadData();
				checkTimeAndDeleteLogFile();
				return null;
			}

			@Override
			protected void onPostExecute(Void s) {
				super.onPostExecute(s);

				Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
				startActivity(intent);

				finish();
			}

			// Compares the stored "Date" string with today's date formatted as yyyy-MM-dd. On
			// first run the stored value is "", so it always differs. Logs are then deleted and
			// today's date stored, which means deletion happens at most once per day unless the
			// preference is cleared.
			private void checkTimeAndDeleteLogFile() {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String date = PreferenceUtils.getPrefString(LauncherActivity.this, "Date", "");
				String nowDate = format.format(Calendar.getInstance().getTime());
				if (!date.equals(nowDate)) {
					deleteLogFile();
					PreferenceUtils.setPrefString(LauncherActivity.this, "Date", nowDate);
				}
			}

			private void deleteLogFile() {
				// Only regular files directly inside the log directory are deleted. Subdirectories
				// are skipped rather than recursed into, and a failed delete is ignored.
				File file = new File(LauncherActivity.LOGGER_FILE_PATH);
				if (!file.exists()) {
					return;
				}
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (File delfile : files) {
						if (delfile.isDirectory()) {
							continue;
						}
						delfile.delete();
					}
				}
			}
		}.execute();

	}

	private void loadData() {
		try {
			System.currentTimeMillis();
			System.currentTimeMillis();
			// An IOException from any parse skips the remaining parses. Presenters already given
			// data keep it, and the error is only printed.
			EcuIdentity ecuIdentity = XmlUtils.parseFromXml(this, EcuIdentity.class, "Ecu-identity.xml");
			iControllerSelectP.setEcuIdentity(ecuIdentity);

			AutoIdentVehicle autoIdentVehicle = XmlUtils.parseFromXml(this, AutoIdentVehicle.class, "AutoIdent.xml");
			iVinInputP.setAutoIdentVehicle(autoIdentVehicle);

            // The vehicle identity file is parsed, and passed to both the vehicle-select and
            // VIN-input presenters, only when the configured log file path starts with the tested
            // prefix. Its file name comes from a string resource.
            if(DiagLogCofig.getLogFilePath().startsWith("ZEEHO")) {
                VehicleIdentity vehicleIdentity = XmlUtils.parseFromXml(this, VehicleIdentity.class, getString(R.string.vehicle_identity));
                iVehicleSelectP.setVehicleIdentity(vehicleIdentity);

                iVinInputP.setVehicleIdentity(vehicleIdentity);
            }

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        if(logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + "LauncherActivity");
        }
	}

	private String getAndFormatAppVersion(boolean simple){
		String versionName = AndroidTools.getAppVersionName(this);		
		long versionCodeL = AndroidTools.getAppVersionCode(this);
		String versionCode = String.valueOf(versionCodeL);
		String versionNumber = "";
		// The simple form drops the build suffix, giving just "V" plus the version name.
		if(simple){
			versionNumber = "V" + versionName;
		} else {
			versionNumber = "V" + versionName + "-Build20" + versionCode;
		}		
		return versionNumber;
	}

	@Override
	public void finishCurActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(iLauncherActivityP != null){
			iLauncherActivityP.unregisterReceiver();
			iLauncherActivityP = null;
		}
	}
	/**
	 * Built once at class initialization from the external storage root, the configured log path
	 * and a "logger" subfolder.
	 */
	public static final String LOGGER_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()+"/"+DiagLogCofig.getLogFilePath()
			+"/logger";
}
