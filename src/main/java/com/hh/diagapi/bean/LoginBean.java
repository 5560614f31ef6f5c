/*
 * Holds a login response: a single result object whose six string fields Gson fills by matching
 * JSON keys to the field names, including the Chinese ones.
 */
package com.hh.diagapi.bean;

public class LoginBean {

    /**
     * This stays null until it is set or filled by deserialization; in that case toString prints
     * result=null.
     */
    public ResultDTO result;

    public ResultDTO getResult() {
        return result;
    }

    public void setResult(ResultDTO result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "LoginBean{" +
                "result=" + result +
                '}';
    }


    /**
     * The field names are the JSON keys as written, so renaming a field stops Gson from filling it
     * from the same key.
     */
    public static class ResultDTO {

        public String 非验证周期;
        public String 账号类型;
        public String 非RDP;
        public String RDP;
        public String 控制器;
        public String USorNULL;

        public String get非验证周期() {
            return 非验证周期;
        }

        public void set非验证周期(String 非验证周期) {
            this.非验证周期 = 非验证周期;
        }

        public String get账号类型() {
            return 账号类型;
        }

        public void set账号类型(String 账号类型) {
            this.账号类型 = 账号类型;
        }

        public String get非RDP() {
            return 非RDP;
        }

        public void set非RDP(String 非RDP) {
            this.非RDP = 非RDP;
        }

        public String getRDP() {
            return RDP;
        }

        public void setRDP(String RDP) {
            this.RDP = RDP;
        }

        public String get控制器() {
            return 控制器;
        }

        public void set控制器(String 控制器) {
            this.控制器 = 控制器;
        }

        public String getUSorNULL() {
            return USorNULL;
        }

        public void setUSorNULL(String USorNULL) {
            this.USorNULL = USorNULL;
        }

        /**
         * Prints five of the six fields; USorNULL is not included.
         */
        @Override
        public String toString() {
            return "ResultDTO{" +
                    "非验证周期='" + 非验证周期 + '\'' +
                    ", 账号类型='" + 账号类型 + '\'' +
                    ", 非RDP='" + 非RDP + '\'' +
                    ", RDP='" + RDP + '\'' +
                    ", 控制器='" + 控制器 + '\'' +
                    '}';
        }
    }
}
