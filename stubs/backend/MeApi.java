/*
 * Stand-in for the app's backend: the member endpoints - share reports, collecting, my collections
 * and shares, fans and follows, the version check, and the comments the pages post.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MeApi {
    private MeApi() {
    }

    private static final Pattern LINK_ID = Pattern.compile("[?&](?:id|articleId)=([^&#]+)");

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("getShare", MeApi::share);
        m.put("getCollection", MeApi::collection);
        m.put("getMyShareOrCollect", MeApi::myShareOrCollect);
        m.put("getMyAttention", MeApi::myAttention);
        m.put("getDelFans", MeApi::delFans);
        m.put("getAttention", MeApi::attention);
        m.put("getVersion", MeApi::version);
        m.put("submitComment", MeApi::submitComment);
    }

    private static String uid(Request r) {
        return r.user.getString("id");
    }

    /** Records a share report (status 0 started, 1 done, 2 failed, 3 cancelled) of the token's user;
     *  the item is the one the link names. Answers {articleId, shareNum}. */
    static Reply share(Request r) {
        if (r.get("status").isEmpty()) return Reply.fail("缺少分享状态");
        Matcher m = LINK_ID.matcher(r.get("link"));
        JSONObject it = m.find() ? r.state.item(m.group(1)) : null;
        JSONObject s = new JSONObject(true);
        s.put("userId", r.user == null ? "" : uid(r));
        s.put("articleId", it == null ? "" : it.getString("id"));
        for (String k : new String[]{"shareType", "status", "link", "title"}) s.put(k, r.get(k));
        s.put("time", System.currentTimeMillis());
        r.state.list("shares").add(s);
        BackendServer.log("share " + s.getString("userId") + " " + s.getString("articleId") + " " + r.get("shareType") + " " + r.get("status"));
        JSONObject out = new JSONObject(true);
        out.put("articleId", s.getString("articleId"));
        out.put("shareNum", it == null ? 0 : r.state.shareCount(it.getString("id")));
        return Reply.ok("分享记录成功", out);
    }

    /** type 2 (or none): collect (flag 1), uncollect (flag 0 or 2) or toggle (no flag) -> {articleId, collectStates, collectNum};
     *  type 1: removes the token's share records of the item (flag other than 1) -> {articleId, shareStates: "0"}. */
    static Reply collection(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        JSONObject it = r.state.item(r.get("articleId"));
        if (it == null) return Reply.fail("文章不存在");
        String id = it.getString("id"), flag = r.get("flag");
        JSONObject out = new JSONObject(true);
        out.put("articleId", id);
        if ("1".equals(r.get("type"))) {
            if ("1".equals(flag)) return Reply.fail("分享由分享接口记录");
            r.state.list("shares").removeIf(o -> uid(r).equals(((JSONObject) o).getString("userId")) && id.equals(((JSONObject) o).getString("articleId")));
            BackendServer.log("unshare " + uid(r) + " " + id);
            out.put("shareStates", "0");
            return Reply.ok("删除成功", out);
        }
        boolean had = r.state.collectedIds(uid(r)).contains(id);
        boolean want = flag.isEmpty() ? !had : "1".equals(flag);
        r.state.list("collections").removeIf(o -> uid(r).equals(((JSONObject) o).getString("userId")) && id.equals(((JSONObject) o).getString("articleId")));
        if (want) {
            JSONObject c = new JSONObject(true);
            c.put("userId", uid(r));
            c.put("articleId", id);
            c.put("time", System.currentTimeMillis());
            r.state.list("collections").add(c);
        }
        BackendServer.log("collect " + uid(r) + " " + id + " " + (want ? 1 : 0));
        out.put("collectStates", want ? "1" : "0");
        out.put("collectNum", r.state.where("collections", "articleId", id).size());
        return Reply.ok(want ? "收藏成功" : "已取消收藏", out);
    }

    /** The token's collections (types 2) or completed shares (types 1), newest first, as rows
     *  (plus articleId, imgUrl1-3, browseCount for MyCollectionUI), filtered by the search word. */
    static Reply myShareOrCollect(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        List<String> ids;
        if ("2".equals(r.get("types"))) ids = r.state.collectedIds(uid(r));
        else if ("1".equals(r.get("types"))) ids = r.state.sharedIds(uid(r));
        else return Reply.fail("类型错误");
        String word = r.get("search");
        JSONArray out = new JSONArray();
        for (String id : ids) {
            JSONObject it = r.state.item(id);
            if (it == null || !(it.getString("title").contains(word) || it.getString("authorName").contains(word))) continue;
            JSONObject row = r.state.row(it);
            row.put("articleId", id);
            row.put("imgUrl1", row.getString("coverImgOne"));
            row.put("imgUrl2", row.getString("coverImgTwo"));
            row.put("imgUrl3", row.getString("coverImgThree"));
            row.put("browseCount", row.getString("clickNum"));
            out.add(row);
        }
        return Reply.ok("获取成功", out);
    }

    /** types 1: the users the token's user follows; types 2: their fans - [{id, nick_name, headImg, eachOther}],
     *  filtered by the search word in nick_name. */
    static Reply myAttention(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        List<String> ids;
        if ("1".equals(r.get("types"))) ids = r.state.followIds(uid(r));
        else if ("2".equals(r.get("types"))) ids = r.state.fanIds(uid(r));
        else return Reply.fail("类型错误");
        List<String> mine = r.state.followIds(uid(r)), fans = r.state.fanIds(uid(r));
        JSONArray out = new JSONArray();
        for (String id : ids) {
            JSONObject u = r.state.user(id);
            if (u == null || !u.getString("nick_name").contains(r.get("search"))) continue;
            JSONObject g = new JSONObject(true);
            g.put("id", id);
            g.put("nick_name", u.getString("nick_name"));
            g.put("headImg", u.getString("headImg"));
            g.put("eachOther", mine.contains(id) && fans.contains(id) ? "1" : "0");
            out.add(g);
        }
        return Reply.ok("获取成功", out);
    }

    /** Removes a fan (userId stops following the token's user) -> {fans: count left}. */
    static Reply delFans(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        String fan = r.get("userId");
        if (!r.state.fanIds(uid(r)).contains(fan)) return Reply.fail("该用户不是您的粉丝");
        r.state.list("follows").removeIf(o -> fan.equals(((JSONObject) o).getString("userId")) && uid(r).equals(((JSONObject) o).getString("followId")));
        BackendServer.log("delfan " + uid(r) + " " + fan);
        JSONObject out = new JSONObject(true);
        out.put("fans", r.state.fanIds(uid(r)).size());
        return Reply.ok("删除成功", out);
    }

    /** Follow (flag 1), unfollow (flag 0 or 2) or toggle (no flag) userId -> {userId, attention, fans}. */
    static Reply attention(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        String to = r.get("userId");
        if (r.state.user(to) == null) return Reply.fail("用户不存在");
        if (to.equals(uid(r))) return Reply.fail("不能关注自己");
        boolean had = r.state.followIds(uid(r)).contains(to);
        boolean want = r.get("flag").isEmpty() ? !had : "1".equals(r.get("flag"));
        r.state.list("follows").removeIf(o -> uid(r).equals(((JSONObject) o).getString("userId")) && to.equals(((JSONObject) o).getString("followId")));
        if (want) {
            JSONObject f = new JSONObject(true);
            f.put("userId", uid(r));
            f.put("followId", to);
            r.state.list("follows").add(f);
        }
        BackendServer.log("follow " + uid(r) + " " + to + " " + (want ? 1 : 0));
        JSONObject out = new JSONObject(true);
        out.put("userId", to);
        out.put("attention", want ? "1" : "0");
        out.put("fans", r.state.fanIds(to).size());
        return Reply.ok(want ? "关注成功" : "已取消关注", out);
    }

    /** {version, code, name} of the data's latest version: version is its download page address when
     *  its types matches and its code is above the installed one (posted versionCode, else the data's
     *  installedVersionCode - the app sends none), else "". */
    static Reply version(Request r) {
        JSONObject v = r.state.data.getJSONObject("version");
        int installed;
        try {
            installed = r.get("versionCode").isEmpty() ? r.state.data.getIntValue("installedVersionCode") : Integer.parseInt(r.get("versionCode"));
        } catch (NumberFormatException e) {
            return Reply.fail("版本号错误");
        }
        JSONObject out = new JSONObject(true);
        boolean newer = v != null && r.get("types").equals(v.getString("types")) && v.getIntValue("code") > installed;
        out.put("version", newer ? State.url(v.getString("page")) : "");
        out.put("code", v == null ? installed : v.getIntValue("code"));
        out.put("name", v == null ? "" : v.getString("name"));
        return Reply.ok(newer ? "发现新版本" : "已经是最新版本", out);
    }

    /** A comment posted from an article page -> {commentNum, comment: {id, nick_name, headImg, content, time}}. */
    static Reply submitComment(Request r) {
        if (r.user == null) return Reply.fail("请先登录");
        JSONObject it = r.state.item(r.get("articleId"));
        if (it == null) return Reply.fail("文章不存在");
        if (r.get("content").isEmpty()) return Reply.fail("请输入评论内容");
        JSONObject c = new JSONObject(true);
        c.put("id", r.state.nextId("comments"));
        c.put("articleId", it.getString("id"));
        c.put("userId", uid(r));
        c.put("content", r.get("content"));
        c.put("time", System.currentTimeMillis());
        r.state.list("comments").add(c);
        BackendServer.log("comment " + uid(r) + " " + it.getString("id"));
        JSONObject shown = new JSONObject(true);
        shown.put("id", c.getString("id"));
        shown.put("nick_name", r.user.getString("nick_name"));
        shown.put("headImg", r.user.getString("headImg"));
        shown.put("content", c.getString("content"));
        shown.put("time", c.getLongValue("time"));
        JSONObject out = new JSONObject(true);
        out.put("commentNum", r.state.where("comments", "articleId", it.getString("id")).size());
        out.put("comment", shown);
        return Reply.ok("评论成功", out);
    }
}
