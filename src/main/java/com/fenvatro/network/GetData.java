package com.fenvatro.network;

import com.galbelia.mm.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The backend's addresses: each method returns the URL of one call, path = the method's name and
 * query = its named parameters. The backend's base address is the system property "mm.server".
 */
public class GetData {

    public static final String SERVER_PROPERTY = "mm.server";

    public static String server() {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080/");
    }

    /** The URL of the call, with the named parameters given as name, value, name, value... */
    static String url(String call, Object... params) {
        StringBuilder url = new StringBuilder(server()).append(call);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=');
            if (params[i + 1] != null) {
                try {
                    url.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return url.toString();
    }

    /** The same, with the logged-in user's uid added when there is one. */
    static String userUrl(String call, Object... params) {
        String url = url(call, params);
        App app = App.getInstance();
        if (app == null || app.getUser_2() == null) return url;
        return url + (params.length == 0 ? "?" : "&") + "uid=" + app.getUser_2().uid;
    }

    public static String push(String registrationid) {
        return url("push", "registrationid", registrationid);
    }

    public static String articleClass(int parentid, int level, int classid) {
        return url("articleClass", "parentid", parentid, "level", level, "classid", classid);
    }

    public static String articleList(int classid, int pagesize, int page) {
        return url("articleList", "classid", classid, "pagesize", pagesize, "page", page);
    }

    public static String articleDetail(int aid) {
        return url("articleDetail", "aid", aid);
    }
}
