/*
 * Makes Retrofit service objects that parse replies with Gson and return RxJava2 observables. It
 * also subscribes to such an observable, running the call on the io scheduler and passing its item
 * or error to an ApiResult on the main thread.
 */
package com.soltafen.benefit.ygex.app.api;

import com.soltafen.benefit.ygex.app.Config;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services for Config.API_HOST and runs their calls off the main thread,
 * handing the reply or the failure back on the main thread.
 */
public class ApiManager {

    public static <T> T api(Class<T> service) {
        // A new Retrofit instance is built on every api call, and nothing is cached between calls.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.API_HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(service);
    }

    public static <T> void get(Observable<T> observable, final ApiResult<T> apiResult) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(T t) {
                        // This runs once for each item the observable emits, on the main thread.
                        apiResult.result(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        apiResult.error(e);
                    }

                    @Override
                    public void onComplete() { }
                });
    }

}
