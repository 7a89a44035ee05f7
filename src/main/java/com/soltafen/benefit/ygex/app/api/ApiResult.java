/*
 * Callback pair for one API call: result on a reply, error on failure.
 */
package com.soltafen.benefit.ygex.app.api;

public interface ApiResult<T> {

    void result(T result);
    void error(Throwable e);

}
