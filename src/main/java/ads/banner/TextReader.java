/*
 * Acts as a Kotlin one-argument function whose behaviour is fixed by the mode passed at
 * construction. Mode 0 maps an Outcome through Banner.DefaultImpls.mapOutcome. Any other mode (1,
 * -1 and so on) treats the argument as an InputStream and returns its full contents as a String.
 */
package ads.banner;

import com.ixtenix.felis.ads.banner.Banner;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import result.Outcome;

import streams.TextStreams;

import util.CloseUtil;

public final class TextReader implements Function1 {
    public final int mode;

    public TextReader(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                return Banner.DefaultImpls.mapOutcome((Outcome) obj);
            default:
                {
                    // Reads the whole stream as UTF-8 text and always closes the reader.
                    InputStream stream = (InputStream) obj;
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader reader = new InputStreamReader(stream, charset);
                    BufferedReader bufferedReader = new BufferedReader(reader, 8192);
                    String text;
                    try {
                        text = TextStreams.readText(bufferedReader);
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } finally {
                            CloseUtil.closeFinally(bufferedReader, e);
                        }
                    }
                    // Reached only when readText succeeded, so closeFinally gets null as the
                    // error.
                    CloseUtil.closeFinally(bufferedReader, null);
                    return text;
                }
        }
    }
}
