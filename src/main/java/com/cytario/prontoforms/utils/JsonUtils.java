/*
 * Provides one shared Gson instance, set up once with custom deserializers for four API model
 * types, behind thin static wrappers over its toJson, toJsonTree and fromJson overloads. Every
 * method delegates straight to that instance, so all conversions here use the same adapters.
 */
package com.cytario.prontoforms.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.cytario.prontoforms.api.models.datarecords.LegacyQuestionAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.Mapping;
import com.cytario.prontoforms.api.models.formdefinitions.ValidationExceptionRule;

import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtils {

	/**
	 * Built in the static initializer before any method can run. Gson is immutable and thread-safe
	 * once created, so callers on any thread share it.
	 */
	private static final Gson mGson;

	static {
		// Registrations only affect instances created after them, so all four come before
		// create().
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(QuestionAnswer.class, new QuestionAnswerDeserializer());
		gsonBuilder.registerTypeAdapter(LegacyQuestionAnswer.class, new LegacyQuestionAnswerDeserializer());
		gsonBuilder.registerTypeAdapter(Mapping.class, new RouterMappingDeserializer());
		gsonBuilder.registerTypeAdapter(ValidationExceptionRule.class, new ValidationExceptionRuleDeserializer());
		mGson = gsonBuilder.create();
	}

    /**
     * The Type overloads accept a generic type such as a parameterised List, which a Class
     * argument cannot carry because of erasure.
     */
    public static <T> T fromJson(JsonElement json, Type typeOfT) throws JsonSyntaxException {
        return mGson.fromJson(json, typeOfT);
    }

    public static JsonElement toJsonTree(Object src, Type typeOfSrc) {
        return mGson.toJsonTree(src, typeOfSrc);
    }

    /**
     * Serializes using the runtime class of src, and Gson writes "null" when src is null.
     */
    public static String toJson(Object src) {
        return mGson.toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return mGson.toJson(src, typeOfSrc);
    }

    /**
     * The Appendable and JsonWriter overloads stream output into the caller's writer and wrap
     * write failures in JsonIOException.
     */
    public static void toJson(Object src, Appendable writer) throws JsonIOException {
        mGson.toJson(src, writer);
    }

    public static void toJson(Object src, Type typeOfSrc, Appendable writer) throws JsonIOException {
        mGson.toJson(src, typeOfSrc, writer);
    }

    public static void toJson(Object src, Type typeOfSrc, JsonWriter writer) throws JsonIOException {
        mGson.toJson(src, typeOfSrc, writer);
    }

    /**
     * The JsonElement overloads print a tree that is already built, so no model class is
     * inspected.
     */
    public static String toJson(JsonElement jsonElement) {
        return mGson.toJson(jsonElement);
    }

    public static void toJson(JsonElement jsonElement, Appendable writer) throws JsonIOException {
        mGson.toJson(jsonElement, writer);
    }

    public static void toJson(JsonElement jsonElement, JsonWriter writer) throws JsonIOException {
        mGson.toJson(jsonElement, writer);
    }

    /**
     * The String overloads return null for null or empty input and throw JsonSyntaxException for
     * malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        return mGson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        return mGson.fromJson(json, typeOfT);
    }

    /**
     * The Reader overloads read from the caller's stream, and I/O problems come out as
     * JsonIOException.
     */
    public static <T> T fromJson(Reader json, Class<T> classOfT) throws JsonSyntaxException, JsonIOException {
        return mGson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return mGson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JsonReader reader, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return mGson.fromJson(reader, typeOfT);
    }

    public static <T> T fromJson(JsonElement json, Class<T> classOfT) throws JsonSyntaxException {
        return mGson.fromJson(json, classOfT);
    }

    /**
     * Builds a JsonElement tree that can be edited and then printed with the JsonElement toJson
     * overloads.
     */
    public static JsonElement toJsonTree(Object src) {
        return mGson.toJsonTree(src);
    }
}
