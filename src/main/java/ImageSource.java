/**
 * A source an image loader reads an image from.
 */
public class ImageSource {
}
