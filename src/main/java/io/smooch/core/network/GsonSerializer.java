/*
 * Builds one Gson instance per serializer, adding an exclusion strategy that applies only when
 * writing JSON, and routes the fromJson and toJson of both interfaces through it. Gson instances
 * are thread-safe, so this single field serves every caller without locking.
 */
package io.smooch.core.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.smooch.core.annotation.LocalField;
import io.smooch.core.api.BaseApiClient;
import io.smooch.core.api.LocalStorage;

/**
 * The one Gson serializer behind both the API client and the local storage. Fields marked
 * {@link LocalField} are left out of the JSON it writes, but are still read when present.
 */
public class GsonSerializer implements BaseApiClient.Serializer, LocalStorage.StorageSerializer {
    private final Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // getAnnotation is non-null only for fields that carry LocalField, so exactly
                    // those fields are skipped; shouldSkipClass returns false below, so no whole
                    // type is ever dropped.
                    return field.getAnnotation(LocalField.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /**
     * A null data gives null.
     */
    @Override
    public <T> T fromJson(String data, Class<T> clazz) {
        return gson.fromJson(data, clazz);
    }

    @Override
    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
