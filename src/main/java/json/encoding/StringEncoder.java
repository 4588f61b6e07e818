/*
 * Value encoder that writes a String as a JSON string value through the value encoder context.
 */
package json.encoding;

import encoder.ValueEncoder;
import encoder.ValueEncoderContext;

import java.io.IOException;

public final class StringEncoder implements ValueEncoder {
    @Override // encoder.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        ((ValueEncoderContext) obj2).add((String) obj);
    }
}
