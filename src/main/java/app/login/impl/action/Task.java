/*
 * A single no-argument unit of work, run by calling execute.
 */
package app.login.impl.action;

public interface Task {

  void execute();
}
