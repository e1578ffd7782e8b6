/*
 * Builds a SequenceNode from one JSON object. availableTime and type are required numbers and are
 * read directly. The seven string members go through string(), which turns a missing or JSON-null
 * member into a Java null.
 */
package com.tordazo.lifelineengine.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a node of the engine's sequence, as engine.js writes it.
 */
public class SequenceNodeDeserializer implements JsonDeserializer<SequenceNode> {
    @Override
    public SequenceNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject node = json.getAsJsonObject();
        return new SequenceNode(node.get("availableTime").getAsLong(), node.get("type").getAsInt(),
                string(node, "processedValue"), string(node, "js"), string(node, "inputValue"),
                string(node, "style"), string(node, "waypoint"), string(node, "relatedWaypoint"),
                string(node, "rewindKey"));
    }

    /**
     * A missing member and an explicit JSON null both give null. Any other primitive, such as a
     * number, comes back as its string form through getAsString.
     */
    private static String string(JsonObject node, String key) {
        JsonElement value = node.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
