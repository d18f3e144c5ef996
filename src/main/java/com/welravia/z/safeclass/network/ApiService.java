package com.welravia.z.safeclass.network;

import com.welravia.z.safeclass.network.entity.AppInfoEntity;
import com.welravia.z.safeclass.network.entity.BaseEntity;
import com.welravia.z.safeclass.network.entity.ScheduleEntity;
import com.welravia.z.safeclass.network.entity.SipEntity;
import com.welravia.z.safeclass.network.entity.StatisticEntity;
import com.welravia.z.safeclass.network.entity.TenatEntity;
import com.welravia.z.safeclass.network.entity.UserEntity;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 接口
 */

public interface ApiService {
    /**
     * 获取信令地址
     *
     * @return Observable
     */
    @GET
    Observable<SipEntity> GetUserSip(@Url String url);

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     * @param tenant   租户
     * @return Observable
     */
    @FormUrlEncoded
    @POST("s/login")
    Observable<BaseEntity> Login(@Field("username") String username, @Field("password") String password, @Field("tenant") String tenant);

    /**
     * 获取用户信息
     *
     * @param url 用户信息URL
     * @return Observable
     */
    @GET
    Observable<BaseEntity<UserEntity>> GetUserInfo(@Url String url);

    /**
     * 获取租户列表
     *
     * @param url 租户URL
     */
    @GET
    Observable<BaseEntity<TenatEntity>> GetTenat(@Url String url);

    /**
     * 登录
     *
     * @param parameters
     */
    @POST("s/login")
    Observable<BaseEntity> LoginApp(@Body RequestBody parameters);

    /**
     * 获取当前教学班级信息
     *
     * @param userId
     */
    @GET("api/ecicpc/userClassInfoToday")
    Observable<String> SelectAttendance(@Query("userId") String userId);

    /**
     * 获取课程表
     *
     * @param userId
     * @param startDate
     * @param endDate
     */
    @GET("api/ecicpc/classSchedule")
    Observable<ScheduleEntity> ClassSchedule(@Query("userId") String userId, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("page") int page, @Query("limit") int limit);

    /**
     * 提交评分
     *
     * @param requestBody
     */
    @POST("api/ecicpc/insertEvaluate")
    Observable<BaseEntity<Boolean>> Evaluate(@Body RequestBody requestBody);

    /**
     * 用户评分记录
     *
     * @param userId
     * @param startDate
     * @param endDate
     */
    @GET("api/ecicpc/evaluateList")
    Observable<StatisticEntity> GetStatistic(@Query("userId") String userId, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("page") int page, @Query("limit") int limit);

    /**
     * 获取版本信息
     *
     * @param identificationCode
     */
    @GET("api/ecicpc/versionLatest")
    Observable<AppInfoEntity> GetAppInfo(@Query("identificationCode") String identificationCode);

    /*
     * 下载文件接口
     *
     * @Streaming 大文件需要加入这个判断，防止下载过程中写入到内存中
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFileUrl(@HeaderMap Map<String, String> headers, @Url String urlString);
}
