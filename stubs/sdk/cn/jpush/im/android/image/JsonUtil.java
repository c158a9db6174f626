package cn.jpush.im.android.image;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.jpush.JsonObject;
import com.google.gson.jpush.reflect.TypeToken;

import java.lang.reflect.Type;

// Stand-in for the IM SDK's JSON helper, over gson 2.8.5 (the repackaged JsonObject read as a wrapper).
public final class JsonUtil {
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(JsonObject.class, new JsonDeserializer<JsonObject>() {
        public JsonObject deserialize(com.google.gson.JsonElement json, Type type, JsonDeserializationContext context) {
            return new JsonObject(json.getAsJsonObject());
        }
    }).create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }
}
