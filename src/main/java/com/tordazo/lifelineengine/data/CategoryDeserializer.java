/*
 * Turns one JSON category object into a Category. Each entry of its "array" member becomes an
 * Action in the same order, and then the "identifier" is attached.
 */
package com.tordazo.lifelineengine.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a category of the categories definition: {"identifier": ..., "array": [{"text", "waypoint"}]}.
 */
public class CategoryDeserializer implements JsonDeserializer<Category> {
    @Override
    public Category deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        JsonArray actions = object.getAsJsonArray("array");
        // The Action array is sized from the JSON array, so an empty "array" gives a Category with
        // no options rather than null.
        Action[] array = new Action[actions.size()];
        for (int i = 0; i < array.length; i++) {
            JsonObject action = actions.get(i).getAsJsonObject();
            // JsonObject.get returns null for a missing member, so an entry without text or
            // waypoint fails here instead of yielding a null field.
            array[i] = new Action(action.get("text").getAsString(), action.get("waypoint").getAsString());
        }
        return new Category(object.get("identifier").getAsString(), array);
    }
}
