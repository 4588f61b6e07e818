/*
 * Object encoder with two behaviours chosen by kind. Kind 0 rejects whatever it is given, and any
 * other kind writes a Map.Entry as an object with a key field and a value field.
 */
package json.encoding;

import descriptor.MapFields;
import encoder.EncodingException;
import encoder.ObjectEncoder;
import encoder.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {

    public final int kind;

    public MapEntryEncoder(int i) {
        this.kind = i;
    }

    @Override // encoder.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        switch (kind) {
            case 0:
                // The message names the value's canonical class name, which is null for anonymous
                // and local classes.
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            default:
                Map.Entry entry = (Map.Entry) obj;
                ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
                objectEncoderContext.add(MapFields.KEY, entry.getKey());
                objectEncoderContext.add(MapFields.VALUE, entry.getValue());
                return;
        }
    }
}
