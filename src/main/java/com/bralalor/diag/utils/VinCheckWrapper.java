/*
 * Recognises 17-character VINs by their first three characters. isBralalorVin accepts an LCE
 * prefix only when the check digit at position 9 is right, while the eight other prefixes are
 * accepted on format alone. The check digit comes from getVinCheckCode, which looks up a weight
 * for each position and a value for each character, sums their products and takes the remainder
 * modulo 11.
 */
package com.bralalor.diag.utils;

import android.text.TextUtils;

/**
 * 使用工具判断VIN
 */
public class VinCheckWrapper {

    public static boolean isBralalorVin(String vinStr) {
        return isLCEVin(vinStr) || isOtherVin(vinStr);
    }

    public static boolean isLCEVin(String vinStr) {
        if (TextUtils.isEmpty(vinStr)) {
            return false;
        }
        if (vinStr.length() != 17) {
            return false;
        }
        // Anchored pattern of LCE plus 14 uppercase letters or digits; it admits I, O and Q, which
        // have no value in getValueOfVinCode and so later fail the check-digit test.
        boolean isVin = vinStr.matches("^LCE[A-Z0-9]{14}$");
        if (!isVin) {
            return false;
        }
        if (!isVinCheckCodeCorrect(vinStr)) {
            return false;
        }

        return true;
    }

    public static boolean isOtherVin(String vinStr) {
        if (TextUtils.isEmpty(vinStr)) {
            return false;
        }
        if (vinStr.length() != 17) {
            return false;
        }

        // Each pattern is the prefix followed by 14 uppercase letters or digits, so lowercase
        // fails; no check digit is tested for these prefixes.
        if (vinStr.matches("^8EZ[A-Z0-9]{14}$")) {
            return true;
        }

        if (vinStr.matches("^8A6[A-Z0-9]{14}$")) {
            return true;
        }

        if (vinStr.matches("^MKV[A-Z0-9]{14}$")) {
            return true;
        }

        if (vinStr.matches("^NE8[A-Z0-9]{14}$")) {
            return true;
        }

        if (vinStr.matches("^PME[A-Z0-9]{14}$")) {
            return true;
        }

        if (vinStr.matches("^PRS[A-Z0-9]{14}$")) {
            return true;
        }

        if (vinStr.matches("^MLT[A-Z0-9]{14}$")) {
            return true;
        }

        if (vinStr.matches("^N23[A-Z0-9]{14}$")) {
            return true;
        }

        return false;
    }

    // 校验规则
    public static boolean isVinCheckCodeCorrect(String vinStr) {
        if (TextUtils.isEmpty(vinStr)) {
            return false;
        }

        if (vinStr.length() != 17) {
            return false;
        }

        // 第 9 位的校验码
        String checkCode = vinStr.substring(8, 9);

        // 根据 VIN 码内容获取校验码
        String newCode = getVinCheckCode(vinStr);

        // An empty newCode, returned when some character has no value, makes the comparison fail
        // rather than match.
        if (!TextUtils.isEmpty(checkCode)
                && !TextUtils.isEmpty(newCode)
                && checkCode.equals(newCode)) {
            return true;
        }

        return false;
    }

    // 除第 9 位外各位的值乘以加权系数求和，和除以 11 的余数即校验码，余数 10 记为 X
    private static String getVinCheckCode(String vinStr) {
        if (TextUtils.isEmpty(vinStr)) {
            return "";
        }

        if (vinStr.length() != 17) {
            return "";
        }

        // Worked example for LCEPEYL11P6004634: the products are 24+21+30+35+20+24+6+10, position
        // 9 is skipped, then 63+48+0+0+20+24+9+8, sum 342; 342 mod 11 is 1, which equals the ninth
        // character, so the VIN passes.
        int sum = 0;
        int weight = 0;
        int value = 0;
        for (int i = 1; i <= 17; i++) {
            // 跳过校验码位置
            if (i == 9) {
                continue;
            }

            // 获取加权系数
            weight = getWeightedCoefficientOfVinPos(i);
            // 获取索引i位置的值
            value = getValueOfVinCode(vinStr.substring(i - 1, i));

            // Any character outside the value table, such as a lowercase letter or I, O or Q,
            // aborts with an empty code.
            if (weight == -1 || value == -1) {
                return "";
            }

            // 求和
            sum += weight * value;
        }

        // 计算校验码
        int mod = sum % 11;
        String code = String.valueOf(mod);
        code = mod == 10 ? "X" : code;

        return code;
    }

