/*
 * Jackson serializer for NumberPrecision: converts the object to a map with a plain ObjectMapper,
 * adds the flag names and the concrete class that NumberPrecisionDeserializer needs, and writes
 * that map as the field's JSON object.
 */
package kd.bos.entity.list;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

import kd.bos.entity.datamodel.NumberPrecision;

/**
 * 
 * 自定义序列化
 *
 */
public final class NumberPrecisionSerializer extends JsonSerializer<NumberPrecision> {

    private NumberPrecisionSerializer() {

    }

    @Override
    public void serialize(NumberPrecision numberPrecision, JsonGenerator jsonGenerator,
            SerializerProvider serializerProvider) throws IOException {

        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, Object> map =  objectMapper.convertValue(numberPrecision, Map.class);
        // initFromMap reads the flags under these names (Jackson writes "showSign"/"groupingUsed").
        map.put("isShowSign", numberPrecision.isShowSign());
        map.put("isGroupingUsed", numberPrecision.isGroupingUsed());
        // Jackson writes a Class value as its fully qualified name, which the deserializer passes
        // to Class.forName, so a subclass is rebuilt as the same subclass.
        map.put("class", numberPrecision.getClass());
        jsonGenerator.writeObject(map);
    }
}
