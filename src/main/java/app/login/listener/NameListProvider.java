/*
 * Returns a list of names to whoever asks for it.
 */
package app.login.listener;

import java.util.List;

public interface NameListProvider {
  List<String> getNames();
}
