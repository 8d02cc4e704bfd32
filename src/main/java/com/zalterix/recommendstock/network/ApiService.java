/*
 * Declares the Retrofit endpoints the app calls. Most are form-encoded POSTs, and a few
 * parameterless calls use GET. Each method maps to one server script and returns an RxJava
 * Observable. Retrofit fills that Observable with the parsed bean type named in the signature,
 * using the converter and call adapter set in ApiClient. The search calls return nested lists
 * instead of a bean. The historical CSV call returns the raw ResponseBody, so its caller reads the
 * text itself. Every path is an absolute URL, which Retrofit uses in place of the base URL that
 * ApiClient.createApi chooses from DEBUG.
 */
package com.zalterix.recommendstock.network;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.zalterix.recommendstock.Bean.ALLRankListViewBean;
import com.zalterix.recommendstock.Bean.AdduserBean;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.BillBoardGetDepartmentDesListBean;
import com.zalterix.recommendstock.Bean.BillBoardGetDepartmentRankBean;
import com.zalterix.recommendstock.Bean.BillBoardGetInstitutionRankBean;
import com.zalterix.recommendstock.Bean.BillBoardGetOverViewBean;
import com.zalterix.recommendstock.Bean.BillBoardGetStockDesListBean;
import com.zalterix.recommendstock.Bean.BillBoardGetStockRankBean;
import com.zalterix.recommendstock.Bean.BillBoardGetTimeBean;
import com.zalterix.recommendstock.Bean.BindingBean;
import com.zalterix.recommendstock.Bean.ChannelBean;
import com.zalterix.recommendstock.Bean.CheckStockBean;
import com.zalterix.recommendstock.Bean.ExponentBean;
import com.zalterix.recommendstock.Bean.FYLIndexBean;
import com.zalterix.recommendstock.Bean.FYLIndexChartBean;
import com.zalterix.recommendstock.Bean.FYLIndexOrderBean;
import com.zalterix.recommendstock.Bean.FYLIndexTransactionsBean;
import com.zalterix.recommendstock.Bean.FYLeaderBoardBean;
import com.zalterix.recommendstock.Bean.GuestNoBean;
import com.zalterix.recommendstock.Bean.HistoryDayDataBean;
import com.zalterix.recommendstock.Bean.InfoBean;
import com.zalterix.recommendstock.Bean.IsBindingedBean;
import com.zalterix.recommendstock.Bean.LoginBean;
import com.zalterix.recommendstock.Bean.MyDeviceListBean;
import com.zalterix.recommendstock.Bean.MyIndexBean;
import com.zalterix.recommendstock.Bean.NewDarkHorseBean;
import com.zalterix.recommendstock.Bean.NewsArrBean;
import com.zalterix.recommendstock.Bean.OtherBuyWayBean;
import com.zalterix.recommendstock.Bean.RankRecommendBean;
import com.zalterix.recommendstock.Bean.RealRecommendBean;
import com.zalterix.recommendstock.Bean.RealTimeBean;
import com.zalterix.recommendstock.Bean.ReportBean;
import com.zalterix.recommendstock.Bean.ResearchReportDetailBean;
import com.zalterix.recommendstock.Bean.SelfSelectBean;
import com.zalterix.recommendstock.Bean.StockDayDateBean;
import com.zalterix.recommendstock.Bean.StockSignalBean;
import com.zalterix.recommendstock.Bean.StockTagBean;
import com.zalterix.recommendstock.Bean.StockTagsListViewBean;
import com.zalterix.recommendstock.Bean.TeacherBean;
import com.zalterix.recommendstock.Bean.UpdateBean;

import rx.Observable;

import java.util.List;

public interface ApiService {

