/*
 * Part of the backend replacement (stubs/server): article classes, articles and the push registration.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

class Articles {

    static void register(Backend b) {
        Set<String> pushIds = new HashSet<>();
        b.routes.put("push", p -> {
            if (p.str("registrationid").isEmpty()) return Backend.Reply.fail("缺少注册号");
            pushIds.add(p.str("registrationid"));
            return Backend.Reply.ok(new JSONArray()).error("注册成功");
        });
        // the classes under the given class (their headid); the app asks for those under 16
        b.routes.put("articleClass", p -> Backend.Reply.ok(
                Backend.where(b.list("articleClasses"), "headid", p.num("classid", 0))));
        b.routes.put("articleList", p -> {
            JSONArray rows = new JSONArray();
            for (Object o : Backend.where(b.list("articles"), "classid", p.num("classid", -1))) {
                JSONObject row = ((JSONObject) o).clone();
                row.remove("content");
                rows.add(row);
            }
            return Backend.page(rows, p);
        });
        b.routes.put("articleDetail", p -> Backend.Reply.ok(
                Backend.where(b.list("articles"), "aid", p.num("aid", -1))));
    }
}
