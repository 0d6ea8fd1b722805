/*
 * Turns a user detail JSON object into a UserDetail, then parses its "details" member again, this
 * time into the class that the detail's type reports.
 */
package nl.solveza.socialcharging.rest.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import nl.solveza.socialcharging.models.user.UserDetail;

/**
 * Deserializes a user detail and parses its "details" object into the class given by the detail type.
 */
public class UserDetailsDeserializerJson implements JsonDeserializer<UserDetail> {
    @Override
    public UserDetail deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonElement jsonDetails = json.getAsJsonObject().get("details");
        // A fresh Gson with default settings parses the whole object, including a generic first
        // pass over "details" that is replaced below.
        final UserDetail userDetail = new Gson().fromJson(json, typeOfT);

        if (userDetail.type != null) {
            userDetail.details = new Gson().fromJson(jsonDetails, userDetail.type.getType());
            return userDetail;
        }

        // With no type, the target class for "details" is unknown, so the whole detail comes back
        // as null.
        return null;
    }
}
