/*
 * Methods a script side can call on the host: a named call or keyed lookup answering through a
 * Promise, plus setting data, reporting events, opening URLs and logging.
 */
package com.lanvenex.cast.framework.hippy.module.natives;

import com.tencent.mtt.hippy.modules.Promise;

/**
 * CastApi, for java api exports to js.
 */
public interface CastApi {

    void call(String funcName, Promise promise);

    void get(String key, Promise promise);

    void set(String data);

    void report(String eventId, String uiType, String content);

    void open(String url);

    void logE(String str);

    void logD(String str);

    void log(String str);
}
