package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

/**
 * Bridges the three-argument call to the factory's no-argument createExtractors.
 */
public final class ExtractorsFactoryHelper {
    /**
     * The Uri and the response headers do not change the choice: the factory's own extractors.
     */
    public static Extractor[] createExtractors(ExtractorsFactory factory, Uri uri, Map responseHeaders) {
        return factory.createExtractors();
    }
}
