package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the question list (get_question_list), from stubs/data/home/questions.json. */
final class AnswerApi {
    static void routes() {
        StubServer.on("helper.example", "get_question_list", AnswerApi::questionList);
    }

    /** Questions whose question or reply holds the keyword, paged by down_offset. */
    static Reply questionList(Req r) throws Exception {
        JsonObject data = Data.load("home/questions.json").getAsJsonObject();
        String keyword = r.get("keyword", "").toLowerCase();
        List<JsonElement> found = new ArrayList<JsonElement>();
        for (JsonElement q : data.getAsJsonArray("questions")) {
            JsonObject o = q.getAsJsonObject();
            if ((o.get("question").getAsString() + o.get("reply").getAsString()).toLowerCase().contains(keyword)) {
                found.add(q);
            }
        }
        Data.Page<JsonElement> page = Data.page(found, r.get("down_offset", ""), r.getInt("limit", 10));
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("down_offset", page.next);
        result.put("desc", data.get(found.isEmpty() ? "desc_empty" : "desc").getAsString());
        result.put("answer_list", page.items);
        return Reply.ok(result);
    }
}
