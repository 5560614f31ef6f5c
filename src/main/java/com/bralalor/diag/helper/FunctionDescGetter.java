/*
 * Maps a diagnostic function name, and for two names also the protocol name, to a localized
 * description read from string resources through StringResource, often formatted with the firmware
 * version. getFuncDesc is a single static lookup with no state kept between calls. It tests
 * funcName against a fixed chain of literal names, in order, and the first match picks the
 * resource. Most names are compared ignoring case. An empty or unmatched name yields an empty
 * string, so callers can treat an empty result as having no description.
 */
package com.bralalor.diag.helper;

import android.text.TextUtils;

import com.bralalor.diag.R;
import com.bralalor.diag.utils.StringResource;

/**
 * 获取功能描述
 *
 *
 **/

public class FunctionDescGetter {
    /**
     * 获取功能描述
     *
     * @param protocolName 当前协议名称
     * @param firmwareVer  固件版本
     * @param funcName     功能名称
     * @return 功能描述字符串
     */
    public static String getFuncDesc(String protocolName, String firmwareVer, String funcName) {
        // Default result, which stays empty when funcName matches none of the branches below, so
        // an unknown function gets "" back rather than null.
        String funcDesc = "";

        // Guards against null and empty names before any comparison. Without it, funcName.endsWith
        // in the after-sales branch would throw on null, whereas the equalsIgnoreCase calls on
        // literals would only return false.
        if (TextUtils.isEmpty(funcName))
            return funcDesc;

        // The chain is order-sensitive: the first matching branch wins. Only the after-sales
        // branch matches by suffix, and endsWith is case-sensitive, so "ECU after sales update"
        // reaches it while "ECU After Sales Update" does not. The rear-wheel and manual tire
        // pressure names also need exact case. Where firmwareVer is passed, it is the format
        // argument for the resource. ClearDeviceNumber and "Reset the VCU networking status" pass
        // it as both format arguments. "WriteNetworkConfig" uses a different resource from the
        // spaced "Write Network Config" names.
        if ("WriteVIN".equalsIgnoreCase(funcName)) {
            //写VIN码
            funcDesc = StringResource.get().getString(R.string.fun_desc_write_vin, firmwareVer);
        } else if ("after sales update".equalsIgnoreCase(funcName)
                || funcName.endsWith("after sales update")) {
            //售后升级
            funcDesc = StringResource.get().getString(R.string.fun_desc_after_sales_update, firmwareVer);
        } else if ("ResetEcu".equalsIgnoreCase(funcName)) {
            //复位
            funcDesc = StringResource.get().getString(R.string.fun_desc_reset, firmwareVer);
        } else if ("The Odometer Update".equalsIgnoreCase(funcName)) {
            //里程表升级
            funcDesc = StringResource.get().getString(R.string.fun_desc_odo_update);
        } else if ("Front wheel tire pressure matching".equalsIgnoreCase(funcName)
                || "Rear wheel tire pressure matching".equals(funcName)
                || "Manual tire pressure matching".equals(funcName)) {
            //前轮胎压匹配后轮胎压匹配手动胎压匹配
            funcDesc = StringResource.get().getString(R.string.fun_desc_front_rear_wheel_match, firmwareVer);
        } else if ("VIN Update".equalsIgnoreCase(funcName)) {
            //VIN 吗更新
            funcDesc = StringResource.get().getString(R.string.fun_desc_vin_update, firmwareVer);
        } else if ("function configuration".equalsIgnoreCase(funcName)) {
            //功能配置
            if (!TextUtils.isEmpty(protocolName)
                    && "BRS_800MT_GK_CAN".equals(protocolName)) {
                //800MT协议
                funcDesc = StringResource.get().getString(R.string.fun_desc_func_config2, firmwareVer);
            } else {
                // Any protocol other than exactly "BRS_800MT_GK_CAN" gets the general
                // function-configuration text, including null, empty or different-case names. The
                // same resource also serves "Write Function Configuration" further down.
                funcDesc = StringResource.get().getString(R.string.fun_desc_func_config, firmwareVer);
            }
        } else if ("Key learning".equalsIgnoreCase(funcName)) {
            //钥匙学习
            funcDesc = StringResource.get().getString(R.string.fun_desc_key_learn, firmwareVer);
        } else if ("Maintaince Reset".equalsIgnoreCase(funcName)) {
            //保养复位
            funcDesc = StringResource.get().getString(R.string.fun_desc_maintaince_reset);
        } else if ("Maintenance Interval Setting".equalsIgnoreCase(funcName)) {
            //保养间隔设置
            funcDesc = StringResource.get().getString(R.string.fun_desc_maintaince_interval_set);
        } else if ("TotalMileageReset".equalsIgnoreCase(funcName)
                || "Total Mileage Clear".equalsIgnoreCase(funcName)) {
            //总里程清零
            funcDesc = StringResource.get().getString(R.string.fun_desc_odo_clear_zero);
        } else if ("Write Function Configuration".equalsIgnoreCase(funcName)) {
            //功能配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_func_config, firmwareVer);
        } else if ("Write Network Config".equalsIgnoreCase(funcName)
                || "Write Network Configuration".equalsIgnoreCase(funcName)
                || "network configuration".equalsIgnoreCase(funcName)) {
            //网络配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_net_config, firmwareVer);
        } else if ("Write remaining maintenance mileage".equalsIgnoreCase(funcName)) {
            //剩余保养里程设置
            funcDesc = StringResource.get().getString(R.string.fun_desc_remain_maintenance_mile_set);
        } else if ("Vehicle Configuration Change".equalsIgnoreCase(funcName)) {
            //车辆配置更改
            funcDesc = StringResource.get().getString(R.string.fun_desc_vehicle_config_change, firmwareVer);
        } else if ("Radar Calibration".equalsIgnoreCase(funcName)) {
            //雷达校准
            funcDesc = StringResource.get().getString(R.string.fun_desc_after_sale_radar_calibration);
        } else if ("Replacement Parameter Writing".equalsIgnoreCase(funcName)) {
            //更换参数写入
            funcDesc = StringResource.get().getString(R.string.fun_desc_after_sale_replace_para_write);
        } else if ("SpeedRatioAdjustment".equalsIgnoreCase(funcName)) {
            //速比调整
            funcDesc = StringResource.get().getString(R.string.fun_desc_speed_ratio_adjustment);
        } else if ("EOL configuration writing".equalsIgnoreCase(funcName)) {
            //写入EOL配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_eol_config);
        } else if ("Set Internal factory model".equalsIgnoreCase(funcName)) {
            //出厂测试模式设置
            funcDesc = StringResource.get().getString(R.string.fun_desc_set_internal_factory_mode);
        } else if ("Write SK code".equalsIgnoreCase(funcName)) {
            //写入SK码
            funcDesc = StringResource.get().getString(R.string.fun_desc_write_sk, firmwareVer);
        } else if ("Write WR Tunning zone1(KBS)".equalsIgnoreCase(funcName)) {
            //写入WR Tunning zone1(KBS)
            funcDesc = StringResource.get().getString(R.string.fun_desc_write_wr_tunning_zone1);
        } else if ("Write WR Tunning zone2(KBS)".equalsIgnoreCase(funcName)) {
            //写入WR Tunning zone2(KBS)
            funcDesc = StringResource.get().getString(R.string.fun_desc_write_wr_tunning_zone2);
        } else if ("key matching".equalsIgnoreCase(funcName)) {
            //钥匙匹配
            funcDesc = StringResource.get().getString(R.string.fun_desc_key_match);
        } else if ("key transportation mode".equalsIgnoreCase(funcName)) {
            //运输模式
            funcDesc = StringResource.get().getString(R.string.fun_desc_key_transportation);
        } else if ("TirePressureMatch".equalsIgnoreCase(funcName)) {
            //胎压传感器ID写入
            funcDesc = StringResource.get().getString(R.string.fun_desc_write_tire_pressure_id, firmwareVer);
        } else if ("WriteConfig".equalsIgnoreCase(funcName)) {
            //车辆配置写入
            if (!TextUtils.isEmpty(protocolName) && "DASH_CAN".equalsIgnoreCase(protocolName)) {
                //DASH_CAN协议
                funcDesc = StringResource.get().getString(R.string.fun_desc_write_config2, firmwareVer);
            } else {
                // Fallback for WriteConfig when the protocol is not DASH_CAN. Unlike the 800MT
                // check above, DASH_CAN is matched ignoring case, so "dash_can" also selects the
                // variant text.
                funcDesc = StringResource.get().getString(R.string.fun_desc_write_config, firmwareVer);
            }
        } else if ("X ADV configuration".equalsIgnoreCase(funcName)) {
            //X ADV配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_xadv_config, firmwareVer);
        } else if ("X SPORT configuration".equalsIgnoreCase(funcName)) {
            //X SPORT配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_xsport_config, firmwareVer);
        } else if ("Single Rocker Arm Configuration".equalsIgnoreCase(funcName)) {
            //单摇臂配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_single_rocker_arm_config, firmwareVer);
        } else if ("Dual Rocker Arm Configuration".equalsIgnoreCase(funcName)) {
            //双摇臂配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_dual_rocker_arm_config, firmwareVer);
        } else if ("MaintenanceMileageReset".equalsIgnoreCase(funcName)) {
            //保养里程复位
            funcDesc = StringResource.get().getString(R.string.fun_desc_maintenance_mile_reset, firmwareVer);
        } else if ("NewMeterMileageUpdate".equalsIgnoreCase(funcName)) {
            //新仪表里程升级
            funcDesc = StringResource.get().getString(R.string.fun_desc_new_meter_mile_update, firmwareVer);
        } else if ("Single and double rocker arm configuration".equalsIgnoreCase(funcName)) {
            //单双摇臂配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_single_dual_rocker_arm_config, firmwareVer);
        } else if ("WriteMotorNumber".equalsIgnoreCase(funcName)) {
            //电机号码写入
            funcDesc = StringResource.get().getString(R.string.fun_desc_write_motor_num);
        } else if ("WriteNetworkConfig".equalsIgnoreCase(funcName)) {
            //网络配置
            funcDesc = StringResource.get().getString(R.string.fun_desc_write_net_config, firmwareVer);
        } else if ("ClearDeviceNumber".equalsIgnoreCase(funcName)) {
            //清除设备号
            funcDesc = StringResource.get().getString(R.string.fun_desc_sn_clear, firmwareVer, firmwareVer);
        } else if ("ReplaceVCU".equalsIgnoreCase(funcName)) {
            //替换VCU
            funcDesc = StringResource.get().getString(R.string.fun_desc_vcu_replace, firmwareVer);
        } else if ("Reset the VCU networking status".equalsIgnoreCase(funcName)) {
            //重置VCU网络状态
            funcDesc = StringResource.get().getString(R.string.fun_desc_reset_vcu_net_status, firmwareVer, firmwareVer);
        } else if ("Clear pressure sensor matching value".equalsIgnoreCase(funcName)) {
            //清除压力传感器匹配值
            funcDesc = StringResource.get().getString(R.string.fun_desc_clear_pressure_sensor_value);
        } else if ("Stop tire pressure sensor matching".equalsIgnoreCase(funcName)) {
            //停止胎压传感器匹配
            funcDesc = StringResource.get().getString(R.string.fun_desc_stop_tire_pressure_sensor_value);
        } else if ("InstrumentWIFIAddressUpload".equalsIgnoreCase(funcName)) {
            //上传WIFI地址
            funcDesc = StringResource.get().getString(R.string.fun_desc_instru_wifi_addr_upload);
        } else if ("enter the exhibition hall mode".equalsIgnoreCase(funcName)) {
            //进入展厅模式
            funcDesc = StringResource.get().getString(R.string.fun_desc_enter_exhibition_hall_mode);
        } else if ("exit the exhibition hall mode".equalsIgnoreCase(funcName)) {
            //退出展厅模式
            funcDesc = StringResource.get().getString(R.string.fun_desc_exit_exhibition_hall_mode);
        } else if ("Motor control 2 drive switching".equalsIgnoreCase(funcName)) {
            //电机控制两驱切换
            funcDesc = StringResource.get().getString(R.string.fun_desc_motor_control2_drive_switch);
        } else if ("Motor control 4 drive lock switch".equalsIgnoreCase(funcName)) {
            //电机控制四驱锁定切换
            funcDesc = StringResource.get().getString(R.string.fun_desc_motor_control4_drive_lock_switch);
        } else if ("Motor control 4 drive switching".equalsIgnoreCase(funcName)) {
            //电机控制四驱切换
            funcDesc = StringResource.get().getString(R.string.fun_desc_motor_control4_drive_switch);
        } else if ("Motor control differential speed".equalsIgnoreCase(funcName)) {
            //电机控制差速
            funcDesc = StringResource.get().getString(R.string.fun_desc_motor_control_differential_speed);
        } else if ("Motor control locked up".equalsIgnoreCase(funcName)) {
            //电机控制锁定
            funcDesc = StringResource.get().getString(R.string.fun_desc_motor_control_locked_up);
        } else if ("Learn the perspective of vehicle installation".equalsIgnoreCase(funcName)) {
            //学习车辆安装的角度
            funcDesc = StringResource.get().getString(R.string.fun_desc_learn_the_perspective_of_vehicle_install);
        } else if ("MotoPlay Configure".equalsIgnoreCase(funcName)) {
            //MotoPlay配置
            funcDesc = StringResource.get().getString(R.string.func_desc_motoplay_config);
        }

        // A matched branch returns the StringResource text, and an unmatched name returns the
        // empty string set at the start.
        return funcDesc;
    }
}
