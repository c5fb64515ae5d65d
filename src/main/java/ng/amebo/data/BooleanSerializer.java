/*
 * A Gson adapter that writes booleans as the numbers 1 and 0 and reads them back, treating exactly
 * 1 as true and any other integer, such as 2, as false.
 */
package ng.amebo.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonDeserializer<Boolean> , JsonSerializer<Boolean>

{
    @Override
    public JsonElement serialize(Boolean object, Type type, JsonSerializationContext context)
    {
        return new JsonPrimitive(object ? 1 : 0);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
       return (json.getAsInt() == 1);
    }
}
