/*
 * Builds a request's base URL by joining the engine's scheme, host and the subclass's endpoint,
 * with no separator added between them.
 */
package com.lanvenex.cast.base.network;

public abstract class ApiRequest<T> extends UrlParamsRequest<T> {

    @Override
    protected String getBaseUrl() {
        return NetworkEngine.getInstance().getScheme() + NetworkEngine.getInstance().getHost() + getEndpoint();
    }

    protected abstract String getEndpoint();

}
