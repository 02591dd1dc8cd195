package unnamed;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;

public final class SeekerNoOps {
    /**
     * Ignores the seeker and does nothing.
     */
    public static void releaseSeeker(BinarySearchSeeker.TimestampSeeker timestampSeeker) {
    }
}
