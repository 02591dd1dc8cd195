package unnamed;

public final class SeekerNoOps {
    /**
     * Ignores the seeker and does nothing. The seeker is a BinarySearchSeeker.TimestampSeeker, a type
     * that ExoPlayer keeps protected, so it is taken as an Object.
     */
    public static void releaseSeeker(Object timestampSeeker) {
    }
}
