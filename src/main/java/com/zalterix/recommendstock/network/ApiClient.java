/*
 * Builds one shared OkHttp client and, from it, a Retrofit ApiService whose calls return RxJava
 * Observables of Gson-parsed beans. Callers go through getInstance and then createApi. Every
 * successful response passes through signInterceptor. When NetworkState reports a connection and
 * the top activity is not LoginActivity, the interceptor parses a copy of the body as BaseBean. If
 * the sign is "999", it shows a network-error toast on the main thread. The response itself is
 * always passed on unchanged.
 */
package com.zalterix.recommendstock.network;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import okio.BufferedSource;

import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Tool.ActivityStack;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.LoginActivity;
import com.zalterix.recommendstock.app.MyApplication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

public class ApiClient {
    /**
     * While false, createApi builds against BASE_URL; when true, it builds against TEST_URL.
     */
    public static final Boolean DEBUG = false;

    public  static final String VERSION = "3.5";
    /**
     * With VERSION "3.5", BASE_URL ends in "/v3.5/" and TEST_URL ends in "/v3.5test/".
     */
    public  static final String BASE_URL = "http://api.example/RecommendStock/v".concat(VERSION).concat("/");
    public  static final String TEST_URL = "http://api.example/RecommendStock/v".concat(VERSION).concat("test").concat("/");
    public  static final String COMMON_URL = "http://api.example/RecommendStock/common/";
    public  static final String CHARTS_URL = "http://api.example/RecommendStock/v".concat(VERSION).concat("/chartsData/");
    public  static final String OLD_CHARTS_URL = "http://web.example/chartsData/";

    private static ApiClient instance;
    private OkHttpClient okHttpClient;
    public Retrofit retrofit;
    /**
     * Holds the Gson converter factory, as assigned in the constructor. It is static, so each
     * constructor call replaces it.
     */
    private static retrofit2.Converter.Factory callAdapterFactory;
    /**
     * Holds the RxJava call adapter factory, which lets service methods return Observable.
     */
    private static retrofit2.CallAdapter.Factory converterFactory;

    /**
     * Used only by signInterceptor to parse response bodies.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public ApiClient(){
        // Debuggable builds log full request and response bodies through Log.d, with unicode
        // escapes decoded, before signInterceptor runs.
        if (MyApplication.isDebuggable()) {
            okHttpClient = new OkHttpClient.Builder()
						.addInterceptor(new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
							@Override public void log(String message) {
								Log.d("Sever", "OkHttp: " + Tools.decodeUnicode(message));
							}
						}).setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY))
                    .addInterceptor(signInterceptor)
                    .addNetworkInterceptor(signInterceptor)
                    .build();
        } else {
            // signInterceptor is registered both as an application and as a network interceptor,
            // so it inspects responses at both levels.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(signInterceptor)
                    .addNetworkInterceptor(signInterceptor)
                    .build();
        }

        callAdapterFactory  = retrofit2.converter.gson.GsonConverterFactory.create();
        converterFactory = retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create();
    }

    /**
     * Creates the client lazily on the first call and returns the same object afterwards.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Each call builds a new Retrofit and overwrites the public retrofit field.
     */
    public ApiService createApi() {
        if (DEBUG) {
            retrofit = new Retrofit.Builder().client(okHttpClient).baseUrl(TEST_URL).addConverterFactory(callAdapterFactory).addCallAdapterFactory(converterFactory).build();
        }else{
            retrofit = new Retrofit.Builder().client(okHttpClient).baseUrl(BASE_URL).addConverterFactory(callAdapterFactory).addCallAdapterFactory(converterFactory).build();
        }

        return retrofit.create(ApiService.class);
    }

    // 服务器返回 sign 为 "999" 时提示网络错误
    Interceptor signInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            // Any exception in the check is swallowed, so a body that is not BaseBean JSON never
            // breaks the call.
            try {
               // NetworkState starts as net_null, so the check is skipped until something calls
               // setState with another type.
               if (NetworkState.getInstance().isNetNull()) {
               } else if (response != null && response.isSuccessful()) {
                   if (ActivityStack.getTopActivity() instanceof LoginActivity) {
                   } else {
                       ResponseBody responseBody = response.body();
                       BufferedSource source = responseBody.source();
                       // Loads the whole body into the source's buffer. Reading a clone of it
                       // leaves the bytes in place for whoever consumes the response next.
                       source.request(Long.MAX_VALUE); // Buffer the entire body.
                       okio.Buffer buffer = source.buffer();

                       // Falls back to the platform charset unless the Content-Type carries a
                       // charset parameter.
                       Charset charset = Charset.defaultCharset();
                       MediaType contentType = responseBody.contentType();
                       if (contentType != null) {
                           charset = contentType.charset(charset);
                       }

                       String responseString = buffer.clone().readString(charset);
                       BaseBean signMsgBean = gson.fromJson(responseString, BaseBean.class);
                       // A null sign throws here and is absorbed by the catch below.
                       if (signMsgBean != null && signMsgBean.getSign().equals("999")) {
                           // The interceptor runs on an OkHttp thread, which has no looper for a toast.
                           new Handler(Looper.getMainLooper()).post(new Runnable() {
                               @Override
                               public void run() {
                                   Toast.makeText(MyApplication.getInstance(), "网络错误,请检查您的网络设置", Toast.LENGTH_SHORT).show();
                               }
                           });
                       }

                   }
               }
            } catch (Exception e) {
                // the response is returned unchanged even if it cannot be parsed
            }
            return response;
        }
    };
}
