/*
 * The user targeting that the app passes along with an ad request.
 */
package jp.fluct.fluctsdk;

public class FluctAdRequestTargeting {
}
