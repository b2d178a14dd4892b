/*
 * Stand-in for the app's backend: the content endpoints - channels and the token's subscriptions,
 * paged lists of news, video and audio, carousel images, visit statistics, guide pages, the
 * download list, and audio/video search with its per-token history.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ContentApi {
    private ContentApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("getProgramasAll", ContentApi::programasAll);
        m.put("getUserProgramas", ContentApi::userProgramas);
        m.put("getProgramas", ContentApi::programas);
        m.put("getArticles", r -> page(r, null));
        m.put("getVideoList", ContentApi::videoList);
        m.put("getCarouselImages", ContentApi::carousel);
        m.put("getStatistics", ContentApi::statistics);
        m.put("getAdvisitors", ContentApi::advisitors);
        m.put("getGuide", ContentApi::guide);
        m.put("getDownloadList", ContentApi::downloadList);
        m.put("searchHome", ContentApi::searchHome);
        m.put("search", ContentApi::search);
        m.put("emptySearchHistory", ContentApi::emptyHistory);
    }

    private static String uid(Request r) {
        return r.user == null ? null : r.user.getString("id");
    }

    /** {subscribeData: [...], notSubscribeData: [...]} of a type, for the token's user or the defaults. */
    static Reply programasAll(Request r) {
        String type = r.get("type");
        List<String> subIds = r.state.subscribedIds(uid(r), type);
        JSONArray sub = new JSONArray(), not = new JSONArray();
        for (String id : subIds) {
            JSONObject p = r.state.channel(id);
            if (p != null) sub.add(channel(p, "1"));
        }
        for (Object o : r.state.list("programas")) {
            JSONObject p = (JSONObject) o;
            if (type.equals(p.getString("type")) && !p.getBooleanValue("fixed") && !subIds.contains(p.getString("id"))) not.add(channel(p, "0"));
        }
        if (sub.isEmpty() && not.isEmpty()) return Reply.fail("栏目类型不存在");
        JSONObject out = new JSONObject(true);
        out.put("subscribeData", sub);
        out.put("notSubscribeData", not);
        return Reply.ok("获取成功", out);
    }

    private static JSONObject channel(JSONObject p, String subscribeType) {
        JSONObject c = new JSONObject(true);
        c.put("id", p.getString("id"));
        c.put("catname", p.getString("catname"));
        c.put("subscribeType", subscribeType);
        return c;
    }

    /** Stores the token's subscribed channels of a type, in the order sent ("5,9," - 推荐 not included). */
    static Reply userProgramas(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        String type = r.get("type");
        List<String> ids = new ArrayList<>();
        for (String id : r.get("progarams").split(",")) {
            id = id.trim();
            if (id.isEmpty() || ids.contains(id)) continue;
            JSONObject p = r.state.channel(id);
            if (p == null || !type.equals(p.getString("type")) || p.getBooleanValue("fixed")) return Reply.fail("栏目不存在: " + id);
            ids.add(id);
        }
        r.state.list("subscriptions").removeIf(o -> uid(r).equals(((JSONObject) o).getString("userId"))
                && type.equals(((JSONObject) o).getString("type")));
        JSONObject s = new JSONObject(true);
        s.put("userId", uid(r));
        s.put("type", type);
        s.put("ids", new JSONArray(new ArrayList<>(ids)));
        r.state.list("subscriptions").add(s);
        return Reply.ok("保存成功", s);
    }

    /** Every channel the app can subscribe to, of all types. */
    static Reply programas(Request r) {
        JSONArray out = new JSONArray();
        for (Object o : r.state.list("programas")) {
            JSONObject p = (JSONObject) o;
            JSONObject c = channel(p, p.getBooleanValue("subscribed") ? "1" : "0");
            c.put("type", p.getString("type"));
            out.add(c);
        }
        return Reply.ok("获取成功", out);
    }

    static Reply videoList(Request r) {
        String type = r.get("type");
        if ("2".equals(type)) return page(r, "4");
        if ("3".equals(type)) return page(r, "5");
        return Reply.fail("类型错误");
    }

    /** One page of a channel's items: {pageNo, pageSize, totalPage, totalRecord, results}; an ad of the
     *  channel rides on the row at its "at" position of page 1 as adData. */
    private static Reply page(Request r, String itemType) {
        JSONObject ch = r.state.channel(r.get("programaId"));
        if (ch == null) return Reply.fail("栏目不存在");
        int size, no;
        try {
            size = r.get("pageSize").isEmpty() ? 15 : Integer.parseInt(r.get("pageSize"));
            no = r.get("pageCurrent").isEmpty() ? 1 : Integer.parseInt(r.get("pageCurrent"));
        } catch (NumberFormatException e) {
            return Reply.fail("分页参数错误");
        }
        if (size < 1 || no < 1) return Reply.fail("分页参数错误");
        List<JSONObject> all = r.state.itemsOf(ch.getString("id"), itemType);
        JSONArray results = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) results.add(r.state.row(all.get(i)));
        if (no == 1) {
            for (Object o : r.state.list("ads")) {
                JSONObject ad = (JSONObject) o;
                int at = ad.getIntValue("at");
                if (State.inCsv(ad.getString("programaIds"), ch.getString("id")) && at < results.size()) {
                    results.getJSONObject(at).put("adData", adData(ad));
                }
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("pageNo", String.valueOf(no));
        out.put("pageSize", String.valueOf(size));
        out.put("totalPage", String.valueOf((all.size() + size - 1) / size));
        out.put("totalRecord", String.valueOf(all.size()));
        out.put("results", results);
        return Reply.ok("获取成功", out);
    }

    /** An ad as GuangGaoBean reads it (link made absolute, the app opens it as a page). */
    static JSONObject adData(JSONObject ad) {
        JSONObject g = new JSONObject(true);
        for (String k : new String[]{"template", "title", "imgOne", "imgTwo", "imgThree", "isDefaultOrAd", "positonId"}) g.put(k, ad.getString(k));
        g.put("link", State.url(ad.getString("link")));
        return g;
    }

    /** [{id, title, img (relative), link (absolute or "")}] of a channel. */
    static Reply carousel(Request r) {
        if (r.state.channel(r.get("programaId")) == null) return Reply.fail("栏目不存在");
        JSONArray out = new JSONArray();
        for (JSONObject c : r.state.where("carousel", "programaId", r.get("programaId"))) {
            JSONObject b = new JSONObject(true);
            b.put("id", c.getString("id"));
            b.put("title", c.getString("title"));
            b.put("img", c.getString("img"));
            b.put("link", State.url(c.getString("link")));
            out.add(b);
        }
        return Reply.ok("获取成功", out);
    }

    /** Records a visit; answers {vKey: "VS" + 4 digits} - the posted key when the server issued it, else a new one. */
    static Reply statistics(Request r) {
        String key = r.get("vKey");
        if (r.state.find("visitors", "vKey", key) == null) {
            key = String.format("VS%04d", r.state.list("visitors").size() + 1);
            JSONObject v = new JSONObject(true);
            v.put("vKey", key);
            v.put("time", System.currentTimeMillis());
            r.state.list("visitors").add(v);
        }
        JSONObject visit = new JSONObject(true);
        visit.put("vKey", key);
        JSONObject u = r.user != null ? r.user : r.state.userByToken(r.get("userId")); // the app sends its token as userId
        visit.put("userId", u == null ? "" : u.getString("id"));
        for (String k : new String[]{"eventType", "title", "resolution", "visitorArea", "equipmentBrand", "equipmentModel", "operatingSystem", "terminalType"}) {
            visit.put(k, r.get(k));
        }
        visit.put("time", System.currentTimeMillis());
        r.state.list("visits").add(visit);
        BackendServer.log("visit " + key + " " + r.get("title"));
        JSONObject out = new JSONObject(true);
        out.put("vKey", key);
        out.put("visits", r.state.where("visits", "vKey", key).size());
        return Reply.ok("统计成功", out);
    }

    /** Records an ad click; answers {positionId, clicks} (clicks on that position so far). */
    static Reply advisitors(Request r) {
        if (r.get("positionId").isEmpty()) return Reply.fail("缺少广告位");
        JSONObject v = new JSONObject(true);
        JSONObject u = r.state.userByToken(r.get("userId"));
        v.put("userId", u == null ? "" : u.getString("id"));
        for (String k : new String[]{"vKey", "positionId", "type", "link", "eventType", "resolution", "visitorArea"}) v.put(k, r.get(k));
        v.put("time", System.currentTimeMillis());
        r.state.list("adVisits").add(v);
        BackendServer.log("advisit " + r.get("positionId") + " " + r.get("link"));
        JSONObject out = new JSONObject(true);
        out.put("positionId", r.get("positionId"));
        out.put("clicks", r.state.where("adVisits", "positionId", r.get("positionId")).size());
        return Reply.ok("记录成功", out);
    }

    /** [{img}] - the guide pages of a type ("F"). */
    static Reply guide(Request r) {
        JSONObject guides = r.state.data.getJSONObject("guides");
        JSONArray pages = guides == null ? null : guides.getJSONArray(r.get("type"));
        JSONArray out = new JSONArray();
        if (pages != null) for (Object p : pages) {
            JSONObject g = new JSONObject(true);
            g.put("img", String.valueOf(p));
            out.add(g);
        }
        return Reply.ok("获取成功", out);
    }

    /** The rows of the given ids ("3,7"), in that order; unknown ids are left out. */
    static Reply downloadList(Request r) {
        if (r.get("articleIds").isEmpty()) return Reply.fail("请选择下载内容");
        JSONArray out = new JSONArray();
        for (String id : r.get("articleIds").split(",")) {
            JSONObject it = r.state.item(id.trim());
            if (it != null) out.add(r.state.row(it));
        }
        return Reply.ok("获取成功", out);
    }

    private static String itemTypeOf(String searchType) {
        return "2".equals(searchType) ? "4" : "3".equals(searchType) ? "5" : null;
    }

    /** {recommend: rows of the type's 推荐 channel, param: {}, search: [{keyword}] of the token's history}. */
    static Reply searchHome(Request r) {
        String itemType = itemTypeOf(r.get("type"));
        if (itemType == null) return Reply.fail("类型错误");
        JSONArray rec = new JSONArray();
        for (Object o : r.state.list("programas")) {
            JSONObject p = (JSONObject) o;
            if (r.get("type").equals(p.getString("type")) && p.getBooleanValue("fixed")) {
                for (JSONObject it : r.state.itemsOf(p.getString("id"), itemType)) rec.add(r.state.row(it));
            }
        }
        JSONArray words = new JSONArray();
        if (r.user != null) for (String k : r.state.history(uid(r), r.get("type"))) {
            JSONObject w = new JSONObject();
            w.put("keyword", k);
            words.add(w);
        }
        JSONObject out = new JSONObject(true);
        out.put("recommend", rec);
        out.put("param", new JSONObject());
        out.put("search", words);
        return Reply.ok("获取成功", out);
    }

    /** {list: rows of the type whose title or author holds the keyword (paged), adData: the type's
     *  search ad if the data has one}; a logged-in search goes first in the token's history. */
    static Reply search(Request r) {
        String itemType = itemTypeOf(r.get("type"));
        if (itemType == null) return Reply.fail("类型错误");
        String word = r.get("keyWord");
        if (word.isEmpty()) return Reply.fail("请输入搜索内容");
        int size, no;
        try {
            size = r.get("pageSize").isEmpty() ? 15 : Integer.parseInt(r.get("pageSize"));
            no = r.get("pageCurrent").isEmpty() ? 1 : Integer.parseInt(r.get("pageCurrent"));
        } catch (NumberFormatException e) {
            return Reply.fail("分页参数错误");
        }
        if (size < 1 || no < 1) return Reply.fail("分页参数错误");
        List<JSONObject> hits = new ArrayList<>();
        for (Object o : r.state.list("items")) {
            JSONObject it = (JSONObject) o;
            if (itemType.equals(it.getString("type"))
                    && (it.getString("title").contains(word) || it.getString("authorName").contains(word))) hits.add(it);
        }
        State.newestFirst(hits);
        JSONArray list = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(hits.size(), no * size); i++) list.add(r.state.row(hits.get(i)));
        if (r.user != null) {
            JSONArray h = r.state.list("searchHistory");
            h.removeIf(o -> uid(r).equals(((JSONObject) o).getString("userId")) && r.get("type").equals(((JSONObject) o).getString("type"))
                    && word.equals(((JSONObject) o).getString("keyword")));
            JSONObject e = new JSONObject(true);
            e.put("userId", uid(r));
            e.put("type", r.get("type"));
            e.put("keyword", word);
            h.add(e);
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        for (Object o : r.state.list("ads")) {
            JSONObject ad = (JSONObject) o;
            if (State.inCsv(ad.getString("searchTypes"), r.get("type"))) {
                out.put("adData", adData(ad));
                break;
            }
        }
        return Reply.ok(list.isEmpty() ? "暂无搜索结果" : "搜索成功", out);
    }

    static Reply emptyHistory(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        if (itemTypeOf(r.get("type")) == null) return Reply.fail("类型错误");
        r.state.list("searchHistory").removeIf(o -> uid(r).equals(((JSONObject) o).getString("userId"))
                && r.get("type").equals(((JSONObject) o).getString("type")));
        return Reply.ok("清除成功", null);
    }
}
