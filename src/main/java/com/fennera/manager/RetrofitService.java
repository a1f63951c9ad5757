package com.fennera.manager;

import com.fennera.sdk.Url;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class RetrofitService {

    public interface Api {
        /**
         * GET of the path url on the ad server, with params as its query.
         */
        @GET
        Call<ResponseBody> CommonGetAPI(@retrofit2.http.Url String url, @QueryMap Map<String, String> params);
    }

    private static Api sApi;

    public static synchronized Api api() {
        if (sApi == null) {
            sApi = new Retrofit.Builder().baseUrl(Url.DOMAIN_ROOT).build().create(Api.class);
        }
        return sApi;
    }
}
