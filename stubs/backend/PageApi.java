/*
 * Stand-in for the app's backend: the page endpoints, plain HTML built from the data - article,
 * serial, album and audio/video detail pages, channel pages (list and staggered grid), the member
 * page, a user's home page, about us, the web search and the new-version page. Every page defines
 * the functions the app calls with "javascript:" (headRight, commentNumAnd, collectTerminal,
 * submitcommentTerminal, comment2listTerminal, downNum) on top of the app's "app" bridge.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class PageApi {
    private PageApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> m) {
        m.put("getArticleInfo", r -> detail(r, r.get("id"), null));
        m.put("getSerializeList", r -> detail(r, r.get("id"), "2"));
        m.put("getSpecialList", r -> detail(r, r.get("id"), "3"));
        m.put("getVideoDetail", r -> detail(r, r.get("articleId"), "4,5"));
        m.put("getSpecialColumn", r -> column(r, false));
        m.put("getStaggererColumn", r -> column(r, true));
        m.put("getToHomes", PageApi::toHomes);
        m.put("getUserHomePage", PageApi::userHome);
        m.put("getAbout", PageApi::about);
        m.put("getSearch", PageApi::search);
        m.put("getAppPage", PageApi::appPage);
    }

    /** The page functions; P holds the page's token, item and share data. */
    private static final String SCRIPT = String.join("\n",
            "function hasApp(){return typeof window.app!=='undefined';}",
            "function api(name,fields,done){var x=new XMLHttpRequest();x.open('POST','/'+name);",
            " x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');",
            " x.onload=function(){var r=JSON.parse(x.responseText);if(!r.status)alert(r.msg);else if(done)done(r.data);};",
            " var q=[];for(var k in fields)q.push(encodeURIComponent(k)+'='+encodeURIComponent(fields[k]));x.send(q.join('&'));}",
            "function login(){if(hasApp())app.personCenter();else alert('请先登录');}",
            "function headRight(){var s=document.getElementById('share');if(s&&P.link)s.style.display='block';}",
            "function shareTo(t){document.getElementById('share').style.display='none';if(!hasApp()||!t)return;",
            " if(t==='copy')app.copyUrl(P.link);else app.shouldShare(t,P.link,P.title,P.img);}",
            "function commentNumAnd(){if(P.id&&hasApp())app.getcommentNum(JSON.stringify({collectStates:P.collected,commentNum:String(P.comments)}));}",
            "function collectTerminal(){if(!P.id)return;if(!P.c){if(hasApp())app.ShareCollectionUpdate(P.collected);login();return;}",
            " api('getCollection',{c:P.c,articleType:P.type,articleId:P.id,flag:P.collected==='1'?'0':'1',type:'2',search:''},",
            "  function(d){P.collected=d.collectStates;if(hasApp())app.ShareCollectionUpdate(d.collectStates);});}",
            "function submitcommentTerminal(text){if(!P.id)return;if(!P.c){login();return;}",
            " api('submitComment',{c:P.c,articleId:P.id,content:text},function(d){P.comments=d.commentNum;",
            "  var li=document.createElement('li');li.textContent=d.comment.nick_name+'：'+d.comment.content;",
            "  var ul=document.getElementById('comments');ul.insertBefore(li,ul.firstChild);",
            "  document.getElementById('cn').textContent=d.commentNum;commentNumAnd();});}",
            "function comment2listTerminal(){var e=document.getElementById('comments');if(e)e.scrollIntoView();}",
            "function downNum(n){var e=document.getElementById('downNum');if(e)e.textContent=n;}",
            "function openItem(a){if(!hasApp())return true;var d=a.dataset;",
            " if(d.kind==='4'||d.kind==='5')app.PageVideoAndAudio(d.id,d.file,d.time,d.title,d.author,d.icon,d.kind);",
            " else app.pageNew(a.href,d.title,parseInt(d.kind,10));return false;}",
            "function call(name){if(!hasApp())return;if(name==='home')app.pageNew(P.home,'个人主页',10);else app[name]();}",
            "function follow(uid,flag){if(!P.c){login();return;}api('getAttention',{c:P.c,flag:flag,userId:uid,types:'1'},function(){location.reload();});}");

    private static final String STYLE = "body{font-family:sans-serif;margin:0;padding:12px;color:#222}img{max-width:100%}"
            + "ul{list-style:none;padding:0}li{padding:8px 0;border-bottom:1px solid #eee}a{color:#222;text-decoration:none}"
            + ".meta{color:#888;font-size:13px}.row img{width:96px;height:64px;float:left;margin-right:8px}.row:after{content:'';display:block;clear:both}"
            + ".grid{column-count:2;column-gap:8px}.grid a{display:block;break-inside:avoid;margin-bottom:8px}"
            + "#share{display:none;position:fixed;bottom:0;left:0;right:0;background:#fff;border-top:1px solid #ccc;padding:8px}"
            + "button{margin:4px;padding:6px 10px}.head{width:64px;height:64px;border-radius:32px}";

    private static final String SHARE_PANEL = "<div id=\"share\">"
            + "<button onclick=\"shareTo('1')\">朋友圈</button><button onclick=\"shareTo('2')\">微信好友</button>"
            + "<button onclick=\"shareTo('3')\">QQ</button><button onclick=\"shareTo('4')\">QQ空间</button>"
            + "<button onclick=\"shareTo('5')\">新浪微博</button><button onclick=\"shareTo('copy')\">复制链接</button>"
            + "<button onclick=\"shareTo('')\">取消</button></div>";

    /** A whole page: title, body, and P (the page data the functions read). */
    private static Reply page(String title, String body, JSONObject p) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>" + STYLE + "</style></head><body>" + body
                + "<script>var P=" + JSON.toJSONString(p).replace("</", "<\\/") + ";\n" + SCRIPT + "</script></body></html>");
    }

    /** Page data without an item: commentNumAnd and collectTerminal do nothing there. */
    private static JSONObject info(Request r) {
        JSONObject p = new JSONObject(true);
        p.put("c", r.user == null ? "" : r.get("c"));
        p.put("id", "");
        return p;
    }

    private static Reply notFound(String msg) {
        return Reply.fail(msg).code(404);
    }

    /** The page address of an item, carrying the page's token (so the app's "c=&" fill-in works when empty). */
    private static String href(String c, JSONObject it) {
        String id = it.getString("id");
        switch (it.getString("type")) {
            case "2": return "/getSerializeList?c=" + c + "&id=" + id;
            case "3": return "/getSpecialList?c=" + c + "&id=" + id;
            case "4":
            case "5": return "/getVideoDetail?c=" + c + "&articleId=" + id + "&isShare=0";
            default: return "/getArticleInfo?c=" + c + "&id=" + id + "&type=1";
        }
    }

    /** A link to an item that opens it through the bridge (pageNew, or PageVideoAndAudio for 4 and 5). */
    private static String link(Request r, JSONObject it, String inner) {
        JSONObject row = r.state.row(it);
        return "<a href=\"" + esc(href(info(r).getString("c"), it)) + "\" onclick=\"return openItem(this)\" data-kind=\"" + it.getString("type")
                + "\" data-id=\"" + it.getString("id") + "\" data-title=\"" + esc(it.getString("title"))
                + "\" data-file=\"" + esc(row.getString("fileUrl")) + "\" data-time=\"" + row.getString("fileTime")
                + "\" data-author=\"" + esc(it.getString("authorName")) + "\" data-icon=\"" + esc(row.getString("coverImgOne")) + "\">" + inner + "</a>";
    }

    private static String rowHtml(Request r, JSONObject it) {
        JSONObject row = r.state.row(it);
        String img = row.getString("coverImgOne").isEmpty() ? "" : "<img src=\"" + esc(row.getString("coverImgOne")) + "\">";
        return "<li class=\"row\">" + link(r, it, img + "<b>" + esc(it.getString("title")) + "</b><div class=\"meta\">"
                + esc(it.getString("authorName")) + " · " + row.getString("clickNum") + "阅读 · " + row.getString("commentCount") + "评论</div>") + "</li>";
    }

    /** An item's page: getArticleInfo (any item; "comments=1" shows only its comments), getSerializeList
     *  (type 2), getSpecialList (type 3), getVideoDetail (types 4 and 5). Each view adds to clickNum. */
    private static Reply detail(Request r, String id, String types) {
        JSONObject it = r.state.item(id);
        if (it == null || (types != null && !State.inCsv(types, it.getString("type")))) return notFound("文章不存在");
        JSONObject row = r.state.row(it);
        List<JSONObject> comments = r.state.where("comments", "articleId", it.getString("id"));
        JSONObject p = info(r);
        p.put("id", it.getString("id"));
        p.put("type", it.getString("type"));
        p.put("title", it.getString("title"));
        p.put("link", State.url(href("", it).replace("c=&", "")));
        p.put("img", row.getString("coverImgOne").isEmpty() ? "" : State.url(row.getString("coverImgOne")));
        p.put("collected", r.user != null && r.state.collectedIds(r.user.getString("id")).contains(it.getString("id")) ? "1" : "0");
        p.put("comments", comments.size());
        StringBuilder b = new StringBuilder();
        if (!"1".equals(r.get("comments"))) {
            it.put("clickNum", String.valueOf(parse(it.getString("clickNum")) + 1));
            b.append("<h2>").append(esc(it.getString("title"))).append("</h2><div class=\"meta\">").append(esc(it.getString("authorName")))
                    .append(" · ").append(date(it.getLongValue("clientReleaseTime"))).append(" · ").append(it.getString("clickNum")).append("阅读</div>");
            if (!row.getString("coverImgOne").isEmpty()) b.append("<p><img src=\"").append(esc(row.getString("coverImgOne"))).append("\"></p>");
            if (!row.getString("fileUrl").isEmpty()) {
                b.append("<p>").append(link(r, it, "▶ " + ("4".equals(it.getString("type")) ? "播放视频" : "收听音频") + " " + row.getString("fileTime")))
                        .append(" · <a href=\"").append(esc(row.getString("fileUrl"))).append("\">下载</a></p>");
            }
            JSONArray content = it.getJSONArray("content");
            if (content != null) for (Object para : content) b.append("<p>").append(esc(String.valueOf(para))).append("</p>");
            JSONArray parts = it.getJSONArray("parts");
            if (parts != null) {
                b.append("<h4>").append("2".equals(it.getString("type")) ? "章节" : "专辑内容").append("</h4><ul>");
                for (Object part : parts) {
                    JSONObject pi = r.state.item(String.valueOf(part));
                    if (pi != null) b.append(rowHtml(r, pi));
                }
                b.append("</ul>");
            }
        }
        b.append("<h4>评论 (<span id=\"cn\">").append(comments.size()).append("</span>)</h4><ul id=\"comments\">");
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject cm = comments.get(i), u = r.state.user(cm.getString("userId"));
            b.append("<li>").append(esc(u == null ? "用户" : u.getString("nick_name"))).append("：").append(esc(cm.getString("content")))
                    .append(" <span class=\"meta\">").append(date(cm.getLongValue("time"))).append("</span></li>");
        }
        b.append("</ul>").append(SHARE_PANEL);
        return page(it.getString("title"), b.toString(), p);
    }

    /** A channel's page: its carousel and items as a list, or as a two-column grid (staggered). */
    private static Reply column(Request r, boolean staggered) {
        JSONObject ch = r.state.channel(r.get("programaId"));
        if (ch == null) return notFound("栏目不存在");
        StringBuilder b = new StringBuilder("<h3>").append(esc(ch.getString("catname"))).append("</h3>");
        for (JSONObject banner : r.state.where("carousel", "programaId", ch.getString("id"))) {
            String img = "<img src=\"" + esc(banner.getString("img")) + "\" alt=\"" + esc(banner.getString("title")) + "\">";
            if (banner.getString("link").isEmpty()) b.append("<p>").append(img).append("</p>");
            else b.append("<p><a href=\"").append(esc(banner.getString("link"))).append("\" onclick=\"return openItem(this)\" data-kind=\"-1\" data-title=\"")
                    .append(esc(banner.getString("title"))).append("\">").append(img).append("</a></p>");
        }
        List<JSONObject> items = r.state.itemsOf(ch.getString("id"), null);
        if (items.isEmpty()) b.append("<p class=\"meta\">暂无内容</p>");
        if (staggered) {
            b.append("<div class=\"grid\">");
            for (int i = 0; i < items.size(); i++) {
                JSONObject it = items.get(i);
                JSONObject row = r.state.row(it);
                b.append(link(r, it, "<img style=\"height:" + (90 + 40 * (i % 3)) + "px;width:100%\" src=\"" + esc(row.getString("coverImgOne"))
                        + "\"><div>" + esc(it.getString("title")) + "</div>"));
            }
            b.append("</div>");
        } else {
            b.append("<ul>");
            for (JSONObject it : items) b.append(rowHtml(r, it));
            b.append("</ul>");
        }
        return page(ch.getString("catname"), b.toString(), info(r));
    }

    /** The member page: the token's user and counts, each leading through the bridge; a login entry when logged out. */
    private static Reply toHomes(Request r) {
        JSONObject p = info(r);
        StringBuilder b = new StringBuilder();
        String collections = "0", shares = "0", fans = "0", follows = "0";
        if (r.user == null) {
            b.append("<p><img class=\"head\" src=\"").append(esc(r.state.data.getString("defaultHeadImg")))
                    .append("\"> <button onclick=\"login()\">登录 / 注册</button></p>");
        } else {
            String uid = r.user.getString("id");
            p.put("home", State.url("/getUserHomePage?c=&id=" + uid));
            collections = String.valueOf(r.state.collectedIds(uid).size());
            shares = String.valueOf(r.state.sharedIds(uid).size());
            fans = String.valueOf(r.state.fanIds(uid).size());
            follows = String.valueOf(r.state.followIds(uid).size());
            b.append("<p><a href=\"#\" onclick=\"call('home');return false\"><img class=\"head\" src=\"").append(esc(r.user.getString("headImg")))
                    .append("\"> <b>").append(esc(r.user.getString("nick_name"))).append("</b></a></p>");
        }
        b.append("<p><button onclick=\"call('collection')\">收藏 <span id=\"collectNum\">").append(collections).append("</span></button>")
                .append("<button onclick=\"call('share')\">分享 <span id=\"shareNum\">").append(shares).append("</span></button>")
                .append("<button onclick=\"call('fans')\">粉丝 <span id=\"fansNum\">").append(fans).append("</span></button>")
                .append("<button onclick=\"call('attention')\">关注 <span id=\"followNum\">").append(follows).append("</span></button></p>")
                .append("<p><button onclick=\"call('downLoadList')\">我的下载 <span id=\"downNum\">0</span></button>")
                .append("<button onclick=\"call('getCollectionMore')\">更多收藏</button>")
                .append("<button onclick=\"call('toshare')\">分享应用给好友</button></p>");
        return page("我的", b.toString(), p);
    }

    /** A user's home page: head, name, counts, their shares; follow/unfollow for others, avatar change for oneself. */
    private static Reply userHome(Request r) {
        JSONObject u = r.state.user(r.get("id"));
        if (u == null) return notFound("用户不存在");
        String uid = u.getString("id");
        boolean self = r.user != null && uid.equals(r.user.getString("id"));
        StringBuilder b = new StringBuilder("<p><img class=\"head\" src=\"").append(esc(u.getString("headImg"))).append("\"> <b>")
                .append(esc(u.getString("nick_name"))).append("</b></p><p class=\"meta\">粉丝 ").append(r.state.fanIds(uid).size())
                .append(" · 关注 ").append(r.state.followIds(uid).size()).append("</p><p>");
        if (self) {
            b.append("<button onclick=\"call('takePhoto')\">拍照换头像</button><button onclick=\"call('localPhoto')\">从相册选择</button>");
        } else {
            boolean following = r.user != null && r.state.followIds(r.user.getString("id")).contains(uid);
            b.append("<button onclick=\"follow('").append(uid).append("','").append(following ? "0" : "1").append("')\">")
                    .append(following ? "取消关注" : "关注").append("</button>");
        }
        b.append("</p><h4>TA的分享</h4><ul>");
        for (String id : r.state.sharedIds(uid)) {
            JSONObject it = r.state.item(id);
            if (it != null) b.append(rowHtml(r, it));
        }
        return page(u.getString("nick_name"), b.append("</ul>").toString(), info(r));
    }

    private static Reply about(Request r) {
        JSONObject a = r.state.data.getJSONObject("about");
        String title = a == null ? "关于我们" : a.getString("title");
        StringBuilder b = new StringBuilder("<h3>").append(esc(title)).append("</h3>");
        if (a != null) for (Object para : a.getJSONArray("paragraphs")) b.append("<p>").append(esc(String.valueOf(para))).append("</p>");
        b.append("<p><button onclick=\"call('comment')\">给个好评</button></p>");
        return page(title, b.toString(), info(r));
    }

    /** The web search: a form (keyWord, GET to itself) and the items of every type whose title or author holds the word. */
    private static Reply search(Request r) {
        String word = r.get("keyWord");
        StringBuilder b = new StringBuilder("<form action=\"/getSearch\" method=\"get\"><input type=\"hidden\" name=\"c\" value=\"")
                .append(esc(info(r).getString("c"))).append("\"><input name=\"keyWord\" placeholder=\"搜索资讯、音频、视频\" value=\"")
                .append(esc(word)).append("\"><button type=\"submit\">搜索</button></form>");
        if (!word.isEmpty()) {
            b.append("<ul>");
            int n = 0;
            for (Object o : r.state.list("items")) {
                JSONObject it = (JSONObject) o;
                if (!it.getString("programaIds").isEmpty() && (it.getString("title").contains(word) || it.getString("authorName").contains(word))) {
                    b.append(rowHtml(r, it));
                    n++;
                }
            }
            b.append("</ul>");
            if (n == 0) b.append("<p class=\"meta\">没有找到“").append(esc(word)).append("”相关内容</p>");
        }
        return page("搜索", b.toString(), info(r));
    }

    /** The download page of the data's latest version (getVersion names it). */
    private static Reply appPage(Request r) {
        JSONObject v = r.state.data.getJSONObject("version");
        if (v == null) return notFound("暂无新版本");
        StringBuilder b = new StringBuilder("<h3>新版本 ").append(esc(v.getString("name"))).append("</h3><ul>");
        JSONArray notes = v.getJSONArray("notes");
        if (notes != null) for (Object n : notes) b.append("<li>").append(esc(String.valueOf(n))).append("</li>");
        return page("版本更新", b.append("</ul>").toString(), info(r));
    }

    private static long parse(String n) {
        try {
            return Long.parseLong(n);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
