import java.io.InputStream;

/** Opens the game's resources in its JAR. */
public final class ResourceLoader {

    public static InputStream getResourceAsStream(String name) {
        // Names without a leading slash resolve against this class's package. Returns null when
        // nothing matches.
        return ResourceLoader.class.getResourceAsStream(name);
    }
}
