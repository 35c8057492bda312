// Stand-in of the maker's wcpui library: the shared, preconfigured Jackson mapper.
package com.ixtatra.wcpui.doctor.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

public final class ObjectMapperProvider {
    private static final ObjectMapperProvider INSTANCE = new ObjectMapperProvider();

    private final ObjectMapper baseObjectMapper = new ObjectMapper()
        .registerModule(new KotlinModule.Builder().build())
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .enable(SerializationFeature.INDENT_OUTPUT);

    private ObjectMapperProvider() {}

    public static ObjectMapperProvider getInstance() { return INSTANCE; }

    public ObjectMapper getBaseObjectMapper() { return baseObjectMapper; }
}
