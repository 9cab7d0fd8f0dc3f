/*
 * Turns a click on an image into navigation. The handler is its own listener, and onEvent tests
 * the click point against the map's areas, then opens the matching area's link or else the default
 * link.
 */
import java.util.Enumeration;

class ImageMapHandler extends KeyPanel implements Listener2{
	ImageMap imageMap;
	Activity page;

	ImageMapHandler(Activity page){
		super("");
		this.page = page;
		setStyleName("HTMLLink");
		setListener((Listener2)this);
	}
	
	// Opens the link of the clicked map area, otherwise the default link
	public void onEvent(Event event){
		if(imageMap != null){
			int x = event.getX();
			int y = event.getY();
			if(imageMap.areas != null && x != -1){
				Enumeration enumeration = imageMap.areas.keys();
				while(enumeration.hasMoreElements()){
					Box r = (Box)enumeration.nextElement();
					if(r.containsPoint(x - getAbsoluteX(), y - getAbsoluteY())){
						String url = (String)imageMap.areas.get(r); 
						if(url != null){
							HtmlLink.navigate(page, url);
						}
						// A hit ends the search even when its link is null, so the default link is
						// not used then.
						return;
					}
				}
			}
			if(imageMap.defaultLink != null){
				HtmlLink.navigate(page, imageMap.defaultLink);
			}
		}
	}
}
