package com.zalterix.recommendstock.network;

import c.c.c_2;
import c.c.e;
import c.c.f;
import c.c.o;
import c.c.t;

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
import com.zalterix.recommendstock.Bean.StockInfoNewsBean;
import com.zalterix.recommendstock.Bean.StockSignalBean;
import com.zalterix.recommendstock.Bean.StockTagBean;
import com.zalterix.recommendstock.Bean.StockTagsListViewBean;
import com.zalterix.recommendstock.Bean.TeacherBean;
import com.zalterix.recommendstock.Bean.UpdateBean;

import d.h_2;

import java.util.List;

public interface ApiService {

    /**
     * 获取推荐股票
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/recommendStock.php")
    h_2<RealRecommendBean> getRecommendStock(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo);

    /**
     * 获取实时推荐
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/nowRecommendStock.php")
    h_2<RealRecommendBean> getRealRecommend(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo);

    /**
     * 获取实战榜信息
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getRankListData.php")
    h_2<RankRecommendBean> getRankRecommend(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo);

    /**
     * 获取全部榜数据
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getRankDetailData.php")
    h_2<ALLRankListViewBean> getRankDetail(@c_2(a = "name") String name);

    /**
     * 上传推送设置
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/uploadApnsSetting.php")
    h_2<BaseBean> uploadApnsSetting(@c_2(a = "user_no") String userNo, @c_2(a = "user_udid") String deviceToken, @c_2(a = "deviceToken") String deviceToken2, @c_2(a = "apns_on") String apns_on, @c_2(a = "darkhorse_on") String darkhorse_on, @c_2(a = "stocknotice_on") String stocknotice_on);

    /**
     * 获取暗盘推荐
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getDarkHorse.php")
    h_2<NewDarkHorseBean> getDarkHorseData(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo);

    /**
     * 获取资讯新闻列表
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/news.php")
    h_2<NewsArrBean> getNews(@c_2(a = "sourceid") String sourceid, @c_2(a = "lasttime") String lasttime, @c_2(a = "lastcount") String lastcount);

    /**
     * 获取我的自选的个股的新闻列表
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/stocknews.php")
    h_2<NewsArrBean> getStockNews(@c_2(a = "stockid") String stockid, @c_2(a = "lasttime") String lasttime, @c_2(a = "lastcount") String lastcount);

    /**
     * 获取公告列表
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/announcement.php")
    h_2<StockInfoNewsBean> getAnnouncements(@c_2(a = "stockid") String stockid, @c_2(a = "lasttime") String lasttime, @c_2(a = "lastcount") String lastcount);

    /**
     * 获取研究报告列表
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getResearchReport.php")
    h_2<StockInfoNewsBean> getResearchReports(@c_2(a = "stockid") String stockid, @c_2(a = "lasttime") String lasttime, @c_2(a = "lastcount") String lastcount);

    /**
     * 提交用户信息
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/adduser.php")
    h_2<AdduserBean> addUser(@c_2(a = "uiid") String uiid, @c_2(a = "deviceToken") String deviceToken, @c_2(a = "userNo") String userNo, @c_2(a = "DeviceName") String DeviceName, @c_2(a = "SystemVersion") String SystemVersion, @c_2(a = "Model") String Model, @c_2(a = "bvrs") String bvrs, @c_2(a = "transaction_id") String transaction_id, @c_2(a = "id_apns") String id_apns, @c_2(a = "id_teacher") String id_teacher, @c_2(a = "isAndroid") String isAndroid);

    /**
     * 获取渠道
     */
    @f(a = "http://api.example/RecommendStock/v3.5/getNewsType.php")
    h_2<ChannelBean> getNewsTypes();

    /**
     * info.php 看是否有强制更新
     */
    @f(a = "http://api.example/RecommendStock/v3.5/info.php")
    h_2<InfoBean> getInfo();

    /**
     * 检测版本是否过期 强制更新
     */
    @f(a = "http://api.example/RecommendStock/common/version.php")
    h_2<UpdateBean> getVersion();

    /**
     * 雅虎股票历史数据
     */
    @f(a = "http://ichart.yahoo.com/table.csv")
    h_2<String> getYahooHistoryCsv(@t(a = "s") String s, @t(a = "g") String g, @t(a = "a") String a, @t(a = "b") String b, @t(a = "c") String c, @t(a = "d") String d, @t(a = "e") String e, @t(a = "f") String f);


