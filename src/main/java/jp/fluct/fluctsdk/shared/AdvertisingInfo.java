/*
 * The device's advertising information, attached to each log event.
 */
package jp.fluct.fluctsdk.shared;

public class AdvertisingInfo {
}
