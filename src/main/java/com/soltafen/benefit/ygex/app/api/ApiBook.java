/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method returns an RxJava Observable
 * that a caller such as ApiManager.get subscribes to. Every reply except home's is wrapped in
 * Result. Authenticated calls pass the session as a query value, and the payment calls splice the
 * serial sn into the path.
 */
package com.soltafen.benefit.ygex.app.api;

import com.soltafen.benefit.ygex.app.api.param.BalancePayModel;
import com.soltafen.benefit.ygex.app.api.param.LoginModel;
import com.soltafen.benefit.ygex.app.api.param.RegisterModel;
import com.soltafen.benefit.ygex.app.api.param.SmsCaptchaModel;
import com.soltafen.benefit.ygex.app.api.result.CaptchaResult;
import com.soltafen.benefit.ygex.app.api.result.PaymentResult;
import com.soltafen.benefit.ygex.app.api.result.SessionResult;
import com.soltafen.benefit.ygex.app.api.result.VersionResult;
import com.soltafen.benefit.ygex.app.model.HomeModel;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiBook {

    @GET("api/cnpcYgex.app.version")
    Observable<Result<VersionResult>> version();

    @GET("api/cnpcYgex.captcha")
    Observable<Result<CaptchaResult>> captcha();

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/cnpcYgex.member.register")
    Observable<Result<SessionResult>> register(@Body RegisterModel model);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/cnpcYgex.sms.captcha")
    Observable<Result> smsCaptcha(@Body SmsCaptchaModel model);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/cnpcYgex.member.login")
    Observable<Result<SessionResult>> login(@Body LoginModel model);

    /**
     * Checks a stored session passed only as the session query value, with no request body.
     */
    @GET("api/cnpcYgex.member.login.check")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<Result> loginCheck(@Query("session") String session);

    @GET
    Observable<HomeModel> home(@Url String url);

    /**
     * Retrofit URL-encodes sn into {sn}, so sn "A1" requests api/cnpcYgex.payment.A1?session=…
     * with the session value appended.
     */
    @GET("api/cnpcYgex.payment.{sn}")
    Observable<Result<PaymentResult>> payment(@Path("sn") String sn, @Query("session") String session);

    /**
     * Uses the same path scheme as payment, but the reply is a raw Result with no typed payload.
     */
    @GET("api/cnpcYgex.payment.ykt.sms.{sn}")
    Observable<Result> balanceSms(@Path("sn") String sn, @Query("session") String session);

    /**
     * PasswordFragment.pay calls this with the dialog's amount and the code typed into its grid,
     * sent as the JSON body.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/cnpcYgex.payment.ykt.{sn}")
    Observable<Result> balancePay(@Path("sn") String sn, @Query("session") String session, @Body BalancePayModel model);

}
