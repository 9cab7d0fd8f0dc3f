/**
 * Callback that receives a resource URL together with its EventData result.
 */
public interface FetchCallback {
  void onResult(String resourceUrl, EventData result);
}