    /**
     * 上报文章点击次数
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/AddCountOfNews.php")
    h_2<BaseBean> addNewsCount(@c_2(a = "newsurl") String url);


    /**
     * 获取老师推荐
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getTeacherData.php")
    h_2<TeacherBean> getTeacherData(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo);


    /**
     * 上报设备列表
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/uploadDeviceList.php")
    h_2<BaseBean> uploadDeviceList(@c_2(a = "transaction_id") String transaction_id, @c_2(a = "transaction_id_apns") String transaction_id_apns, @c_2(a = "deviceArr") String deviceArr, @c_2(a = "deviceApnsArr") String deviceApnsArr, @c_2(a = "transaction_id_teacher") String transaction_id_teacher, @c_2(a = "deviceTeacherArr") String deviceTeacherArr);

    /**
     * 获取我的设备列表
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getMyDevice.php")
    h_2<MyDeviceListBean> getMyDevices(@c_2(a = "transaction_id") String transaction_id, @c_2(a = "transaction_id_apns") String transaction_id_apns, @c_2(a = "transaction_id_teacher") String transaction_id_teacher);

    /**
     * 销暗盘上传
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/deletestocklistdata.php")
    h_2<BaseBean> deleteStockFromList(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo, @c_2(a = "stock_no") String stock_no);

    /**
     * 增暗盘上传
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/addstocklistdata.php")
    h_2<BaseBean> addStockToList(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo, @c_2(a = "stock_no") String stock_no);

    /**
     * 搜索暗盘的
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/searchlist.php")
    h_2<List<List>> searchStockList(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo, @c_2(a = "stock_data") String stock_data);

    /**
     * 搜索股票
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/searchstock.php")
    h_2<List<List>> searchStock(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo, @c_2(a = "keyword") String keyword);

    /**
     * 注册登陆
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/login.php")
    h_2<LoginBean> loginWithPassword(@c_2(a = "loginName") String loginName, @c_2(a = "loginPwd") String loginPwd, @c_2(a = "type") String type, @c_2(a = "DeviceName") String DeviceName, @c_2(a = "SystemVersion") String SystemVersion, @c_2(a = "Model") String Model, @c_2(a = "bvrs") String bvrs, @c_2(a = "udid") String udid);

    /**
     * 游客登陆
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/login.php")
    h_2<LoginBean> loginWithDevice(@c_2(a = "type") String type, @c_2(a = "DeviceName") String DeviceName, @c_2(a = "SystemVersion") String SystemVersion, @c_2(a = "Model") String Model, @c_2(a = "bvrs") String bvrs, @c_2(a = "weixinOpenId") String weixinOpenId, @c_2(a = "userName") String userName, @c_2(a = "userImageUrl") String userImageUrl, @c_2(a = "udid") String udid);

    /**
     * 第三方登陆
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/login.php")
    h_2<LoginBean> loginThirdParty(@c_2(a = "type") String type, @c_2(a = "weixinOpenId") String weixinOpenId, @c_2(a = "userName") String userName, @c_2(a = "userImageUrl") String userImageUrl, @c_2(a = "udid") String udid);

    /**
     * 个股详情获取实时数据
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getcurrentdata.php")
    h_2<RealTimeBean> getRealTimeData(@c_2(a = "stock_no") String stock_no);

    /**
     * 获取历史数据
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getHistoryDayDatas.php")
    h_2<HistoryDayDataBean> getHistoryDayData(@c_2(a = "stock_no") String stock_no);

    /**
     * 获取个股详情标签
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getStockTag.php")
    h_2<StockTagBean> getStockTag(@c_2(a = "stock_no") String stock_no);

    /**
     * 获取个股详情 打板 交易 数据
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getStockSignal.php")
    h_2<StockSignalBean> getStockSignal(@c_2(a = "stock_no") String stock_no);

    /**
     * 获取个股详情 日K数据
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getStockDayDate.php")
    h_2<StockDayDateBean> getStockDayData(@c_2(a = "stock_no") String stock_no);

    /**
     * 获取风云榜总榜
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getFYLeaderBoard.php")
    h_2<FYLeaderBoardBean> getFyLeaderBoard(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo);

    /**
     * 获取风云榜 指数描述
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getFYLIndexDescribe.php")
    h_2<FYLIndexBean> getFyIndexDescribe(@c_2(a = "index_no") String index_no);


    /**
     * 获取我的指数
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getMyIndex.php")
    h_2<MyIndexBean> getMyIndex(@c_2(a = "user_no") String userNo);

    /**
     * 获取指数图表
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getFYLIndexChartData.php")
    h_2<FYLIndexChartBean> getFyIndexChartData(@c_2(a = "index_no") String index_no);

    /**
     * 获取指数最近交易
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getFYLIndexTransactions.php")
    h_2<FYLIndexTransactionsBean> getFyIndexTransactions(@c_2(a = "index_no") String index_no);

    /**
     * 获取风云指数单日五档买入最大份额
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getFYLIndexBuyMaxVoluse.php")
    h_2<FYLIndexOrderBean> getFyIndexBuyMaxVolume(@c_2(a = "user_no") String userNo, @c_2(a = "index_no") String indexNo);

    /**
     * 检查个股
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/checkStock.php")
    h_2<CheckStockBean> checkStock(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo, @c_2(a = "stock_no") String stock_no);

    /**
     * 获取总览数据
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/chartsData/getAllData.php")
    h_2<BillBoardGetOverViewBean> getOverviewData(@c_2(a = "currentDate") String currentDate);

    /**
     * 日期
     */
    @f(a = "http://api.example/RecommendStock/v3.5/chartsData/getTime.php")
    h_2<BillBoardGetTimeBean> getTime();

