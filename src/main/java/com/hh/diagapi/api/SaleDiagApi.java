/*
 * Declares the HTTP calls to the sale-diagnosis server. Each method returns a Retrofit Call that
 * the caller executes or enqueues. The route is chosen by the r query parameter of index.php, and
 * the %2F in most routes is an encoded slash inside that value. POST calls send a bean body,
 * converted by the Gson factory that ApiService installs. GET calls pass their data as a single
 * query string, which Retrofit URL-encodes. Responses are parsed into beans from the bean package.
 */
package com.hh.diagapi.api;

import com.hh.diagapi.bean.AccountInfoModifyParam;
import com.hh.diagapi.bean.AccountInfoModifyParamResp;
import com.hh.diagapi.bean.AccountInfoParam;
import com.hh.diagapi.bean.AccountInfoResp;
import com.hh.diagapi.bean.ChangePwdParam;
import com.hh.diagapi.bean.ChangePwdResp;
import com.hh.diagapi.bean.CheckAccountParam;
import com.hh.diagapi.bean.CheckAccountResp;
import com.hh.diagapi.bean.CustServiceInfo;
import com.hh.diagapi.bean.FeedbackInfo;
import com.hh.diagapi.bean.FindPwdInfo;
import com.hh.diagapi.bean.FindPwdParam;
import com.hh.diagapi.bean.ModifyPwdParam;
import com.hh.diagapi.bean.ModifyPwdResp;
import com.hh.diagapi.bean.ProgramFileUrlBean;
import com.hh.diagapi.bean.RegistBean;
import com.hh.diagapi.bean.ResistInfo;
import com.hh.diagapi.bean.UserVersionResp;
import com.hh.diagapi.bean.VersionInfo;
import com.hh.diagapi.bean.VersionNotice;
import com.hh.diagapi.bean.VinWriteData;
import com.hh.diagapi.bean.VinWriteDataResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SaleDiagApi {
    //检测登录用户及密码是否正确
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces%2Fchecking")
    Call<CheckAccountResp> checkAccount(@Body CheckAccountParam bean);

    //获取账户信息接口
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces%2Fget-user-list")
    Call<AccountInfoResp> getAccountInfo(@Body AccountInfoParam bean);

    //修改账号信息
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces%2Fuser-update")
    Call<AccountInfoModifyParamResp> modifyAccountInfo(@Body AccountInfoModifyParam bean);

    //修改密码
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces%2Fpassword-renew")
    Call<ChangePwdResp> changePwd(@Body ChangePwdParam bean);

    //反馈接口
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces%2Fcustomer-service")
    Call<CustServiceInfo> feedBack(@Query("json") String json, @Body FeedbackInfo bean);

    //忘记密码
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces%2Fget-pas")
    Call<FindPwdInfo> findPwd(@Body FindPwdParam bean);

    //重置密码
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces%2Fpassword-retrieval")
    Call<ModifyPwdResp> modifyPwd(@Body ModifyPwdParam bean);

    //注册
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces/registration")
    Call<RegistBean> regist(@Body ResistInfo bean);

    //上传用户版本
    @GET("index.php?r=interfaces%2Fuser-version")
    Call<UserVersionResp> uploadUserVersion(@Query("json") String json);

    //上传VIN写入数据
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("index.php?r=interfaces%2Fvin-write")
    Call<VinWriteDataResp> uploadVinWriteData(@Body VinWriteData bean);

    /**
     * The query key is spelled vrsion, the same spelling as the VersionBean field. The parameter
     * name json does not affect the key.
     */
    @GET("index.php?r=interfaces%2Fget-version-notice")
    Call<VersionNotice> getVersionNotice(@Query("vrsion") String json);

    /**
     * Returns a VersionInfo whose versionList, path and versionNotice fields are plain strings
     * rather than parsed structures.
     */
    @GET("index.php?r=interfaces%2Fget-version-list")
    Call<VersionInfo> getVersionList(@Query("json") String json);

    /**
     * Whatever string is passed is sent as the json query value, URL-encoded by Retrofit.
     */
    @GET("index.php?r=interfaces%2Fget-ecu-repro-config")
    Call<ProgramFileUrlBean> getProgramFileUrl(@Query("json") String json);

    /**
     * The return type is Object, so Gson yields generic maps, lists, strings, numbers or booleans
     * instead of a bean, and callers must interpret that structure themselves.
     */
    @GET("index.php?r=interfaces%2Factive-accunt")
    Call<Object> login(@Query("json") String json);
}
