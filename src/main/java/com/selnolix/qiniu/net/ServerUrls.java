package com.selnolix.qiniu.net;

import android.content.Context;

import com.selnolix.qiniu.util.UserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址参数: the query of the addresses the app loads by GET from the back end (under ErrorUtil.baseUrl).
 */
public class ServerUrls {

    /**
     * Adds the user's uin as param.uin, and his session token as param.token when withToken is set; an address
     * that is cached, such as an image's, goes without the token.
     */
    public static void addCommonParams(Context context, HashMap<String, String> params, boolean withToken) {
        params.put("param.uin", UserUtil.getUin(context));
        if (withToken) {
            params.put("param.token", UserUtil.getUserToken(context));
        }
    }

    /**
     * The parameters as a URL query: name=value pairs, encoded, joined by &amp;.
     */
    public static String buildQuery(HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
