/**
 * Subclass of AbstractBase that adds no fields or methods of its own.
 */
public class DefaultStore extends AbstractBase {
	
}
