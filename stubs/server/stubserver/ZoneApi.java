package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the hero data service (/ldxy/hero_api): heroes, goods, lections and lineups from
 * stubs/data/zone/zone.json, turned into the boxes the hero screens show.
 */
final class ZoneApi {
    private static final String IMG = "http://images.example/zone/";

    static void routes() {
        String hosts = "zone.example api.herodata.example api.example";
        StubServer.on(hosts, "get_hero_list", r -> list("hero_filter", "heroes", "heros_list", "hero"));
        StubServer.on(hosts, "get_good_list", r -> list("good_filter", "goods", "goods_list", "good"));
        StubServer.on(hosts, "get_lection_list", r -> list("lection_filter", "lections", "lections_list", "lection"));
        StubServer.on(hosts, "get_hero_detail", ZoneApi::heroDetail);
        StubServer.on(hosts, "get_fly_material", ZoneApi::flyMaterial);
        StubServer.on(hosts, "get_hero_match", ZoneApi::match);
        StubServer.on(hosts, "get_hero_compare", ZoneApi::compare);
        StubServer.on(hosts, "get_zudui", ZoneApi::zudui);
        StubServer.on(hosts, "get_good_detail", r -> detail(r.get("good_id"), "goods", "good"));
        StubServer.on(hosts, "get_lection_detail", r -> detail(r.get("lection_id"), "lections", "lection"));
        StubServer.on(hosts, "flash_img", r -> Reply.ok(data().get("flash")));
    }

    private static JsonObject data() throws Exception {
        return Data.load("zone/zone.json").getAsJsonObject();
    }

