/*
 * The app's data that log events refer to.
 */
package jp.fluct.fluctsdk.shared.logevent;

public class LogEventDataProvider {
}
