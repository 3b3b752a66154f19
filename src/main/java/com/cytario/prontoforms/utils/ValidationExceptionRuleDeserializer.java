/*
 * Gson deserializer that picks the concrete validation exception rule class from the JSON "type"
 * field and hands the same JSON back to the context to build that class. Only "Numeric" and
 * "Option" are recognised.
 */
package com.cytario.prontoforms.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionNumericRule;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionOptionRule;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionRule;

import java.lang.reflect.Type;

public class ValidationExceptionRuleDeserializer implements JsonDeserializer<ValidationExceptionRule> {

    @Override
    public ValidationExceptionRule deserialize(JsonElement json, Type typeOfT,
                                               JsonDeserializationContext context) throws JsonParseException {
        JsonObject jObject = json.getAsJsonObject();

        JsonElement jType = jObject.get("type");
        // An object without a "type" field deserializes to null rather than failing.
        if (jType == null) {
            return null;
        }

        // The match is exact and case-sensitive. Any other type string falls through to null.
        switch (jType.getAsString()) {
            case "Numeric":
                return context.deserialize(json, ValidationExceptionNumericRule.class);
            case "Option":
                return context.deserialize(json, ValidationExceptionOptionRule.class);
        }
        return null;
    }
}