    /**
     * 获取推荐股票
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/recommendStock.php")
    Observable<RealRecommendBean> getRecommendStock(@Field("user_udid") String deviceToken, @Field("user_no") String userNo);

    /**
     * 获取实时推荐
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/nowRecommendStock.php")
    Observable<RealRecommendBean> getRealRecommend(@Field("user_udid") String deviceToken, @Field("user_no") String userNo);

    /**
     * 获取实战榜信息
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getRankListData.php")
    Observable<RankRecommendBean> getRankRecommend(@Field("user_udid") String deviceToken, @Field("user_no") String userNo);

    /**
     * 获取全部榜数据
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getRankDetailData.php")
    Observable<ALLRankListViewBean> getRankDetail(@Field("name") String name);

    /**
     * 上传推送设置
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/uploadApnsSetting.php")
    Observable<BaseBean> uploadApnsSetting(@Field("user_no") String userNo, @Field("user_udid") String deviceToken, @Field("deviceToken") String deviceToken2, @Field("apns_on") String apns_on, @Field("darkhorse_on") String darkhorse_on, @Field("stocknotice_on") String stocknotice_on);

    /**
     * 获取暗盘推荐
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getDarkHorse.php")
    Observable<NewDarkHorseBean> getDarkHorseData(@Field("user_udid") String deviceToken, @Field("user_no") String userNo);

    /**
     * 获取资讯新闻列表
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/news.php")
    Observable<NewsArrBean> getNews(@Field("sourceid") String sourceid, @Field("lasttime") String lasttime, @Field("lastcount") String lastcount);

    /**
     * 获取我的自选的个股的新闻列表
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/stocknews.php")
    Observable<NewsArrBean> getStockNews(@Field("stockid") String stockid, @Field("lasttime") String lasttime, @Field("lastcount") String lastcount);

    /**
     * 获取公告列表
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/announcement.php")
    Observable<NewsArrBean> getAnnouncements(@Field("stockid") String stockid, @Field("lasttime") String lasttime, @Field("lastcount") String lastcount);

    /**
     * 获取研究报告列表
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getResearchReport.php")
    Observable<NewsArrBean> getResearchReports(@Field("stockid") String stockid, @Field("lasttime") String lasttime, @Field("lastcount") String lastcount);

    /**
     * 提交用户信息
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/adduser.php")
    Observable<AdduserBean> addUser(@Field("uiid") String uiid, @Field("deviceToken") String deviceToken, @Field("userNo") String userNo, @Field("DeviceName") String DeviceName, @Field("SystemVersion") String SystemVersion, @Field("Model") String Model, @Field("bvrs") String bvrs, @Field("transaction_id") String transaction_id, @Field("id_apns") String id_apns, @Field("id_teacher") String id_teacher, @Field("isAndroid") String isAndroid);

    /**
     * 获取渠道
     */
    @GET("http://api.example/RecommendStock/v3.5/getNewsType.php")
    Observable<ChannelBean> getNewsTypes();

    /**
     * info.php 看是否有强制更新
     */
    @GET("http://api.example/RecommendStock/v3.5/info.php")
    Observable<InfoBean> getInfo();

    /**
     * 检测版本是否过期 强制更新
     */
    @GET("http://api.example/RecommendStock/common/version.php")
    Observable<UpdateBean> getVersion();

    /**
     * 雅虎股票历史数据
     */
    @GET("http://ichart.yahoo.com/table.csv")
    Observable<okhttp3.ResponseBody> getYahooHistoryCsv(@Query("s") String s, @Query("g") String g, @Query("a") String a, @Query("b") String b, @Query("c") String c, @Query("d") String d, @Query("e") String e, @Query("f") String f);