    /*
     * 位置（i）  1     2     3     4     5     6     7     8     9    10    11    12    13    14    15    16    17
     * 系数       8     7     6     5     4     3     2     10    -    9     8     7     6     5     4     3     2
     * */
    private static int getWeightedCoefficientOfVinPos(int position) {
        // Position 9 and positions outside 1 to 17 keep -1; getVinCheckCode skips 9 and only
        // passes 1 to 17, so it never receives -1 from here.
        int weight = -1;
        switch (position) {
            case 1:
            case 11:
                weight = 8;
                break;
            case 2:
            case 12:
                weight = 7;
                break;
            case 3:
            case 13:
                weight = 6;
                break;
            case 4:
            case 14:
                weight = 5;
                break;
            case 5:
            case 15:
                weight = 4;
                break;
            case 6:
            case 16:
                weight = 3;
                break;
            case 7:
            case 17:
                weight = 2;
                break;
            case 10:
                weight = 9;
                break;
            case 8:
                weight = 10;
                break;
        }

        return weight;
    }

    /**
     * Letters map to 1 through 9 in cycles (A to H give 1 to 8, J to N give 1 to 5, P is 7, R is
     * 9, S to Z give 2 to 9), digits map to themselves, and I, O, Q and lowercase letters give -1.
     */
    private static int getValueOfVinCode(String vinCode) {
        int value = -1;
        switch (vinCode) {
            case "0":
                value = 0;
                break;
            case "1":
            case "J":
            case "A":
                value = 1;
                break;
            case "K":
            case "S":
            case "B":
            case "2":
                value = 2;
                break;
            case "T":
            case "L":
            case "C":
            case "3":
                value = 3;
                break;
            case "U":
            case "M":
            case "D":
            case "4":
                value = 4;
                break;
            case "V":
            case "N":
            case "5":
            case "E":
                value = 5;
                break;
            case "W":
            case "F":
            case "6":
                value = 6;
                break;
            case "P":
            case "X":
            case "G":
            case "7":
                value = 7;
                break;
            case "Y":
            case "H":
            case "8":
                value = 8;
                break;
            case "R":
            case "Z":
            case "9":
                value = 9;
                break;
            default:
                value = -1;
                break;
        }
        return value;
    }

    /**
     * Prints the result of isBralalorVin for each sample VIN.
     */
    public static void main(String[] args) {
        // Every sample starts with LCE, so each printed result also reflects the check-digit test.
        String[] vinStrArry = {
                "LCEPEYL11P6004634", "LCEPEYL14P6000609", "LCEPE4CFXK0993027", "LCEPEWL19N6001448",

                "LCEPEYL15P6003390", "LCEPEYL13P6001704", "LCEPEYL13P6002030", "LCEPEYL14P6000660",

                "LCEPEYL14P6000576", "LCEPEYL12P6000589", "LCEPEYL19N8007637", "LCEPEYL15P6001736",

                "LCEPEYL16P6001261", "LCEPEYL46P6001867", "LCEPEYL44P6001804", "LCEPEYL47P6001831",

                "LCEPEYL19N6005401", "LCEPEYL48P6000199", "LCEPEYL18P6002864", "LCEPEYL40P6001430"
        };

        for (int i = 0; i < vinStrArry.length; i++) {
            boolean isVin = isBralalorVin(vinStrArry[i]);
            System.out.println("isCfVin:" + String.valueOf(isVin));
        }
    }
}
