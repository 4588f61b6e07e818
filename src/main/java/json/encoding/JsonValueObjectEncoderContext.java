/*
 * Writes Java values as JSON through an Android JsonWriter. It serves as the context that object
 * encoders add named fields to and also as the context that value encoders add bare values to.
 * encodeValue picks a representation by checking, in order, null, Number, arrays, Collection, Map,
 * a registered object encoder, a registered value encoder, Enum and finally the fallback encoder.
 * encodeField writes a name and then defers to encodeValue. Registered encoders receive this same
 * context, so nested objects recurse through it and share one writer.
 */
package json.encoding;

import android.util.Base64;
import android.util.JsonWriter;

import androidx.annotation.NonNull;

import encoder.Encoder;
import encoder.EncodingException;
import encoder.FieldDescriptor;
import encoder.ObjectEncoder;
import encoder.ObjectEncoderContext;
import encoder.ValueEncoder;
import encoder.ValueEncoderContext;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class JsonValueObjectEncoderContext implements ObjectEncoderContext, ValueEncoderContext {

    public final JsonWriter writer;
    /**
     * Set to true in the constructor; checkActive tests it before writes.
     */
    public final boolean active;
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final MapEntryEncoder fallbackEncoder;
    public final boolean ignoreNullValues;

    /**
     * The two maps are kept by reference, not copied, so encoders added to them later are still
     * seen.
     */
    public JsonValueObjectEncoderContext(@NonNull BufferedWriter bufferedWriter, @NonNull HashMap hashMap, @NonNull HashMap hashMap2, MapEntryEncoder mapEntryEncoder, boolean z) {
        this.active = true;
        this.writer = new JsonWriter(bufferedWriter);
        this.objectEncoders = hashMap;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = mapEntryEncoder;
        this.ignoreNullValues = z;
    }

    @Override // encoder.ObjectEncoderContext
    @NonNull
    public final ObjectEncoderContext add(@NonNull FieldDescriptor fieldDescriptor, long l) throws IOException {
        String str = fieldDescriptor.name;
        checkActive();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        checkActive();
        jsonWriter.value(l);
        return this;
    }

    @Override // encoder.ValueEncoderContext
    @NonNull
    public final ValueEncoderContext add(String str) throws IOException {
        checkActive();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.value(str);
        return this;
    }

    @Override // encoder.ValueEncoderContext
    @NonNull
    public final ValueEncoderContext add(boolean z) throws IOException {
        checkActive();
        this.writer.value(z);
        return this;
    }

    @Override // encoder.ObjectEncoderContext
    @NonNull
    public final ObjectEncoderContext add(@NonNull FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        encodeField(obj, fieldDescriptor.name);
        return this;
    }

    /**
     * Any Throwable, including an IOException from the writer, is rethrown unchecked at the end,
     * which is why this method declares no exceptions.
     */
    @NonNull
    public final JsonValueObjectEncoderContext encodeValue(Object obj) {
        try {
            int i2 = 0;
            JsonWriter jsonWriter = this.writer;
            if (obj == null) {
                jsonWriter.nullValue();
                return this;
            }
            // Number is tested before the class lookups, so a registered encoder for a Number
            // subclass is never reached from here.
            if (obj instanceof Number) {
                jsonWriter.value((Number) obj);
                return this;
            }
            // Values that are not arrays are handled in this branch; arrays are handled after it.
            if (!obj.getClass().isArray()) {
                // Each element is encoded recursively, so a list of maps becomes a JSON array of
                // objects.
                if (obj instanceof Collection) {
                    jsonWriter.beginArray();
                    Iterator it = ((Collection) obj).iterator();
                    while (it.hasNext()) {
                        encodeValue(it.next());
                    }
                    jsonWriter.endArray();
                    return this;
                }
                // Entries are written in the map's own iteration order. Each key must be a String,
                // and a key of any other type is reported as an EncodingException naming the key
                // and its class.
                if (obj instanceof Map) {
                    jsonWriter.beginObject();
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                        Object key = entry.getKey();
                        try {
                            encodeField(entry.getValue(), (String) key);
                        } catch (ClassCastException e) {
                            throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                        }
                    }
                    jsonWriter.endObject();
                    return this;
                }
                // Lookups use the exact runtime class, so a subclass of a registered type does not
                // match. The output of an object encoder is wrapped in braces here, and the
                // encoder only adds fields.
                Encoder encoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
                if (encoder != null) {
                    jsonWriter.beginObject();
                    encoder.encode(obj, this);
                    jsonWriter.endObject();
                    return this;
                }
                // Value encoders write a single bare value with no surrounding braces.
                Encoder encoder2 = (ValueEncoder) this.valueEncoders.get(obj.getClass());
                if (encoder2 != null) {
                    encoder2.encode(obj, this);
                    return this;
                }
                // Enums without a registered encoder are written as the string name of their
                // constant.
                if (obj instanceof Enum) {
                    String name = ((Enum) obj).name();
                    checkActive();
                    jsonWriter.value(name);
                    return this;
                }
                // Anything left opens an object and goes to the fallback encoder; with the
                // builder's default, that encoder throws EncodingException naming the unsupported
                // type.
                jsonWriter.beginObject();
                this.fallbackEncoder.encode(obj, this);
                throw null;
            }
            // Byte arrays become one base64 string rather than an array of numbers.
            if (obj instanceof byte[]) {
                byte[] bArr = (byte[]) obj;
                checkActive();
                jsonWriter.value(Base64.encodeToString(bArr, 2));
                return this;
            }
            // Primitive arrays are written element by element. Object arrays, including Number[],
            // recurse through encodeValue so that nulls and nested values are handled.
            jsonWriter.beginArray();
            if (obj instanceof int[]) {
                for (int i3 : (int[]) obj) {
                    jsonWriter.value(i3);
                }
            } else if (obj instanceof long[]) {
                long[] jArr = (long[]) obj;
                int length = jArr.length;
                while (i2 < length) {
                    long j = jArr[i2];
                    checkActive();
                    jsonWriter.value(j);
                    i2++;
                }
            } else if (obj instanceof double[]) {
                for (double d : (double[]) obj) {
                    jsonWriter.value(d);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean z : (boolean[]) obj) {
                    jsonWriter.value(z);
                }
            } else if (obj instanceof Number[]) {
                for (Number number : (Number[]) obj) {
                    encodeValue(number);
                }
            } else {
                for (Object obj2 : (Object[]) obj) {
                    encodeValue(obj2);
                }
            }
            jsonWriter.endArray();
            return this;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * With ignoreNullValues on, a null value writes neither name nor value, so {"a":null} shrinks
     * to {}. Otherwise the name is written and followed by JSON null.
     */
    @NonNull
    public final JsonValueObjectEncoderContext encodeField(Object obj, @NonNull String str) throws IOException {
        if (this.ignoreNullValues) {
            if (obj != null) {
                checkActive();
                this.writer.name(str);
                encodeValue(obj);
            }
            return this;
        }
        checkActive();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        if (obj == null) {
            jsonWriter.nullValue();
        } else {
            encodeValue(obj);
        }
        return this;
    }

    /**
     * Guards each write and throws IllegalStateException when active is false.
     */
    public final void checkActive() {
        if (!this.active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
