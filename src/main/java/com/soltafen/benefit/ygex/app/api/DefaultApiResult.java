/*
 * No-op ApiResult, so callers override only the callbacks they need.
 */
package com.soltafen.benefit.ygex.app.api;

public class DefaultApiResult<T> implements ApiResult<T> {

    @Override
    public void result(T result) { }

    @Override
    public void error(Throwable e) { }

}
