package com.zalterix.recommendstock.network;

import a.ad;
import a.ae;
import a.v;
import a.w;
import a.y;

import b.e;

import c.m;

import com.a.a.f;
import com.a.a.g;
import com.zalterix.recommendstock.Bean.SignMsgBean;
import com.zalterix.recommendstock.Tool.ActivityStack;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.LoginActivity;
import com.zalterix.recommendstock.app.MyApplication;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.Charset;

public class ApiClient {
    public static final Boolean DEBUG = false;

    public  static final String VERSION = "3.5";
    public  static final String BASE_URL = "http://api.example/RecommendStock/v".concat(VERSION).concat("/");
    public  static final String TEST_URL = "http://api.example/RecommendStock/v".concat(VERSION).concat("test").concat("/");
    public  static final String COMMON_URL = "http://api.example/RecommendStock/common/";
    public  static final String CHARTS_URL = "http://api.example/RecommendStock/v".concat(VERSION).concat("/chartsData/");
    public  static final String OLD_CHARTS_URL = "http://web.example/chartsData/";

    private static ApiClient instance;
    private y okHttpClient;
    public m retrofit;
    private static c.e.a_2 callAdapterFactory;
    private static c.c_2.a_2 converterFactory;

    private f gson = new g().f().j();

    public ApiClient(){
        if (MyApplication.isDebuggable()) {
            okHttpClient = new y.a_2()
						.a(new a.b.a_2(new a.b.a_2.b_2() {
							@Override public void a(String message) {
								Log.d("Sever", "OkHttp: " + Tools.decodeUnicode(message));
							}
						}).a(a.b.a_2.a_3.BODY))
                    .a(signInterceptor)
                    .b(signInterceptor)
                    .c();
        } else {
            okHttpClient = new y.a_2()
                    .a(signInterceptor)
                    .b(signInterceptor)
                    .c();
        }

        callAdapterFactory  = c.b.a.a_2.a();
        converterFactory = c.a.a.e.a();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService createApi() {
        if (DEBUG) {
            retrofit = new m.a_2().a(okHttpClient).a(TEST_URL).a(callAdapterFactory).a(converterFactory).a();
        }else{
            retrofit = new m.a_2().a(okHttpClient).a(BASE_URL).a(callAdapterFactory).a(converterFactory).a();
        }

        return retrofit.a(ApiService.class);
    }

    // 服务器返回 sign 为 "999" 时提示网络错误
    v signInterceptor = new v() {
        @Override
        public ad a(v.a_2 chain) throws IOException {
            ad response = chain.a(chain.a());
            try {
               if (NetworkState.getInstance().isNetNull()) {
               } else if (response != null && response.d()) {
                   if (ActivityStack.getTopActivity() instanceof LoginActivity) {
                   } else {
                       ae responseBody = response.h();
                       e source = responseBody.c();
                       source.b(Long.MAX_VALUE); // Buffer the entire body.
                       b.c_2 buffer = source.c();

                       Charset charset = Charset.defaultCharset();
                       w contentType = responseBody.a();
                       if (contentType != null) {
                           charset = contentType.a(charset);
                       }

                       String responseString = buffer.D().a(charset);
                       SignMsgBean signMsgBean = gson.a(responseString, SignMsgBean.class);
                       if (signMsgBean != null && signMsgBean.getSign().equals("999")) {
                           Toast.makeText(MyApplication.getInstance(), "网络错误,请检查您的网络设置", Toast.LENGTH_SHORT).show();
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
