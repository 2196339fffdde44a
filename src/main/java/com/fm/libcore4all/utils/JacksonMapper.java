/*
 * Builds a Jackson ObjectMapper that tolerates unknown properties when reading and empty beans
 * when writing.
 */
package com.fm.libcore4all.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class JacksonMapper {

    /**
     * The mapper for every JSON conversion: unknown properties are ignored (the other side may
     * send more than this process knows), and beans without properties serialise as {}.
     */
    public static ObjectMapper createJacksonMapper() {
        // Every call returns a new mapper, so changing one does not affect mappers already handed
        // out.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        return mapper;
    }
}
