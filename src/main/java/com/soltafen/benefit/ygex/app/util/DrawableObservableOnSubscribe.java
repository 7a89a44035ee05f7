/*
 * An RxJava source that opens a url on subscribe, emits its content decoded as a Drawable, and
 * closes the stream afterwards.
 */
package com.soltafen.benefit.ygex.app.util;

import android.graphics.drawable.Drawable;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.InputStream;
import java.net.URL;

public class DrawableObservableOnSubscribe implements ObservableOnSubscribe<Drawable>
{
    private String url;

    /**
     * Package-private, so only code in this package can create it.
     */
    DrawableObservableOnSubscribe(String url)
    {
        this.url = url;
    }

    @Override
    public void subscribe(ObservableEmitter<Drawable> observableEmitter) throws Exception
    {
        URL url = new URL(this.url);
        try (InputStream stream = url.openStream())
        {
            // getFile supplies the path plus query as the drawable's source name.
            Drawable drawable = Drawable.createFromStream(stream, url.getFile());
            // Emits once without onComplete; a null from undecodable data is rejected by RxJava.
            observableEmitter.onNext(drawable);
        }
    }
}
