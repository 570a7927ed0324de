/*
 * Jackson deserializer for NumberPrecision values. It reads the JSON object into a map,
 * instantiates the class named under "class" (only NumberPrecision or a subclass), then lets that
 * instance fill itself from the map. It pairs with NumberPrecisionSerializer, which writes the
 * "class" entry and the flag names read back here.
 */
package kd.bos.entity.list;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 
 * 自定义反序列化
 *
 */
public final class NumberPrecisionDeserializer extends JsonDeserializer {

    private NumberPrecisionDeserializer() {

    }

    @Override
    public Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
            throws IOException, JacksonException {

        // A fresh mapper with BigDecimal for floats, so an amount such as 0.1 keeps its exact
        // decimal value in the map instead of becoming a double.
        ObjectMapper objectMapper = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        Map<String, Object> map = objectMapper.readValue(jsonParser, Map.class);

        NumberPrecision o;
        // Loading with initialize=false avoids running static initializers of the named class; a
        // class outside the NumberPrecision hierarchy makes asSubclass throw ClassCastException,
        // which is not among the caught exceptions and propagates.
        try {
            // 只允许实例化 NumberPrecision 及其子类，加载时不初始化其他类
            Class<? extends NumberPrecision> aClass = Class
                    .forName(map.get("class").toString(), false, NumberPrecisionDeserializer.class.getClassLoader())
                    .asSubclass(NumberPrecision.class);
            // Class.newInstance needs an accessible no-arg constructor; otherwise the catch below
            // takes over.
            o = aClass.newInstance();
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {

            // On failure the error is logged as a warning and a base NumberPrecision with the
            // current user's number format is used instead, which requires a current
            // RequestContext.
            Log logger = LogFactory.getLog(NumberPrecisionDeserializer.class);
            logger.warn(e);

            o = new NumberPrecision();
            o.setFormatObject(FormatFactory.getFormat(RequestContext.get().getCurrUserId()));
        }
        // Runs on both paths, so the fallback object still picks up the values stored in the map.
        o.initFromMap(map);
        return o;

    }
}
