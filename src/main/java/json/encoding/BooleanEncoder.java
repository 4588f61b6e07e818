/*
 * Value encoder that writes a Boolean as a bare JSON true or false through the value encoder
 * context.
 */
package json.encoding;

import encoder.ValueEncoder;
import encoder.ValueEncoderContext;

import java.io.IOException;

public final class BooleanEncoder implements ValueEncoder {
    @Override // encoder.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        ((ValueEncoderContext) obj2).add(((Boolean) obj).booleanValue());
    }
}