    /**
     * 营业部排行
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/chartsData/getDepartment.php")
    h_2<BillBoardGetDepartmentRankBean> getDepartmentRank(@c_2(a = "currentDate") String currentDate);

    /**
     * 机构排行
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/chartsData/getInstitution.php")
    h_2<BillBoardGetInstitutionRankBean> getInstitutionRank(@c_2(a = "currentDate") String currentDate);

    /**
     * 个股排行
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/chartsData/getStock.php")
    h_2<BillBoardGetStockRankBean> getStockRank(@c_2(a = "currentDate") String currentDate);

    /**
     * 营业部详情
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/chartsData/getDepartmentDetail.php")
    h_2<BillBoardGetDepartmentDesListBean> getDepartmentDetail(@c_2(a = "department_code") String department_code, @c_2(a = "date") String date);

    /**
     * 机构详情
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/chartsData/getInstitutionDetail.php")
    h_2<BillBoardGetStockDesListBean> getInstitutionDetail(@c_2(a = "stock_code") String stock_code, @c_2(a = "date") String date);

    /**
     * 上报不可用的新闻
     */
    @e
    @o(a = "http://203.0.113.10/news/addunavailable.php")
    h_2<BaseBean> reportNewsUnavailable(@c_2(a = "newsurl") String url);

    /**
     * 获取标签板块信息
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getTagStock.php")
    h_2<StockTagsListViewBean> getTagStocks(@c_2(a = "user_udid") String deviceToken, @c_2(a = "user_no") String userNo, @c_2(a = "tag_no") String tag_no);


    /**
     * 获取游客userno
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getUserNo.php")
    h_2<GuestNoBean> getGuestNo(@c_2(a = "uiid") String uiid);

    /**
     * 获取是否绑定信息
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/isBindinged.php")
    h_2<IsBindingedBean> getBindingStatus(@c_2(a = "userNo") String user_no);

    /**
     * 发送邮箱绑定邮件
     */
    @e
    @o(a = "http://api.example/PHPMailer-master/bindingEmail_v3.5.php")
    h_2<BindingBean> bindEmail(@c_2(a = "e_mail") String e_mail, @c_2(a = "userNo") String userno);

    /**
     * 发送手机绑定验证码
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/bindingPhone.php")
    h_2<BindingBean> bindPhone(@c_2(a = "phone") String phone, @c_2(a = "userNo") String userno);

    /**
     * 分享获得精力值
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/updateShareEnergy.php")
    h_2<IsBindingedBean> updateShareEnergy(@c_2(a = "userNo") String user_no);

    /**
     * 获取研报详情
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/getResearchReportDetail.php")
    h_2<ResearchReportDetailBean> getResearchReportDetail(@c_2(a = "id") String id);

    /**
     * 获取其它购买方式
     */
    @f(a = "http://api.example/RecommendStock/common/getOtherBuyWay.php")
    h_2<OtherBuyWayBean> getOtherBuyWay();

    /**
     * 上报举报新闻的原因
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/reportnews.php")
    h_2<ReportBean> reportNews(@c_2(a = "userno") String userno, @c_2(a = "newsid") String newsid, @c_2(a = "reporttype") String reporttype);

    /**
     * 获取指数数据
     */
    @f(a = "http://api.example/RecommendStock/v3.5/getExponentData.php")
    h_2<ExponentBean> getExponent();


    /**
     * 上传当前本地个股清单
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/uploadlocalstocklist.php")
    h_2<BaseBean> uploadLocalStockList(@c_2(a = "stock_data") String stock_data, @c_2(a = "user_no") String user_no, @c_2(a = "user_udid") String user_udid);

    /**
     * 尝试判断是否试用
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/uploadlocalstocklist_reg.php")
    h_2<BaseBean> uploadLocalStockListReg(@c_2(a = "user_no") String user_no, @c_2(a = "user_udid") String user_udid);

    /**
     * 同步自选个股名单
     */
    @e
    @o(a = "http://api.example/RecommendStock/v3.5/syncstocklistdata.php")
    h_2<SelfSelectBean> syncStockList(@c_2(a = "user_udid") String user_udid, @c_2(a = "user_no") String user_no);

}
