/*
 * Builds and caches the Retrofit client for the sale-diagnosis service. initURL sets the host. The
 * first getSaleDiagApi call then creates the client from that host, with Gson conversion and basic
 * OkHttp logging.
 */
package com.hh.diagapi;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.hh.diagapi.api.SaleDiagApi;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiService {
    private static Logger logger = LogManager.getLogger(ApiService.class);

    public static String CURRENT_SALE_DIAG_URL = "";

    public static void initURL(String urlStr) {
        CURRENT_SALE_DIAG_URL = "https://" + urlStr + "/";
    }

    private static SaleDiagApi saleDiagApi;

    public static SaleDiagApi getSaleDiagApi() {
        if (ApiService.saleDiagApi == null) {
            ApiService.saleDiagApi = getSaleDiagRetrofit().create(SaleDiagApi.class);
        }
        return saleDiagApi;
    }

    private static Retrofit getSaleDiagRetrofit() {
        // If initURL was never called, the base URL is the empty string, which Retrofit rejects
        // with an exception.
        return new Retrofit.Builder()
                .baseUrl(CURRENT_SALE_DIAG_URL)
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // 请求体含密码，只记录请求行和响应状态
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder().addInterceptor(interceptor).build();
    }
}