    private static JsonObject find(JsonObject d, String list, String id) {
        for (JsonElement e : d.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** Filter groups and every item, each item tagged "type#key" for each group. */
    static Reply list(String filter, String list, String out, String kind) throws Exception {
        JsonObject d = data();
        JsonArray items = new JsonArray();
        for (JsonElement e : d.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            JsonObject item = item(o, kind);
            JsonArray values = new JsonArray();
            for (JsonElement f : d.getAsJsonArray(filter)) {
                String type = s(f.getAsJsonObject(), "type");
                values.add(type + "#" + s(o, type));
            }
            item.add("filter_value", values);
            items.add(item);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("filter_box", d.get(filter));
        m.put(out, items);
        return Reply.ok(m);
    }

    private static JsonObject item(JsonObject o, String kind) {
        JsonObject item = new JsonObject();
        item.add("id", o.get("id"));
        item.add("name", o.get("name"));
        item.addProperty("img", IMG + kind + "_" + s(o, "id") + ".png");
        return item;
    }

    private static JsonObject box(String type, String title) {
        JsonObject box = new JsonObject();
        box.addProperty("type", type);
        box.addProperty("title", title);
        return box;
    }

    private static JsonObject imageBox(String title, String summary, JsonArray items) {
        JsonObject box = box("image_box", title);
        box.addProperty("summary", summary);
        box.add("image_list", items);
        return box;
    }

    /** Items of list named by ids, without detail: the app fetches it by id. */
    private static JsonArray refs(JsonObject d, String list, String kind, JsonArray ids) {
        JsonArray items = new JsonArray();
        for (JsonElement id : ids) {
            items.add(item(find(d, list, id.getAsString()), kind));
        }
        return items;
    }

    private static JsonArray raceIcon(JsonObject d, JsonObject hero) {
        String race = s(hero, "race");
        JsonObject r = d.getAsJsonObject("races").getAsJsonObject(race);
        JsonObject icon = new JsonObject();
        icon.addProperty("icon", IMG + "race_" + race + ".png");
        icon.add("name", r.get("name"));
        icon.add("detail", r.get("detail"));
        JsonArray a = new JsonArray();
        a.add(icon);
        return a;
    }

    private static JsonObject attributeBox(JsonObject hero) {
        JsonObject box = box("attribute_box", "基础属性");
        box.addProperty("button", "对比");
        JsonArray list = new JsonArray();
        for (JsonElement e : hero.getAsJsonArray("attr")) {
            JsonObject a = new JsonObject();
            a.add("key", e.getAsJsonArray().get(0));
            a.add("value", e.getAsJsonArray().get(1));
            list.add(a);
        }
        box.add("attribute_list", list);
        return box;
    }

    static Reply heroDetail(Req r) throws Exception {
        JsonObject d = data();
        JsonObject h = find(d, "heroes", r.get("hero_id"));
        if (h == null) {
            return Reply.error(1, "英雄不存在");
        }
        JsonObject info = box("info_box", null);
        info.add("name", h.get("name"));
        info.addProperty("img", IMG + "hero_" + s(h, "id") + ".png");
        info.add("star", h.get("star"));
        info.add("icon_list", raceIcon(d, h));
        info.addProperty("detail_1", "职业:" + s(d.getAsJsonObject("jobs"), s(h, "job")));
        info.addProperty("detail_2", "定位:" + s(h, "category"));
        JsonObject story = box("text_box", "英雄故事");
        story.add("content", h.get("story"));
        JsonArray skills = new JsonArray();
        int n = 0;
        for (JsonElement e : h.getAsJsonArray("skills")) {
            JsonObject skill = new JsonObject();
            skill.addProperty("id", s(h, "id") + "_" + ++n);
            skill.add("name", e.getAsJsonArray().get(0));
            skill.addProperty("img", IMG + "skill_" + s(h, "id") + "_" + n + ".png");
            skill.add("detail", e.getAsJsonArray().get(1));
            skills.add(skill);
        }
        JsonArray boxes = new JsonArray();
        boxes.add(info);
        boxes.add(story);
        boxes.add(attributeBox(h));
        boxes.add(imageBox("技能", null, skills));
        boxes.add(imageBox("推荐物品", null, refs(d, "goods", "good", h.getAsJsonArray("goods"))));
        boxes.add(imageBox("推荐天赋", null, refs(d, "lections", "lection", h.getAsJsonArray("lections"))));
        return zoneList(boxes);
    }

    private static Reply zoneList(JsonArray boxes) {
        JsonObject result = new JsonObject();
        result.add("zone_list", boxes);
        return Reply.ok(result);
    }

    static Reply flyMaterial(Req r) throws Exception {
        JsonObject d = data();
        JsonObject h = find(d, "heroes", r.get("hero_id"));
        if (h == null) {
            return Reply.error(1, "英雄不存在");
        }
        JsonArray boxes = new JsonArray();
        boxes.add(imageBox("飞升材料", s(h, "name") + "飞升所需", refs(d, "goods", "good", h.getAsJsonArray("material"))));
        return zoneList(boxes);
    }

    private static JsonObject lineupBox(JsonObject d, JsonObject lineup) {
        return imageBox(s(lineup, "name"), s(lineup, "summary"), refs(d, "heroes", "hero", lineup.getAsJsonArray("heroes")));
    }

    /** The lineups with the hero, of type zrlb ("" = all), paged by down_offset and limit. */
    static Reply match(Req r) throws Exception {
        JsonObject d = data();
        JsonPrimitive hero = new JsonPrimitive(r.get("hero_id", ""));
        String zrlb = r.get("zrlb", "");
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (JsonElement e : d.getAsJsonArray("lineups")) {
            JsonObject l = e.getAsJsonObject();
            if (l.getAsJsonArray("heroes").contains(hero) && (zrlb.isEmpty() || zrlb.equals(s(l, "type")))) {
                all.add(lineupBox(d, l));
            }
        }
        Data.Page<JsonElement> page = Data.page(all, r.get("down_offset", "0"), r.getInt("limit", 10));
        JsonArray boxes = new JsonArray();
        for (JsonElement e : page.items) {
            boxes.add(e);
        }
        JsonArray filters = new JsonArray();
        filters.add(d.get("match_filter"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("zone_list", boxes);
        m.put("filter_box", filters);
        m.put("down_offset", page.next);
        m.put("total_number", String.valueOf(all.size()));
        return Reply.ok(m);
    }

    private static JsonObject statics(JsonObject d, JsonObject h) {
        JsonObject o = item(h, "hero");
        o.add("star", h.get("star"));
        o.add("category", h.get("category"));
        o.add("icon_list", raceIcon(d, h));
        o.add("attribute_box", attributeBox(h));
        return o;
    }

    /** Both heroes; restrain "0" when the first hero's race restrains the second's, "1" the other way, else "2". */
    static Reply compare(Req r) throws Exception {
        JsonObject d = data();
        JsonObject h1 = find(d, "heroes", r.get("hero1_id"));
        JsonObject h2 = find(d, "heroes", r.get("hero2_id"));
        if (h1 == null || h2 == null) {
            return Reply.error(1, "英雄不存在");
        }
        JsonObject races = d.getAsJsonObject("races");
        String restrain = "2";
        String recommend = "";
        if (s(races.getAsJsonObject(s(h1, "race")), "restrains").equals(s(h2, "race"))) {
            restrain = "0";
            recommend = s(h1, "name") + "克制" + s(h2, "name");
        } else if (s(races.getAsJsonObject(s(h2, "race")), "restrains").equals(s(h1, "race"))) {
            restrain = "1";
            recommend = s(h2, "name") + "克制" + s(h1, "name");
        }
        JsonArray both = new JsonArray();
        both.add(statics(d, h1));
        both.add(statics(d, h2));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("title", s(h1, "name") + " VS " + s(h2, "name"));
        m.put("edit_recommend", recommend);
        m.put("restrain", restrain);
        m.put("heros_statics_list", both);
        return Reply.ok(m);
    }

    /** The lineups holding any of hero_ids ("1,2,3"), those holding the most first. */
    static Reply zudui(Req r) throws Exception {
        JsonObject d = data();
        List<String> ids = Arrays.asList(r.get("hero_ids", "").split(","));
        JsonArray boxes = new JsonArray();
        for (int want = ids.size(); want > 0; want--) {
            for (JsonElement e : d.getAsJsonArray("lineups")) {
                int n = 0;
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("heroes")) {
                    n += ids.contains(id.getAsString()) ? 1 : 0;
                }
                if (n == want) {
                    boxes.add(lineupBox(d, e.getAsJsonObject()));
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("lineup_list", boxes);
        return Reply.ok(result);
    }

    static Reply detail(String id, String list, String kind) throws Exception {
        JsonObject o = find(data(), list, id);
        if (o == null) {
            return Reply.error(1, "条目不存在");
        }
        JsonObject item = item(o, kind);
        item.add("detail", o.get("detail"));
        return Reply.ok(item);
    }
}
