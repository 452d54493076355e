package provision;

/** Hands out an instance each time get is called. */
public interface InstanceSource {
    Object get();
}
