/*
 * Holds a per-class registry of the two encoder kinds the JSON context consults: object encoders,
 * which fill a nested object, and value encoders, which write a single value. It also holds a
 * fallback for unregistered types and a null-handling flag. A new builder starts with value
 * encoders for String, Boolean and Date.
 */
package json.encoding;

import androidx.annotation.NonNull;

import config.DataEncoderRegistry;
import encoder.ObjectEncoder;
import encoder.ValueEncoder;
import encoder.ValueEncoderContext;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements DataEncoderRegistry {

    /**
     * Kind 0 of MapEntryEncoder, which throws EncodingException naming the type it could not
     * encode.
     */
    public static final MapEntryEncoder unknownTypeEncoder = new MapEntryEncoder(0);
    public static final StringEncoder stringEncoder = new StringEncoder();
    public static final BooleanEncoder booleanEncoder = new BooleanEncoder();
    public static final DateEncoder dateEncoder = new DateEncoder();
    public final HashMap objectEncoders = new HashMap();
    public final HashMap valueEncoders = new HashMap();
    public final MapEntryEncoder fallbackEncoder;
    public boolean ignoreNullValues;

    public static final class DateEncoder implements ValueEncoder {
        public static final SimpleDateFormat dateFormat;

        static {
            // Dates are printed in UTC with milliseconds and a literal Z, so the epoch instant
            // formats as 1970-01-01T00:00:00.000Z.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat = simpleDateFormat;
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override // encoder.Encoder
        public final void encode(@NonNull Object obj, @NonNull Object obj2) throws IOException {
            ((ValueEncoderContext) obj2).add(dateFormat.format((Date) obj));
        }
    }

    public JsonDataEncoderBuilder() {
        MapEntryEncoder mapEntryEncoder = unknownTypeEncoder;
        this.ignoreNullValues = false;
        this.fallbackEncoder = mapEntryEncoder;
        registerEncoder(String.class, stringEncoder);
        registerEncoder(Boolean.class, booleanEncoder);
        registerEncoder(Date.class, dateEncoder);
    }

    @Override // config.DataEncoderRegistry
    @NonNull
    public final DataEncoderRegistry registerEncoder(@NonNull Class cls, @NonNull ObjectEncoder objectEncoder) {
        // Each class lives in at most one map. Registering an object encoder drops any value
        // encoder for the same class, and the overload below does the reverse, so the later
        // registration wins.
        this.objectEncoders.put(cls, objectEncoder);
        this.valueEncoders.remove(cls);
        return this;
    }

    @NonNull
    public final DataEncoderRegistry registerEncoder(@NonNull Class cls, @NonNull ValueEncoder valueEncoder) {
        this.valueEncoders.put(cls, valueEncoder);
        this.objectEncoders.remove(cls);
        return this;
    }
}
