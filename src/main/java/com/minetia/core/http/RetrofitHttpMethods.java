package com.minetia.core.http;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Base of an app's Retrofit service helper. The subclass names itself with setSonClassNme in
 * its static initialiser; getInstance() then returns one instance of that subclass, whose
 * getBaseUrl() the Retrofit is built on. JSON goes through Gson, calls come back as Rx 1
 * Observables.
 */
public abstract class RetrofitHttpMethods {

    private static String sSonClassName;
    private static RetrofitHttpMethods sInstance;

    private Retrofit mRetrofit;

    protected static synchronized void setSonClassNme(String sonClassName) {
        if (!sonClassName.equals(sSonClassName)) {
            sSonClassName = sonClassName;
            sInstance = null;
        }
    }

    public static synchronized RetrofitHttpMethods getInstance() {
        if (sInstance == null) {
            if (sSonClassName == null) {
                throw new IllegalStateException("No subclass of RetrofitHttpMethods has called setSonClassNme");
            }
            try {
                sInstance = (RetrofitHttpMethods) Class.forName(sSonClassName).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + sSonClassName, e);
            }
        }
        return sInstance;
    }

    /**
     * Scheme and host the service paths are resolved against, e.g. "https://host.example".
     */
    public abstract String getBaseUrl();

    public synchronized Retrofit getRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    /**
     * Runs the call on an I/O thread and delivers the result to the subscriber on the main
     * thread. Without a subscriber the call is still made; a failure is only logged.
     */
    public <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        Observable<T> scheduled = observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (subscriber != null) {
            scheduled.subscribe(subscriber);
        } else {
            scheduled.subscribe(new Action1<T>() {
                @Override
                public void call(T t) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }
}
