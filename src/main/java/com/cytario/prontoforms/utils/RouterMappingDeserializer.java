/*
 * A Gson deserializer that picks the concrete Mapping subclass from the "inputData" key. The
 * values "Index", "Regex" and "XmlXpath" select IndexMapping, RegexMapping and XpathMapping, each
 * read by the context from the same element. A missing key or any other value gives null. The
 * class is package-private, so only code in this package can register it.
 */
package com.cytario.prontoforms.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cytario.prontoforms.api.models.formdefinitions.IndexMapping;
import com.cytario.prontoforms.api.models.formdefinitions.Mapping;
import com.cytario.prontoforms.api.models.formdefinitions.RegexMapping;
import com.cytario.prontoforms.api.models.formdefinitions.XpathMapping;

import java.lang.reflect.Type;

class RouterMappingDeserializer implements JsonDeserializer<Mapping> {

    @Override
    public Mapping deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject object = jsonElement.getAsJsonObject();

        final JsonElement inputDataRaw = object.get("inputData");
        // A mapping without "inputData" becomes null rather than throwing an error.
        if (inputDataRaw == null) {
            return null;
        }

        final String inputData = inputDataRaw.getAsString();
        switch(inputData) {
            case "Index":
                // Naming the concrete class makes Gson read the same JSON object with the adapter
                // for that subclass.
                return context.deserialize(jsonElement, IndexMapping.class);
            case "Regex":
                return context.deserialize(jsonElement, RegexMapping.class);
            case "XmlXpath":
                return context.deserialize(jsonElement, XpathMapping.class);
            default:
                // An unrecognized inputData value becomes null, with no error raised.
                return null;
        }
    }
}
