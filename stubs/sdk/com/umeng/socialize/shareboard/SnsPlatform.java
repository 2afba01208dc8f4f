/*
 * Stand-in for the UMeng share SDK's SnsPlatform, which no registry serves: the board item handed
 * to ShareBoardlistener. The app reads nothing from it.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
