/**
 * Creates the services of one service type.
 */
public interface ServiceFactory {
}