    /**
     * 上报文章点击次数
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/AddCountOfNews.php")
    Observable<BaseBean> addNewsCount(@Field("newsurl") String url);


    /**
     * 获取老师推荐
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getTeacherData.php")
    Observable<TeacherBean> getTeacherData(@Field("user_udid") String deviceToken, @Field("user_no") String userNo);


    /**
     * 上报设备列表
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/uploadDeviceList.php")
    Observable<BaseBean> uploadDeviceList(@Field("transaction_id") String transaction_id, @Field("transaction_id_apns") String transaction_id_apns, @Field("deviceArr") String deviceArr, @Field("deviceApnsArr") String deviceApnsArr, @Field("transaction_id_teacher") String transaction_id_teacher, @Field("deviceTeacherArr") String deviceTeacherArr);

    /**
     * 获取我的设备列表
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getMyDevice.php")
    Observable<MyDeviceListBean> getMyDevices(@Field("transaction_id") String transaction_id, @Field("transaction_id_apns") String transaction_id_apns, @Field("transaction_id_teacher") String transaction_id_teacher);

    /**
     * 销暗盘上传
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/deletestocklistdata.php")
    Observable<BaseBean> deleteStockFromList(@Field("user_udid") String deviceToken, @Field("user_no") String userNo, @Field("stock_no") String stock_no);

    /**
     * 增暗盘上传
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/addstocklistdata.php")
    Observable<BaseBean> addStockToList(@Field("user_udid") String deviceToken, @Field("user_no") String userNo, @Field("stock_no") String stock_no);

    /**
     * 搜索暗盘的
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/searchlist.php")
    Observable<List<List>> searchStockList(@Field("user_udid") String deviceToken, @Field("user_no") String userNo, @Field("stock_data") String stock_data);

    /**
     * 搜索股票
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/searchstock.php")
    Observable<List<List>> searchStock(@Field("user_udid") String deviceToken, @Field("user_no") String userNo, @Field("keyword") String keyword);

    /**
     * 注册登陆
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/login.php")
    Observable<LoginBean> loginWithPassword(@Field("loginName") String loginName, @Field("loginPwd") String loginPwd, @Field("type") String type, @Field("DeviceName") String DeviceName, @Field("SystemVersion") String SystemVersion, @Field("Model") String Model, @Field("bvrs") String bvrs, @Field("udid") String udid);

    /**
     * 游客登陆
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/login.php")
    Observable<LoginBean> loginWithDevice(@Field("type") String type, @Field("DeviceName") String DeviceName, @Field("SystemVersion") String SystemVersion, @Field("Model") String Model, @Field("bvrs") String bvrs, @Field("weixinOpenId") String weixinOpenId, @Field("userName") String userName, @Field("userImageUrl") String userImageUrl, @Field("udid") String udid);

    /**
     * 第三方登陆
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/login.php")
    Observable<LoginBean> loginThirdParty(@Field("type") String type, @Field("weixinOpenId") String weixinOpenId, @Field("userName") String userName, @Field("userImageUrl") String userImageUrl, @Field("udid") String udid);

    /**
     * 个股详情获取实时数据
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getcurrentdata.php")
    Observable<RealTimeBean> getRealTimeData(@Field("stock_no") String stock_no);

    /**
     * 获取历史数据
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getHistoryDayDatas.php")
    Observable<HistoryDayDataBean> getHistoryDayData(@Field("stock_no") String stock_no);

    /**
     * 获取个股详情标签
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getStockTag.php")
    Observable<StockTagBean> getStockTag(@Field("stock_no") String stock_no);

    /**
     * 获取个股详情 打板 交易 数据
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getStockSignal.php")
    Observable<StockSignalBean> getStockSignal(@Field("stock_no") String stock_no);

    /**
     * 获取个股详情 日K数据
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getStockDayDate.php")
    Observable<StockDayDateBean> getStockDayData(@Field("stock_no") String stock_no);

    /**
     * 获取风云榜总榜
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getFYLeaderBoard.php")
    Observable<FYLeaderBoardBean> getFyLeaderBoard(@Field("user_udid") String deviceToken, @Field("user_no") String userNo);

    /**
     * 获取风云榜 指数描述
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getFYLIndexDescribe.php")
    Observable<FYLIndexBean> getFyIndexDescribe(@Field("index_no") String index_no);


    /**
     * 获取我的指数
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getMyIndex.php")
    Observable<MyIndexBean> getMyIndex(@Field("user_no") String userNo);

    /**
     * 获取指数图表
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getFYLIndexChartData.php")
    Observable<FYLIndexChartBean> getFyIndexChartData(@Field("index_no") String index_no);

    /**
     * 获取指数最近交易
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getFYLIndexTransactions.php")
    Observable<FYLIndexTransactionsBean> getFyIndexTransactions(@Field("index_no") String index_no);

    /**
     * 获取风云指数单日五档买入最大份额
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getFYLIndexBuyMaxVoluse.php")
    Observable<FYLIndexOrderBean> getFyIndexBuyMaxVolume(@Field("user_no") String userNo, @Field("index_no") String indexNo);

    /**
     * 检查个股
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/checkStock.php")
    Observable<CheckStockBean> checkStock(@Field("user_udid") String deviceToken, @Field("user_no") String userNo, @Field("stock_no") String stock_no);

    /**
     * 获取总览数据
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/chartsData/getAllData.php")
    Observable<BillBoardGetOverViewBean> getOverviewData(@Field("currentDate") String currentDate);

    /**
     * 日期
     */
    @GET("http://api.example/RecommendStock/v3.5/chartsData/getTime.php")
    Observable<BillBoardGetTimeBean> getTime();

