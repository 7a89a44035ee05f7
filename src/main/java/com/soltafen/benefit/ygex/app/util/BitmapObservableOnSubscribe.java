package com.soltafen.benefit.ygex.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.net.URL;

public class BitmapObservableOnSubscribe implements ObservableOnSubscribe<Bitmap> {

    private String url;

    public BitmapObservableOnSubscribe(String url) {
        this.url = url;
    }

    /**
     * Blocks on network I/O, so it must be subscribed on a background scheduler. Only one value is
     * emitted and onComplete is never called. decodeStream returns null for undecodable data,
     * which RxJava rejects as an error. The stream is closed once decoded.
     */
    @Override
    public void subscribe(ObservableEmitter<Bitmap> observableEmitter) throws Exception {
        URL url = new URL(this.url);
        try (InputStream stream = url.openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            observableEmitter.onNext(bitmap);
        }
    }

    public static class ObserverBitmap implements Observer<Bitmap> {

        private ImageView imageView;

        public ImageView getImageView() {
            return imageView;
        }

        public ObserverBitmap(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onSubscribe(Disposable disposable) {

        }

        /**
         * Touches the ImageView, so it must be observed on the main thread.
         */
        @Override
        public void onNext(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    }
}
