public interface ImageLoader {
	/**
	 * Loads an image and reports the outcome as a StatusEvent.
	 */
	StatusEvent load(ImageSource image, Object imageFlavor, int width, boolean rotate);
	
	StatusEvent load(ImageSource image);

	/**
	 * Loads the image of a sprite by its resource name; null means nothing is to be loaded.
	 */
	Bitmap loadImage(String name);
}
