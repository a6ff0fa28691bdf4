package app.login.listener;

import java.util.List;

/**
 * Both lists arrive together in one call, never separately.
 */
public interface ListPairCallback {

  /** Called when two string lists are ready. */
  void onListsReady(List<String> first, List<String> second);
}
