/*
 * Checks small adapter classes that wrap library callbacks as java.util.function style objects.
 * They cover: color-scheme functions reading the hue or chroma of a picked palette, a Kotlin
 * two-argument function given a value and an error, a header adder for OkHttp requests, a location
 * consumer, Guava graph successors, and an ExoPlayer extractors factory for MP4. Where an adapter
 * supports andThen, the tests also check that composition.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.Hct;
import com.google.android.material.color.utilities.SchemeTonalSpot;
import com.google.common.collect.ImmutableSet;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kotlin.jvm.functions.Function2;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryAdaptersTest {
    @Test
    public void schemeFunctionsGiveHueAndChromaOfThePickedPalette() {
        // A tonal-spot scheme built from one source color, in light mode, at contrast level 0.
        DynamicScheme scheme = new SchemeTonalSpot(Hct.fromInt(0xFF3366CC), false, 0.0);
        Function<DynamicScheme, Object> primary = s -> s.primaryPalette;

        // ColorSchemeFunction returns the hue of the palette that the given function picks, and
        // SchemeFunction returns its chroma. Both are compared exactly, with delta 0.
        assertEquals(scheme.primaryPalette.getHue(), (Double) new ColorSchemeFunction(primary).apply(scheme), 0.0);
        assertEquals(scheme.primaryPalette.getChroma(), (Double) new SchemeFunction(primary).apply(scheme), 0.0);
        Function<Object, Object> rounded = value -> Math.round((Double) value);
        // andThen feeds the chroma into rounded, giving a long equal to Math.round of that chroma.
        assertEquals(Math.round(scheme.primaryPalette.getChroma()), new SchemeFunction(primary).andThen(rounded).apply(scheme));
    }

    @Test
    public void futureCompletionHandsValueAndErrorToTheKotlinFunction() {
        Function2<Object, Throwable, Object> describe = (value, error) -> error == null ? "ok " + value : "failed " + error.getMessage();
        FutureCompletion completion = new FutureCompletion(describe);
        // The value and a null error reach describe as given, and its result comes back unchanged.
        assertEquals("ok 7", completion.apply(7, null));
        assertEquals("failed boom", completion.apply(null, new IllegalStateException("boom")));
        // With both arguments null, describe yields "ok null", and andThen maps that to its
        // length, 7.
        assertEquals("ok null".length(), completion.andThen(value -> ((String) value).length()).apply(null, null));
    }

    @Test
    public void headerAdderAddsEveryMapEntryToTheRequest() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Token", "abc");
        headers.put("X-Device", "ANDROID_1");
        // The builder already holds an old X-Token. HeaderAdder adds rather than replaces, so both
        // values remain, in order.
        Request.Builder builder = new Request.Builder().url("http://localhost/").addHeader("X-Token", "old");
        // HeaderAdder serves as the BiConsumer for Map.forEach and adds each key with its value.
        headers.forEach(new HeaderAdder(builder));
        Request request = builder.build();
        assertEquals(List.of("old", "abc"), request.headers("X-Token"));
        assertEquals("ANDROID_1", request.header("X-Device"));
    }

    @Test
    public void locationConsumerAndGraphSuccessorsDelegate() {
        List<Location> seen = new ArrayList<>();
        Location here = new Location("gps");
        // The cast gives the method reference the androidx Consumer type. andThen runs the second
        // consumer after it, so the list gets the location and then null.
        new LocationConsumer((androidx.core.util.Consumer<Location>) seen::add).andThen(location -> seen.add(null)).accept(here);
        assertEquals(Collections.singletonList(here), seen.subList(0, 1));
        assertEquals(2, seen.size());

        MutableGraph<String> graph = GraphBuilder.directed().build();
        graph.putEdge("a", "b");
        graph.putEdge("a", "c");
        graph.putEdge("b", "c");
        // Successors follow edge direction: a leads to b and c, while c has no outgoing edge.
        assertEquals(ImmutableSet.of("b", "c"), ImmutableSet.copyOf(GraphSuccessors.successors(graph, "a")));
        assertTrue(ImmutableSet.copyOf(GraphSuccessors.successors(graph, "c")).isEmpty());
    }

    @Test
    public void mp4FactoryOffersANewMp4ExtractorForAnySource() {
        Mp4ExtractorsFactory factory = new Mp4ExtractorsFactory();
        Extractor[] first = factory.createExtractors();
        // The URI overload, with empty response headers, also gives a single Mp4Extractor.
        Extractor[] forUri = factory.createExtractors(Uri.parse("http://localhost/v.mp4"), Collections.emptyMap());
        assertEquals(1, first.length);
        assertTrue(first[0] instanceof Mp4Extractor);
        assertTrue(forUri[0] instanceof Mp4Extractor);
        // Each call builds new extractor instances instead of reusing one.
        assertNotSame(first[0], forUri[0]);
    }
}