    /**
     * 营业部排行
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/chartsData/getDepartment.php")
    Observable<BillBoardGetDepartmentRankBean> getDepartmentRank(@Field("currentDate") String currentDate);

    /**
     * 机构排行
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/chartsData/getInstitution.php")
    Observable<BillBoardGetInstitutionRankBean> getInstitutionRank(@Field("currentDate") String currentDate);

    /**
     * 个股排行
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/chartsData/getStock.php")
    Observable<BillBoardGetStockRankBean> getStockRank(@Field("currentDate") String currentDate);

    /**
     * 营业部详情
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/chartsData/getDepartmentDetail.php")
    Observable<BillBoardGetDepartmentDesListBean> getDepartmentDetail(@Field("department_code") String department_code, @Field("date") String date);

    /**
     * 机构详情
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/chartsData/getInstitutionDetail.php")
    Observable<BillBoardGetStockDesListBean> getInstitutionDetail(@Field("stock_code") String stock_code, @Field("date") String date);

    /**
     * 上报不可用的新闻
     */
    @FormUrlEncoded
    @POST("http://203.0.113.10/news/addunavailable.php")
    Observable<BaseBean> reportNewsUnavailable(@Field("newsurl") String url);

    /**
     * 获取标签板块信息
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getTagStock.php")
    Observable<StockTagsListViewBean> getTagStocks(@Field("user_udid") String deviceToken, @Field("user_no") String userNo, @Field("tag_no") String tag_no);


    /**
     * 获取游客userno
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getUserNo.php")
    Observable<GuestNoBean> getGuestNo(@Field("uiid") String uiid);

    /**
     * 获取是否绑定信息
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/isBindinged.php")
    Observable<IsBindingedBean> getBindingStatus(@Field("userNo") String user_no);

    /**
     * 发送邮箱绑定邮件
     */
    @FormUrlEncoded
    @POST("http://api.example/PHPMailer-master/bindingEmail_v3.5.php")
    Observable<BindingBean> bindEmail(@Field("e_mail") String e_mail, @Field("userNo") String userno);

    /**
     * 发送手机绑定验证码
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/bindingPhone.php")
    Observable<BindingBean> bindPhone(@Field("phone") String phone, @Field("userNo") String userno);

    /**
     * 分享获得精力值
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/updateShareEnergy.php")
    Observable<IsBindingedBean> updateShareEnergy(@Field("userNo") String user_no);

    /**
     * 获取研报详情
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/getResearchReportDetail.php")
    Observable<ResearchReportDetailBean> getResearchReportDetail(@Field("id") String id);

    /**
     * 获取其它购买方式
     */
    @GET("http://api.example/RecommendStock/common/getOtherBuyWay.php")
    Observable<OtherBuyWayBean> getOtherBuyWay();

    /**
     * 上报举报新闻的原因
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/reportnews.php")
    Observable<ReportBean> reportNews(@Field("userno") String userno, @Field("newsid") String newsid, @Field("reporttype") String reporttype);

    /**
     * 获取指数数据
     */
    @GET("http://api.example/RecommendStock/v3.5/getExponentData.php")
    Observable<ExponentBean> getExponent();


    /**
     * 上传当前本地个股清单
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/uploadlocalstocklist.php")
    Observable<BaseBean> uploadLocalStockList(@Field("stock_data") String stock_data, @Field("user_no") String user_no, @Field("user_udid") String user_udid);

    /**
     * 尝试判断是否试用
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/uploadlocalstocklist_reg.php")
    Observable<BaseBean> uploadLocalStockListReg(@Field("user_no") String user_no, @Field("user_udid") String user_udid);

    /**
     * 同步自选个股名单
     */
    @FormUrlEncoded
    @POST("http://api.example/RecommendStock/v3.5/syncstocklistdata.php")
    Observable<SelfSelectBean> syncStockList(@Field("user_udid") String user_udid, @Field("user_no") String user_no);

}
